/*
 * Exercises the Compare tab of MainActivity against the back end's contrasts, plans and reports
 * tables. compareList() opens the tab and waits for its two seeded plans. openRunning() taps the
 * running plan, checks the URL its WebView loaded, fetches that page and keeps the page's post
 * call in the leadout field. export() reads that field, so openRunning() must run before it in a
 * test. The shadowed WebView only records the script it is asked to run, so export() plays the
 * page's part itself: it posts the form over HTTP and calls the page bridge with progress and the
 * answer.
 */
package com.qw1000.popular;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.qw1000.popular.activity.MainActivity;
import com.qw1000.popular.activity.me.AddComparePlanActivity;
import com.qw1000.popular.activity.me.MyReportActivity;
import com.qw1000.popular.activity.result.CompareResultActivity;
import com.qw1000.popular.fragment.CompareFragment;
import com.qw1000.popular.model.ModelUserInfo;

import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class CompareTest extends Harness {

    /** Job 15: the Compare tab lists compare plans; create (with its checks), delete, open a running one and export it. */
    @Test
    public void compare() throws Exception {
        MainActivity main = loginValid(MAIN);
        RecyclerView list = compareList(main);
        assertEquals("品牌口碑监测", text(rowView(list, 0), R.id.compare_name));
        assertEquals("未审核", text(rowView(list, 0), R.id.status));
        assertEquals("品牌口碑监测、新品发布追踪的对比分析", text(rowView(list, 0), R.id.key_str));
        click(rowView(list, 0));
        // The first row is unapproved, so tapping it only toasts and opens nothing.
        waitToast("方案未审核，无法查看");

        click(tab(main).findViewById(R.id.add));
        Intent started = waitStarted(AddComparePlanActivity.class);
        AddComparePlanActivity add = follow(started);
        // 11 of 15 keywords are used, leaving 15 − 11 = 4.
        assertEquals("当前关键词情况：11/15 可用关键词额度4个", text(add, R.id.info));
        pick(add.findViewById(R.id.spinner1), "新品发布追踪");
        click(add.findViewById(R.id.ok));
        // With only spinner1 chosen, the form fails the two-plan minimum.
        waitToast("至少选择两个方案");
        pick(add.findViewById(R.id.spinner2), "新品发布追踪");
        click(add.findViewById(R.id.ok));
        // spinner2 now names the same plan as spinner1, which the duplicate check rejects.
        waitToast("有重复的方案");
        pick(add.findViewById(R.id.spinner2), "品牌口碑监测");
        pick(add.findViewById(R.id.spinner3), "竞品动态");
        click(add.findViewById(R.id.ok));
        waitToast("创建成功");
        // The new row is third in contrasts, after the two seeded ones. Its plan ids follow
        // spinner order: 新品发布追踪 is 32, 品牌口碑监测 is 31 and 竞品动态 is 33.
        JSONObject made = table("contrasts").getJSONObject(2);
        assertEquals(Arrays.asList("32", "31", "33"), Arrays.asList(made.getString("plan1_id"), made.getString("plan2_id"), made.getString("plan3_id")));
        // MainActivity reloads the list on the returned result, and the newest plan is listed
        // first.
        returnResult(main, started, add);
        waitFor("new compare plan listed", () -> list.getAdapter().getItemCount() == 3);
        assertEquals("新品发布追踪", text(rowView(list, 0), R.id.compare_name));
        assertEquals("新品发布追踪、品牌口碑监测、竞品动态的对比分析", text(rowView(list, 0), R.id.key_str));

        click(rowView(list, 0).findViewById(R.id.delete));
        // The delete button only opens a confirmation dialog; the row is removed after its ok is
        // tapped.
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("删除该舆情竞品方案", ((TextView) confirm.findViewById(R.id.text)).getText().toString());
        click(confirm.findViewById(R.id.ok));
        waitToast("删除成功");
        waitFor("compare plan gone", () -> list.getAdapter().getItemCount() == 2);
        assertNull(row("contrasts", "id", made.getString("id")));

        CompareResultActivity result = openRunning(list);
        // The count is taken before exporting, so the new report is at that index afterwards.
        int reports = table("reports").size();
        export(result);
        waitToast("导出成功");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // A successful export closes the progress dialog and opens the report list on page 1.
        assertEquals(1, waitStarted(MyReportActivity.class).getIntExtra(MyReportActivity.PAGE, -1));
        JSONObject report = table("reports").getJSONObject(reports);
        assertEquals("contrast", report.getString("kind"));
        // 51 is the running compare plan that openRunning() opened.
        assertEquals("51", report.getString("contrast_id"));
    }

    /** The server's refusals reach the user: an unapproved plan can't be compared, and a failed export toasts its message. */
    @Test
    public void refusals() throws Exception {
        MainActivity main = loginValid(MAIN);
        RecyclerView list = compareList(main);
        click(tab(main).findViewById(R.id.add));
        AddComparePlanActivity add = follow(waitStarted(AddComparePlanActivity.class));
        pick(add.findViewById(R.id.spinner1), "品牌口碑监测");
        pick(add.findViewById(R.id.spinner2), "售后服务舆情");
        click(add.findViewById(R.id.ok));
        // 售后服务舆情 is not approved, so the server refuses it; the screen stays open and contrasts
        // keeps its 2 rows.
        waitToast("请选择已审核通过的方案");
        assertFalse(add.isFinishing());
        assertEquals(2, table("contrasts").size());

        CompareResultActivity result = openRunning(list);
        // Plan 33 belongs to compare plan 51 and is removed after the page has loaded, so only the
        // export's post meets the missing plan.
        table("plans").remove(row("plans", "id", "33"));
        export(result);
        waitToast("方案不存在");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(wasStarted(MyReportActivity.class));
    }

    /** A sub-account may not create or delete a compare plan. */
    @Test
    public void subAccountRefused() {
        MainActivity main = loginValid(SUB);
        RecyclerView list = compareList(main);
        click(tab(main).findViewById(R.id.add));
        // For a sub-account, the add button toasts and starts nothing.
        waitToast("子账号无法创建方案");
        assertFalse(wasStarted(AddComparePlanActivity.class));
        Dialog before = ShadowDialog.getLatestDialog();
        click(rowView(list, 1).findViewById(R.id.delete));
        waitToast("子账号无法删除方案");
        // The same latest dialog means no confirmation was opened, and contrasts is unchanged.
        assertEquals(before, ShadowDialog.getLatestDialog());
        assertEquals(2, table("contrasts").size());
    }

    private View tab(MainActivity main) {
        // This is the root view of the attached CompareFragment, searched for the add button and
        // the list.
        return fragment(main, CompareFragment.class).getView();
    }

    private RecyclerView compareList(MainActivity main) {
        click(main.findViewById(R.id.guide_compare));
        RecyclerView list = viewOfType(tab(main), RecyclerView.class);
        // The seeded data holds two compare plans, and the adapter fills only after the server
        // answers.
        waitFor("compare plans", () -> list.getAdapter().getItemCount() == 2);
        return list;
    }

    /** Opens the running compare plan (51: plans 31 and 33), checks the page it loads and gets the page from the stand-in. */
    private CompareResultActivity openRunning(RecyclerView list) throws Exception {
        // Granted before the tap, so the result screen starts with storage access.
        shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(rowView(list, 1));
        CompareResultActivity result = follow(waitStarted(CompareResultActivity.class));
        String url = shadowOf((WebView) result.findViewById(R.id.web)).getLastLoadedUrl();
        // The page URL carries the two plan ids of plan 51 (31 and 33) and the token saved at
        // login.
        assertEquals("https://popular.example/web/yuqing_jinpin.html?id=31&id2=33&token=" + new ModelUserInfo().read(app()).token, url);
        // Switching to http sends the fetch through the http.proxyHost setting that Harness points
        // at the back end. Group 1 captures the path in post('path',"form") and group 2 the form
        // body.
        leadout = Pattern.compile("post\\('([^']*)',\"([^\"]*)\"\\)").matcher(http(url.replace("https:", "http:"), null));
        leadout.find();
        return result;
    }

    /** The export call in the page's leadout(). */
    private Matcher leadout;

    /** Taps 导出 and then does what the page's leadout() does: posts its form and reports progress and the answer. */
    private void export(CompareResultActivity result) throws Exception {
        WebView web = result.findViewById(R.id.web);
        click(viewWithText(result.findViewById(R.id.actionbar), "导出"));
        // The tap only asks the WebView to run leadout(); nothing past this runs unless the test
        // does it.
        assertEquals("leadout()", shadowOf(web).getLastEvaluatedJavascript());
        bridge(web, "leadOutProgress", 0);
        String answer = http("http://popular.example" + leadout.group(1), leadout.group(2));
        bridge(web, "leadOutProgress", 100);
        // The server's raw answer goes to leadOutResult, which produces the toast and any report
        // screen that the tests check.
        bridge(web, "leadOutResult", answer);
    }

}
