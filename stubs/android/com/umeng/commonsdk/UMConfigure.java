// A small stand-in for the Umeng push SDK (com.umeng), which cannot run here.
package com.umeng.commonsdk;

import android.content.Context;

public class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;

    // Without the push service there is nothing to configure.
    public static void init(Context context, String appkey, String channel, int deviceType, String pushSecret) {
    }
}
