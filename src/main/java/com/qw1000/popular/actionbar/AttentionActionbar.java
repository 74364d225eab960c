/*
 * Builds a tab bar with no back button and one text button in the right slot, made by
 * TextClick.init with 14 and R.color.white; a tap calls AttentionSetActivity.start with the
 * activity given to init. The title is then coloured white and the background set from
 * R.color.base. setTitleColor works only because super.init has already created the title view.
 */
package com.qw1000.popular.actionbar;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.View;

import com.qw1000.popular.R;
import com.qw1000.popular.activity.attention.AttentionSetActivity;

import java.util.ArrayList;

import me.tx.speeddev.ui.actionbar.BaseActionbar;
import me.tx.speeddev.ui.actionbar.TextClick;
import me.tx.speeddev.utils.OneClicklistener;

/**
 * Warning tab bar; 设置 opens the warning settings.
 */
public class AttentionActionbar extends BaseActionbar {
    public AttentionActionbar(Context context) {
        super(context);
    }

    public AttentionActionbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AttentionActionbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public AttentionActionbar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void init(final Activity activity, String title) {
        super.init(activity, title);
        // A new TextClick is built on each init call, but BaseActionbar.init empties both slots
        // first, so calling init twice does not stack buttons.
        TextClick textClick = new TextClick(activity);
        textClick.init("设置", 14, R.color.white, new OneClicklistener() {
            @Override
            public void click(View view) {
                AttentionSetActivity.start(activity);
            }
        });
        ArrayList<View> views = new ArrayList<>();
        views.add(textClick);
        setRightView(views);
        setTitleColor(R.color.white);
        setBackgroundColor(getResources().getColor(R.color.base));
    }
}
