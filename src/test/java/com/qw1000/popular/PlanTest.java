/*
 * Covers the 舆情方案 screen. It checks the plan list with each plan's state and the keyword quota
 * line. It adds and edits plans through AddPlanActivity, including the form's own checks and the
 * server's quota refusal, and deletes a plan after confirmation. It also checks that a running
 * plan opens its opinion list and that a sub-account is refused. openPlans logs in with a given
 * phone and waits for the five plans, and keyword() enters each word through the add row's input
 * dialog.
 */
package com.qw1000.popular;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.qw1000.popular.activity.MainActivity;
import com.qw1000.popular.activity.me.AddPlanActivity;
import com.qw1000.popular.activity.me.MyPlanActivity;
import com.qw1000.popular.activity.popular.PopularListActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class PlanTest extends Harness {

    /** Job 14: 舆情方案 lists the plans with status and quota; add (with its checks), edit a plan not running, delete. */
    @Test
    public void plans() {
        MyPlanActivity plans = openPlans(MAIN);
        RecyclerView list = viewOfType(plans.findViewById(R.id.container), RecyclerView.class);
        // 11 of 15 keywords are in use, so 15 - 11 = 4 remain.
        assertEquals("当前关键词情况：11/15 可用关键词额度4个", text(plans, R.id.info));
        assertEquals("渠道招商", text(rowView(list, 0), R.id.plan_name));
        assertEquals("审核不通过", text(rowView(list, 0), R.id.state));
        // Row 4 is the running plan that runningPlanAndQuota opens.
        assertEquals("执行中", text(rowView(list, 4), R.id.state));

        click(viewWithText(plans.findViewById(R.id.actionbar), "添加"));
        Intent started = waitStarted(AddPlanActivity.class);
        AddPlanActivity add = follow(started);
        // The form checks for a main keyword first and only then asks for the name.
        click(add.findViewById(R.id.ok));
        waitToast("请填写至少1个主关键词");
        keyword(add, R.id.main_recycler, "暖风机");
        keyword(add, R.id.main_recycler, "取暖器");
        keyword(add, R.id.second_recycler, "冬季");
        assertEquals(2, ((RecyclerView) add.findViewById(R.id.main_recycler)).getAdapter().getItemCount());
        click(add.findViewById(R.id.ok));
        waitToast("请输入方案名称");
        type(add, R.id.plan_name, "取暖季");
        click(add.findViewById(R.id.ok));
        waitToast("创建成功");
        assertTrue(add.isFinishing());
        JSONObject plan = row("plans", "name", "取暖季");
        // The stored order 取暖器,暖风机 is the reverse of the order in which the words were entered.
        assertEquals("取暖器,暖风机", plan.getString("primary_keyword"));
        assertEquals("冬季", plan.getString("else_keyword"));
        // Hands the add screen's result back to the plan list, which then reloads.
        returnResult(plans, started, add);
        waitFor("new plan listed", () -> list.getAdapter().getItemCount() == 6);
        assertEquals("取暖季", text(rowView(list, 0), R.id.plan_name));
        assertEquals("未审核", text(rowView(list, 0), R.id.state));
        // The three new keywords raise 11 to 14, leaving 15 - 14 = 1.
        assertEquals("当前关键词情况：14/15 可用关键词额度1个", text(plans, R.id.info));

        click(rowView(list, 0));
        started = waitStarted(AddPlanActivity.class);
        AddPlanActivity edit = follow(started);
        assertEquals("取暖季", text(edit, R.id.plan_name));
        // Row 0 of the main keywords is 取暖器, so removing it leaves 暖风机 alone.
        click(rowView(edit.findViewById(R.id.main_recycler), 0).findViewById(R.id.remove));
        type(edit, R.id.plan_name, "暖风机监测");
        click(edit.findViewById(R.id.ok));
        waitToast("修改成功");
        // plan is the same server record read earlier, and the edit shows in it.
        assertEquals("暖风机", plan.getString("primary_keyword"));
        assertEquals("冬季", plan.getString("else_keyword"));
        returnResult(plans, started, edit);
        waitFor("edited plan listed", () -> "暖风机监测".equals(text(rowView(list, 0), R.id.plan_name)));

        click(rowView(list, 0).findViewById(R.id.delete));
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("确定要删除方案吗？", ((TextView) confirm.findViewById(R.id.text)).getText().toString());
        click(confirm.findViewById(R.id.ok));
        waitToast("删除成功");
        // Deletion brings the list back to the original 5 plans.
        waitFor("plan gone", () -> list.getAdapter().getItemCount() == 5);
        assertNull(row("plans", "name", "暖风机监测"));
    }

    /** A running plan opens its opinion list; the server's refusal (keyword quota) is toasted and the form stays open. */
    @Test
    public void runningPlanAndQuota() {
        MyPlanActivity plans = openPlans(MAIN);
        RecyclerView list = viewOfType(plans.findViewById(R.id.container), RecyclerView.class);
        // Clicking a running plan opens its opinion list instead of the edit form.
        click(rowView(list, 4));
        Intent opinions = waitStarted(PopularListActivity.class);
        assertEquals("31", opinions.getStringExtra("id"));
        assertEquals("品牌口碑监测", opinions.getStringExtra("name"));
        assertFalse(wasStarted(AddPlanActivity.class));

        // A limit of 12 leaves 12 - 11 = 1 free keyword, too few for the two keywords below.
        table("companies").getJSONObject(0).getJSONObject("level").put("key_num", 12);
        click(viewWithText(plans.findViewById(R.id.actionbar), "添加"));
        AddPlanActivity add = follow(waitStarted(AddPlanActivity.class));
        keyword(add, R.id.main_recycler, "暖风机");
        keyword(add, R.id.second_recycler, "冬季");
        type(add, R.id.plan_name, "取暖季");
        click(add.findViewById(R.id.ok));
        waitToast("关键词额度不足");
        // After the refusal the form stays open and no plan is stored.
        assertFalse(add.isFinishing());
        assertNull(row("plans", "name", "取暖季"));
    }

    /** A sub-account may not add or delete a plan: each is refused with a toast before any request. */
    @Test
    public void subAccountRefused() {
        MyPlanActivity plans = openPlans(SUB);
        RecyclerView list = viewOfType(plans.findViewById(R.id.container), RecyclerView.class);
        click(viewWithText(plans.findViewById(R.id.actionbar), "添加"));
        waitToast("子账号不能创建方案");
        assertFalse(wasStarted(AddPlanActivity.class));
        Dialog before = ShadowDialog.getLatestDialog();
        click(rowView(list, 0).findViewById(R.id.delete));
        waitToast("子账号无法删除方案");
        // The same latest dialog before and after the click shows that no confirm dialog was
        // opened.
        assertEquals(before, ShadowDialog.getLatestDialog());
        // The server still holds all 7 plans.
        assertEquals(7, table("plans").size());
    }

    private MyPlanActivity openPlans(String phone) {
        MainActivity main = loginValid(phone);
        click(main.findViewById(R.id.my_plan_layout));
        MyPlanActivity plans = follow(waitStarted(MyPlanActivity.class));
        RecyclerView list = viewOfType(plans.findViewById(R.id.container), RecyclerView.class);
        // Waits for all five plans to be listed before returning.
        waitFor("plans", () -> list.getAdapter().getItemCount() == 5);
        return plans;
    }

    /** Adds a keyword through the list's add row and its InputOkDialog. */
    private void keyword(AddPlanActivity add, int recycler, String word) {
        RecyclerView words = add.findViewById(recycler);
        // The last row of a keyword list is the add row.
        click(rowView(words, words.getAdapter().getItemCount() - 1));
        Dialog input = ShadowDialog.getLatestDialog();
        ((EditText) input.findViewById(R.id.input)).setText(word);
        click(input.findViewById(R.id.ok));
    }
}
