/*
 * Lists the user's monitoring plans with a header showing keyword quota use. A tap either opens
 * the plan's results or reopens it for editing, depending on its status. Deletion is allowed only
 * for a parent account and needs confirmation in a dialog, and a successful delete calls load
 * again to refresh the list. The list and header are filled together on the UI thread from one
 * response, which is parsed along with the locally stored user and VIP info.
 */
package com.qw1000.popular.fragment.me;

import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.qw1000.popular.R;
import com.qw1000.popular.activity.me.AddPlanActivity;
import com.qw1000.popular.activity.popular.PopularListActivity;
import com.qw1000.popular.base.IObj;
import com.qw1000.popular.dialog.YesOrNoDialog;
import com.qw1000.popular.model.ModelMyPlan;
import com.qw1000.popular.model.ModelUserInfo;

import java.util.ArrayList;

import me.tx.speeddev.network.ParamList;
import me.tx.speeddev.ui.fragment.RefreshRecyclerFragment;
import me.tx.speeddev.ui.widget.EmptyHolder;
import me.tx.speeddev.utils.OneClicklistener;

public class MyPlanFragment extends RefreshRecyclerFragment<MyPlanFragment.PlanHolder> {

    TextView info;

    /**
     * Rows are replaced in full on each load. Positions captured by the row listeners index into
     * this list.
     */
    ArrayList<ModelMyPlan.Plans> planArrayList = new ArrayList<>();
    @Override
    public void setSwipeRecyclerFragment(View view) {
        // Turns off load-more, because the plan list comes back in one response.
        setUnLoadMore();
        info = view.findViewById(R.id.info);
    }

    @Override
    public LinearLayoutManager getLayoutManager() {
        return new LinearLayoutManager(getContext());
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public int getItemCount() {
        return planArrayList.size();
    }

    @Override
    public PlanHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PlanHolder(getLayoutInflater().inflate(R.layout.item_my_plan,parent,false));
    }

    @Override
    public void onBindViewHolder(PlanHolder holder, int position) {
        holder.main_name.setText(planArrayList.get(position).primary_keyword);
        // An empty secondary keyword field is shown as "/".
        holder.second_name.setText((planArrayList.get(position).else_keyword.isEmpty() ? "/" : planArrayList.get(position).else_keyword));
        holder.plan_name.setText(planArrayList.get(position).name);
        holder.state.setText(planArrayList.get(position).getStateStr());
        holder.time.setText("创建时间：" + planArrayList.get(position).created);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Status "1" opens the plan's result list. Any other status, or a missing value,
                // opens the plan editor with its existing data.
                if(planArrayList.get(position).status.equals("1")){
                    PopularListActivity.start(getContext(),
                            planArrayList.get(position).id,
                            planArrayList.get(position).name
                            );
                }
                else{
                    // Keywords are stored comma-separated and split into arrays for the editor.
                    // For example, "a,b" becomes ["a","b"], and an empty field becomes a single
                    // empty string.
                    AddPlanActivity.start(getBaseActivity(),planArrayList.get(position).primary_keyword.split(","),planArrayList.get(position).else_keyword.split(","),planArrayList.get(position).name,planArrayList.get(position).id);
                }
            }
        });

        holder.delete.setOnClickListener(new OneClicklistener() {
            @Override
            public void click(View v) {
                // Reads the account type from the locally stored user info. Sub-accounts get a
                // toast and no request is sent.
                boolean isFather = new ModelUserInfo().read(getBaseActivity()).user.isFather();
                if(!isFather){
                    toast("子账号无法删除方案");
                    return;
                }

                // The delete request is sent only after the user confirms in the dialog.
                new YesOrNoDialog().create(getBaseActivity(), "确定要删除方案吗？", new YesOrNoDialog.IOK() {
                    @Override
                    public void clickOk() {
                        getBaseActivity().req("http://api.example/api.php/api/index/delTask", new ParamList().add("plan_id",planArrayList.get(position).id), new IObj(getBaseActivity()) {
                            @Override
                            public void sucObj(JSONObject json) {
                                toast("删除成功");
                                // After a delete the whole list is reloaded on the UI thread, so
                                // positions stay consistent with the server.
                                getBaseActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        load();
                                    }
                                });
                            }

                            @Override
                            public void failed(int code, String msg) {
                                toast(msg);
                            }
                        });
                    }
                });
            }
        });
    }

    @Override
    public void load(int page, IResult result, boolean needClear) {
        getBaseActivity().req("http://api.example/api.php/api/index/planlist", new ParamList(), new IObj(getBaseActivity()) {
            @Override
            public void sucObj(JSONObject json) {
                getBaseActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The keyword limit comes from the VIP info in the locally stored user
                        // record, not from this response.
                        ModelUserInfo userInfo = new ModelUserInfo().read(getContext());
                        ModelUserInfo.Vip vip = userInfo.vip;
                        ModelMyPlan modelMyPlan =  json.toJavaObject(ModelMyPlan.class);
                        planArrayList.clear();
                        planArrayList.addAll(modelMyPlan.plans);
                        // Shows used/limit followed by the remaining quota. With key_count 3 and
                        // key_num 10, it shows 3/10 and 7 remaining.
                        info.setText(Html.fromHtml("<font color = #000000>当前关键词情况：</font><font color = #FF0000>"+modelMyPlan.key_count+"</font><font color = #000000>/</font><font color = #FF0000>"+vip.key_num+"</font>" +
                                "  <font color = #000000>可用关键词额度</font><font color = #FF0000>"+(vip.key_num-modelMyPlan.key_count)+"</font><font color = #000000>个</font>"));
                        loadFinish();
                    }
                });
            }

            @Override
            public void failed(int code, String msg) {
                // The failure toast and loadFinish run on the UI thread, which ends the refresh
                // indicator.
                getBaseActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        toast(msg);
                        loadFinish();
                    }
                });

            }
        });
    }

    @Override
    public int getViewId() {
        return R.layout.fragment_my_plan;
    }

    /**
     * Caches the row views. Delete uses the delete icon, and a tap anywhere else on the row goes
     * to the item click handler.
     */
    public class PlanHolder extends EmptyHolder {
        TextView plan_name;
        TextView main_name;
        TextView second_name;
        TextView time;
        LinearLayout layout_share;
        TextView state;
        ImageView delete;

        public PlanHolder(@NonNull View itemView) {
            super(itemView);
            plan_name = itemView.findViewById(R.id.plan_name);
            main_name = itemView.findViewById(R.id.main_name);
            second_name = itemView.findViewById(R.id.second_name);
            time = itemView.findViewById(R.id.time);
            layout_share = itemView.findViewById(R.id.layout_share);
            state = itemView.findViewById(R.id.state);
            delete = itemView.findViewById(R.id.delete);
        }
    }
}
