/*
 * Drives the settings screen that the main screen's drawer opens for the MAIN account. It covers
 * four flows: editing nickname, e-mail and sex through input dialogs, changing the avatar,
 * changing the phone number through a verification-code screen, and logging out. Each test starts
 * with settings(), which logs in, opens SettingActivity and keeps main and settingIntent. A test
 * then uses them to hand SettingActivity's result back to MainActivity with returnResult. The
 * checks compare what the screens show with the back-end's rows, read through row and table, and
 * with the user that ModelUserInfo keeps on the device.
 */
package com.qw1000.popular;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ImageView;

import com.alibaba.fastjson.JSONObject;
import com.qw1000.popular.activity.LoginActivity;
import com.qw1000.popular.activity.MainActivity;
import com.qw1000.popular.activity.me.ChangePhoneActivity;
import com.qw1000.popular.activity.me.SettingActivity;
import com.qw1000.popular.fragment.MeFragment;
import com.qw1000.popular.model.ModelUserInfo;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class SettingTest extends Harness {
    /**
     * Set by settings() and read at the end of a test, when SettingActivity's result is returned
     * to this main screen.
     */
    MainActivity main;
    Intent settingIntent;

    /** Drawer 设置, once user/myUser has filled the screen. */
    SettingActivity settings() {
        main = loginValid(MAIN);
        click(main.findViewById(R.id.left_set));
        settingIntent = waitStarted(SettingActivity.class);
        SettingActivity set = follow(settingIntent);
        // Waiting for the name means the reply to user/myUser has arrived. The checks that follow
        // settings() then read a filled screen, not a blank one.
        waitFor("user/myUser", () -> text(set, R.id.name).equals("张经理"));
        return set;
    }

    /**
     * Works on whichever dialog was shown last, so it must be called right after the click that
     * opens the dialog. It sets the dialog's input field and presses its ok button.
     */
    void answer(String input) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.input)).setText(input);
        click(dialog.findViewById(R.id.ok));
    }

    @Test
    public void changeNameEmailAndSex() {
        SettingActivity set = settings();
        assertEquals("男", text(set, R.id.sex));
        assertEquals(MAIN, text(set, R.id.phone));
        assertEquals("2020-01-02 09:00:00", text(set, R.id.time));
        click(set.findViewById(R.id.name_layout));
        // An empty nickname is refused with 昵称不能为空, the message that the back-end's setUser gives
        // for an empty name. The layout is then clicked again to get a fresh dialog.
        answer("");
        waitToast("昵称不能为空");
        click(set.findViewById(R.id.name_layout));
        answer("王经理");
        waitFor("new name", () -> text(set, R.id.name).equals("王经理"));
        click(set.findViewById(R.id.email_layout));
        answer("wang@company.example");
        waitFor("new e-mail", () -> text(set, R.id.email).equals("wang@company.example"));

        // Pressing ok before a sex is chosen must give 请选择性别. Nothing is stored, and the same
        // layout is opened again.
        click(set.findViewById(R.id.sex_layout));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.ok));
        waitToast("请选择性别");
        click(set.findViewById(R.id.sex_layout));
        Dialog sex = ShadowDialog.getLatestDialog();
        click(sex.findViewById(R.id.spinner));
        // The spinner's choices open in a popup window whose content view is a RecyclerView. Row 2
        // is the entry that shows as 女.
        click(rowView((RecyclerView) shadowOf(app()).getLatestPopupWindow().getContentView(), 2));
        click(sex.findViewById(R.id.ok));
        waitFor("new sex", () -> text(set, R.id.sex).equals("女"));

        JSONObject user = row("users", "id", "21");
        assertEquals("王经理 wang@company.example 0", user.getString("name") + " " + user.getString("email") + " " + user.getString("sex"));
        // The new name must also be in the user that ModelUserInfo stores on the device, not only
        // on the screen.
        assertEquals("王经理", new ModelUserInfo().read(app()).user.name);
        // 205: the Me tab reloads
        returnResult(main, settingIntent, set);
        waitFor("Me tab reload", () -> text(fragment(main, MeFragment.class).getView(), R.id.name).equals("王经理"));
    }

    @Test
    public void changeAvatar() throws Exception {
        // The permissions are granted before the screen opens, so the click on the head leads
        // straight to picking an image.
        shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        SettingActivity set = settings();
        click(set.findViewById(R.id.head));
        // The picked image is made 40 wide, and the wait below checks for that width. This ties
        // the picture shown on the head to the file that was picked.
        File picked = pickImage(set, 40);
        ImageView head = set.findViewById(R.id.head);
        waitFor("new avatar shown", () -> shownWidth(head) == 40);
        String url = row("users", "id", "21").getString("img");
        assertEquals(url, new ModelUserInfo().read(app()).user.img);
        // The stored URL is the host followed by /uploads/<name>, and the substring from
        // "/uploads/" is the key under which the back-end's upload keeps the bytes. Those bytes
        // must equal the picked file byte for byte.
        assertArrayEquals(Files.readAllBytes(picked.toPath()), backend.files.get(url.substring(url.indexOf("/uploads/"))));
    }

    @Test
    public void changePhone() {
        SettingActivity set = settings();
        click(set.findViewById(R.id.phone_layout));
        Intent intent = waitStarted(ChangePhoneActivity.class);
        final ChangePhoneActivity change = follow(intent);
        type(change, R.id.myphone, MAIN);
        // 1390000000 has ten digits, one short of a mobile number. The toast 手机号格式错误 is not the
        // back-end's refusal text (请输入正确的手机号), so this refusal comes from the app, and the button
        // keeps its label.
        type(change, R.id.phone, "1390000000");
        click(change.findViewById(R.id.getcode));
        waitToast("手机号格式错误");
        assertEquals("获取验证码", text(change, R.id.getcode));
        // another account's number, or a wrong own number: no code is sent, so the button is free again
        type(change, R.id.phone, SUB);
        click(change.findViewById(R.id.getcode));
        waitToast("该手机号已被使用");
        waitFor("button free", () -> text(change, R.id.getcode).equals("获取验证码") && change.findViewById(R.id.getcode).isEnabled());
        // A number that no account uses, with a wrong own number, gives 原手机号输入错误 and no countdown.
        type(change, R.id.phone, "13900000009");
        type(change, R.id.myphone, "13800000009");
        click(change.findViewById(R.id.getcode));
        waitToast("原手机号输入错误");
        assertEquals("获取验证码", text(change, R.id.getcode));
        type(change, R.id.myphone, MAIN);
        click(change.findViewById(R.id.getcode));
        waitToast("发送成功");
        // the minute runs: clicks in it send nothing
        assertTrue(text(change, R.id.getcode).endsWith("秒") && !change.findViewById(R.id.getcode).isEnabled());
        // The disabled button is clicked directly. After settle, the sms table still holds a
        // single row, so only the first accepted request created a code.
        change.findViewById(R.id.getcode).performClick();
        settle();
        assertEquals(1, table("sms").size());
        // the server checks the code: the app sends it with the new number
        type(change, R.id.code, "0000");
        click(change.findViewById(R.id.ok));
        // 0000 can never match: the back-end makes codes as 1000 plus a number below 9000, which
        // gives 1000 to 9999.
        waitToast("验证码错误");
        type(change, R.id.myphone, "13800000009");
        // The last sms row holds the code just sent. A correct code with a wrong own number must
        // still be refused.
        type(change, R.id.code, table("sms").getJSONObject(table("sms").size() - 1).getString("code"));
        click(change.findViewById(R.id.ok));
        waitToast("原手机号输入错误");
        type(change, R.id.myphone, MAIN);
        click(change.findViewById(R.id.ok));
        // The activity finishing is the sign that the save went through. The back-end row is
        // checked only after that.
        waitFor("saved", change::isFinishing);
        assertEquals("13900000009", row("users", "id", "21").getString("phone"));
        returnResult(set, intent, change);
        waitFor("new phone shown", () -> text(set, R.id.phone).equals("13900000009"));
    }

    @Test
    public void logOut() {
        SettingActivity set = settings();
        click(set.findViewById(R.id.logout));
        // Logout finishes SettingActivity at once. MainActivity reacts only when that result is
        // handed back on the next line.
        assertTrue(set.isFinishing());
        returnResult(main, settingIntent, set);
        waitStarted(LoginActivity.class);
        assertTrue(main.isFinishing());
        // The stored token is emptied. StartTest shows that this saved token is what decides
        // between the login and main screens at start.
        assertEquals("", new ModelUserInfo().read(app()).token);
    }
}
