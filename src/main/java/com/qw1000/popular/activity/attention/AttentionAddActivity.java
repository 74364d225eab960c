/*
 * Creates a new alert rule and sends it to the server. load fetches the user's plans into the
 * spinner, whose click callback stores the chosen id in plan_id. The ok handler checks the plan,
 * name and threshold, maps the two radio groups to the codes the API expects, and posts
 * createWarning. On success it returns result 200 to the caller, which start launched with request
 * code 4000.
 */
package com.qw1000.popular.activity.attention;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.qw1000.popular.R;
import com.qw1000.popular.actionbar.BaseBackTitleActionbar;
import com.qw1000.popular.base.CommonActivity;
import com.qw1000.popular.base.CommonLeftSpinner;
import com.qw1000.popular.base.IObj;
import com.qw1000.popular.model.ModelMyPlan;

import java.util.ArrayList;

import me.tx.speeddev.network.ParamList;
import me.tx.speeddev.ui.activity.BaseActivity;
import me.tx.speeddev.utils.OneClicklistener;

public class AttentionAddActivity extends CommonActivity {
    BaseBackTitleActionbar actionbar;
    CommonLeftSpinner plan_spinner;
    EditText attention_name;
    RadioGroup group_day;
    RadioGroup group_type;
    EditText input;
    TextView ok;
    /**
     * "0" marks that no plan is chosen yet. Only a spinner click replaces it, and ok refuses to
     * submit while it is still "0".
     */
    String plan_id = "0";

    public static void start(BaseActivity activity) {
        // Request code 4000 is the value the caller must match in onActivityResult. A successful
        // creation answers with result code 200 and no data.
        activity.startActivityForResult(new Intent(activity, AttentionAddActivity.class), 4000);
    }

    @Override
    public void setView() {
        changeStatusBarDark();
        actionbar = findViewById(R.id.actionbar);
        actionbar.init(this, "创建预警");
        plan_spinner = findViewById(R.id.plan_spinner);
        attention_name = findViewById(R.id.attention_name);
        group_day = findViewById(R.id.group_day);
        group_type = findViewById(R.id.group_type);
        // Only swaps the input hint between a count prompt and a ratio prompt. The value actually
        // sent is worked out again from the checked id when ok is pressed.
        group_type.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.number) {
                    input.setHint("请输入条数");
                }
                if (checkedId == R.id.percent) {
                    input.setHint("请输入比例");
                }
            }
        });
        input = findViewById(R.id.input);
        ok = findViewById(R.id.ok);
        ok.setOnClickListener(new OneClicklistener() {
            @Override
            public void click(View v) {
                // The checks run in order (plan, name, value), and the first one that fails shows
                // its toast and stops, so each tap shows at most one message.
                if (plan_id.equals("0")) {
                    toast("请选择方案");
                    return;
                }
                if (attention_name.getText().toString().isEmpty()) {
                    toast("请输入预警名称");
                    return;
                }
                if (input.getText().toString().isEmpty()) {
                    toast("请输入预警值");
                    return;
                }
                String zhouq = "";
                String type = "";
                // Cycle code: the "one" button gives "1", and any other state, including nothing
                // checked, gives "5". Type works the same way: "number" gives "0" (a count), and
                // anything else gives "1" (a percentage).
                if (group_day.getCheckedRadioButtonId() == R.id.one) {
                    zhouq = "1";
                } else {
                    zhouq = "5";
                }
                if (group_type.getCheckedRadioButtonId() == R.id.number) {
                    type = "0";
                } else {
                    type = "1";
                }

                // The name and threshold are sent as the raw typed text; the threshold is not
                // parsed or range-checked here.
                req("http://popular-api.example/api.php/api/warning/createWarning", new ParamList().add("plan_id", plan_id).add("zhouqi", zhouq).add("type", type).add("name", attention_name.getText().toString()).add("line", input.getText().toString()), new IObj(AttentionAddActivity.this) {
                    @Override
                    public void sucObj(JSONObject objs) {
                        toast("创建成功");
                        // Result 200 comes without an intent, so the caller learns that a rule was
                        // created but gets no copy of it.
                        setResult(200);
                        finish();
                    }

                    @Override
                    public void failed(int status_code, String msg) {
                        toast(msg);
                    }
                });
            }
        });
    }

    @Override
    public void load() {
        req("http://popular-api.example/api.php/api/index/planlist", new ParamList(), new IObj(this) {
            @Override
            public void sucObj(JSONObject objs) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // The plan list is copied into a fresh local list that the adapter
                        // captures. getData rebuilds the name/id pairs from that list on every
                        // call.
                        ModelMyPlan modelMyPlan = objs.toJavaObject(ModelMyPlan.class);
                        final ArrayList<ModelMyPlan.Plans> planArrayList = new ArrayList<>();
                        planArrayList.clear();
                        planArrayList.addAll(modelMyPlan.plans);
                        plan_spinner.setAdapter(new CommonLeftSpinner.Adapter() {
                            @Override
                            public void click(String name, String id) {
                                // Whatever id the spinner reports is stored as it is, so the ok
                                // check rejects only the initial "0".
                                plan_id = id;
                            }

                            @Override
                            public ArrayList<CommonLeftSpinner.NameId> getData() {
                                ArrayList<CommonLeftSpinner.NameId> info = new ArrayList<>();
                                for (ModelMyPlan.Plans plan : planArrayList) {
                                    info.add(new CommonLeftSpinner.NameId(plan.name, plan.id));
                                }
                                return info;
                            }

                            @Override
                            public String defult() {
                                // Placeholder text asking the user to pick an approved plan, shown
                                // before any choice is made.
                                return "请选择已审核通过的方案";
                            }
                        });
                    }
                });

            }

            @Override
            public void failed(int status_code, String msg) {
                // Without a plan list no plan can be picked, so a failed request shows the message
                // and closes the screen.
                toast(msg);
                finish();
            }
        });
    }

    @Override
    public int setContentViewId() {
        return R.layout.activity_add_attention;
    }
}
