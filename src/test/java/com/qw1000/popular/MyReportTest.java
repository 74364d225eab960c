/*
 * Drives the My reports screen end to end. Each test logs in, creates one extra report of each
 * kind through the export API, and opens the screen from the main drawer. It then checks the two
 * tabs' lists, the result screens a row opens, sharing by mail and WeChat, and deletion. The
 * helpers find a tab's RecyclerView by walking the fragment tree, wait until that list shows an
 * exact number of rows, and drain the queue of started activities.
 */
package com.qw1000.popular;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.qw1000.popular.activity.MainActivity;
import com.qw1000.popular.activity.me.MyReportActivity;
import com.qw1000.popular.activity.result.CompareReportResultActivity;
import com.qw1000.popular.activity.result.PopularResultActivity;
import com.qw1000.popular.fragment.me.ReportCompareFragment;
import com.qw1000.popular.fragment.me.ReportDFragment;
import com.qw1000.popular.model.ModelUserInfo;

import java.io.InputStream;
import java.net.URL;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class MyReportTest extends Harness {
    /**
     * Set by reports() from the stored user info after login, so export() can only run once
     * reports() has read it.
     */
    String token;

    /** Another report, made through the API the report pages export with. */
    void export(String api, String params) throws Exception {
        // The query starts with the token and appends params after an ampersand, so params must
        // not begin with one.
        InputStream in = new URL("http://api.example/api.php/api/" + api + "?token=" + token + "&" + params).openStream();
        // Fails here unless the body contains a status of 200, so a refused export stops the test
        // before any row count is checked.
        assertTrue(new String(in.readAllBytes(), "UTF-8").contains("\"status\":200"));
        in.close();
    }

    /** Logs in, adds a second report to each tab and opens 我的报告 from the drawer. */
    MyReportActivity reports() throws Exception {
        MainActivity main = loginValid(MAIN);
        // Read only after login, because the login is what stores the token.
        token = new ModelUserInfo().read(app()).token;
        // Adds a plan-32 report to the first tab, which then expects 2 rows with this newest one
        // first.
        export("index/createPdf", "plan_id=32&date=1");
        // Adds a comparison of plans 31, 32 and 33, giving the compare tab its second row.
        export("contrast2/createPdf", "plan1_id=31&plan2_id=32&plan3_id=33&date=4");
        click(main.findViewById(R.id.left_yqbg));
        return follow(waitStarted(MyReportActivity.class));
    }

    /**
     * Depth-first search. A fragment of the wanted class yields the first RecyclerView in its
     * view, and any other fragment is searched through its child fragments. The result is the
     * first hit in getFragments() order, or null if nothing matches.
     */
    static RecyclerView list(FragmentManager fm, Class<?> page) {
        for (Fragment f : fm.getFragments()) {
            // A matching fragment without a RecyclerView gives null, so the search goes on with
            // the next sibling.
            RecyclerView found = page.isInstance(f) ? viewOfType(f.getView(), RecyclerView.class) : list(f.getChildFragmentManager(), page);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    RecyclerView rows(MyReportActivity screen, Class<?> page, int count) {
        RecyclerView list = list(screen.getSupportFragmentManager(), page);
        // Requires both the adapter count and the laid-out children to equal count, and the first
        // child to have a time view, so that rows read by index exist on screen. The view is
        // looked up once, so later waits with other counts keep polling the same list.
        waitFor(count + " rows", () -> list.getAdapter().getItemCount() == count && list.getChildCount() == count
                && list.getChildAt(0).findViewById(R.id.time) != null);
        return list;
    }

    Intent lastStarted() {
        // Takes every queued started activity and keeps the last one. Null means none was queued,
        // and each call empties the queue.
        Intent last = null;
        for (Intent i; (i = shadowOf(app()).getNextStartedActivity()) != null; ) {
            last = i;
        }
        return last;
    }

    @Test
    public void bothTabsListAndOpenReports() throws Exception {
        MyReportActivity screen = reports();
        // Without a PAGE extra the screen opens on the first tab.
        assertEquals(0, viewOfType(screen.getWindow().getDecorView(), ViewPager.class).getCurrentItem());
        RecyclerView list = rows(screen, ReportDFragment.class, 2);
        for (int i = 0; i < 2; i++) {
            View row = list.getChildAt(i);
            // Row 0 is the plan-32 report made in reports(), and row 1 is the older one. The three
            // name fields are joined with single spaces.
            assertEquals(i == 0 ? "新品发布追踪 星辰X1 发布会,评测" : "品牌口碑监测 示例科技,示例手机 /",
                    text(row, R.id.plan_name) + " " + text(row, R.id.main_name) + " " + text(row, R.id.second_name));
            // Only the prefix and century are pinned, since the creation time follows the clock.
            assertTrue(text(row, R.id.time).startsWith("创建时间：20"));
        }
        View newest = list.getChildAt(0);
        click(newest);
        Intent page = waitStarted(PopularResultActivity.class);
        // The true default makes the next assertion fail if the extra is missing, rather than pass
        // by default.
        assertEquals("id=32&name=" + Uri.encode("新品发布追踪") + "&token=" + token, page.getStringExtra(PopularResultActivity.PARAMS));
        assertEquals(false, page.getBooleanExtra("showLeadOut", true));

        View compare = rows(screen, ReportCompareFragment.class, 2).getChildAt(0);
        assertEquals("示例科技,示例手机 示例科技,示例手机、星辰X1、云帆科技的对比报告", text(compare, R.id.compare_name) + " " + text(compare, R.id.key_str));
        click(compare);
        String params = waitStarted(CompareReportResultActivity.class).getStringExtra(CompareReportResultActivity.PARAMS);
        // The params are passed as the failure message. Only the prefix with the three plan ids
        // and the suffix with date and token are pinned, so the from value in between is not
        // checked.
        assertTrue(params, params.startsWith("id=31&id2=32&id3=33&from=") && params.endsWith("&date=5&token=" + token));

        // opened on the competitor tab, as a competitor export does
        MyReportActivity second = open(MyReportActivity.class, new Intent().putExtra(MyReportActivity.PAGE, 1));
        assertEquals(1, viewOfType(second.getWindow().getDecorView(), ViewPager.class).getCurrentItem());
    }

    @Test
    public void shareByWeChatOrEmail() throws Exception {
        MyReportActivity screen = reports();
        // Index 1 is the older, plan-31 report, which is why the url is looked up by plan_id 31
        // below.
        View older = rows(screen, ReportDFragment.class, 2).getChildAt(1);
        click(older.findViewById(R.id.layout_share));
        PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        click(popup.getContentView().findViewById(R.id.share_wx));
        // No WeChat app is installed under Robolectric, so the WeChat choice ends in this toast.
        waitToast("您的手机没有安装微信");
        // Discards whatever was started so far, so the next lastStarted() returns only the mail
        // share.
        lastStarted();
        click(popup.getContentView().findViewById(R.id.share_email));
        // The started intent wraps the send intent in EXTRA_INTENT, as Intent.createChooser does.
        Intent mail = lastStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("舆情报告", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        String url = row("reports", "plan_id", "31").getString("url");
        assertEquals(url, mailLink(mail));
        // A click on the popup's own content dismisses it.
        click(popup.getContentView());
        assertTrue(!popup.isShowing());

        View compare = rows(screen, ReportCompareFragment.class, 2).getChildAt(1);
        click(compare.findViewById(R.id.layout_share));
        click(shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.share_email));
        mail = lastStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("竞品报告", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        // The expected link is that of the first contrast record in the server's reports table.
        assertEquals(row("reports", "kind", "contrast").getString("url"), mailLink(mail));
    }

    @Test
    public void deleteConfirmsThenReloads() throws Exception {
        MyReportActivity screen = reports();
        RecyclerView list = rows(screen, ReportDFragment.class, 2);
        // The id is captured before deletion so its absence can be checked afterwards.
        String newest = row("reports", "plan_id", "32").getString("id");
        click(list.getChildAt(0).findViewById(R.id.delete));
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("删除该报告?", ((TextView) confirm.findViewById(R.id.text)).getText().toString());
        click(confirm.findViewById(R.id.cancel));
        // Cancel sends nothing: the two existing and two exported reports remain.
        assertEquals(4, table("reports").size());
        click(list.getChildAt(0).findViewById(R.id.delete));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.ok));
        waitToast("删除成功");
        // The same RecyclerView reloads to a single row, leaving the older report at index 0.
        rows(screen, ReportDFragment.class, 1);
        assertEquals("品牌口碑监测", text(list.getChildAt(0), R.id.plan_name));
        assertNull(row("reports", "id", newest));

        // a report already gone on the server: its message, the list stays
        RecyclerView compare = rows(screen, ReportCompareFragment.class, 2);
        // Removes the record on the server while the list still shows it. The server's message is
        // then toasted and the list keeps both rows.
        table("reports").remove(row("reports", "kind", "contrast"));
        click(compare.getChildAt(1).findViewById(R.id.delete));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.ok));
        waitToast("报告不存在");
        assertEquals(2, compare.getAdapter().getItemCount());
    }
}
