/*
 * Callback for array responses. When badtoken is called, it clears the saved user info, opens the
 * login screen and finishes the activity that made the request. Subclasses still handle the data.
 */
package com.qw1000.popular.base;

import com.qw1000.popular.activity.LoginActivity;
import com.qw1000.popular.model.ModelUserInfo;

import me.tx.speeddev.network.IArrayLoad;
import me.tx.speeddev.ui.activity.BaseActivity;

public abstract class IArr extends IArrayLoad{

    public IArr(BaseActivity activity) {
        super(activity);
    }

    @Override
    public void badtoken() {
        new ModelUserInfo().read(activity).clear(activity);
        LoginActivity.start(activity);
        activity.finish();
    }
}
