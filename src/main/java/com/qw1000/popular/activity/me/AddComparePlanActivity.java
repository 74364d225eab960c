/*
 * Lets the user pick two or three existing plans from three dropdowns and submit them as a
 * comparison task. load fetches the plan list, shows the keyword quota and gives every spinner the
 * same plan choices. Each spinner's click callback writes its pick into its own plan_id/plan_name
 * pair. The ok handler reads those three id fields, validates them and posts the create request.
 * Callers start it with request code 3044 and get result code 200 once the server accepts the
 * task.
 */
package com.qw1000.popular.activity.me;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.qw1000.popular.R;
import com.qw1000.popular.actionbar.BaseBackTitleActionbar;
import com.qw1000.popular.base.CommonActivity;
import com.qw1000.popular.base.CommonLeftSpinner;
import com.qw1000.popular.base.IObj;
import com.qw1000.popular.model.ModelMyPlan;
import com.qw1000.popular.model.ModelUserInfo;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import me.tx.speeddev.network.ParamList;
import me.tx.speeddev.utils.OneClicklistener;

public class AddComparePlanActivity extends CommonActivity {
    BaseBackTitleActionbar actionbar;
    TextView info;
    CommonLeftSpinner spinner1,spinner2,spinner3;
    TextView ok;
    /**
     * An id of "0" marks a spinner with no selection yet, and the ok handler skips such slots.
     */
    String plan_id1 = "0";
    String plan_name1 = "";
    String plan_id2 = "0";
    String plan_name2 = "";
    String plan_id3 = "0";
    String plan_name3 = "";

    public static void start(Activity activity) {
        Intent intent = new Intent(activity, AddComparePlanActivity.class);
        activity.startActivityForResult(intent, 3044);
    }

    @Override
    public void setView() {
        changeStatusBarDark();
        actionbar = findViewById(R.id.actionbar);
        actionbar.init(this,"新建竞品方案");
        info = findViewById(R.id.info);
        spinner1 = findViewById(R.id.spinner1);
        spinner2 = findViewById(R.id.spinner2);
        spinner3 = findViewById(R.id.spinner3);
        ok = findViewById(R.id.ok);
        ok.setOnClickListener(new OneClicklistener() {
            @Override
            public void click(View v) {
                // Selected ids are collected in spinner order with empty slots dropped, so the
                // request is packed from the front. With spinner1 unset, spinner2 = 5 and spinner3
                // = 7, idlist is [5, 7], and the request sends plan1_id=5, plan2_id=7 and an empty
                // plan3_id.
                final ArrayList<String> idlist = new ArrayList<>();
                if(!plan_id1.equals("0")){
                    idlist.add(plan_id1);
                }
                if(!plan_id2.equals("0")){
                    idlist.add(plan_id2);
                }
                if(!plan_id3.equals("0")){
                    idlist.add(plan_id3);
                }
                // Zero or one chosen plan is rejected before any request is made.
                if(idlist.size()<2){
                    toast("至少选择两个方案");
                    return;
                }
                // Putting the ids into a HashSet drops repeats, so a smaller size means the same
                // plan was picked twice; [5, 5] gives a set of one and is refused.
                List<String> listWithoutDuplicates = new ArrayList<>(new HashSet(idlist));
                if(listWithoutDuplicates.size()!=idlist.size()){
                    toast("有重复的方案");
                    return;
                }
                // The ternaries always send all three keys, using an empty string for any slot
                // beyond idlist's size.
                req("http://service.example/api.php/api/contrast2/createTaskNew", new ParamList().add("plan1_id", idlist.size()>=1?idlist.get(0):"").add("plan2_id", idlist.size()>=2?idlist.get(1):"").add("plan3_id", idlist.size()>=3?idlist.get(2):""), new IObj(AddComparePlanActivity.this) {
                    @Override
                    public void sucObj(JSONObject t) {
                        toast("创建成功");
                        setResult(200);
                        finish();
                    }

                    @Override
                    public void failed(int code, String msg) {
                        // On failure the screen stays open with the selections intact, so the user
                        // can adjust them and retry.
                        toast(msg);
                    }
                });
            }
        });
    }

    @Override
    public void load() {
        // Fetches the user's plans and keyword usage; the spinners have no data until this
        // succeeds.
        req("http://service.example/api.php/api/index/planlist", new ParamList(), new IObj(AddComparePlanActivity.this) {
            @Override
            public void sucObj(final JSONObject t) {
                // The response handling touches views, so it is posted with runOnUiThread to run
                // on the main thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The vip quota comes from locally stored user info read here, not from
                        // this response. The available count is key_num minus key_count, so 10
                        // allowed and 3 used shows 3/10 with 7 available.
                        ModelUserInfo modelUserInfo = new ModelUserInfo().read(AddComparePlanActivity.this);
                        ModelUserInfo.Vip vip = modelUserInfo.vip;
                        // Declared final because the three adapter callbacks below read its plans
                        // list.
                        final ModelMyPlan modelMyPlan = t.toJavaObject(ModelMyPlan.class);

                        info.setText(Html.fromHtml("<font color = #000000>当前关键词情况：</font><font color = #FF0000>" + modelMyPlan.key_count + "</font><font color = #000000>/</font><font color = #FF0000>" + vip.key_num + "</font>  <font color = #000000>可用关键词额度</font><font color = #FF0000>" + (vip.key_num - modelMyPlan.key_count) + "</font><font color = #000000>个</font>"));
                        // All three adapters offer the same plan list and the same placeholder;
                        // they differ only in which id and name fields their click callback
                        // updates.
                        spinner1.setAdapter(new CommonLeftSpinner.Adapter() {
                            @Override
                            public void click(String name, String id) {
                                plan_id1 = id;
                                plan_name1 = name;
                            }

                            @Override
                            public ArrayList<CommonLeftSpinner.NameId> getData() {
                                ArrayList<CommonLeftSpinner.NameId> info = new ArrayList<>();
                                // Builds a fresh NameId list from the plans on each getData call.
                                for (ModelMyPlan.Plans p : modelMyPlan.plans) {
                                    info.add(new CommonLeftSpinner.NameId(p.name, p.id));
                                }
                                return info;
                            }

                            @Override
                            public String defult() {
                                return "请选择已审核通过的方案";
                            }
                        });
                        spinner2.setAdapter(new CommonLeftSpinner.Adapter() {
                            @Override
                            public void click(String name, String id) {
                                plan_id2 = id;
                                plan_name2 = name;
                            }

                            @Override
                            public ArrayList<CommonLeftSpinner.NameId> getData() {
                                ArrayList<CommonLeftSpinner.NameId> info = new ArrayList<>();
                                for (ModelMyPlan.Plans p : modelMyPlan.plans) {
                                    info.add(new CommonLeftSpinner.NameId(p.name, p.id));
                                }
                                return info;
                            }

                            @Override
                            public String defult() {
                                return "请选择已审核通过的方案";
                            }
                        });
                        spinner3.setAdapter(new CommonLeftSpinner.Adapter() {
                            @Override
                            public void click(String name, String id) {
                                plan_id3 = id;
                                plan_name3 = name;
                            }

                            @Override
                            public ArrayList<CommonLeftSpinner.NameId> getData() {
                                ArrayList<CommonLeftSpinner.NameId> info = new ArrayList<>();
                                for (ModelMyPlan.Plans p : modelMyPlan.plans) {
                                    info.add(new CommonLeftSpinner.NameId(p.name, p.id));
                                }
                                return info;
                            }

                            @Override
                            public String defult() {
                                return "请选择已审核通过的方案";
                            }
                        });
                    }
                });
            }

            @Override
            public void failed(int code, String msg) {
                // Without the plan list the form cannot be filled, so a failed load shows the
                // message and closes the screen.
                toast(msg);
                finish();
            }
        });
    }


    @Override
    public int setContentViewId() {
        return R.layout.activity_add_compare_plan;
    }

    /**
     * Holds an item view's remove icon and name label; findViewById returns null for either one
     * when the item layout has no view with that id.
     */
    private class PlanHolder extends RecyclerView.ViewHolder {
        ImageView remove;
        TextView name;

        public PlanHolder(@NonNull View itemView) {
            super(itemView);
            remove = itemView.findViewById(R.id.remove);
            name = itemView.findViewById(R.id.name);
        }
    }
}
