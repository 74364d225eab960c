/*
 * Receives WeChat's callback intent in onCreate. For a successful SendAuth response it calls two
 * WeChat endpoints on a background thread: first it trades the code for an access token and
 * openid, then it fetches the profile with them. Both JSON answers must contain openid. On success
 * the raw profile string and the openid go to BindActivity.start. A failed or non-auth response,
 * or any exception on the thread, ends in toLogin. Each path through onResp finishes this
 * activity.
 */
package com.qw1000.popular.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.qw1000.popular.activity.BindActivity;
import com.qw1000.popular.activity.LoginActivity;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * WeChat's log-in callback: turns the auth code into the user's open_id and profile and hands them
 * to BindActivity; any other answer goes back to LoginActivity.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    private static final String APP_ID = "YOUR_WECHAT_APP_ID";
    private static final String APP_SECRET = "YOUR_WECHAT_APP_SECRET";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WXAPIFactory.createWXAPI(this, APP_ID, false).handleIntent(getIntent(), this);
    }

    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp baseResp) {
        // A non-zero errCode, such as a cancelled or denied login, and a response of any other
        // type both go back to login.
        if (baseResp.errCode != BaseResp.ErrCode.ERR_OK || !(baseResp instanceof SendAuth.Resp)) {
            toLogin();
            return;
        }
        final String code = ((SendAuth.Resp) baseResp).code;
        // Android does not allow network I/O on the main thread, so the requests run here; UI work
        // returns through runOnUiThread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject token = JSON.parseObject(get("http://api.weixin.qq.com/sns/oauth2/access_token?appid=" + APP_ID
                            + "&secret=" + APP_SECRET + "&code=" + code + "&grant_type=authorization_code"));
                    final String openid = token.getString("openid");
                    // WeChat answers an error as JSON without openid
                    if (openid == null) {
                        throw new IllegalStateException(token.toJSONString());
                    }
                    final String userinfo = get("http://api.weixin.qq.com/sns/userinfo?access_token="
                            + token.getString("access_token") + "&openid=" + openid);
                    // The profile is parsed only for this check; BindActivity receives the
                    // unparsed string.
                    if (JSON.parseObject(userinfo).getString("openid") == null) {
                        throw new IllegalStateException(userinfo);
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            BindActivity.start(WXEntryActivity.this, userinfo, openid);
                            finish();
                        }
                    });
                } catch (Exception e) {
                    // Every failure lands here, including an empty reply, which parses to null and
                    // then throws a NullPointerException.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            toLogin();
                        }
                    });
                }
            }
        }).start();
    }

    private void toLogin() {
        LoginActivity.start(this);
        finish();
    }

    /**
     * Reads the whole body into memory as UTF-8 and disconnects in finally. An HTTP error status
     * makes getInputStream throw, which the caller's catch turns into a return to login.
     */
    private static String get(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }
}
