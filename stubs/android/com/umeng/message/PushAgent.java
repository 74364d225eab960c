// A small stand-in for the Umeng push SDK (com.umeng), which cannot run here.
package com.umeng.message;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * No push service can be reached, so register hands back a device token made on the device: a
 * random UUID kept in the app's SharedPreferences, the same on every start.
 */
public class PushAgent {
    private Context context;

    private PushAgent(Context context) {
        this.context = context;
    }

    public static PushAgent getInstance(Context context) {
        return new PushAgent(context.getApplicationContext());
    }

    public void register(IUmengRegisterCallback callback) {
        SharedPreferences preferences = context.getSharedPreferences("umeng_push", Context.MODE_PRIVATE);
        String deviceToken = preferences.getString("device_token", null);
        if (deviceToken == null) {
            deviceToken = UUID.randomUUID().toString().replace("-", "");
            preferences.edit().putString("device_token", deviceToken).apply();
        }
        callback.onSuccess(deviceToken);
    }

    // App-start statistics need the push service; nothing to record here.
    public void onAppStart() {
    }
}
