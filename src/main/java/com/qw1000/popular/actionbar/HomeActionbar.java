/*
 * Puts one text button in the left slot, not the right. On tap it casts the activity given to init
 * to MainActivity and calls showDrawerLayout. The cast runs only on tap, so with another activity
 * the ClassCastException appears then, not during init.
 */
package com.qw1000.popular.actionbar;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.View;

import com.qw1000.popular.R;
import com.qw1000.popular.activity.MainActivity;

import java.util.ArrayList;

import me.tx.speeddev.ui.actionbar.BaseActionbar;
import me.tx.speeddev.ui.actionbar.TextClick;
import me.tx.speeddev.utils.OneClicklistener;

/**
 * Home tab bar; 菜单 opens MainActivity's drawer, so init needs MainActivity.
 */
public class HomeActionbar extends BaseActionbar {
    public HomeActionbar(Context context) {
        super(context);
    }

    public HomeActionbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HomeActionbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public HomeActionbar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void init(final Activity activity, String title) {
        super.init(activity, title);
        TextClick textClick = new TextClick(activity);
        textClick.init("菜单", 14, R.color.white, new OneClicklistener() {
            @Override
            public void click(View view) {
                ((MainActivity) activity).showDrawerLayout();
            }
        });
        ArrayList<View> views = new ArrayList<>();
        views.add(textClick);
        // The left slot is used here, so the right slot stays empty after super.init cleared it.
        setLeftView(views);
        // Set after super.init because the title TextView exists only once BaseActionbar.init has
        // run.
        setTitleColor(R.color.white);
        setBackgroundColor(getResources().getColor(R.color.base));
    }
}
