/*
 * Adds a second warning and a plain notice to the backend, then opens the message list from the Me
 * tab's action bar and checks the order, the fields and the click behaviour of its rows. The
 * warning messages are not seeded by the test. They are looked up after login through warning_logs
 * and then messages, so they come from the backend triggering the warnings. A warning message is
 * expected to open AttentionReportDetailActivity with its log id, while the notice starts nothing.
 */
package com.qw1000.popular;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.qw1000.popular.activity.MainActivity;
import com.qw1000.popular.activity.attention.AttentionReportDetailActivity;
import com.qw1000.popular.activity.me.MessageActivity;
import com.qw1000.popular.fragment.MeFragment;
import com.qw1000.popular.fragment.attention.AttentionRreportDetailFragment;

import java.util.LinkedHashMap;

import org.junit.Test;

public class MessageTest extends Harness {

    /** Two warnings that trigger give two warning messages above a notice; a warning message opens its report, the notice nothing. */
    @Test
    public void messages() {
        // zhouqi and line are set on warning 61 before it is copied, so warning 62 shares those
        // values.
        JSONObject seeded = row("warnings", "id", "61");
        seeded.put("zhouqi", "5");
        seeded.put("line", "1");
        // The copy goes through a new LinkedHashMap, so changing the id, plan and name on it
        // leaves row 61 untouched.
        table("warnings").add(new JSONObject(new LinkedHashMap<>(seeded)).fluentPut("id", "62").fluentPut("plan_id", "32").fluentPut("name", "新品预警"));
        // The notice belongs to company 11, has type 1 and an empty warning_id, so it links to no
        // log.
        table("messages").add(new JSONObject().fluentPut("id", "5").fluentPut("company_id", "11").fluentPut("type", "1").fluentPut("title", "系统通知")
                .fluentPut("content", "服务升级完成").fluentPut("warning_id", "").fluentPut("created", "2020-03-01 10:00:00"));
        MainActivity main = loginValid(MAIN);
        click(main.findViewById(R.id.guide_me));
        click(viewWithText(fragment(main, MeFragment.class).getView().findViewById(R.id.actionbar), "消息"));
        MessageActivity screen = follow(waitStarted(MessageActivity.class));
        RecyclerView list = viewOfType(screen.findViewById(R.id.container), RecyclerView.class);
        waitFor("three messages", () -> list.getAdapter().getItemCount() == 3);
        // Each warning message is found through its log: the log for warning 62 is looked up, then
        // the message whose warning_id holds that log's id.
        JSONObject log = row("warning_logs", "warning_id", "62"), message = row("messages", "warning_id", log.getString("id"));
        // The message for warning 62 is listed first, ahead of the one for warning 61, and the
        // notice comes last.
        View first = rowView(list, 0);
        assertEquals("预警：新品预警", text(first, R.id.title));
        assertEquals(message.getString("content"), text(first, R.id.content));
        assertEquals(message.getString("created"), text(first, R.id.time));
        assertEquals("预警：口碑预警", text(rowView(list, 1), R.id.title));
        assertEquals("系统通知", text(rowView(list, 2), R.id.title));

        click(rowView(list, 2));
        assertFalse(wasStarted(AttentionReportDetailActivity.class));
        click(rowView(list, 0));
        AttentionReportDetailActivity detail = follow(waitStarted(AttentionReportDetailActivity.class));
        // The detail screen receives the log id, not the warning id, as its id extra.
        assertEquals(log.getString("id"), detail.getIntent().getStringExtra("id"));
        View items = fragment(detail, AttentionRreportDetailFragment.class).getView();
        // The report fragment fills its plan name only after its own request, so the test waits
        // for it.
        waitFor("report", () -> "新品发布追踪".equals(text(items, R.id.plan_name)));
    }
}
