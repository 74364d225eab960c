/*
 * Callback for HttpFormArray: adds sucArray to IResponse's failure hooks and keeps an activity for
 * subclasses to use.
 */
package me.tx.speeddev.network;

import com.alibaba.fastjson.JSONArray;

import me.tx.speeddev.ui.activity.BaseActivity;

public abstract class IArrayLoad implements IResponse {
    protected BaseActivity activity;

    public IArrayLoad(BaseActivity activity) {
        this.activity = activity;
    }

    public abstract void sucArray(JSONArray data);
}
