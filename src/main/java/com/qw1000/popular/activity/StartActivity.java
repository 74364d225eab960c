/*
 * Splash screen that waits two seconds on a background thread. It then reads the saved
 * ModelUserInfo and opens MainActivity when the token is non-empty, or LoginActivity otherwise. It
 * finishes itself in both cases.
 */
package com.qw1000.popular.activity;

import com.qw1000.popular.R;
import com.qw1000.popular.base.CommonActivity;
import com.qw1000.popular.model.ModelUserInfo;

public class StartActivity extends CommonActivity {
    @Override
    public int setContentViewId() {
        return R.layout.activity_start;
    }

    @Override
    public void setView() {

    }

    @Override
    public void load() {
        changeStatusBarDark();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // If the splash was closed during the wait, navigation is skipped so no screen
                // opens after the user has left.
                if (isFinishing()) return;
                ModelUserInfo userInfo=new ModelUserInfo().read(StartActivity.this);
                if (!userInfo.token.isEmpty()) {
                    MainActivity.start(StartActivity.this);
                    finish();
                }else{
                    LoginActivity.start(StartActivity.this);
                    finish();
                }
            }
        }).start();
    }
}
