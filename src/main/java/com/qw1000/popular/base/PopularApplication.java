/*
 * When the process starts, this sets up the push SDK with the app key, channel name, phone device
 * type and message secret, then registers the device for push. On success the device token is
 * saved in shared storage under "deviceToken". On failure the two error strings are only logged.
 */
package com.qw1000.popular.base;

import android.util.Log;

import com.umeng.commonsdk.UMConfigure;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;

import me.tx.speeddev.ui.BaseApplication;
import me.tx.speeddev.utils.ShareGetter;

public class PopularApplication extends BaseApplication{
    @Override
    public void onCreate() {
        super.onCreate();
        UMConfigure.init(this,"YOUR_UMENG_APP_KEY"
                ,"Umeng",UMConfigure.DEVICE_TYPE_PHONE,"YOUR_UMENG_MESSAGE_SECRET");
        //获取消息推送代理示例
        PushAgent mPushAgent = PushAgent.getInstance(this);
//注册推送服务，每次调用register方法都会回调该接口
        mPushAgent.register(new IUmengRegisterCallback() {

            @Override
            public void onSuccess(String deviceToken) {
                //注册成功会返回device token
                Log.i("umengdeviceToken","注册成功：deviceToken：-------->  " + deviceToken);
                // Stores the token under a fixed key so other code can read it. Each successful
                // registration overwrites the previous value.
                new ShareGetter(getApplicationContext()).Write("deviceToken",deviceToken);
            }

            @Override
            public void onFailure(String s, String s1) {
                Log.e("umengdeviceToken","注册失败：-------->  " + "s:" + s + ",s1:" + s1);
            }
        });
    }
}
