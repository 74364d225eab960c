/*
 * Drives the account settings screens as a user would and checks the back end's users table after
 * each change. account() gives the company a valid VIP, logs in, opens settings and follows the
 * tap into UserSettingActivity, and both tests start from there. The main-account test first
 * raises the company's son_num to 3. It then stops the one listed sub-account and adds two more
 * through AddUserActivity's checks. It ends by hitting the quota and by having the stopped
 * sub-account refused at login. The sub-account test only checks that the sub-account section is
 * hidden.
 */
package com.qw1000.popular;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;

import com.qw1000.popular.activity.LoginActivity;
import com.qw1000.popular.activity.me.AddUserActivity;
import com.qw1000.popular.activity.me.SettingActivity;
import com.qw1000.popular.activity.me.UserSettingActivity;

import org.junit.Test;

public class AccountTest extends Harness {

    /** 设置 → 我的账号, logged in as this account. */
    UserSettingActivity account(String phone) {
        // loginValid makes the VIP valid before logging in, so the settings screen is reached past
        // the VIP check.
        loginValid(phone);
        SettingActivity set = open(SettingActivity.class);
        click(set.findViewById(R.id.user_layout));
        // Robolectric only records the start, so follow() builds the account screen from the
        // recorded intent.
        return follow(waitStarted(UserSettingActivity.class));
    }

    /**
     * Every field is typed on each call, so a later attempt overwrites whatever the previous one
     * left; an empty string clears that field.
     */
    void fill(AddUserActivity add, String name, String phone, String password, String email) {
        type(add, R.id.name, name);
        type(add, R.id.phone, phone);
        type(add, R.id.password, password);
        type(add, R.id.email, email);
    }

    @Test
    public void mainAccountAddsAndSwitchesSubAccounts() {
        // Raised before login so the screens read a quota of 3: with one sub-account already
        // listed, the add screen shows 3 − 1 = 2 still allowed.
        table("companies").getJSONObject(0).getJSONObject("level").put("son_num", 3);
        UserSettingActivity account = account(MAIN);
        assertEquals("张经理 手机号：13800000001 登录密码：123456 邮箱：zhang@company.example", text(account, R.id.myname) + " "
                + text(account, R.id.myphone) + " " + text(account, R.id.mypassword) + " " + text(account, R.id.mymail));
        RecyclerView sons = account.findViewById(R.id.son_recycler);
        // The list fills only after the user/sonList answer arrives, so the adapter may still be
        // null on the first checks.
        waitFor("user/sonList", () -> sons.getAdapter() != null && sons.getChildCount() == 1);
        View son = sons.getChildAt(0);
        assertEquals("李助理 手机号：13800000002", text(son, R.id.myname) + " " + text(son, R.id.myphone));
        CheckBox open = son.findViewById(R.id.open);
        assertEquals("启用", open.getText().toString());
        click(open);
        // The checkbox label changes only after the back end's row holds status "0".
        waitFor("user/setStatus", () -> "0".equals(row("users", "phone", SUB).getString("status")));
        assertEquals("停用", open.getText().toString());

        click(account.findViewById(R.id.add));
        Intent intent = waitStarted(AddUserActivity.class);
        AddUserActivity add = follow(intent);
        assertTrue(text(add, R.id.add_info).startsWith("每个主账号最多添加：3个子账号，你还能添加2"));
        // Each of these three attempts breaks exactly one rule: an empty email, a 10-digit phone,
        // then a 5-character password.
        fill(add, "王一", "13800000003", "123456", "");
        click(add.findViewById(R.id.add_again));
        waitToast("请完善全部信息");
        fill(add, "王一", "1380000003", "123456", "wang1@company.example");
        click(add.findViewById(R.id.add_again));
        waitToast("手机号格式不正确");
        fill(add, "王一", "13800000003", "12345", "wang1@company.example");
        click(add.findViewById(R.id.add_again));
        waitToast("密码长度需要大于等于6位");
        fill(add, "王一", "13800000003", "123456", "wang1@company.example");
        click(add.findViewById(R.id.add_again));
        // add_again saves without closing and clears the form once the answer comes, so the test
        // waits on the empty phone field before reading the toast.
        waitFor("form cleared", () -> text(add, R.id.phone).isEmpty());
        assertEquals("添加成功", lastToast());
        assertEquals("", text(add, R.id.name) + text(add, R.id.password) + text(add, R.id.email));
        fill(add, "王二", "13800000004", "654321", "wang2@company.example");
        click(add.findViewById(R.id.add_finish));
        waitFor("closed", add::isFinishing);
        assertEquals("21", row("users", "phone", "13800000004").getString("pid"));

        // The account screen gets AddUserActivity's result and reloads: 1 existing plus 2 added
        // gives 3 rows.
        returnResult(account, intent, add);
        waitFor("list reloaded", () -> sons.getChildCount() == 3);

        // the stand-in keeps the quota
        click(account.findViewById(R.id.add));
        AddUserActivity more = follow(waitStarted(AddUserActivity.class));
        fill(more, "王三", "13800000005", "123456", "wang3@company.example");
        click(more.findViewById(R.id.add_finish));
        waitToast("子账号数量已达上限");
        assertTrue(!more.isFinishing());

        // a stopped sub-account can't log in
        LoginActivity login = open(LoginActivity.class);
        ((CheckBox) login.findViewById(R.id.agree)).setChecked(true);
        // SUB was stopped by the checkbox above, so its login with the right password is refused.
        type(login, R.id.id, SUB);
        type(login, R.id.password, "123456");
        click(login.findViewById(R.id.login));
        waitToast("账号已被禁用");
    }

    @Test
    public void subAccountSeesOnlyItself() {
        UserSettingActivity account = account(SUB);
        assertEquals("李助理", text(account, R.id.myname));
        assertEquals(View.GONE, account.findViewById(R.id.son_layout).getVisibility());
    }
}
