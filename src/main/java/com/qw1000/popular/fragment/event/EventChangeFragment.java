/*
 * Fetches an event plan by the activity's "id" extra, fills header text views from it, and lists
 * the plan's Weibo posts grouped by day. load sends the request through the host activity's req,
 * and on success maps the JSON to ModelEventDetail. Then, on the UI thread, the plan fields set
 * the header, and every post in the day-keyed weibo map is flattened into weiboArrayList, tagged
 * with its day and index, sorted, and shown through an inline adapter. setSwipFragment must bind
 * the views before the callback writes to them.
 */
package com.qw1000.popular.fragment.event;

import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.qw1000.popular.R;
import com.qw1000.popular.activity.popular.WebDetailActivity;
import com.qw1000.popular.base.IObj;
import com.qw1000.popular.model.ModelEventDetail;
import com.qw1000.popular.utils.TimeUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import me.tx.speeddev.network.ParamList;
import me.tx.speeddev.ui.fragment.RefreshFragment;
import me.tx.speeddev.ui.widget.NoScrollRecycler;
import me.tx.speeddev.utils.OneClicklistener;

public class EventChangeFragment extends RefreshFragment {
    TextView title;
    TextView time;
    TextView info;
    TextView change_time;
    NoScrollRecycler recycler;

    /**
     * Holds the posts from all days in one list; it is refilled on each successful load and read
     * by position by the adapter.
     */
    ArrayList<ModelEventDetail.Weibo> weiboArrayList = new ArrayList<>();

    @Override
    public void setSwipFragment(View view) {
        title = view.findViewById(R.id.title);
        time = view.findViewById(R.id.time);
        info = view.findViewById(R.id.info);
        change_time = view.findViewById(R.id.change_time);
        recycler = view.findViewById(R.id.recycler);
        // A vertical linear layout manager lets the list lay out its rows.
        recycler.setLayoutManager(new LinearLayoutManager(getContext()));
    }

    @Override
    public void load() {
        // Requests the plan's posts by plan_id; the IObj callback covers both the success and the
        // failure outcome.
        getBaseActivity().req("http://event-server.example/api.php/api/weibo/getWeibo", new ParamList().add("plan_id", getBaseActivity().getIntent().getStringExtra("id")), new IObj(getBaseActivity()) {
            @Override
            public void sucObj(final JSONObject t) {
                final ModelEventDetail eventDetail = t.toJavaObject(ModelEventDetail.class);
                getBaseActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        title.setText(eventDetail.plan.primary_keyword);
                        time.setText(eventDetail.plan.created);
                        info.setText(Html.fromHtml(eventDetail.plan.huigu));
                        // The day count is the number of day keys in the weibo map, so posts on
                        // three distinct dates show "3天".
                        change_time.setText("事件发酵已持续： "+eventDetail.weibo.size()+"天");

                        // Clearing first keeps a repeated refresh from duplicating rows.
                        weiboArrayList.clear();
                        for ( String key : eventDetail.weibo.keySet()) {
                            for (int i = 0; i < eventDetail.weibo.get(key).size(); i++) {

                                ModelEventDetail.Weibo wb = eventDetail.weibo.get(key).get(i);
                                // p is the post's index within its day, so p == 0 marks the day's
                                // first post. time keeps the raw day key for display, and timeLong
                                // holds its parsed value for sorting.
                                wb.p = i;
                                wb.time = key;
                                wb.timeLong = TimeUtils.getTime(key);
                                weiboArrayList.add(wb);
                            }
                        }

                        // newest day first, within a day in original order
                        Collections.sort(weiboArrayList, new Comparator<ModelEventDetail.Weibo>() {
                            @Override
                            public int compare(ModelEventDetail.Weibo o1, ModelEventDetail.Weibo o2) {
                                // A larger timeLong sorts first: with o1.timeLong 1000 and
                                // o2.timeLong 2000 the result is 1, which places o1 after o2.
                                // Posts from the same day fall back to p, so index 0 leads its
                                // day.
                                return o1.timeLong == o2.timeLong ? (o1.p > o2.p ? 1 : -1) : (o1.timeLong < o2.timeLong ? 1 : -1);
                            }
                        });

                        recycler.setAdapter(new RecyclerView.Adapter<EHolder>() {
                            @NonNull
                            @Override
                            public EHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
                                return new EHolder(getLayoutInflater().inflate(R.layout.item_event_change, viewGroup, false));
                            }

                            @Override
                            public void onBindViewHolder(@NonNull EHolder viewHolder, final int i) {
                                // After sorting, only the first post of each day shows the date,
                                // which gives one date header per day.
                                if (weiboArrayList.get(i).p == 0) {
                                    viewHolder.time.setVisibility(View.VISIBLE);
                                    viewHolder.time.setText(weiboArrayList.get(i).time);
                                } else viewHolder.time.setVisibility(View.GONE);
                                viewHolder.info.setText(Html.fromHtml(weiboArrayList.get(i).summary));
                                // An empty source shows a fallback "unknown" label instead of a
                                // blank.
                                viewHolder.from.setText(weiboArrayList.get(i).source.isEmpty() ? "事件来源：未知" : "事件来源：" + weiboArrayList.get(i).source);

                                viewHolder.itemView.setOnClickListener(new OneClicklistener() {
                                    @Override
                                    public void click(View view) {

                                        // Opens the post's url in a web detail screen; i is the
                                        // position captured when the row was bound.
                                        WebDetailActivity.start(getContext(), "事件详情", weiboArrayList.get(i).url);
                                    }
                                });
                            }

                            @Override
                            public int getItemCount() {
                                return weiboArrayList.size();
                            }
                        });

                    }
                });


                // Ends the refresh state; the failure branch also does this after showing the
                // message.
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
        return R.layout.fragment_event_change;
    }

    /**
     * Holds one row's date header, summary and source views.
     */
    public static class EHolder extends RecyclerView.ViewHolder {
        TextView time;
        TextView info;
        TextView from;

        public EHolder(@NonNull View itemView) {
            super(itemView);
            time = itemView.findViewById(R.id.time);
            info = itemView.findViewById(R.id.info);
            from = itemView.findViewById(R.id.from);
        }
    }
}
