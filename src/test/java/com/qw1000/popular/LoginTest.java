/*
 * Exercises the login screen, its update prompt and the WeChat sign-in path against the backend
 * the harness runs. Checks cover toasts, started screens, the user data the app saved and the
 * backend's own rows. Each test opens screens through inherited helpers, acts on their views, then
 * waits on a toast or a started activity before reading any state, because backend replies arrive
 * later. WeChat's reply is simulated by building WXEntryActivity and handing its onResp a
 * SendAuth.Resp, so no WeChat app is involved. The backend's tables are seeded through row and
 * table before a screen opens, and read back after the actions.
 */
package com.qw1000.popular;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.webkit.WebView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.qw1000.popular.activity.BindActivity;
import com.qw1000.popular.activity.LoginActivity;
import com.qw1000.popular.activity.MainActivity;
import com.qw1000.popular.activity.VipActivity;
import com.qw1000.popular.activity.popular.WebDetailActivity;
import com.qw1000.popular.model.ModelUserInfo;
import com.qw1000.popular.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;

import backend.Backend;
import me.tx.speeddev.utils.ShareGetter;

public class LoginTest extends Harness {

    @Test
    public void logIn() {
        // In the first round the agreement box is still unticked, so the first refusal is the
        // agreement toast. No request is made, which lets lastToast check it at once.
        LoginActivity login = open(LoginActivity.class);
        type(login, R.id.id, MAIN);
        type(login, R.id.password, "123456");
        click(login.findViewById(R.id.login));
        assertEquals("请同意用户协议和隐私条款", lastToast());
        click(login.findViewById(R.id.agree));
        // With the box ticked, an empty password is still refused on the device before any
        // request.
        type(login, R.id.password, "");
        click(login.findViewById(R.id.login));
        assertEquals("请输入账号密码", lastToast());
        // A wrong password does reach the backend, so its refusal has to be awaited with waitToast
        // instead of being read with lastToast.
        type(login, R.id.password, "654321");
        click(login.findViewById(R.id.login));
        waitToast("账号或密码错误");
        assertFalse(wasStarted(MainActivity.class));

        type(login, R.id.password, "123456");
        click(login.findViewById(R.id.login));
        waitStarted(MainActivity.class);
        // ModelUserInfo.read loads what the successful login stored. The token must map to user id
        // 21 in the backend's sessions object, which proves the stored token is the one the
        // backend issued.
        ModelUserInfo user = new ModelUserInfo().read(app());
        assertEquals("21", backend.db.getJSONObject("sessions").getString(user.token));
        // MAIN carries pid 0, while SUB further down carries pid 21, which is MAIN's session user
        // id.
        assertEquals("0", user.user.pid);
        assertEquals("示例科技有限公司", user.company.name);
        assertEquals(15, user.vip.key_num);
        // The device token is kept under deviceToken and must already be non-empty and equal to
        // the device_token column on MAIN's users row.
        String deviceToken = new ShareGetter(app()).Read("deviceToken");
        assertFalse(deviceToken.isEmpty());
        assertEquals(deviceToken, row("users", "phone", MAIN).getString("device_token"));

        // the sub-account, whose first signed request (user/checkVip) the stand-in accepts
        login(SUB);
        // The stored user is read again because SUB's login replaced what MAIN's login had saved.
        user = new ModelUserInfo().read(app());
        assertEquals("22", backend.db.getJSONObject("sessions").getString(user.token));
        assertEquals("21", user.user.pid);
        assertEquals("李助理", user.user.name);
        waitStarted(VipActivity.class);
    }

    /** A refused account and a stand-in that does not answer: the message is toasted and Login stays. */
    @Test
    public void loginFailures() {
        // SUB's status is set to 0 on its row before the screen opens, so the login request is
        // refused with the disabled-account toast.
        row("users", "phone", SUB).put("status", "0");
        LoginActivity login = open(LoginActivity.class);
        click(login.findViewById(R.id.agree));
        type(login, R.id.id, SUB);
        type(login, R.id.password, "123456");
        click(login.findViewById(R.id.login));
        waitToast("账号已被禁用");
        // Once the backend is stopped, the same filled-in fields give a network-error toast on the
        // next click.
        backend.stop();
        click(login.findViewById(R.id.login));
        waitToast("网络错误");
        assertFalse(wasStarted(MainActivity.class));
        // The stored token is still empty, so neither failure saved a session.
        assertEquals("", new ModelUserInfo().read(app()).token);
        assertFalse(login.isFinishing());
    }

    @Test
    public void terms() {
        LoginActivity login = open(LoginActivity.class);
        click(login.findViewById(R.id.user));
        // follow yields the activity for the started intent, so its title bar and WebView can be
        // inspected.
        WebDetailActivity page = follow(waitStarted(WebDetailActivity.class));
        assertNotNull(viewWithText(page.findViewById(R.id.actionbar), "用户协议"));
        // The page's HTML is loaded as data with a base URL, so the shadow's last
        // loadDataWithBaseURL call is searched for the heading instead of a URL.
        assertTrue(shadowOf((WebView) page.findViewById(R.id.web)).getLastLoadDataWithBaseURL().data.contains("<h3>用户协议</h3>"));
        click(login.findViewById(R.id.yinsi));
        page = follow(waitStarted(WebDetailActivity.class));
        assertNotNull(viewWithText(page.findViewById(R.id.actionbar), "隐私条款"));
        assertTrue(shadowOf((WebView) page.findViewById(R.id.web)).getLastLoadDataWithBaseURL().data.contains("<h3>隐私条款</h3>"));
    }

    @Test
    public void update() {
        // the stand-in holds only version 1, the app's own: nothing shows
        LoginActivity login = open(LoginActivity.class);
        click(login.findViewById(R.id.agree));
        type(login, R.id.id, MAIN);
        // A failed login gives a backend reply to wait on. After that reply no dialog has
        // appeared.
        type(login, R.id.password, "1");
        click(login.findViewById(R.id.login));
        waitToast("账号或密码错误");
        assertNull(ShadowDialog.getLatestDialog());

        String url = Backend.HOST + "/public/apk/popular-2.apk";
        // A versions row numbered 2 makes the next LoginActivity show the update dialog, whose
        // content view shows the row's content text.
        table("versions").add(JSON.parseObject("{\"id\":\"72\",\"version\":\"2\",\"url\":\"" + url
                + "\",\"content\":\"修复已知问题\",\"create_time\":\"2020-06-01 00:00:00\"}"));
        open(LoginActivity.class);
        AlertDialog dialog = waitDialog();
        assertEquals("修复已知问题", text(dialog.getWindow().getDecorView(), R.id.content));
        // Cancel only closes the dialog. The rest of the test uses a fresh LoginActivity for the
        // accept path.
        click(dialog.findViewById(R.id.cancel));
        assertFalse(dialog.isShowing());

        login = open(LoginActivity.class);
        dialog = waitDialog();
        click(dialog.findViewById(R.id.ok));
        ShadowActivity shadow = shadowOf(login);
        // Accepting first asks for storage permissions with request code 1990. The grant is
        // simulated twice, by granting on the shadow application and by calling
        // onRequestPermissionsResult by hand with both results granted.
        assertEquals(1990, shadow.getLastRequestedPermission().requestCode);
        String[] storage = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        shadowOf(app()).grantPermissions(storage);
        login.onRequestPermissionsResult(1990, storage, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // no right to install yet: the settings screen is asked for, and the download follows its answer
        ShadowActivity.IntentForResult settings = shadow.getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.intent.getAction());
        assertTrue(dialog.isShowing());
        // The shadow package manager now allows installs, and returning RESULT_OK under the
        // settings request code resumes the flow, which queues the download.
        shadowOf(app().getPackageManager()).setCanRequestPackageInstalls(true);
        shadow.callOnActivityResult(settings.requestCode, Activity.RESULT_OK, null);
        ShadowDownloadManager downloads = shadowOf((DownloadManager) app().getSystemService(Context.DOWNLOAD_SERVICE));
        // Exactly one download request is queued. Its URI is the row's url and its MIME type is
        // the APK package type.
        assertEquals(1, downloads.getRequestCount());
        DownloadManager.Request request = downloads.getRequest(0);
        assertEquals(url, shadowOf(request).getUri().toString());
        assertEquals("application/vnd.android.package-archive", shadowOf(request).getMimeType());
        assertEquals("开始下载", lastToast());
        // After the download starts, the dialog is dismissed and Login itself finishes.
        assertFalse(dialog.isShowing());
        assertTrue(login.isFinishing());
    }

    @Test
    public void wechatBind() {
        LoginActivity login = open(LoginActivity.class);
        // Robolectric has no WeChat installed, so the WeChat button only toasts and Login stays
        // open.
        click(login.findViewById(R.id.wechat_login));
        assertEquals("您的手机没有安装微信", lastToast());
        assertFalse(login.isFinishing());

        Intent intent = wechatAnswers("code-one");
        String openId = intent.getStringExtra("open_id");
        // The BindActivity intent carries the open id as an extra and the WeChat user JSON as the
        // body string; the two ids must match.
        JSONObject body = JSON.parseObject(intent.getStringExtra("body"));
        assertEquals(openId, body.getString("openid"));
        assertTrue(body.getString("nickname").startsWith("微信用户"));
        BindActivity bind = follow(intent);
        // Empty fields are refused on the device with the same toast the login screen uses.
        click(bind.findViewById(R.id.bind));
        assertEquals("请输入账号密码", lastToast());
        type(bind, R.id.id, MAIN);
        type(bind, R.id.password, "123456");
        click(bind.findViewById(R.id.bind));
        waitToast("绑定成功");
        waitStarted(MainActivity.class);
        assertTrue(bind.isFinishing());
        // A successful bind stores both the open id and the whole body JSON on MAIN's users row.
        assertEquals(openId, row("users", "phone", MAIN).getString("open_id"));
        assertEquals(body, JSON.parseObject(row("users", "phone", MAIN).getString("wechat")));

        // a second WeChat account binds the sub-account
        bind = follow(wechatAnswers("code-two"));
        type(bind, R.id.id, SUB);
        type(bind, R.id.password, "123456");
        click(bind.findViewById(R.id.bind));
        waitStarted(MainActivity.class);
        String second = row("users", "phone", SUB).getString("open_id");
        assertFalse(second.isEmpty() || second.equals(openId));
    }

    /** WeChat already bound elsewhere: the stand-in's message; a cancelled or failed answer: back to Login. */
    @Test
    public void wechatRefusals() {
        // MAIN is bound first with code-one, so the open id that code yields is already taken.
        BindActivity bind = follow(wechatAnswers("code-one"));
        type(bind, R.id.id, MAIN);
        type(bind, R.id.password, "123456");
        click(bind.findViewById(R.id.bind));
        waitStarted(MainActivity.class);
        // The same code again gives the same open id, so SUB's bind is refused and the bind screen
        // stays open.
        bind = follow(wechatAnswers("code-one"));
        type(bind, R.id.id, SUB);
        type(bind, R.id.password, "123456");
        click(bind.findViewById(R.id.bind));
        waitToast("该微信已绑定其他账号");
        assertFalse(bind.isFinishing());
        // get returns null here, so SUB's row got no open_id at all.
        assertNull(row("users", "phone", SUB).get("open_id"));

        // A cancelled reply skips the backend entirely and goes back to Login.
        WXEntryActivity wx = Robolectric.buildActivity(WXEntryActivity.class).create().get();
        SendAuth.Resp cancelled = new SendAuth.Resp();
        cancelled.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        wx.onResp(cancelled);
        waitStarted(LoginActivity.class);
        assertTrue(wx.isFinishing());
        // An empty code is refused, so the helper waits for LoginActivity instead of BindActivity.
        wechatAnswers("");
    }

    /**
     * WeChat's callback as WeChat sends it after the user agrees; returns the screen it starts: BindActivity,
     * or LoginActivity when the stand-in refuses the code.
     */
    private Intent wechatAnswers(String code) {
        // The activity is created first so that onResp runs on a live activity that can start
        // screens and finish.
        WXEntryActivity wx = Robolectric.buildActivity(WXEntryActivity.class).create().get();
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        resp.code = code;
        wx.onResp(resp);
        Intent intent = waitStarted(code.isEmpty() ? LoginActivity.class : BindActivity.class);
        assertTrue(wx.isFinishing());
        return intent;
    }

    private AlertDialog waitDialog() {
        // The latest dialog is polled until it exists and is showing. Both calls return the same
        // dialog, which the caller assumes is an AlertDialog.
        waitFor("update dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }
}
