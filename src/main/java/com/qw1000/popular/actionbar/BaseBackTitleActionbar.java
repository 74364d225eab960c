/*
 * Fills the left slot with one image button using R.mipmap.ybai, colours the title white and sets
 * the background from R.color.base. The two-argument init, which subclasses reach through
 * super.init, delegates to the three-argument form with a listener that finishes the activity.
 * Callers that want other back behaviour, as BindActionbar does, call the three-argument form
 * directly. The right slot is left empty for subclasses to fill afterwards.
 */
package com.qw1000.popular.actionbar;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.View;

import com.qw1000.popular.R;

import java.util.ArrayList;

import me.tx.speeddev.ui.actionbar.BaseActionbar;
import me.tx.speeddev.ui.actionbar.ImageClick;
import me.tx.speeddev.utils.OneClicklistener;

/**
 * Back and title. Back finishes the activity unless init is given its own listener.
 */
public class BaseBackTitleActionbar extends BaseActionbar {
    public BaseBackTitleActionbar(Context context) {
        super(context);
    }

    public BaseBackTitleActionbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseBackTitleActionbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public BaseBackTitleActionbar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void init(final Activity activity, String title) {
        init(activity, title, new OneClicklistener() {
            @Override
            public void click(View view) {
                activity.finish();
            }
        });
    }

    /**
     * Calls BaseActionbar.init first because it creates the title and slots that setLeftView and
     * setTitleColor use.
     */
    public void init(Activity activity, String title, View.OnClickListener onClickListener) {
        super.init(activity, title);
        ImageClick imageClick_back = new ImageClick(activity);
        imageClick_back.init(R.mipmap.ybai, onClickListener);
        ArrayList<View> left = new ArrayList<>();
        left.add(imageClick_back);
        setLeftView(left);
        setTitleColor(R.color.white);
        setBackgroundColor(getResources().getColor(R.color.base));
    }
}
