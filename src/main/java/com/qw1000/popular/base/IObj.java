/*
 * Callback for object responses. When badtoken is called, it wipes the stored user info, starts
 * the login screen and finishes the activity that made the request. Subclasses handle the returned
 * data.
 */
package com.qw1000.popular.base;

import com.qw1000.popular.activity.LoginActivity;
import com.qw1000.popular.model.ModelUserInfo;

import me.tx.speeddev.network.IObjectLoad;
import me.tx.speeddev.ui.activity.BaseActivity;

public abstract class IObj extends IObjectLoad{

    public IObj(BaseActivity activity) {
        super(activity);
    }


    @Override
    public void badtoken() {
        new ModelUserInfo().read(activity).clear(activity);
        LoginActivity.start(activity);
        activity.finish();
    }
}
