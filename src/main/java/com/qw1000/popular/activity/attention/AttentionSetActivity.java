/*
 * Shows the alert configuration list in a hosted AttentionSetFragment, under an action bar with an
 * add button. The add button opens AttentionAddActivity only when the stored user's isFather() is
 * true, and otherwise shows a toast. A result with request code 4000 and result code 200 makes the
 * fragment reload.
 */
package com.qw1000.popular.activity.attention;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.qw1000.popular.R;
import com.qw1000.popular.actionbar.BackTitleAddActionbar;
import com.qw1000.popular.base.CommonFragmentActivity;
import com.qw1000.popular.fragment.attention.AttentionSetFragment;
import com.qw1000.popular.model.ModelUserInfo;

import me.tx.speeddev.utils.OneClicklistener;

public class AttentionSetActivity extends CommonFragmentActivity {
    AttentionSetFragment fragment;
    BackTitleAddActionbar addActionbar;

    public static void start(Context context) {
        Intent intent = new Intent(context, AttentionSetActivity.class);
        context.startActivity(intent);
    }

    @Override
    public int setContentViewId() {
        return R.layout.activity_attention_set;
    }

    @Override
    public void setView() {
        changeStatusBarDark();
        addActionbar = findViewById(R.id.actionbar);
        addActionbar.setAdd(new OneClicklistener() {
            @Override
            public void click(View v) {
                // User info is read again on every click, so the check follows the latest stored
                // account rather than a value cached when the screen opened.
                ModelUserInfo modelUserInfo = new ModelUserInfo().read(AttentionSetActivity.this);
                if (modelUserInfo.user.isFather())
                    AttentionAddActivity.start(AttentionSetActivity.this);
                else
                    toast("子账号无法创建方案");
            }
        });
        addActionbar.init(this, "预警配置");
    }


    @Override
    public int getContainerId() {
        return R.id.container;
    }

    @Override
    public Fragment getFragment() {
        // The reference is kept so onActivityResult can call load() on the same fragment instance
        // that was placed in the container.
        fragment = new AttentionSetFragment();
        return fragment;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the 4000/200 pair triggers a reload; any other pair, including a cancelled screen,
        // leaves the list as it is.
        if (requestCode == 4000 && resultCode == 200)
            fragment.load();
    }

    @Override
    public Bundle getBundle() {
        return null;
    }
}
