/*
 * Adds one right-hand text button to the back-and-title bar and hands it whatever listener setAdd
 * stored. Unlike AttentionChangeActionbar, the listener object itself is read while init runs. A
 * setAdd call after init therefore does not reach the button already built.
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

import me.tx.speeddev.ui.actionbar.TextClick;

/**
 * Back, title and 添加 on the right; setAdd must come before init.
 */
public class BackTitleAddActionbar extends BaseBackTitleActionbar {
    public BackTitleAddActionbar(Context context) {
        super(context);
    }

    public BackTitleAddActionbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BackTitleAddActionbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public BackTitleAddActionbar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
    /**
     * Passed unchanged to TextClick.init, null included if setAdd was never called.
     */
    View.OnClickListener add;

    public void setAdd(View.OnClickListener add) {
        this.add = add;
    }

    @Override
    public void init(Activity activity, String title) {
        super.init(activity, title);
        TextClick textClick = new TextClick(activity);
        textClick.init("添加", 14, R.color.white, add);
        ArrayList<View> right = new ArrayList<>();
        right.add(textClick);
        setRightView(right);
    }
}
