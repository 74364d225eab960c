/*
 * Callback for HttpFormObject: adds sucObj to IResponse's failure hooks and keeps an activity for
 * subclasses to use.
 */
package me.tx.speeddev.network;

import com.alibaba.fastjson.JSONObject;

import me.tx.speeddev.ui.activity.BaseActivity;

public abstract class IObjectLoad implements IResponse {
    protected BaseActivity activity;

    public IObjectLoad(BaseActivity activity) {
        this.activity = activity;
    }

    public abstract void sucObj(JSONObject data);
}
