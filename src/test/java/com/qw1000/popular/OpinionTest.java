/*
 * Exercises the opinion screens. The chart pages and the full report are web pages that call back
 * into the app through bridge(), and the tests stand in for those calls with the JSON the pages
 * send. Other tests cover the filterable, paged opinion list, item details, favourites, and
 * drill-down from chart bars. Results are checked against the header count text and against server
 * records read through row() and table(). The JVM-wide cookie handler that one test installs is
 * cleared after every test.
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
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.webkit.WebView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.qw1000.popular.activity.MainActivity;
import com.qw1000.popular.activity.me.MyPlanActivity;
import com.qw1000.popular.activity.me.MyReportActivity;
import com.qw1000.popular.activity.me.MyStarActivity;
import com.qw1000.popular.activity.popular.PopularListActivity;
import com.qw1000.popular.activity.popular.PopularSelectedListActivity;
import com.qw1000.popular.activity.popular.WebDetailActivity;
import com.qw1000.popular.activity.result.PopularPieceResultActivity;
import com.qw1000.popular.activity.result.PopularResultActivity;
import com.qw1000.popular.model.ModelUserInfo;

import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.CookieHandler;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Opinion charts, the opinion list and its filters, items, favourites, the full report and its export, drill-down. */
public class OpinionTest extends Harness {

    @After
    public void noCounter() {
        // pagingLoadsTheNextPageAndStopsAtTheEnd installs a JVM-wide counting handler, and
        // resetting it here keeps that handler from outliving its test.
        CookieHandler.setDefault(null);
    }

    @Test
    public void chartTilesOpenTheirPagesAndTheFullReport() throws Exception {
        MainActivity main = loginValid(MAIN);
        // The chart page finishes at once without the storage permissions, as
        // exportRefusalsAreTold checks.
        grant();
        String token = new ModelUserInfo().read(app()).token;
        // The two arrays are parallel: tile i should open a page titled titles[i] that loads type
        // TYPE[i].
        int[] tiles = {R.id.region_layout, R.id.source_layout, R.id.attitude_layout, R.id.trend_layout};
        String[] titles = {"舆情地区分布", "舆情来源分析", "舆情态度", "舆情趋势分析"};
        PopularPieceResultActivity piece = null;
        for (int i = 0; i < 4; i++) {
            click(main.findViewById(tiles[i]));
            piece = follow(waitStarted(PopularPieceResultActivity.class));
            assertNotNull(viewWithText(piece.getWindow().getDecorView(), titles[i]));
            assertEquals("https://popular.example/web/yuqing.html?type=" + PopularPieceResultActivity.TYPE[i] + "&token=" + token,
                    shadowOf(web(piece)).getLastLoadedUrl());
        }
        // The button does not start the report itself. It evaluates toReport() in the page, and
        // the page answers through leadOutResult.
        click(viewWithText(piece.getWindow().getDecorView(), "查看全部"));
        assertEquals("toReport()", shadowOf(web(piece)).getLastEvaluatedJavascript());
        // what the page's toReport() sends: the chosen plan and date (from/to only with a custom date)
        bridge(web(piece), "leadOutResult", "{\"from\":\"\",\"to\":\"\",\"date\":\"4\",\"id\":\"31\",\"name\":\"品牌口碑监测\"}");
        Intent report = waitStarted(PopularResultActivity.class);
        // A report opened from the charts shows its export button.
        assertTrue(report.getBooleanExtra(PopularResultActivity.SHOW_LEADOUT, false));
        // Empty from and to values are left out, so the query holds only date, id, the encoded
        // name and the token.
        assertEquals("https://popular.example/web/yuqing.html?date=4&id=31&name=" + Uri.encode("品牌口碑监测") + "&token=" + token,
                shadowOf(web(follow(report))).getLastLoadedUrl());
        bridge(web(piece), "leadOutResult", "{\"from\":\"2020-01-01\",\"to\":\"2020-01-31\",\"date\":\"5\",\"id\":\"32\",\"name\":\"新品发布追踪\"}");
        // With a custom range, from and to lead the params, followed by date, id, name and token.
        assertEquals("from=2020-01-01&to=2020-01-31&date=5&id=32&name=" + Uri.encode("新品发布追踪") + "&token=" + token,
                waitStarted(PopularResultActivity.class).getStringExtra(PopularResultActivity.PARAMS));
        // An empty answer gives the error toast and starts no report.
        bridge(web(piece), "leadOutResult", "");
        waitToast("error");
        assertFalse(wasStarted(PopularResultActivity.class));
    }

    @Test
    public void opinionListFilters() {
        MainActivity main = loginValid(MAIN);
        click(main.findViewById(R.id.popular_layout));
        PopularListActivity list = follow(waitStarted(PopularListActivity.class));
        // 27 is the unfiltered total, while the adapter holds only the first page of 10.
        header(list, 27);
        assertEquals(10, recycler(list).getAdapter().getItemCount());
        pick(list.findViewById(R.id.spinner_plan), "新品发布追踪");
        header(list, 5);
        pick(list.findViewById(R.id.spinner_region), "浙江省");
        header(list, 1);
        JSONObject item = row("items", "id", "1018");
        View row = rowView(recycler(list), 0);
        assertEquals(item.getString("title"), text(row, R.id.title));
        assertEquals("发布者：" + item.getString("username"), text(row, R.id.sender));
        assertEquals("地区：中国浙江省杭州市", text(row, R.id.address));
        assertEquals("发布时间：" + item.getString("datetime"), text(row, R.id.send_time));
        assertEquals("阅读：" + item.getString("read_num") + "  点赞：" + item.getString("like_num") + "  转发：" + item.getString("repost_num")
                + "  评论：" + item.getString("comment_num"), text(row, R.id.other_info));
        assertEquals("相似度：66%", text(row, R.id.similary)); // two of the plan's three keywords
        assertEquals(item.getString("summary"), text(row, R.id.detail));
        pick(list.findViewById(R.id.spinner_region), "全部地域");
        header(list, 5);
        pick(list.findViewById(R.id.spinner_plan), "全部方案");
        header(list, 27);
        String[] times = {"今天", "昨天", "最近两天", "最近七天"};
        // Parallel to times. The two-day count is today plus yesterday: 13 + 8 = 21.
        int[] counts = {13, 8, 21, 26};
        for (int i = 0; i < 4; i++) {
            pick(list.findViewById(R.id.spinner_time), times[i]);
            header(list, counts[i]);
        }
        pick(list.findViewById(R.id.spinner_time), "自定义");
        LocalDate from = LocalDate.now().minusDays(3), to = LocalDate.now().minusDays(2);
        // Choosing 自定义 shows a date picker for the start, and then another for the end.
        pickDate(from);
        pickDate(to);
        header(list, 4);
        // The spinner shows the range as two ISO dates joined by 至.
        assertNotNull(viewWithText(list.findViewById(R.id.spinner_time), from + "至" + to));
        pick(list.findViewById(R.id.spinner_time), "全部时间");
        header(list, 27);
        pick(list.findViewById(R.id.spinner_from), "新浪新闻");
        header(list, 4);
        pick(list.findViewById(R.id.spinner_from), "全部来源");
        header(list, 27);
        pick(list.findViewById(R.id.spinner_source), "论坛");
        header(list, 5);
        pick(list.findViewById(R.id.spinner_side), "正面");
        header(list, 0);
        // An empty result shows the 暂无数据 placeholder instead of rows.
        assertNotNull(viewWithText(recycler(list), "暂无数据"));
        pick(list.findViewById(R.id.spinner_side), "负面");
        header(list, 5);
        pick(list.findViewById(R.id.spinner_source), "全部媒体");
        // Clearing the media filter while 负面 stays selected widens 5 to 6, so the filters combine.
        header(list, 6);

        // a running plan in My plans opens the list on that plan
        MyPlanActivity plans = open(MyPlanActivity.class);
        waitFor("plans", () -> recycler(plans).getAdapter().getItemCount() > 1);
        click(row(plans, "新品发布追踪"));
        Intent intent = waitStarted(PopularListActivity.class);
        // The running plan's id is passed as a string extra.
        assertEquals("32", intent.getStringExtra("id"));
        PopularListActivity planList = follow(intent);
        header(planList, 5);
        waitFor("plan name", () -> viewWithText(planList.findViewById(R.id.spinner_plan), "新品发布追踪") != null);
    }

    @Test
    public void pagingLoadsTheNextPageAndStopsAtTheEnd() {
        loginValid(MAIN);
        PopularListActivity list = open(PopularListActivity.class);
        header(list, 27);
        RecyclerView recycler = recycler(list);
        // Scrolling to the last row loads the next page: 10 grows to 20, then to 27.
        for (int shown : new int[]{20, 27}) {
            recycler.scrollToPosition(recycler.getAdapter().getItemCount() - 1);
            waitFor(shown + " rows", () -> recycler.getAdapter().getItemCount() == shown);
        }
        // every request passes the JVM's cookie handler: count the list's
        AtomicInteger asked = new AtomicInteger();
        CookieHandler.setDefault(new CookieHandler() {
            @Override
            public Map<String, List<String>> get(URI uri, Map<String, List<String>> headers) {
                // Counts only list requests, and the empty map adds no cookies.
                if (uri.getPath().endsWith("index/getTask")) {
                    asked.incrementAndGet();
                }
                return Map.of();
            }

            @Override
            public void put(URI uri, Map<String, List<String>> headers) {
            }
        });
        AtomicInteger shown = new AtomicInteger();
        // shown becomes positive at the adapter's first full change notification after this point.
        recycler.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                shown.incrementAndGet();
            }
        });
        for (int i = 0; i < 2; i++) {
            recycler.scrollToPosition(0);
            settle();
            recycler.scrollToPosition(26);
            // In the second pass shown is already positive, so the wait passes at once and
            // settle() gives any further request time to run.
            waitFor("page 4, empty", () -> shown.get() > 0);
            settle();
        }
        // A single getTask request over both passes shows the list stops asking after the empty
        // fourth page.
        assertEquals(1, asked.get());
        assertEquals(27, recycler.getAdapter().getItemCount());
    }

    @Test
    public void rowsOpenTheirItems() {
        loginValid(MAIN);
        PopularListActivity list = open(PopularListActivity.class);
        header(list, 27);
        for (int i = 0; i < 2; i++) {
            View row = rowView(recycler(list), i);
            click(row);
            Intent intent = waitStarted(WebDetailActivity.class);
            // The clicked row's item is found on the server by its title.
            String url = row("items", "title", text(row, R.id.title)).getString("url");
            assertEquals("舆情详情", intent.getStringExtra("title"));
            assertEquals(url, intent.getStringExtra("url"));
            assertEquals(url, shadowOf(web(follow(intent))).getLastLoadedUrl());
        }
    }

    @Test
    public void favourites() {
        MainActivity main = loginValid(MAIN);
        PopularListActivity list = open(PopularListActivity.class);
        header(list, 27);
        pick(list.findViewById(R.id.spinner_region), "广东省");
        // Six rows match 广东省, and the four ids below are among them.
        header(list, 6);
        for (String id : new String[]{"1002", "1016", "1013", "1006"}) {
            TextView star = star(list, id);
            click(star);
            // The label flips right away, before the server has the record, so the server is
            // polled next.
            assertEquals("已收藏", star.getText().toString());
            waitFor("collect " + id, () -> collected(id));
        }
        click(star(list, "1006"));
        waitFor("uncollect", () -> !collected("1006"));
        assertEquals("收藏", star(list, "1006").getText().toString());
        // Four collects, less the one undone, leaves 3.
        assertEquals(3, table("collects").size());

        click(main.findViewById(R.id.my_star_layout));
        MyStarActivity stars = follow(waitStarted(MyStarActivity.class));
        header(stars, 3);
        pick(stars.findViewById(R.id.spinner_plan), "新品发布追踪");
        header(stars, 1);
        assertEquals(row("items", "id", "1016").getString("title"), text(rowView(recycler(stars), 0), R.id.title));
        pick(stars.findViewById(R.id.spinner_plan), "全部方案");
        header(stars, 3);
        pick(stars.findViewById(R.id.spinner_from), "知乎");
        header(stars, 1);
        pick(stars.findViewById(R.id.spinner_from), "全部来源");
        pick(stars.findViewById(R.id.spinner_source), "微博");
        header(stars, 1);
        pick(stars.findViewById(R.id.spinner_source), "全部媒体");
        pick(stars.findViewById(R.id.spinner_side), "负面");
        header(stars, 1);
        pick(stars.findViewById(R.id.spinner_time), "今天"); // asks the stand-in again, filters reset
        // Two of the three favourites fall within today.
        header(stars, 2);
        pick(stars.findViewById(R.id.spinner_time), "最近七天");
        header(stars, 3);
        click(star(stars, "1013"));
        // Unstarring on the favourites screen also removes the server record.
        waitFor("uncollect in my favourites", () -> !collected("1013"));
        click(rowView(recycler(stars), 0));
        assertEquals("舆情详情", waitStarted(WebDetailActivity.class).getStringExtra("title"));
    }

    @Test
    public void unstarringAFavouriteRemovedElsewhereIsTold() {
        loginValid(MAIN);
        PopularListActivity list = open(PopularListActivity.class);
        pick(list.findViewById(R.id.spinner_region), "浙江省");
        // Without the plan filter 浙江省 matches 3 items, whereas under 新品发布追踪 it matched 1.
        header(list, 3);
        click(star(list, "1018"));
        waitFor("collect", () -> collected("1018"));
        table("collects").clear(); // removed meanwhile, e.g. in My favourites on another device
        click(star(list, "1018"));
        waitToast("未收藏该舆情");
    }

    @Test
    public void reportExport() throws Exception {
        loginValid(MAIN);
        PopularResultActivity report = report();
        // The report count is taken first so the export's new record can be checked by position.
        int before = table("reports").size();
        click(viewWithText(report.getWindow().getDecorView(), "导出"));
        // The progress dialog shows before the page has said whether its charts are loaded.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        assertEquals("onloadflag()", shadowOf(web(report)).getLastEvaluatedJavascript());
        // Answering the onloadflag() callback with true is what makes the screen evaluate
        // leadout().
        shadowOf(web(report)).getLastEvaluatedJavascriptCallback().onReceiveValue("true");
        assertEquals("leadout()", shadowOf(web(report)).getLastEvaluatedJavascript());
        // what the page's leadout() does: post the export and pass on the progress and the answer
        bridge(web(report), "leadOutProgress", 0);
        bridge(web(report), "leadOutProgress", 50);
        // Each progress value is shown as a percentage in the dialog.
        assertNotNull(viewWithText(progress.getWindow().getDecorView(), "进度:50%"));
        // The test posts the export itself to get a real server answer, which is also what adds
        // the report record.
        String answer = http("http://popular.example/api.php/api/index/createPdf", "token=" + new ModelUserInfo().read(app()).token + "&plan_id=31&date=4");
        bridge(web(report), "leadOutProgress", 100);
        bridge(web(report), "leadOutResult", answer);
        waitToast("导出成功");
        // A successful export opens My reports on tab 0. The default of -1 fails the check if the
        // extra is missing.
        assertEquals(0, waitStarted(MyReportActivity.class).getIntExtra(MyReportActivity.PAGE, -1));
        assertFalse(progress.isShowing());
        assertEquals(before + 1, table("reports").size());
        // The new record is appended at index before and belongs to plan 31.
        assertEquals("31", table("reports").getJSONObject(before).getString("plan_id"));
    }

    @Test
    public void exportRefusalsAreTold() throws Exception {
        loginValid(MAIN);
        PopularResultActivity report = report();
        click(viewWithText(report.getWindow().getDecorView(), "导出"));
        shadowOf(web(report)).getLastEvaluatedJavascriptCallback().onReceiveValue("false");
        // A false answer toasts and closes the dialog without evaluating leadout(), so
        // onloadflag() stays the last script.
        waitToast("图表尚未加载完成，请稍等。");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("onloadflag()", shadowOf(web(report)).getLastEvaluatedJavascript());

        click(viewWithText(report.getWindow().getDecorView(), "导出"));
        shadowOf(web(report)).getLastEvaluatedJavascriptCallback().onReceiveValue("true");
        // An export for plan 99 is refused, and the server's message is toasted as it stands.
        bridge(web(report), "leadOutResult", http("http://popular.example/api.php/api/index/createPdf", "token=" + new ModelUserInfo().read(app()).token + "&plan_id=99&date=4"));
        waitToast("方案不存在");
        bridge(web(report), "leadOutResult", "{\"status\":-1,\"msg\":\"网络错误\",\"data\":{}}");
        waitToast("网络错误");
        // An answer that cannot be parsed falls back to the generic 导出异常 toast.
        bridge(web(report), "leadOutResult", "<html>");
        waitToast("导出异常");
        // None of these refusals opened My reports.
        assertFalse(wasStarted(MyReportActivity.class));

        // a report opened from My reports has no export, and a screen without the storage permissions closes
        Intent fromReports = new Intent().putExtra(PopularResultActivity.PARAMS, "id=31&name=x&token=t")
                .putExtra(PopularResultActivity.SHOW_LEADOUT, false);
        // With SHOW_LEADOUT false, no 导出 button is shown.
        assertNull(viewWithText(open(PopularResultActivity.class, fromReports).getWindow().getDecorView(), "导出"));
        shadowOf(app()).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // With both storage permissions denied, the chart page is finishing right after it opens.
        assertTrue(open(PopularPieceResultActivity.class, new Intent().putExtra("type", "region")).isFinishing());
    }

    @Test
    public void slowPageTimesOut() throws Exception {
        loginValid(MAIN);
        PopularResultActivity report = report();
        pageStartedBeforeTimeout(web(report), report);
    }

    @Test
    public void drillDownSendsTheOneFilterItsTypeNames() throws Exception {
        loginValid(MAIN);
        PopularResultActivity report = report();
        String from = LocalDate.now().minusDays(6).toString(), to = LocalDate.now().toString();
        // Each entry is {bar type, bar value, expected row count}.
        String[][] bars = {{"1", "新浪新闻", "2"}, {"2", "上海市", "4"}, {"3", "-1", "3"}, {"4", "微信", "2"}};
        for (String[] bar : bars) {
            // what a chart bar of the page sends
            bridge(web(report), "toList", "31", from, to, bar[0], bar[1]);
            PopularSelectedListActivity list = follow(waitStarted(PopularSelectedListActivity.class));
            header(list, Integer.parseInt(bar[2]));
            JSONObject item = row("items", "title", text(rowView(recycler(list), 0), R.id.title));
            // Maps the bar type to the item field it filters: 1 is source, 2 province, 3
            // sentiment, 4 media_type. Only the first row is checked.
            String field = bar[0].equals("1") ? "source" : bar[0].equals("2") ? "province" : bar[0].equals("3") ? "sentiment" : "media_type";
            assertEquals(bar[1], item.getString(field));
        }
    }

    // ---- helpers ----

    private void grant() {
        // Both storage permissions are granted together, because denying them makes the chart page
        // finish.
        shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** The full report of plan 31 over the last seven days, opened as the chart page's toReport() opens it. */
    private PopularResultActivity report() throws Exception {
        grant();
        // Opens the trend chart page, then answers as its toReport() would.
        PopularPieceResultActivity piece = open(PopularPieceResultActivity.class, new Intent().putExtra("type", "trend"));
        bridge(web(piece), "leadOutResult", "{\"from\":\"\",\"to\":\"\",\"date\":\"4\",\"id\":\"31\",\"name\":\"品牌口碑监测\"}");
        return follow(waitStarted(PopularResultActivity.class));
    }

    private static WebView web(Activity a) {
        return a.findViewById(R.id.web);
    }

    private boolean collected(String itemId) {
        // An item counts as collected exactly when the server's collects table has a record with
        // its item_id.
        return row("collects", "item_id", itemId) != null;
    }

    private void header(Activity a, int count) {
        // Polls until the header matches this exact sentence with the count.
        waitFor("header " + count, () -> ("根据你的条件，共为你筛选出" + count + "条相关信息").equals(text(a, R.id.info)));
    }

    /** Sets the latest date picker to the day and presses its ok button. */
    private void pickDate(LocalDate day) {
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are 0-based while LocalDate's are 1-based, so 5 March becomes
        // updateDate(year, 2, 5).
        picker.updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        click(picker.getButton(DatePickerDialog.BUTTON_POSITIVE));
    }

    private static RecyclerView recycler(Activity a) {
        // Returns the first RecyclerView in the window's view tree.
        return viewOfType(a.getWindow().getDecorView(), RecyclerView.class);
    }

    /** The first row showing this text. */
    private View row(Activity a, String text) {
        // Scans adapter positions through rowView and returns null when no row shows the text.
        for (int i = 0; i < recycler(a).getAdapter().getItemCount(); i++) {
            if (viewWithText(rowView(recycler(a), i), text) != null) {
                return rowView(recycler(a), i);
            }
        }
        return null;
    }

    /** The star of the row showing this item. */
    private TextView star(Activity a, String itemId) {
        // Maps the item id to its title on the server, then finds the row showing that title, so
        // the item's row must be reachable in the current list.
        return row(a, row("items", "id", itemId).getString("title")).findViewById(R.id.star);
    }
}
