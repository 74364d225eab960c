/*
 * Shows the message list: it hosts a MessageFragment in R.id.container under a back-title action
 * bar. It passes no arguments to the fragment and returns no result.
 */
package com.qw1000.popular.activity.me;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.qw1000.popular.R;
import com.qw1000.popular.actionbar.BaseBackTitleActionbar;
import com.qw1000.popular.base.CommonFragmentActivity;
import com.qw1000.popular.fragment.me.MessageFragment;

public class MessageActivity extends CommonFragmentActivity {
    BaseBackTitleActionbar actionbar;

    @Override
    public void setView() {
        changeStatusBarDark();
        actionbar=findViewById(R.id.actionbar);
        actionbar.init(this,"我的消息");
    }

    public static void start(Context context){
       context.startActivity(new Intent(context,MessageActivity.class));
    }

    @Override
    public Fragment getFragment() {
        return new MessageFragment();
    }

    @Override
    public Bundle getBundle() {
        // Null means the fragment gets no arguments.
        return null;
    }

    @Override
    public int getContainerId() {
        return R.id.container;
    }

    @Override
    public int setContentViewId() {
        return R.layout.activity_message;
    }
}
