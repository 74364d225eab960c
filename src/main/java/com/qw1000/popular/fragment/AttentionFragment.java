/*
 * Shows a paged, pull-to-refresh list of warning reports fetched from the backend, one row per
 * report. load requests one page and adds the parsed ModelMyAttentionReport items to
 * attentionArrayList, clearing the list first when clear is set, and then calls loadFinish.
 * getItemCount and onBindViewHolder read that same list by position. Tapping a row opens
 * AttentionReportDetailActivity with that report's id.
 */
package com.qw1000.popular.fragment;

import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.qw1000.popular.R;
import com.qw1000.popular.actionbar.AttentionActionbar;
import com.qw1000.popular.activity.attention.AttentionReportDetailActivity;
import com.qw1000.popular.base.IArr;
import com.qw1000.popular.model.ModelMyAttentionReport;

import java.util.ArrayList;

import me.tx.speeddev.network.ParamList;
import me.tx.speeddev.ui.fragment.RefreshRecyclerFragment;
import me.tx.speeddev.ui.widget.EmptyHolder;
import me.tx.speeddev.utils.OneClicklistener;

public class AttentionFragment extends RefreshRecyclerFragment<AttentionFragment.AttentionHolder> {

    AttentionActionbar actionbar;

    /**
     * Backing data for the adapter callbacks; only load changes it, so row positions index
     * straight into it.
     */
    ArrayList<ModelMyAttentionReport> attentionArrayList = new ArrayList<>();

    @Override
    public void setSwipeRecyclerFragment(View view) {
        actionbar = view.findViewById(R.id.actionbar);
        // The action bar has to be looked up from the inflated view before init ties it to the
        // host activity and sets its title.
        actionbar.init(getBaseActivity(), "预警报告");


    }

    @Override
    public LinearLayoutManager getLayoutManager() {
        return new LinearLayoutManager(getContext());
    }

    @Override
    public int getItemViewType(int position) {
        // Every row uses the same layout, so a single view type is enough.
        return 0;
    }

    @Override
    public int getItemCount() {
        return attentionArrayList.size();
    }

    @Override
    public AttentionHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new AttentionHolder(getLayoutInflater().inflate(R.layout.item_attention_report_list,parent,false));
    }

    @Override
    public void onBindViewHolder(AttentionHolder holder, int position) {

        holder.report_name.setText(attentionArrayList.get(position).warning_name);
        holder.key.setText("方案："+attentionArrayList.get(position).plan_name);
        // The time row shows the report's to field after a fixed prefix.
        holder.time.setText("预警时间："+attentionArrayList.get(position).to);

        holder.itemView.setOnClickListener(new OneClicklistener() {
            @Override
            public void click(View view) {
                // The id is read when the row is clicked, using the position captured at bind
                // time.
                AttentionReportDetailActivity.start(getBaseActivity(),attentionArrayList.get(position).id);
            }
        });

    }

    @Override
    public void load(int page, IResult iResult, boolean clear) {
        getBaseActivity().req("http://app-backend.example/api.php/api/warning/warningLogAll", new ParamList().add("page",""+page), new IArr(getBaseActivity()) {
            @Override
            public void sucArray(JSONArray jsonArray) {
                // A refresh passes clear as true, so the old rows are dropped before the new page
                // is added; a further page is appended to what is already there.
                if (clear){
                    attentionArrayList.clear();
                }

                // An empty page is reported through iResult, but the add and loadFinish below
                // still run, so loading ends in both cases.
                if (jsonArray.size()==0){
                    iResult.empty();
                }

                    attentionArrayList.addAll(jsonArray.toJavaList(ModelMyAttentionReport.class));
                    loadFinish();

            }

            @Override
            public void failed(int code, String msg) {
                // On failure the list is left as it was; only the server message is shown before
                // loading ends.
                toast(msg);
                loadFinish();
            }
        });
    }

    @Override
    public int getViewId() {
        return R.layout.fragment_attention;
    }


    public class AttentionHolder extends EmptyHolder{

        /**
         * Looked up once per holder, so binding only has to set text.
         */
        TextView report_name,key,time;

        public AttentionHolder(@NonNull View itemView) {
            super(itemView);
            report_name = itemView.findViewById(R.id.report_name);
            key = itemView.findViewById(R.id.key);
            time = itemView.findViewById(R.id.time);
        }
    }
}
