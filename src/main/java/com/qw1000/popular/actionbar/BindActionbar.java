/*
 * Swaps the default back action for one that starts LoginActivity and then finishes the current
 * activity. It does this by passing its own listener to the three-argument init inherited from
 * BaseBackTitleActionbar, so the back image, white title and base background stay the same.
 */
package com.qw1000.popular.actionbar;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.View;

import com.qw1000.popular.activity.LoginActivity;

import me.tx.speeddev.utils.OneClicklistener;

/**
 * Back returns to LoginActivity, as BindActivity's back key does.
 */
public class BindActionbar extends BaseBackTitleActionbar {
    public BindActionbar(Context context) {
        super(context);
    }

    public BindActionbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BindActionbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public BindActionbar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void init(final Activity activity, String title) {
        init(activity, title, new OneClicklistener() {
            @Override
            public void click(View view) {
                LoginActivity.start(activity);
                // Finishing after the start closes the current screen instead of leaving it under
                // LoginActivity.
                activity.finish();
            }
        });
    }
}
