/*
 * Checks MainActivity's shell: the VIP check that follows each login, the handling of an unknown
 * token, tab and drawer navigation, and logout by pressing back twice. Tests change the backend's
 * company row, log in through the harness, then follow whichever screens Main starts. Robolectric
 * does not draw, so slide steps the drawer's animation by hand. The back-press test sleeps for
 * real time because the activity reads the wall clock.
 */
package com.qw1000.popular;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioGroup;

import com.qw1000.popular.activity.LoginActivity;
import com.qw1000.popular.activity.MainActivity;
import com.qw1000.popular.activity.VipActivity;
import com.qw1000.popular.activity.me.MyCompanyActivity;
import com.qw1000.popular.activity.me.MyReportActivity;
import com.qw1000.popular.activity.me.SettingActivity;
import com.qw1000.popular.model.ModelUserInfo;

import java.time.Duration;
import java.time.LocalDate;

import org.junit.Test;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

public class MainTest extends Harness {

    @Test
    public void vipCheck() {
        // With the seeded company's VIP already expired, login sends Main straight to VipActivity
        // and Main closes.
        MainActivity main = login(MAIN);
        VipActivity vip = follow(waitStarted(VipActivity.class));
        waitFor("main to close", main::isFinishing);
        waitFor("VIP state", () -> text(vip, R.id.state).equals("已过期"));
        assertEquals("您的VIP服务已于2020-12-31到期", text(vip, R.id.info));
        // On the expired screen, OK leads back to Login and clears the stored token.
        click(vip.findViewById(R.id.ok));
        waitStarted(LoginActivity.class);
        assertEquals("", new ModelUserInfo().read(app()).token);

        // After loginValid, no VIP screen is started.
        main = loginValid(MAIN);
        assertFalse(wasStarted(VipActivity.class));
        ViewPager pager = main.findViewById(R.id.pager);
        click(main.findViewById(R.id.guide_me));
        View me = page(pager, 4);
        // The VIP row gets its click listener only once the Me tab has loaded, so clicking earlier
        // would do nothing.
        waitFor("Me tab loaded", () -> me.findViewById(R.id.vip_layout).hasOnClickListeners());
        click(me.findViewById(R.id.vip_layout));
        VipActivity valid = follow(waitStarted(VipActivity.class));
        waitFor("VIP state", () -> text(valid, R.id.state).equals("未过期"));
        assertEquals("您的VIP服务将在" + LocalDate.now().plusYears(1) + "到期", text(valid, R.id.info));
        click(valid.findViewById(R.id.ok));
        // For a valid VIP, OK just closes the screen and Main stays open.
        assertTrue(valid.isFinishing());
        assertFalse(main.isFinishing());

        // within 30 days of the end: a reminder over a Main that stays open
        table("companies").getJSONObject(0).put("vip_time", LocalDate.now().plusDays(5).toString());
        main = login(MAIN);
        VipActivity reminder = follow(waitStarted(VipActivity.class));
        waitFor("VIP state", () -> text(reminder, R.id.state).equals("未过期"));
        click(reminder.findViewById(R.id.ok));
        assertTrue(reminder.isFinishing());
        assertFalse(main.isFinishing());
    }

    /** A token the stand-in doesn't know, on an IObj request (Main's checkVip) and on an IArr one (the reports list). */
    @Test
    public void badTokenReturnsToLogin() {
        // A token the backend has no session for.
        ModelUserInfo user = new ModelUserInfo();
        user.token = "stale";
        user.save(app());
        MainActivity main = open(MainActivity.class);
        waitStarted(LoginActivity.class);
        waitFor("main to close", main::isFinishing);
        assertEquals("", new ModelUserInfo().read(app()).token);

        // The same stale token is saved again because the first rejection cleared it.
        user.save(app());
        Intent intent = new Intent();
        // MyReportActivity is opened with its PAGE extra set to 0, the same value the drawer's
        // report row passes.
        intent.putExtra(MyReportActivity.PAGE, 0);
        MyReportActivity reports = open(MyReportActivity.class, intent);
        waitStarted(LoginActivity.class);
        waitFor("reports to close", reports::isFinishing);
        assertEquals("", new ModelUserInfo().read(app()).token);
    }

    @Test
    public void mainShell() throws InterruptedException {
        MainActivity main = loginValid(MAIN);
        RadioGroup guide = main.findViewById(R.id.guide);
        ViewPager pager = main.findViewById(R.id.pager);
        String[] titles = {"首页", "竞品分析", "微博事件追踪", "预警报告", "我的"};
        // The tabs are walked from last to first, so each click moves the pager away from its
        // current page. Each page's title is looked up in its own action bar.
        for (int i = titles.length - 1; i >= 0; i--) {
            click(guide.getChildAt(i));
            assertEquals(i, pager.getCurrentItem());
            assertNotNull(viewWithText(page(pager, i).findViewById(R.id.actionbar), titles[i]));
        }

        DrawerLayout drawer = main.findViewById(R.id.main_drawer);
        View menu = viewWithText(page(pager, 0).findViewById(R.id.actionbar), "菜单");
        // The six drawer rows: the first three switch the pager to pages 1 to 3, and the last
        // three start the report, company and settings screens checked after the loop.
        int[] rows = {R.id.left_jp, R.id.left_sjzz, R.id.left_yjbg, R.id.left_yqbg, R.id.left_company, R.id.left_set};
        for (int i = 0; i < rows.length; i++) {
            // Each row needs the drawer opened from the menu button on page 0, and the drawer's
            // slide is stepped before and after the row click.
            click(menu);
            slide(drawer);
            assertTrue(drawer.isDrawerOpen(Gravity.LEFT));
            click(main.findViewById(rows[i]));
            slide(drawer);
            assertFalse(drawer.isDrawerOpen(Gravity.LEFT));
            if (i < 3) {
                assertEquals(i + 1, pager.getCurrentItem());
            }
        }
        assertEquals(0, waitStarted(MyReportActivity.class).getIntExtra("page", -1));
        waitStarted(MyCompanyActivity.class);
        waitStarted(SettingActivity.class);

        // back twice within 2 s logs out; backs further apart only warn
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // Both presses only warn, because the first one's window has passed before the second.
        for (int i = 0; i < 2; i++) {
            // Resetting the toasts makes lastToast report only this press.
            ShadowToast.reset();
            assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, back));
            assertEquals("再按一次退出登录", lastToast());
            assertFalse(main.isFinishing());
            if (i == 0) {
                // MainActivity reads the wall clock (System.currentTimeMillis), which Robolectric leaves running
                Thread.sleep(2100);
            }
        }
        // A third press, right after the second, falls inside the window and logs out.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        waitStarted(LoginActivity.class);
        assertTrue(main.isFinishing());
        assertEquals("", new ModelUserInfo().read(app()).token);
    }

    /** Robolectric draws nothing, so the drawer's slide, which its drawing drives, is stepped here. */
    private void slide(DrawerLayout drawer) {
        // Five 300 ms clock steps (1.5 s per call). After each step the drawer computes its scroll
        // and the main looper runs whatever is queued.
        for (int i = 0; i < 5; i++) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(300));
            drawer.computeScroll();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private View page(ViewPager pager, int position) {
        // The adapter's getItem gives the page's fragment. Its view is read directly, so the page
        // must already have been created.
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(position).getView();
    }
}
