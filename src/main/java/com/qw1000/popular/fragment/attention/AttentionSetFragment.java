/*
 * Lists the user's warning plans and lets a parent account delete them. load fetches the full plan
 * list with no parameters, replaces attentionArrayList with it and calls loadFinish so the rows
 * redraw. Tapping a row opens that plan's detail screen. The delete icon first checks the saved
 * user info, then asks for confirmation, sends the delete request and reloads the list when it
 * succeeds.
 */
package com.qw1000.popular.fragment.attention;

import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.qw1000.popular.R;
import com.qw1000.popular.activity.attention.AttentionDetailActivity;
import com.qw1000.popular.base.IArr;
import com.qw1000.popular.base.IObj;
import com.qw1000.popular.dialog.YesOrNoDialog;
import com.qw1000.popular.model.ModelAttention;
import com.qw1000.popular.model.ModelUserInfo;

import java.util.ArrayList;

import me.tx.speeddev.network.ParamList;
import me.tx.speeddev.ui.fragment.RefreshRecyclerFragment;
import me.tx.speeddev.ui.widget.EmptyHolder;
import me.tx.speeddev.utils.OneClicklistener;

/**
 * Each row shows one plan's name and its cycle in hours.
 */
public class AttentionSetFragment extends RefreshRecyclerFragment<AttentionSetFragment.AttentionHolder> {

    /**
     * This list is the single source for row count and binding. It is refilled completely on each
     * load.
     */
    ArrayList<ModelAttention> attentionArrayList = new ArrayList<>();

    @Override
    public void setSwipeRecyclerFragment(View view) {
        // Load-more is off because the list endpoint returns all plans at once.
        setUnLoadMore();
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
        return attentionArrayList.size();
    }

    @Override
    public AttentionHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new AttentionHolder(getLayoutInflater().inflate(R.layout.item_attention_list, parent, false));
    }

    @Override
    public void onBindViewHolder(AttentionHolder holder, final int position) {
        holder.plan_name.setText(attentionArrayList.get(position).name);
        // zhouqi is shown as the plan's cycle, followed by the unit "小时" (hours).
        holder.day.setText("周期：" + attentionArrayList.get(position).zhouqi + "小时");

        holder.itemView.setOnClickListener(new OneClicklistener() {
            @Override
            public void click(View view) {
                AttentionDetailActivity.start(getBaseActivity(), attentionArrayList.get(position));
            }
        });

        holder.delete.setOnClickListener(new OneClicklistener() {
            @Override
            public void click(View view) {
                // The account type is read again from the saved user info on every tap. A
                // sub-account only gets a toast and never reaches the dialog.
                if (!new ModelUserInfo().read(getBaseActivity()).user.isFather()) {
                    toast("子账号无法删除方案");
                } else {
                    new YesOrNoDialog().create(getContext(), "删除该预警方案", new YesOrNoDialog.IOK() {
                        @Override
                        public void clickOk() {
                            // The plan id is read from the list when OK is pressed, not when the
                            // row was bound.
                            getBaseActivity().req("http://api.service.example/api.php/api/warning/delWarning", new ParamList().add("warning_id", attentionArrayList.get(position).id), new IObj(getBaseActivity()) {
                                @Override
                                public void sucObj(JSONObject t) {
                                    toast("删除成功");
                                    // After a successful delete the list is reloaded from the
                                    // server instead of the row being removed locally.
                                    load();
                                }

                                @Override
                                public void failed(int code, String msg) {
                                    // On failure the list is left as it is and only the server
                                    // message is shown.
                                    toast(msg);
                                }
                            });
                        }
                    });
                }
            }
        });
    }

    @Override
    public void load(int page, final IResult iResult, boolean needClear) {
        // Page and needClear are unused, and the request carries no parameters.
        getBaseActivity().req("http://api.service.example/api.php/api/warning/warningList", new ParamList(), new IArr(getBaseActivity()) {
            @Override
            public void sucArray(JSONArray ts) {
                attentionArrayList.clear();
                attentionArrayList.addAll(ts.toJavaList(ModelAttention.class));

                // An empty reply clears the list but does not call iResult.empty(), so no empty
                // state is signalled here.
                loadFinish();
            }

            @Override
            public void failed(int code, String msg) {
                toast(msg);
                loadFinish();
            }
        });
    }

    @Override
    public int getViewId() {
        return R.layout.fragment_attention_set;
    }

    public static class AttentionHolder extends EmptyHolder {

        TextView plan_name;
        TextView day;
        ImageView delete;

        public AttentionHolder(@NonNull View itemView) {
            super(itemView);
            plan_name = itemView.findViewById(R.id.plan_name);
            day = itemView.findViewById(R.id.day);
            delete = itemView.findViewById(R.id.delete);
        }
    }
}
