/*
 * Form for creating or editing an event-tracking plan, opened for a result under request code
 * 3030. An "id" extra selects edit mode: it changes the title, prefills the name and event fields
 * from the "name" and "main" extras, and sends the save to planEdit with plan_id instead of
 * createWeibo. load() fetches the plan list to show how many keywords are used against the user's
 * VIP quota. A successful save sets result code 200 and closes the screen.
 */
package com.qw1000.popular.activity.event;

import android.app.Activity;
import android.content.Intent;
import android.text.Html;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.qw1000.popular.R;
import com.qw1000.popular.actionbar.BaseBackTitleActionbar;
import com.qw1000.popular.base.CommonActivity;
import com.qw1000.popular.base.IObj;
import com.qw1000.popular.model.ModelMyPlan;
import com.qw1000.popular.model.ModelUserInfo;

import me.tx.speeddev.network.ParamList;
import me.tx.speeddev.utils.OneClicklistener;

public class AddEventActivity extends CommonActivity {
    TextView info;
    EditText plan_name;
    EditText event_name;
    TextView ok;


    /**
     * Create mode puts no extras, so setView picks the new-plan title and the OK button posts to
     * the create endpoint.
     */
    public static void start(Activity activity) {
        Intent intent = new Intent(activity, AddEventActivity.class);//生成跳转对象
        activity.startActivityForResult(intent, 3030);
    }

    public static void start(Activity activity, String id, String name, String main, String second) {
        Intent intent = new Intent(activity, AddEventActivity.class);//生成跳转对象
        intent.putExtra("id", id);
        intent.putExtra("name", name);
        intent.putExtra("main", main);
        intent.putExtra("second", second);
        activity.startActivityForResult(intent, 3030);
    }

    @Override
    public int setContentViewId() {
        return R.layout.activity_add_event;
    }

    @Override
    public void load() {
        req("http://api.service.example/api.php/api/index/planlist", new ParamList(), new IObj(this) {
            @Override
            public void sucObj(final JSONObject object) {
                // The view update is posted with runOnUiThread so it runs on the main thread,
                // whichever thread delivers the callback.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ModelUserInfo.Vip vip = new ModelUserInfo().read(AddEventActivity.this).vip;
                        ModelMyPlan plan = object.toJavaObject(ModelMyPlan.class);
                        // Remaining quota is key_num minus key_count; for example, 3 keywords used
                        // out of 10 shows 3/10 followed by 7 available.
                        info.setText(Html.fromHtml("<font color = #000000>当前关键词情况：</font><font color = #FF0000>" + plan.key_count + "</font>" +
                                "<font color = #000000>/</font><font color = #FF0000>" + vip.key_num + "</font>  <font color = #000000>可用关键词额度</font><font color = #FF0000>" + (vip.key_num - plan.key_count) + "</font><font color = #000000>个</font>"));
                    }
                });
            }

            @Override
            public void failed(int code, String message) {
                toast(message);
                // On failure the form closes after the toast, so no plan can be entered unless the
                // quota line loads.
                finish();
            }
        });
    }

    BaseBackTitleActionbar actionbar;

    @Override
    public void setView() {
        changeStatusBarDark();
        actionbar = findViewById(R.id.actionbar);
        // hasExtra("id") is the single switch for edit mode, here and again in the OK handler, so
        // the title and the endpoint always agree.
        if (getIntent().hasExtra("id"))
            actionbar.init(this, "修改事件追踪");
        else
            actionbar.init(this, "新建事件追踪");
        info = findViewById(R.id.info);
        plan_name = findViewById(R.id.plan_name);
        if (getIntent().hasExtra("name"))
            plan_name.setText(getIntent().getStringExtra("name"));
        event_name = findViewById(R.id.event_name);
        if (getIntent().hasExtra("main"))
            event_name.setText(getIntent().getStringExtra("main"));


        ok = findViewById(R.id.ok);
        ok.setOnClickListener(new OneClicklistener() {
            @Override
            public void click(View v) {
                // isEmpty() rejects only a zero-length field; text made of spaces passes and is
                // sent as it is.
                if (plan_name.getText().toString().isEmpty()) {
                    toast("请填写方案名称");
                    return;
                }
                if (event_name.getText().toString().isEmpty()) {
                    toast("请填写事件");
                    return;
                }

                if (getIntent().hasExtra("id")) {
                    req("http://api.service.example/api.php/api/weibo/planEdit",
                            new ParamList().add("plan_id", getIntent().getStringExtra("id"))
                                    .add("name", plan_name.getText().toString())
                                    .add("primary_key", event_name.getText().toString()),
                            new IObj(AddEventActivity.this) {
                                @Override
                                public void sucObj(JSONObject object) {
                                    toast("修改成功");
                                    // Setting result 200 before finish() lets the opener, which
                                    // used request code 3030, see the change; a failure only shows
                                    // a toast and keeps the form open for another try.
                                    setResult(200);
                                    finish();
                                }

                                @Override
                                public void failed(int code, String message) {
                                    toast(message);
                                }
                            });
                } else {
                    req("http://api.service.example/api.php/api/weibo/createWeibo",
                            new ParamList().add("name", plan_name.getText().toString())
                                    .add("primary_key", event_name.getText().toString()),
                            new IObj(AddEventActivity.this) {
                                @Override
                                public void sucObj(JSONObject object) {
                                    toast("创建成功");
                                    setResult(200);
                                    finish();
                                }

                                @Override
                                public void failed(int code, String message) {
                                    toast(message);
                                }
                            });
                }
            }
        });
    }
}
