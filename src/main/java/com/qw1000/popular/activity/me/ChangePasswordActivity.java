/*
 * CommonActivity subclass that returns layout id 0 and leaves setView and load empty.
 */
package com.qw1000.popular.activity.me;

import com.qw1000.popular.base.CommonActivity;

public class ChangePasswordActivity extends CommonActivity {
    @Override
    public int setContentViewId() {
        return 0;
    }

    @Override
    public void setView() {

    }

    @Override
    public void load() {

    }
}
