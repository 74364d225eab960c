/*
 * Adds one right-hand text button to the back-and-title bar that passes the stored ModelAttention
 * to AttentionChangeActivity.start. The back image, white title and base background all come from
 * BaseBackTitleActionbar.init, which runs first. The listener reads the modelAttention field when
 * tapped, not when init runs, so the model only has to be set before the first tap.
 */
package com.qw1000.popular.actionbar;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.View;

import com.qw1000.popular.R;
import com.qw1000.popular.activity.attention.AttentionChangeActivity;
import com.qw1000.popular.model.ModelAttention;

import java.util.ArrayList;

import me.tx.speeddev.ui.actionbar.TextClick;
import me.tx.speeddev.utils.OneClicklistener;

/**
 * Back, title and 修改, which opens the edit form for the model set before init.
 */
public class AttentionChangeActionbar extends BaseBackTitleActionbar {
    public AttentionChangeActionbar(Context context) {
        super(context);
    }

    public AttentionChangeActionbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AttentionChangeActionbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public AttentionChangeActionbar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
    /**
     * Null until setModelAttention is called; a tap before that passes null to
     * AttentionChangeActivity.start.
     */
    ModelAttention modelAttention;

    public void setModelAttention(ModelAttention modelAttention) {
        this.modelAttention = modelAttention;
    }

    @Override
    public void init(final Activity activity, String title) {
        // This is BaseBackTitleActionbar's two-argument init, so back finishes the activity.
        super.init(activity, title);
        TextClick textClick = new TextClick(activity);
        textClick.init("修改", 14, R.color.white, new OneClicklistener() {
            @Override
            public void click(View view) {
                AttentionChangeActivity.start(activity, modelAttention);
            }
        });
        ArrayList<View> right = new ArrayList<>();
        right.add(textClick);
        setRightView(right);
    }
}
