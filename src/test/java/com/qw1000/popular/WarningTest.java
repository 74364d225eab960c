/*
 * Covers the warning (预警) area for the MAIN and SUB accounts. This spans the Attention tab's
 * report list and a report's chart and item pages, the settings list with add, edit and delete,
 * the add form's checks, what a sub-account is kept from, and paging of reports. Tests that need
 * reports seed rows in the back-end's warnings table through warning() before logging in. The
 * reports the tab lists are then the back-end's warning_logs rows. Each check reads RecyclerView
 * rows and compares them with back-end rows from row() and table(), such as the log that a list
 * row must match.
 */
package com.qw1000.popular;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.qw1000.popular.activity.MainActivity;
import com.qw1000.popular.activity.attention.AttentionAddActivity;
import com.qw1000.popular.activity.attention.AttentionChangeActivity;
import com.qw1000.popular.activity.attention.AttentionDetailActivity;
import com.qw1000.popular.activity.attention.AttentionReportDetailActivity;
import com.qw1000.popular.activity.attention.AttentionSetActivity;
import com.qw1000.popular.activity.popular.WebDetailActivity;
import com.qw1000.popular.fragment.AttentionFragment;
import com.qw1000.popular.fragment.attention.AttentionRreportDetailFragment;
import com.qw1000.popular.model.ModelUserInfo;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class WarningTest extends Harness {

    /** A warning the stand-in evaluates on the next call: periods of zhouqi hours since hoursAgo, count ≥ line. */
    void warning(String id, String planId, String name, String zhouqi, String line, int hoursAgo) {
        // Every seeded warning belongs to company 11 and has type "0" and last_count "0".
        // last_time is written as yyyy-MM-dd HH:mm:ss, hoursAgo hours back. Type "0" is the count
        // kind: editTwiceFromDetail stores "0" with the number button, while the percent button
        // stores "1".
        table("warnings").add(new JSONObject().fluentPut("id", id).fluentPut("company_id", "11").fluentPut("plan_id", planId)
                .fluentPut("name", name).fluentPut("zhouqi", zhouqi).fluentPut("type", "0").fluentPut("line", line).fluentPut("last_count", "0")
                .fluentPut("last_time", LocalDateTime.now().minusHours(hoursAgo).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"))));
    }

    /** Two warnings that trigger: the tab lists both logs; one opens on its chart page and its items, an item on its page. */
    @Test
    public void warningReports() {
        // Emptying the table drops the warning that the other tests find in the settings list
        // (口碑预警). This leaves only 71 and 72 to produce logs.
        table("warnings").clear();
        warning("71", "31", "口碑五小时", "5", "1", 5);
        warning("72", "32", "新品五小时", "5", "1", 5);
        MainActivity main = loginValid(MAIN);
        click(main.findViewById(R.id.guide_attention));
        AttentionFragment fragment = fragment(main, AttentionFragment.class);
        RecyclerView list = viewOfType(fragment.getView(), RecyclerView.class);
        waitFor("two reports", () -> list.getAdapter().getItemCount() == 2);
        // The back-end lists logs by id from high to low, and the test expects 72's log at the
        // top. Its row is looked up by warning_id to check the list text.
        JSONObject log = row("warning_logs", "warning_id", "72");
        View first = rowView(list, 0);
        assertEquals("新品五小时", text(first, R.id.report_name));
        // Plan 32 is 新品发布追踪, and warningSettings shows the same by storing plan_id 32 for that
        // pick.
        assertEquals("方案：新品发布追踪", text(first, R.id.key));
        assertEquals("预警时间：" + log.getString("to"), text(first, R.id.time));
        assertEquals("口碑五小时", text(rowView(list, 1), R.id.report_name));

        click(first);
        AttentionReportDetailActivity detail = follow(waitStarted(AttentionReportDetailActivity.class));
        WebView web = detail.findViewById(R.id.web);
        // The chart is a web page on the API host. It is given the log's id and the login token
        // that ModelUserInfo stored as query parameters.
        assertEquals("http://api.service.example/web/yujing.html?id=" + log.getString("id") + "&token="
                + new ModelUserInfo().read(app()).token, shadowOf(web).getLastLoadedUrl());
        AttentionRreportDetailFragment items = fragment(detail, AttentionRreportDetailFragment.class);
        RecyclerView itemList = viewOfType(items.getView(), RecyclerView.class);
        // The item list must hold one row per item id in the log. Requiring more than one keeps
        // the check from passing on a single row.
        int count = log.getJSONArray("items").size();
        assertTrue(count > 1);
        waitFor("items", () -> itemList.getAdapter().getItemCount() == count);
        assertEquals("新品发布追踪", text(items.getView(), R.id.plan_name));
        // The back-end's getWarning starts this text with 首发： followed by the earliest item's
        // source, time and title.
        assertTrue(text(items.getView(), R.id.info).startsWith("首发："));
        // The first row's title finds the item again in the items table, and that item's id must
        // be one of the log's item ids.
        JSONObject item = row("items", "title", text(rowView(itemList, 0), R.id.title));
        assertTrue(log.getJSONArray("items").contains(item.getString("id")));
        click(rowView(itemList, 0));
        // Tapping an item opens WebDetailActivity with the item's url as the "url" extra.
        assertEquals(item.getString("url"), waitStarted(WebDetailActivity.class).getStringExtra("url"));
    }

    /** From the tab's 设置: the list, an add (after a missing plan) that the list shows, its detail, then its deletion. */
    @Test
    public void warningSettings() {
        MainActivity main = loginValid(MAIN);
        click(main.findViewById(R.id.guide_attention));
        click(viewWithText(fragment(main, AttentionFragment.class).getView(), "设置"));
        AttentionSetActivity set = follow(waitStarted(AttentionSetActivity.class));
        RecyclerView list = viewOfType(set.findViewById(R.id.container), RecyclerView.class);
        // One warning is in the list before the test changes anything. 周期：1小时 below is its
        // one-hour period.
        waitFor("seeded warning", () -> list.getAdapter().getItemCount() == 1);
        assertEquals("口碑预警", text(rowView(list, 0), R.id.plan_name));
        assertEquals("周期：1小时", text(rowView(list, 0), R.id.day));

        click(viewWithText(set.findViewById(R.id.actionbar), "添加"));
        Intent addIntent = waitStarted(AttentionAddActivity.class);
        AttentionAddActivity add = follow(addIntent);
        type(add, R.id.attention_name, "新品比例");
        type(add, R.id.input, "50");
        // With no plan picked, ok gives 请选择方案, and the form stays open for the next try.
        click(add.findViewById(R.id.ok));
        waitToast("请选择方案");
        pick(add.findViewById(R.id.plan_spinner), "新品发布追踪");
        // five picks the 5-hour period, and percent picks the percent kind.
        click(add.findViewById(R.id.five));
        click(add.findViewById(R.id.percent));
        click(add.findViewById(R.id.ok));
        waitToast("创建成功");
        JSONObject stored = row("warnings", "name", "新品比例");
        assertEquals("32 5 1 50", stored.getString("plan_id") + " " + stored.getString("zhouqi") + " " + stored.getString("type") + " " + stored.getString("line"));
        returnResult(set, addIntent, add);
        // The list is reloaded only after the add screen's result is returned. The back-end lists
        // warnings by id from high to low, and the new one is expected in row 0.
        waitFor("list reload", () -> list.getAdapter().getItemCount() == 2);
        assertEquals("新品比例", text(rowView(list, 0), R.id.plan_name));
        assertEquals("周期：5小时", text(rowView(list, 0), R.id.day));

        click(rowView(list, 0));
        AttentionDetailActivity detail = follow(waitStarted(AttentionDetailActivity.class));
        assertEquals("新品比例 五小时 舆情较上监控周期内达到的百分比 50%", text(detail, R.id.attention_name) + " " + text(detail, R.id.day)
                + " " + text(detail, R.id.type) + " " + text(detail, R.id.number));

        // Each row has its own delete button. It asks through a dialog whose text must be 删除该预警方案.
        click(rowView(list, 0).findViewById(R.id.delete));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("删除该预警方案", text(dialog.getWindow().getDecorView(), R.id.text));
        click(dialog.findViewById(R.id.ok));
        waitToast("删除成功");
        waitFor("list reload", () -> list.getAdapter().getItemCount() == 1);
        assertEquals("口碑预警", text(rowView(list, 0), R.id.plan_name));
        // The warning row is gone from the back-end too; row gives null when nothing matches.
        assertNull(row("warnings", "name", "新品比例"));
    }

    /** Two edits from one detail screen, the first keeping the plan by picking the top entry: each starts from the last save. */
    @Test
    public void editTwiceFromDetail() {
        loginValid(MAIN);
        // The settings screen is opened directly here, without going through the Attention tab.
        AttentionSetActivity set = open(AttentionSetActivity.class);
        RecyclerView list = viewOfType(set.findViewById(R.id.container), RecyclerView.class);
        waitFor("seeded warning", () -> list.getAdapter().getItemCount() == 1);
        click(rowView(list, 0));
        Intent detailIntent = waitStarted(AttentionDetailActivity.class);
        AttentionDetailActivity detail = follow(detailIntent);
        click(viewWithText(detail.findViewById(R.id.actionbar), "修改"));
        Intent changeIntent = waitStarted(AttentionChangeActivity.class);
        AttentionChangeActivity change = follow(changeIntent);
        // The form opens on warning 61 as it is: name 口碑预警, value 2, and the one-hour and number
        // buttons checked.
        assertEquals("口碑预警 2", text(change, R.id.attention_name) + " " + text(change, R.id.input));
        assertTrue(((RadioButton) change.findViewById(R.id.one)).isChecked() && ((RadioButton) change.findViewById(R.id.number)).isChecked());
        // Picking 品牌口碑监测 leaves the plan at 31, as the stored plan_id checked later shows.
        pick(change.findViewById(R.id.plan_spinner), "品牌口碑监测");
        type(change, R.id.attention_name, "口碑预警二");
        click(change.findViewById(R.id.ok));
        waitToast("修改成功");
        returnResult(detail, changeIntent, change);
        // The detail screen shows the new name as soon as the edit's result is returned, without
        // being reopened.
        assertEquals("口碑预警二", text(detail, R.id.attention_name));

        click(viewWithText(detail.findViewById(R.id.actionbar), "修改"));
        changeIntent = waitStarted(AttentionChangeActivity.class);
        AttentionChangeActivity again = follow(changeIntent);
        // The second form opens with the first save's name, not with what the detail screen first
        // loaded.
        assertEquals("口碑预警二 2", text(again, R.id.attention_name) + " " + text(again, R.id.input));
        click(again.findViewById(R.id.five));
        type(again, R.id.input, "3");
        click(again.findViewById(R.id.ok));
        waitFor("second save", again::isFinishing);
        JSONObject stored = row("warnings", "id", "61");
        assertEquals("口碑预警二 31 5 0 3", stored.getString("name") + " " + stored.getString("plan_id") + " " + stored.getString("zhouqi")
                + " " + stored.getString("type") + " " + stored.getString("line"));
        returnResult(detail, changeIntent, again);
        assertEquals("五小时 3", text(detail, R.id.day) + " " + text(detail, R.id.number));
        returnResult(set, detailIntent, detail);
        // Returning the detail screen's result to the list is what makes the list reload and show
        // 5小时 for the edited row.
        waitFor("list reload", () -> "周期：5小时".equals(text(rowView(list, 0), R.id.day)));
        assertEquals("口碑预警二", text(rowView(list, 0), R.id.plan_name));
    }

    /** The add form's checks, the server's refusal of a plan not yet approved, and a sub-account kept from adding and deleting. */
    @Test
    public void addChecksAndSubAccount() {
        loginValid(MAIN);
        AttentionAddActivity add = open(AttentionAddActivity.class);
        type(add, R.id.attention_name, "售后预警");
        type(add, R.id.input, "5");
        // 售后服务舆情 is a plan that is not yet approved. The back-end's saveWarning refuses any plan
        // whose status is not "1" with 请选择已审核通过的方案.
        pick(add.findViewById(R.id.plan_spinner), "售后服务舆情");
        click(add.findViewById(R.id.ok));
        waitToast("请选择已审核通过的方案");
        // The spinner has an entry carrying that same text. Picking it counts as no plan, so the
        // next refusal is 请选择方案.
        pick(add.findViewById(R.id.plan_spinner), "请选择已审核通过的方案");
        click(add.findViewById(R.id.ok));
        waitToast("请选择方案");
        pick(add.findViewById(R.id.plan_spinner), "竞品动态");
        // Name and value are checked one at a time, and each missing field gets its own message.
        type(add, R.id.attention_name, "");
        click(add.findViewById(R.id.ok));
        waitToast("请输入预警名称");
        type(add, R.id.attention_name, "竞品预警");
        type(add, R.id.input, "");
        click(add.findViewById(R.id.ok));
        waitToast("请输入预警值");
        // Still one warning row and the form still open, so none of the refused attempts stored
        // anything.
        assertEquals(1, table("warnings").size());
        assertFalse(add.isFinishing());

        loginValid(SUB);
        AttentionSetActivity set = open(AttentionSetActivity.class);
        RecyclerView list = viewOfType(set.findViewById(R.id.container), RecyclerView.class);
        waitFor("seeded warning", () -> list.getAdapter().getItemCount() == 1);
        click(viewWithText(set.findViewById(R.id.actionbar), "添加"));
        // These toasts are not the back-end's text for sub-accounts (子账号无此权限). The app itself
        // stops SUB from adding and deleting, so no add screen or confirmation dialog appears.
        waitToast("子账号无法创建方案");
        click(rowView(list, 0).findViewById(R.id.delete));
        waitToast("子账号无法删除方案");
        assertFalse(wasStarted(AttentionAddActivity.class));
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(1, table("warnings").size());
    }

    /** Twelve logs: the first page holds ten, scrolling to the end fetches the other two, then paging stops. */
    @Test
    public void reportsPageToEnd() {
        table("warnings").clear();
        warning("73", "31", "每小时", "1", "0", 12);
        MainActivity main = loginValid(MAIN);
        RecyclerView list = viewOfType(fragment(main, AttentionFragment.class).getView(), RecyclerView.class);
        // Ten is the page size the back-end uses when a request gives no limit.
        waitFor("first page", () -> list.getAdapter().getItemCount() == 10);
        // Reaching row 9, the last row of the first page, stands for scrolling to the end. That
        // fetches page 2, which holds the remaining two logs.
        rowView(list, 9);
        waitFor("second page", () -> list.getAdapter().getItemCount() == 12);
        // Reaching row 11 may ask for page 3. That page starts at 20 of 12 logs and is empty, so
        // the count must stay at 12.
        rowView(list, 11);
        settle();
        assertEquals(12, list.getAdapter().getItemCount());
        JSONArray logs = table("warning_logs");
        // The back-end lists logs by id from high to low. Row 0 must show the table's entry 11,
        // and row 11 its entry 0.
        assertEquals("预警时间：" + logs.getJSONObject(11).getString("to"), text(rowView(list, 0), R.id.time));
        assertEquals("预警时间：" + logs.getJSONObject(0).getString("to"), text(rowView(list, 11), R.id.time));
    }
}
