// A small stand-in for the Umeng push SDK (com.umeng), which cannot run here.
package com.umeng.message;

public interface IUmengRegisterCallback {
    void onSuccess(String deviceToken);

    void onFailure(String s, String s1);
}
