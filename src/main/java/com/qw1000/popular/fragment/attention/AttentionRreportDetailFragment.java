/*
 * Shows the warnings recorded for one alert log entry, identified by the "id" extra on the host
 * activity's intent. load asks the server for the log entry, puts the plan's name and first text
 * into two header views, and merges every warning group in the reply into warningArrayList. The
 * RecyclerView callbacks then count and bind rows straight from that list. Tapping a row opens
 * that warning's URL in a web detail screen. There is no paging, so each refresh replaces the
 * whole list.
 */
package com.qw1000.popular.fragment.attention;

import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.qw1000.popular.R;
import com.qw1000.popular.activity.popular.WebDetailActivity;
import com.qw1000.popular.base.IObj;
import com.qw1000.popular.model.ModelAttentionReportDetail;

import java.util.ArrayList;
import java.util.Iterator;

import me.tx.speeddev.network.ParamList;
import me.tx.speeddev.ui.fragment.RefreshRecyclerFragment;
import me.tx.speeddev.ui.widget.EmptyHolder;
import me.tx.speeddev.utils.OneClicklistener;

/**
 * The list is held in this fragment and read directly by the adapter callbacks that the base class
 * forwards here.
 */
public class AttentionRreportDetailFragment extends RefreshRecyclerFragment<AttentionRreportDetailFragment.AttentionRreportDetail> {

    /**
     * These header views sit outside the list and are filled from the plan part of each reply.
     */
    TextView info;
    TextView plan_name;

    /**
     * This is one flat list of warnings, built from all groups of the last reply. Positions passed
     * to the bind callback index into it.
     */
    ArrayList<ModelAttentionReportDetail.Warning> warningArrayList = new ArrayList<>();

    @Override
    public void setSwipeRecyclerFragment(View view) {
        // Load-more is turned off because the endpoint returns everything in one reply.
        setUnLoadMore();

        info = view.findViewById(R.id.info);
        plan_name = view.findViewById(R.id.plan_name);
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
        return warningArrayList.size();
    }

    @Override
    public AttentionRreportDetailFragment.AttentionRreportDetail onCreateViewHolder(ViewGroup parent, int viewType) {
        return new AttentionRreportDetail(getLayoutInflater().inflate(R.layout.item_popular_list, parent, false));
    }

    @Override
    public void onBindViewHolder(AttentionRreportDetailFragment.AttentionRreportDetail holder, final int position) {
        // Title and summary hold HTML markup, so they go through Html.fromHtml to become styled
        // text instead of raw tags.
        holder.title.setText(Html.fromHtml(warningArrayList.get(position).title));
        holder.sender.setText("发布者：" + (warningArrayList.get(position).user_name.isEmpty() ? "未知" : warningArrayList.get(position).user_name));
        // "未知" appears only when country, province and city are all empty. Otherwise the three are
        // joined with no separator, so ("", "A", "B") shows as "AB".
        holder.address.setText("地区：" + ((warningArrayList.get(position).country.isEmpty() &&
                warningArrayList.get(position).province.isEmpty() && warningArrayList.get(position).city.isEmpty()) ?
                "未知" : (warningArrayList.get(position).country + warningArrayList.get(position).province + warningArrayList.get(position).city)));
        holder.send_time.setText("发布时间：" + (warningArrayList.get(position).datetime.isEmpty() ? "未知" : warningArrayList.get(position).datetime));
        holder.other_info.setText("阅读：" + warningArrayList.get(position).getRead_num() +
                "  点赞：" + warningArrayList.get(position).getLike_num() +
                "  转发：" + warningArrayList.get(position).getRepost_num() +
                "  评论：" + warningArrayList.get(position).getComment_num());
        // The sum of relevance and score is multiplied by 5 and truncated to an int. For example,
        // relevance 8.3 and score 10 gives 91.5, which shows as "91%".
        holder.similary.setText("相似度：" + (int) ((warningArrayList.get(position).relevance + warningArrayList.get(position).score) * 5) + "%");
        holder.detail.setText(Html.fromHtml(warningArrayList.get(position).summary));
        // The star checkbox in the shared row layout is not used on this screen.
        holder.star.setVisibility(View.GONE);

        holder.itemView.setOnClickListener(new OneClicklistener() {
            @Override
            public void click(View view) {
                WebDetailActivity.start(getContext(), "舆情详情", warningArrayList.get(position).url);
            }
        });
    }

    @Override
    public void load(int page, final IResult iResult, boolean needClear) {
        // The page and needClear arguments are ignored, and every call asks for the same log
        // entry.
        getBaseActivity().req("http://api.service.example/api.php/api/warning/getWarning", new ParamList().add("warning_log_id", getBaseActivity().getIntent().getStringExtra("id")), new IObj(getBaseActivity()) {
            @Override
            public void sucObj(final JSONObject t) {
                final ModelAttentionReportDetail ard = t.toJavaObject(ModelAttentionReportDetail.class);

                // Header text is set through runOnUiThread so the view changes happen on the main
                // thread.
                getBaseActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        info.setText(ard.plan.first);
                        plan_name.setText(ard.plan.name);
                    }
                });

                // Clearing first means a refresh replaces the old rows instead of adding to them.
                warningArrayList.clear();

                // The reply maps group keys to lists of warnings. They are concatenated in the
                // map's own key iteration order.
                Iterator<String> it = ard.warning.keySet().iterator();
                while (it.hasNext()) {
                    warningArrayList.addAll(ard.warning.get(it.next()));
                }

                // loadFinish ends the refresh so the list redraws from warningArrayList, both on
                // success and on failure.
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
        return R.layout.fragment_attention_report_detail;
    }

    public static class AttentionRreportDetail extends EmptyHolder {

        TextView title;
        TextView sender;
        TextView similary;
        TextView address;
        TextView send_time;
        TextView other_info;
        TextView detail;
        CheckBox star;

        public AttentionRreportDetail(@NonNull View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.title);
            sender = itemView.findViewById(R.id.sender);
            similary = itemView.findViewById(R.id.similary);
            address = itemView.findViewById(R.id.address);
            send_time = itemView.findViewById(R.id.send_time);
            other_info = itemView.findViewById(R.id.other_info);
            detail = itemView.findViewById(R.id.detail);
            star = itemView.findViewById(R.id.star);
        }
    }
}
