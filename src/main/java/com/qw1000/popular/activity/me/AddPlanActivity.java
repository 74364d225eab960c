/*
 * Creates a keyword plan, or edits one when started through the five-argument start. In edit mode
 * setView fills mainList and secondList from the extras. Two recycler adapters then render each
 * list as up to two keyword rows plus an add row that opens an input dialog. The ok handler joins
 * the lists into comma-separated parameters and posts to planEdit when an id extra is present,
 * otherwise to createTask. load fetches the plan list only to show the keyword quota, and both
 * start overloads use request code 3044, with result 200 set after the server accepts.
 */
package com.qw1000.popular.activity.me;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.qw1000.popular.R;
import com.qw1000.popular.actionbar.BaseBackTitleActionbar;
import com.qw1000.popular.base.CommonActivity;
import com.qw1000.popular.base.IObj;
import com.qw1000.popular.dialog.InputOkDialog;
import com.qw1000.popular.model.ModelMyPlan;
import com.qw1000.popular.model.ModelUserInfo;

import java.util.ArrayList;

import me.tx.speeddev.network.ParamList;
import me.tx.speeddev.ui.widget.NoScrollRecycler;
import me.tx.speeddev.utils.OneClicklistener;

public class AddPlanActivity extends CommonActivity {
    BaseBackTitleActionbar actionbar;
    TextView info;
    NoScrollRecycler main_recycler;
    NoScrollRecycler second_recycler;
    EditText plan_name;
    TextView ok;
    /**
     * Keyword lists shared by the adapters and the ok handler. The adapters read them to build
     * rows, and the remove and add actions change them and then call notifyDataSetChanged.
     */
    ArrayList<String> mainList = new ArrayList<>();
    ArrayList<String> secondList = new ArrayList<>();

    public static void start(Activity activity) {
        Intent intent = new Intent(activity, AddPlanActivity.class);
        activity.startActivityForResult(intent, 3044);
    }

    /**
     * Edit entry point: main and second hold the existing keywords, name is the plan name and id
     * is the plan to update.
     */
    public static void start(Activity activity, String[] main, String[] second, String name, String id) {
        Intent intent = new Intent(activity, AddPlanActivity.class);
        intent.putExtra("main", main);
        intent.putExtra("second", second);
        intent.putExtra("name", name);
        intent.putExtra("id", id);
        activity.startActivityForResult(intent, 3044);
    }

    @Override
    public void setView() {
        changeStatusBarDark();
        plan_name = findViewById(R.id.plan_name);
        actionbar = findViewById(R.id.actionbar);
        // Edit mode is chosen by the main, second and name extras. The id extra is checked
        // separately in the ok handler to pick the edit endpoint.
        if (getIntent().hasExtra("main") && getIntent().hasExtra("second") && getIntent().hasExtra("name")) {
            actionbar.init(this, "修改方案");
            String[] m = getIntent().getStringArrayExtra("main");
            String[] s = getIntent().getStringArrayExtra("second");
            plan_name.setText(getIntent().getStringExtra("name"));
            // Empty strings in the passed arrays are skipped, so an array like ["a", ""] yields
            // one keyword.
            for (String i : m) {
                if (!i.isEmpty()) {
                    mainList.add(i);
                }
            }
            for (String i : s) {
                if (!i.isEmpty()) {
                    secondList.add(i);
                }
            }
        } else {
            actionbar.init(this, "新建方案");
        }
        info = findViewById(R.id.info);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        main_recycler = findViewById(R.id.main_recycler);
        main_recycler.setLayoutManager(manager);

        LinearLayoutManager manager2 = new LinearLayoutManager(this);
        second_recycler = findViewById(R.id.second_recycler);
        second_recycler.setLayoutManager(manager2);

        // Keyword rows sit at positions 0 to size-1, and the add row sits at position size when
        // getItemCount leaves room for it.
        main_recycler.setAdapter(new RecyclerView.Adapter<PlanHolder>() {

            // the row after the last keyword is the "add" row
            @Override
            public int getItemViewType(int position) {
                if (mainList.size() == position) {
                    return 1;
                }
                return 0;
            }

            @NonNull
            @Override
            public PlanHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                if (viewType == 1) {
                    return new PlanHolder(getLayoutInflater().inflate(R.layout.item_add_plan_add, parent, false));
                }
                return new PlanHolder(getLayoutInflater().inflate(R.layout.item_add_plan_show, parent, false));
            }

            @Override
            public void onBindViewHolder(@NonNull PlanHolder holder, final int position) {
                // For the add row the position equals mainList.size(), so get would be out of
                // range; the null check means only views that have a name child read from the
                // list.
                if (holder.name != null) {
                    holder.name.setText(mainList.get(position));
                }
                // A row is treated as a keyword row when its view has a remove icon, and as the
                // add row otherwise.
                if (holder.remove != null) {
                    holder.remove.setOnClickListener(new OneClicklistener() {
                        @Override
                        public void click(View v) {
                            // Removes the entry at the position this row was bound with, then
                            // redraws the whole list, which rebinds every row with its new
                            // position.
                            mainList.remove(position);
                            main_recycler.getAdapter().notifyDataSetChanged();
                        }
                    });
                } else {
                    holder.itemView.setOnClickListener(new OneClicklistener() {
                        @Override
                        public void click(View v) {
                            new InputOkDialog().create(AddPlanActivity.this, "主关键词", new InputOkDialog.IOK() {
                                @Override
                                public void clickOk(String name) {
                                    // An empty dialog entry is rejected. A non-empty one is
                                    // inserted at index 0, so the newest keyword appears at the
                                    // top.
                                    if (name.isEmpty()) {
                                        toast("填写内容不能为空");
                                    } else {
                                        mainList.add(0, name);
                                        main_recycler.getAdapter().notifyDataSetChanged();
                                    }
                                }
                            });
                        }
                    });
                }
            }

            @Override
            public int getItemCount() {
                // At most two rows are shown. With 0 keywords there is 1 row (add); with 1 there
                // are 2 rows (keyword plus add); with 2 there are 2 keyword rows and no add row,
                // which caps input at two. A longer list from the edit extras shows only its first
                // two.
                return mainList.size() < 2 ? mainList.size() + 1 : 2;
            }
        });
        // Same row scheme as the main recycler, applied to secondList and the matching-keyword
        // dialog.
        second_recycler.setAdapter(new RecyclerView.Adapter<PlanHolder>() {

            // the row after the last keyword is the "add" row
            @Override
            public int getItemViewType(int position) {
                if (secondList.size() == position) {
                    return 1;
                }
                return 0;
            }

            @NonNull
            @Override
            public PlanHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                if (viewType == 1) {
                    return new PlanHolder(getLayoutInflater().inflate(R.layout.item_add_plan_add, parent, false));
                }
                return new PlanHolder(getLayoutInflater().inflate(R.layout.item_add_plan_show, parent, false));
            }

            @Override
            public void onBindViewHolder(@NonNull PlanHolder holder, final int position) {
                if (holder.name != null) {
                    holder.name.setText(secondList.get(position));
                }
                if (holder.remove != null) {
                    holder.remove.setOnClickListener(new OneClicklistener() {
                        @Override
                        public void click(View v) {
                            secondList.remove(position);
                            second_recycler.getAdapter().notifyDataSetChanged();
                        }
                    });
                } else {
                    holder.itemView.setOnClickListener(new OneClicklistener() {
                        @Override
                        public void click(View v) {
                            new InputOkDialog().create(AddPlanActivity.this, "搭配关键词", new InputOkDialog.IOK() {
                                @Override
                                public void clickOk(String name) {

                                    if (name.isEmpty()) {
                                        toast("填写内容不能为空");
                                    } else {
                                        secondList.add(0, name);
                                        second_recycler.getAdapter().notifyDataSetChanged();
                                    }
                                }
                            });
                        }
                    });
                }
            }

            @Override
            public int getItemCount() {
                // Caps the secondary keywords at two rows in the same way as mainList.
                return secondList.size() < 2 ? secondList.size() + 1 : 2;
            }
        });

        ok = findViewById(R.id.ok);
        ok.setOnClickListener(new OneClicklistener() {
            @Override
            public void click(View v) {
                // At least one main keyword is required, and the name check only runs once that
                // passes.
                if (mainList.size() > 0) {
                    if (plan_name.getText().toString().isEmpty()) {
                        toast("请输入方案名称");
                        return;
                    }
                    ArrayList<String> list = new ArrayList<>();
                    for (String l : mainList) {
                        if (!l.isEmpty()) {
                            list.add(l);
                        }
                    }
                    // Keywords are sent comma-joined, so ["a", "b"] becomes primary_key=a,b.
                    ParamList paramList = new ParamList().add("primary_key", TextUtils.join(",", list));
                    // The key parameter is left out entirely when there are no secondary keywords.
                    if (secondList.size() > 0) {
                        ArrayList<String> list2 = new ArrayList<>();
                        for (String l : secondList) {
                            if (!l.isEmpty()) {
                                list2.add(l);
                            }
                        }
                        paramList.add("key", TextUtils.join(",", list2));
                    }
                    // Whether the id extra is present alone decides between editing and creating;
                    // both requests send the name and type 0.
                    if (getIntent().hasExtra("id")) {
                        req("http://service.example/api.php/api/index/planEdit", paramList.add("plan_id", getIntent().getStringExtra("id")).add("name", plan_name.getText().toString()).add("type", "0"), new IObj(AddPlanActivity.this) {
                            @Override
                            public void sucObj(JSONObject t) {
                                toast("修改成功");
                                // Result code 200 lets the caller know the plan list changed.
                                setResult(200);
                                finish();
                            }

                            @Override
                            public void failed(int code, String msg) {
                                // On failure the form stays open with its entries, so it can be
                                // submitted again.
                                toast(msg);
                            }
                        });
                    } else {
                        req("http://service.example/api.php/api/index/createTask", paramList.add("name", plan_name.getText().toString()).add("type", "0"), new IObj(AddPlanActivity.this) {
                            @Override
                            public void sucObj(JSONObject t) {
                                toast("创建成功");
                                setResult(200);
                                finish();
                            }

                            @Override
                            public void failed(int code, String msg) {
                                toast(msg);
                            }
                        });
                    }
                } else {
                    toast("请填写至少1个主关键词");
                }
            }
        });
    }

    @Override
    public void load() {
        // Only the quota line depends on this request, yet a failure closes the screen even in
        // edit mode.
        req("http://service.example/api.php/api/index/planlist", new ParamList(), new IObj(AddPlanActivity.this) {
            @Override
            public void sucObj(final JSONObject t) {
                // View updates are posted with runOnUiThread so they run on the main thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ModelUserInfo modelUserInfo = new ModelUserInfo().read(AddPlanActivity.this);
                        ModelUserInfo.Vip vip = modelUserInfo.vip;
                        ModelMyPlan modelMyPlan = t.toJavaObject(ModelMyPlan.class);
                        // Available keywords are vip.key_num minus the plan list's key_count, so
                        // 10 and 4 show 4/10 with 6 available. vip comes from stored user info,
                        // not from this response.
                        info.setText(Html.fromHtml("<font color = #000000>当前关键词情况：</font><font color = #FF0000>" + modelMyPlan.key_count + "</font><font color = #000000>/</font><font color = #FF0000>" + vip.key_num + "</font>  <font color = #000000>可用关键词额度</font><font color = #FF0000>" + (vip.key_num - modelMyPlan.key_count) + "</font><font color = #000000>个</font>"));
                    }
                });
            }

            @Override
            public void failed(int code, String msg) {
                toast(msg);
                finish();
            }
        });
    }

    @Override
    public int setContentViewId() {
        return R.layout.activity_add_plan;
    }

    /**
     * Shared holder for both row kinds. remove and name are null when the inflated layout has no
     * view with that id, and the bind code uses this to tell the add row apart.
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
