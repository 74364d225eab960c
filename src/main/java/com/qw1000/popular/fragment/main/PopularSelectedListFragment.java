/*
 * Shows a paged, filterable list of sentiment items for one monitoring plan, and lets the user
 * favourite an item or open its web page. The filters come from the host activity's intent and are
 * read once in setSwipeRecyclerFragment; load then sends them with each page request. Each
 * successful response is parsed on the UI thread into popularArrayList, and onBindViewHolder reads
 * from that list. The favourite checkbox updates its label right away, and a failed request puts
 * both the checkbox and the label back to match the item's stored collect flag.
 */
package com.qw1000.popular.fragment.main;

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
import com.qw1000.popular.model.ModelPopular;

import java.util.ArrayList;
import java.util.List;

import me.tx.speeddev.network.ParamList;
import me.tx.speeddev.ui.fragment.RefreshRecyclerFragment;
import me.tx.speeddev.ui.widget.EmptyHolder;
import me.tx.speeddev.utils.OneClicklistener;

public class PopularSelectedListFragment extends RefreshRecyclerFragment<PopularSelectedListFragment.PopularHolder> {
    TextView info;
    /**
     * Backs the adapter. load fills it and the bind, count and click callbacks read it by
     * position.
     */
    ArrayList<ModelPopular.ModelPopularInfo> popularArrayList = new ArrayList<>();


    /**
     * Request filters. Any filter that the intent does not set stays an empty string, and plan_id
     * starts at "0" until the intent replaces it.
     */
    String from = "";
    String to = "";
    String plan_id = "0";
    String media_type = "";
    String region = "";
    String sentiment = "";
    String source = "";

    /**
     * Runs when the fragment view is set up, before load is called. It copies the plan, the date
     * range and one category filter from the intent.
     */
    @Override
    public void setSwipeRecyclerFragment(View view) {
        info = view.findViewById(R.id.info);
        plan_id = getActivity().getIntent().getStringExtra("planId");
        from =  getActivity().getIntent().getStringExtra("from");
        to =  getActivity().getIntent().getStringExtra("to");
        // The "type" extra decides which filter receives the "source" extra: 1 sets source, 2
        // region, 3 sentiment and 4 media_type. Any other value leaves all four empty.
        switch ( getActivity().getIntent().getStringExtra("type")){
            case "1":
                source = getActivity().getIntent().getStringExtra("source");
                break;
            case "2":
                region = getActivity().getIntent().getStringExtra("source");
                break;
            case "3":
                sentiment = getActivity().getIntent().getStringExtra("source");
                break;
            case "4":
                media_type = getActivity().getIntent().getStringExtra("source");
                break;
        }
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
        return popularArrayList.size();
    }

    @Override
    public PopularHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PopularHolder(getLayoutInflater().inflate(R.layout.item_popular_list, parent, false));
    }

    @Override
    public void onBindViewHolder(PopularHolder holder, int position) {
        // The title and the summary may contain HTML markup, so they are parsed rather than shown
        // as raw text.
        holder.title.setText(Html.fromHtml(popularArrayList.get(position).title));
        holder.sender.setText("发布者：" + (popularArrayList.get(position).username.isEmpty() ? "未知" : popularArrayList.get(position).username));
        // Country, province and city are joined with no separator. The placeholder is shown only
        // when all three are empty.
        holder.address.setText("地区：" + (
                (popularArrayList.get(position).country.isEmpty() && popularArrayList.get(position).province.isEmpty() && popularArrayList.get(position).city.isEmpty()) ?
                        "未知" :popularArrayList.get(position).country + popularArrayList.get(position).province + popularArrayList.get(position).city));
        holder.send_time.setText("发布时间：" + (popularArrayList.get(position).datetime.isEmpty() ? "未知" : popularArrayList.get(position).datetime));
        holder.other_info.setText("阅读：" + popularArrayList.get(position).getRead_num() + "  点赞：" + popularArrayList.get(position).getLike_num() + "  转发：" + popularArrayList.get(position).getRepost_num() + "  评论：" + popularArrayList.get(position).getComment_num());
        // The similarity is (relevance + score) × 5, cast to int so any fraction is dropped. For
        // example, 8 + 6 gives 70%.
        holder.similary.setText("相似度：" + (int) ((popularArrayList.get(position).relevance + popularArrayList.get(position).score) * 5.0F) + "%");
        holder.detail.setText(Html.fromHtml(popularArrayList.get(position).summary));
        // The checkbox state and its label are both driven from the stored collect flag, where 1
        // means collected.
        holder.star.setChecked(popularArrayList.get(position).collect == 1);
        holder.star.setText(popularArrayList.get(position).collect == 1 ? "已收藏" : "收藏");
        holder.star.setOnClickListener(new OneClicklistener() {
            @Override
            public void click(View v) {
                // The click has already toggled the checkbox, so a checked box means "collect" and
                // an unchecked one means "remove". The label changes before the request returns.
                String requestUrl = (holder.star.isChecked() ? "http://api.example/api.php/api/user/collectTask" : "http://api.example/api.php/api/user/delCollect");
                holder.star.setText(holder.star.isChecked() ? "已收藏" : "收藏");
                getBaseActivity().req(requestUrl, new ParamList().add("task_id", popularArrayList.get(position).id), new IObj(getBaseActivity()) {
                    @Override
                    public void sucObj(JSONObject json) {
                        // Both URLs are string literals, so this identity comparison matches the
                        // collect URL. On success the model flag is updated to match what was
                        // sent.
                        if (requestUrl == "http://api.example/api.php/api/user/collectTask")
                            popularArrayList.get(position).collect = 1;
                        else
                            popularArrayList.get(position).collect = 0;
                    }

                    @Override
                    public void failed(int code, String msg) {
                        // On failure the checkbox and label revert to the unchanged model flag,
                        // which undoes the optimistic toggle.
                        toast(msg);
                        holder.star.setChecked(popularArrayList.get(position).collect == 1);
                        holder.star.setText(popularArrayList.get(position).collect == 1 ? "已收藏" : "收藏");
                    }
                });
            }
        });
        holder.itemView.setOnClickListener(new OneClicklistener() {
            @Override
            public void click(View v) {
                // Opens the item's source URL in the web detail screen.
                WebDetailActivity.start(getContext(), "舆情详情", popularArrayList.get(position).url);
            }
        });
    }

    @Override
    public void load(int page, IResult result, boolean needClear) {
        // Every filter is always sent, including empty ones.
        ParamList requestParams = new ParamList();
        requestParams.add("from",from);
        requestParams.add("to",to);
        requestParams.add("plan_id",plan_id);
        requestParams.add("sentiment",sentiment);
        requestParams.add("source",source);
        requestParams.add("media_type",media_type);
        requestParams.add("region",region);


        // Pages are requested 10 items at a time, with the page number supplied by the refresh
        // framework.
        getBaseActivity().req("http://api.example/api.php/api/index/getTask", requestParams.add("page", "" + page).add("limit", "10"), new IObj(getBaseActivity()) {
            @Override
            public void sucObj(JSONObject json) {
                getBaseActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // needClear is set on a refresh, so the old rows are dropped before the
                        // new page is appended.
                        if (needClear) {
                            popularArrayList.clear();
                        }
                        ModelPopular modelPopular = json.toJavaObject(ModelPopular.class);
                        List<ModelPopular.ModelPopularInfo> tempArr = modelPopular.list;
                        // An empty page tells the framework there is nothing more to load. The
                        // empty list is still appended, and loadFinish still runs afterwards.
                        if (tempArr.size() == 0) {
                            result.empty();
                        }
                        popularArrayList.addAll(tempArr);
                        // Shows the server's total match count in red inside black text. This is
                        // the total count, not the size of this page.
                        info.setText(Html.fromHtml("<font color = #000000>根据你的条件，共为你筛选出</font><font color = #FF0000>" + modelPopular.count + "</font><font color = #000000>条相关信息</font>"));
                        loadFinish();
                    }
                });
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
        return R.layout.fragment_popular_selected_list;
    }

    /**
     * Looks up the row views once per inflated item layout so that bind can reuse them.
     */
    public static class PopularHolder extends EmptyHolder {
        TextView title;
        TextView sender;
        TextView similary;
        TextView address;
        TextView send_time;
        TextView other_info;
        CheckBox star;
        TextView detail;//简介

        public PopularHolder(@NonNull View itemView) {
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

    public static class NameValue {
        public String name = "";
        public String value = "";
    }
}
