/*
 * Exercises the Event tab of MainActivity and the event detail screen against the back end's
 * plans, items and reports tables. eventList() opens the tab and waits for its two seeded events.
 * openFrom() taps the second row and checks that it opens event 41, and openRunning() first logs
 * in as the main account. The tests cover creating, editing and deleting an event, the detail
 * screen's chart page and timeline tab, exporting with the share popup, server refusals and a
 * refused sub-account deletion. lastStarted() reads Robolectric's queue of started activities
 * directly, so it sees only starts that no earlier drain has taken.
 */
package com.qw1000.popular;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.qw1000.popular.activity.MainActivity;
import com.qw1000.popular.activity.event.AddEventActivity;
import com.qw1000.popular.activity.event.EventDetailActivity;
import com.qw1000.popular.activity.popular.WebDetailActivity;
import com.qw1000.popular.fragment.EventFragment;
import com.qw1000.popular.fragment.event.EventChangeFragment;
import com.qw1000.popular.model.ModelUserInfo;

import java.time.LocalDate;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class EventTest extends Harness {

    /** Job 16, list: the Event tab lists events; 添加 creates one (with its checks), a pending one is edited, then deleted. */
    @Test
    public void events() {
        MainActivity main = loginValid(MAIN);
        RecyclerView list = eventList(main);
        // The unapproved event is listed first and the running one second, each with its status in
        // brackets.
        assertEquals("门店排队事件(未审核)", text(rowView(list, 0), R.id.plan_name));
        assertEquals("星辰X1发布会(执行中)", text(rowView(list, 1), R.id.plan_name));
        assertEquals("舆论数量：3", text(rowView(list, 1), R.id.number));
        assertEquals("创建时间：2020-02-06 09:00:00", text(rowView(list, 1), R.id.create_time));

        // The add button is found by its text in the tab's view.
        click(viewWithText(tab(main), "添加"));
        Intent started = waitStarted(AddEventActivity.class);
        AddEventActivity add = follow(started);
        // 11 of 15 keywords are used, leaving 15 − 11 = 4.
        assertEquals("当前关键词情况：11/15 可用关键词额度4个", text(add, R.id.info));
        // Each tap fails one check in turn: no plan name, then no event; the third tap creates the
        // event.
        click(add.findViewById(R.id.ok));
        waitToast("请填写方案名称");
        type(add, R.id.plan_name, "星辰X1口碑");
        click(add.findViewById(R.id.ok));
        waitToast("请填写事件");
        type(add, R.id.event_name, "星辰X1");
        click(add.findViewById(R.id.ok));
        waitToast("创建成功");
        JSONObject event = row("plans", "name", "星辰X1口碑");
        // The event is stored as a plan row with type "1" and the event text as its
        // primary_keyword.
        assertEquals("1", event.getString("type"));
        assertEquals("星辰X1", event.getString("primary_keyword"));
        returnResult(main, started, add);
        waitFor("new event listed", () -> list.getAdapter().getItemCount() == 3);
        assertEquals("星辰X1口碑(未审核)", text(rowView(list, 0), R.id.plan_name));
        // The count shown depends on the keyword: 6 for 星辰X1 here, and 2 once it is edited below.
        assertEquals("舆论数量：6", text(rowView(list, 0), R.id.number));

        // Tapping a pending event opens AddEventActivity again, filled with the saved values.
        click(rowView(list, 0));
        started = waitStarted(AddEventActivity.class);
        AddEventActivity edit = follow(started);
        assertEquals("星辰X1口碑", text(edit, R.id.plan_name));
        assertEquals("星辰X1", text(edit, R.id.event_name));
        type(edit, R.id.event_name, "星辰X1 评测");
        click(edit.findViewById(R.id.ok));
        waitToast("修改成功");
        // event is the row object held in the back end's table, so this assertion sees the update
        // made in place without another lookup.
        assertEquals("星辰X1 评测", event.getString("primary_keyword"));
        returnResult(main, started, edit);
        // The row count stays 3 after the edit, so the test waits for the count text instead.
        waitFor("edited event listed", () -> "舆论数量：2".equals(text(rowView(list, 0), R.id.number)));

        click(rowView(list, 0).findViewById(R.id.delete));
        Dialog confirm = ShadowDialog.getLatestDialog();
        // The delete button first opens this confirmation, and only its ok deletes the plan.
        assertEquals("删除该微博事件方案", ((TextView) confirm.findViewById(R.id.text)).getText().toString());
        click(confirm.findViewById(R.id.ok));
        waitToast("删除成功");
        waitFor("event gone", () -> list.getAdapter().getItemCount() == 2);
        assertNull(row("plans", "name", "星辰X1口碑"));
    }

    /** Job 16, detail: the chart tab loads dongtai.html; the 动态 tab shows the event and its timeline, newest day first. */
    @Test
    public void detail() {
        row("plans", "id", "41").put("primary_keyword", "星辰X1"); // so that each day has two posts
        EventDetailActivity detail = openRunning();
        assertEquals("http://event-server.example/web/dongtai.html?id=41&token=" + new ModelUserInfo().read(app()).token,
                shadowOf((WebView) detail.findViewById(R.id.web)).getLastLoadedUrl());
        // The tab layout's first child holds the tab views; tapping the second moves the pager to
        // item 1.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) detail.findViewById(R.id.tab_layout)).getChildAt(0);
        click(tabs.getChildAt(1));
        assertEquals(1, ((ViewPager) detail.findViewById(R.id.pager)).getCurrentItem());

        View page = fragment(detail, EventChangeFragment.class).getView();
        RecyclerView timeline = page.findViewById(R.id.recycler);
        // The timeline adapter is set only after the server answers.
        waitFor("timeline", () -> timeline.getAdapter() != null);
        assertEquals("星辰X1", text(page, R.id.title));
        assertEquals("2020-02-06 09:00:00", text(page, R.id.time));
        // The event first appeared two days before today, and it is shown as lasting 3 days.
        assertTrue(text(page, R.id.info).startsWith("事件于" + LocalDate.now().minusDays(2) + "首次出现"));
        assertEquals("事件发酵已持续： 3天", text(page, R.id.change_time));
        assertEquals(6, timeline.getAdapter().getItemCount());
        // newest day first, each day in the order the stand-in sends it (oldest first)
        List<JSONObject> posts = Stream.of("1015", "1016", "1017", "1018", "1019", "1020").map(id -> row("items", "id", id))
                .sorted(Comparator.comparing((JSONObject o) -> o.getString("datetime").substring(0, 10)).reversed()
                        .thenComparing(o -> o.getString("datetime"))).collect(Collectors.toList());
        for (int i = 0; i < 6; i++) {
            View post = rowView(timeline, i);
            JSONObject item = posts.get(i);
            // Only the first post of each day shows the day header. Because each day has two
            // posts, those are the even positions 0, 2 and 4.
            assertEquals(i % 2 == 0 ? View.VISIBLE : View.GONE, post.findViewById(R.id.time).getVisibility());
            if (i % 2 == 0) {
                assertEquals(item.getString("datetime").substring(0, 10), text(post, R.id.time));
            }
            assertEquals(item.getString("summary"), text(post, R.id.info));
            assertEquals("事件来源：" + item.getString("source"), text(post, R.id.from));
        }
        // The fourth timeline row opens WebDetailActivity with that post's url.
        click(rowView(timeline, 3));
        Intent opened = waitStarted(WebDetailActivity.class);
        assertEquals(posts.get(3).getString("url"), opened.getStringExtra("url"));
        // The page check from Harness: a second page start 4 s after the first still closes the
        // screen on its own 5 s timeout.
        pageStartedBeforeTimeout(detail.findViewById(R.id.web), detail);
    }

    /** Job 16/27, export and share: 导出 stores an event report and opens the share popup; WeChat is absent; e-mail carries the link. */
    @Test
    public void exportAndShare() {
        EventDetailActivity detail = openRunning();
        int reports = table("reports").size();
        click(viewWithText(detail.findViewById(R.id.actionbar), "导出"));
        // The report row is written before the popup shows, so it is read only after waiting for
        // the popup.
        waitFor("share popup", () -> shadowOf(app()).getLatestPopupWindow() != null);
        JSONObject report = table("reports").getJSONObject(reports);
        assertEquals("event", report.getString("kind"));
        PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
        assertTrue(popup.isShowing());

        click(popup.getContentView().findViewById(R.id.share_wx));
        waitToast("您的手机没有安装微信");
        // Earlier starts were already drained by waitStarted, so null means the WeChat button
        // started nothing.
        assertNull(lastStarted());
        click(popup.getContentView().findViewById(R.id.share_email));
        // The e-mail button starts a chooser; the send intent sits in its EXTRA_INTENT.
        Intent mail = lastStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("事件报告", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(report.getString("url"), mailLink(mail));
        // Tapping the popup's own content closes it.
        click(popup.getContentView());
        assertFalse(popup.isShowing());
    }

    /** The server's refusals are toasted: an event over the keyword quota is not created; an event gone meanwhile can't be exported. */
    @Test
    public void refusals() {
        MainActivity main = loginValid(MAIN);
        eventList(main);
        // key_num is lowered to 11 after the list has loaded, and the server then refuses the new
        // event for lack of keyword quota.
        table("companies").getJSONObject(0).getJSONObject("level").put("key_num", 11);
        click(viewWithText(tab(main), "添加"));
        AddEventActivity add = follow(waitStarted(AddEventActivity.class));
        type(add, R.id.plan_name, "星辰X1口碑");
        type(add, R.id.event_name, "星辰X1");
        click(add.findViewById(R.id.ok));
        waitToast("关键词额度不足");
        assertFalse(add.isFinishing());
        assertNull(row("plans", "name", "星辰X1口碑"));

        EventDetailActivity detail = follow(openFrom(main));
        // Plan 41 is removed after its detail screen is open, so the export request fails with
        // 方案不存在 and no share popup appears.
        table("plans").remove(row("plans", "id", "41"));
        click(viewWithText(detail.findViewById(R.id.actionbar), "导出"));
        waitToast("方案不存在");
        assertNull(shadowOf(app()).getLatestPopupWindow());
    }

    /** A sub-account may not delete an event. */
    @Test
    public void subAccountRefused() {
        RecyclerView list = eventList(loginValid(SUB));
        Dialog before = ShadowDialog.getLatestDialog();
        click(rowView(list, 0).findViewById(R.id.delete));
        // A sub-account's delete tap toasts without opening a dialog, and plans keeps its 7 rows.
        waitToast("子账号无法删除方案");
        assertEquals(before, ShadowDialog.getLatestDialog());
        assertEquals(7, table("plans").size());
    }

    private View tab(MainActivity main) {
        return fragment(main, EventFragment.class).getView();
    }

    private RecyclerView eventList(MainActivity main) {
        click(main.findViewById(R.id.guide_event));
        RecyclerView list = viewOfType(tab(main), RecyclerView.class);
        // The seeded data holds two events, and the adapter fills only after the server answers.
        waitFor("events", () -> list.getAdapter().getItemCount() == 2);
        return list;
    }

    /** Taps the running event (41) in the list and returns the intent that opens its detail. */
    private Intent openFrom(MainActivity main) {
        click(rowView(eventList(main), 1));
        Intent detail = waitStarted(EventDetailActivity.class);
        assertEquals("41", detail.getStringExtra("id"));
        return detail;
    }

    private EventDetailActivity openRunning() {
        return follow(openFrom(loginValid(MAIN)));
    }

    /**
     * Empties the queue and returns the newest start, or null when nothing was queued. These
     * starts bypass Harness.started, so waitStarted never sees them.
     */
    private Intent lastStarted() {
        Intent last = null;
        for (Intent i = shadowOf(app()).getNextStartedActivity(); i != null; i = shadowOf(app()).getNextStartedActivity()) {
            last = i;
        }
        return last;
    }
}
