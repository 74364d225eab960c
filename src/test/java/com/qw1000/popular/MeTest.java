/*
 * Checks the Me tab's user fields, counters, avatar and row links, plus the company screen and the
 * About screen's version label. meTab waits for the user/myUser reply to fill in the name before
 * returning the tab, so callers can read its fields at once. The values shown come from the
 * backend's users and companies tables, some of which are changed before login.
 */
package com.qw1000.popular;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.qw1000.popular.activity.MainActivity;
import com.qw1000.popular.activity.VipActivity;
import com.qw1000.popular.activity.me.AboutUsActivity;
import com.qw1000.popular.activity.me.MyCompanyActivity;
import com.qw1000.popular.activity.me.MyPlanActivity;
import com.qw1000.popular.activity.me.MyReportActivity;
import com.qw1000.popular.activity.me.MyStarActivity;
import com.qw1000.popular.activity.me.SendBackActivity;
import com.qw1000.popular.activity.popular.WebDetailActivity;
import com.qw1000.popular.fragment.MeFragment;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import backend.Backend;

public class MeTest extends Harness {

    /** The Me tab of a logged-in main screen, once user/myUser has filled it. */
    View meTab(MainActivity main) {
        // fragment looks up the MeFragment hosted by Main, and its view is only filled in once the
        // reply arrives.
        click(main.findViewById(R.id.guide_me));
        View me = fragment(main, MeFragment.class).getView();
        waitFor("user/myUser", () -> !text(me, R.id.name).isEmpty());
        return me;
    }

    @Test
    public void meTabShowsUserAndOpensRows() {
        // Points MAIN's avatar at an image the backend serves, so the loaded picture can be told
        // apart by its width.
        row("users", "id", "21").put("img", Backend.HOST + "/public/static/images/20190411130735.jpg");
        MainActivity main = loginValid(MAIN);
        View me = meTab(main);
        // counters: 5 monitoring plans + 2 comparisons + 2 events of the company; no e-commerce words
        assertEquals("张经理 zhang@company.example 9个 0个", text(me, R.id.name) + " " + text(me, R.id.email) + " "
                + text(me, R.id.popular_word) + " " + text(me, R.id.shop_word));
        ImageView head = me.findViewById(R.id.head);
        // the stand-in's 131 px picture, not the bundled head
        waitFor("avatar", () -> shownWidth(head) == 131);

        // Rows and screens are paired by index. The second pair also checks that the report screen
        // opens at page 0.
        int[] rows = {R.id.my_star_layout, R.id.my_report_layout, R.id.my_plan_layout, R.id.my_company_layout,
                R.id.vip_layout, R.id.send_back_layout, R.id.about_us_layout};
        List<Class<? extends Activity>> screens = Arrays.asList(MyStarActivity.class, MyReportActivity.class, MyPlanActivity.class,
                MyCompanyActivity.class, VipActivity.class, SendBackActivity.class, AboutUsActivity.class);
        for (int i = 0; i < rows.length; i++) {
            click(me.findViewById(rows[i]));
            Intent started = waitStarted(screens.get(i));
            if (i == 1) {
                assertEquals(0, started.getIntExtra(MyReportActivity.PAGE, -1));
            }
        }
        click(me.findViewById(R.id.my_secrt_layout));
        // Both agreement rows open WebDetailActivity, and each one is told apart by its title
        // extra.
        assertEquals("用户协议", waitStarted(WebDetailActivity.class).getStringExtra("title"));
        click(me.findViewById(R.id.my_private_layout));
        Intent terms = waitStarted(WebDetailActivity.class);
        assertEquals("隐私条款", terms.getStringExtra("title"));
        // The privacy page's text travels in the data extra itself.
        assertTrue(terms.getStringExtra("data").contains("隐私"));
    }

    /** Drawer 企业: the company stored at login, 无 for an empty field. */
    @Test
    public void companyInfo() {
        table("companies").getJSONObject(0).put("address", "");
        MainActivity main = loginValid(MAIN);
        click(main.findViewById(R.id.left_company));
        MyCompanyActivity company = follow(waitStarted(MyCompanyActivity.class));
        // The VIP limit is read from the company row rather than written out, so the expected line
        // follows whatever value the row holds.
        assertEquals("示例科技有限公司 91310000MA1EXAMPLE 无 021-55550000 " + table("companies").getJSONObject(0).getString("vip_time"),
                text(company, R.id.name) + " " + text(company, R.id.number) + " " + text(company, R.id.address) + " "
                + text(company, R.id.phone) + " " + text(company, R.id.limit));
    }

    @Test
    public void aboutShowsVersion() {
        // The About screen prefixes the app's version, 1, on its label.
        assertEquals("版本1.0", text(open(AboutUsActivity.class), R.id.version));
    }
}
