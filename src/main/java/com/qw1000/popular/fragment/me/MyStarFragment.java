/*
 * Shows the user's collected items in a pull-to-refresh list, with a date range sent to the server
 * and all other filtering done on the device. load fetches every collected item for the current
 * from/to range into myStarArrayList, rebuilds the plan, media, sentiment and source spinners from
 * that data, and then calls setShowList. The spinner callbacks change the filter fields and call
 * setShowList, which copies the matching items into showList, the list the adapter methods read.
 * Changing the time spinner is the only filter that sends a new request. Each row's checkbox adds
 * or removes that item from the collection on the server.
 */
package com.qw1000.popular.fragment.me;

import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.qw1000.popular.R;
import com.qw1000.popular.activity.popular.WebDetailActivity;
import com.qw1000.popular.base.CommonSpinner;
import com.qw1000.popular.base.IArr;
import com.qw1000.popular.base.IObj;
import com.qw1000.popular.model.ModelMyStar;
import com.qw1000.popular.utils.TimeUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import me.tx.speeddev.network.ParamList;
import me.tx.speeddev.ui.fragment.RefreshRecyclerFragment;
import me.tx.speeddev.ui.widget.EmptyHolder;
import me.tx.speeddev.utils.OneClicklistener;

public class MyStarFragment extends RefreshRecyclerFragment<MyStarFragment.StarHolder> {

    /**
     * Spinners for the local filters; their options are rebuilt after each successful load, except
     * spinner_time, whose fixed options are set once in setSwipeRecyclerFragment.
     */
    CommonSpinner spinner_source;
    CommonSpinner spinner_side;
    CommonSpinner spinner_from;
    CommonSpinner spinner_time;
    CommonSpinner spinner_plan;

    /**
     * Every item returned by the last successful request; setShowList never changes it and only
     * reads from it.
     */
    ArrayList<ModelMyStar> myStarArrayList = new ArrayList<>();
    /**
     * Filtered subset of myStarArrayList that backs the adapter; it is rebuilt from scratch on
     * every setShowList call.
     */
    ArrayList<ModelMyStar> showList = new ArrayList<>();

    /**
     * Local filter values, where an empty string means no filter; plan_id uses "0" for that
     * instead. from and to hold the date range and are the only values sent to the server.
     */
    String mediaType = "";
    String plan_id = "0";
    String sentiment = "";
    String originalSource = "";
    String from = "";
    String to = "";

    @Override
    public int getViewId() {
        return R.layout.fragment_my_star;
    }

    TextView info;

    @Override
    public void setSwipeRecyclerFragment(View v) {
        // Paging is turned off because the request below sends no page and returns the whole
        // collection at once.
        setUnLoadMore();
        spinner_source = v.findViewById(R.id.spinner_source);
        spinner_side = v.findViewById(R.id.spinner_side);
        spinner_from = v.findViewById(R.id.spinner_from);
        spinner_time = v.findViewById(R.id.spinner_time);
        spinner_plan = v.findViewById(R.id.spinner_plan);

        // Time options carry "start/end" strings built by TimeUtils; the value "0" clears the
        // range and "custom" opens date pickers.
        spinner_time.setAdapter(new CommonSpinner.Adapter() {
            @Override
            public void click(String name, String value) {

                if(value.equals("0")){
                    from = "";
                    to = "";
                    load();
                }
                else if(value.equals("custom")){
                    // Two pickers are chained: choosing a start date opens the end-date picker,
                    // and only choosing the end sets from and to, shows the range as the spinner
                    // text and reloads. Closing the second picker leaves the earlier range
                    // unchanged.
                    TimePickerBuilder pickerView1 = new TimePickerBuilder(getBaseActivity(), new OnTimeSelectListener() {
                        @Override
                        public void onTimeSelect(Date date1, View v) {
                            TimePickerBuilder pickerView2 = new TimePickerBuilder(getBaseActivity(), new OnTimeSelectListener() {
                                @Override
                                public void onTimeSelect(Date date2, View v) {
                                    from = TimeUtils.getTimeNYR(date1);
                                    to = TimeUtils.getTimeNYR(date2);
                                    spinner_time.changeText(from + "至" + to);
                                    load();
                                }
                            }).setTitleText("选择结束时间");
                            pickerView2.build().show();
                        }
                    }).setTitleText("选择开始时间");
                    pickerView1.build().show();
                }
                else{
                    // A preset value such as "A/B" is split on the slash, giving from = A and to =
                    // B.
                    from = value.split("/")[0];
                    to = value.split("/")[1];
                    load();
                }
            }

            @Override
            public ArrayList<CommonSpinner.NameId> getData() {
                ArrayList<CommonSpinner.NameId> temp = new ArrayList<>();
                temp.add(new CommonSpinner.NameId("今天", TimeUtils.getTimeNYREnd1() + "/" + TimeUtils.getTimeNYREndToday()));
                temp.add(new CommonSpinner.NameId("昨天", TimeUtils.getTimeNYREnd2() + "/" + TimeUtils.getTimeNYREnd1()));
                temp.add(new CommonSpinner.NameId("最近两天", TimeUtils.getTimeNYREnd2() + "/" + TimeUtils.getTimeNYREndToday()));
                temp.add(new CommonSpinner.NameId("最近七天", TimeUtils.getTimeNYREnd7() + "/" + TimeUtils.getTimeNYREndToday()));
                temp.add(new CommonSpinner.NameId("自定义", "custom"));
                return temp;
            }

            @Override
            public String defult() {
                return "全部时间";
            }
        });
        info = v.findViewById(R.id.info);
    }



    @Override
    public LinearLayoutManager getLayoutManager() {
        return new LinearLayoutManager(getContext());
    }

    @Override
    public int getItemViewType(int i) {
        // There is one row layout, so every position reports view type 0.
        return 0;
    }

    @Override
    public int getItemCount() {
        return showList.size();
    }

    @Override
    public StarHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new StarHolder(getLayoutInflater().inflate(R.layout.item_popular_list,viewGroup,false));
    }

    @Override
    public void onBindViewHolder(StarHolder starHolder, int position) {
        // title and summary may contain HTML markup, so they go through Html.fromHtml; empty
        // username, source or time fields are shown as "未知".
        starHolder.title.setText(Html.fromHtml(showList.get(position).title));
        starHolder.sender.setText("发布者：" + (showList.get(position).username.isEmpty() ? "未知" : showList.get(position).username));
        starHolder.address.setText("地区：" + (showList.get(position).original_source.isEmpty() ? "未知" : showList.get(position).original_source));
        starHolder.send_time.setText("发布时间：" + (showList.get(position).datetime.isEmpty() ? "未知" :showList.get(position).datetime));
        starHolder.other_info.setText("阅读：" + showList.get(position).getRead_num() + "  "
                + "点赞：" + showList.get(position).getLike_num() + "  "
                + "转发：" + showList.get(position).getRepost_num() + "  "
                + "评论：" + showList.get(position).getComment_num() );

        // Similarity is the sum of relevance and score times 5, truncated to an int; for example,
        // a sum of 16 gives (int)(16 * 5.0F) = 80, shown as "80%".
        starHolder.similary.setText("相似度：" + (int)((showList.get(position).relevance + showList.get(position).score)*5.0F) + "%");
        starHolder.detail.setText(Html.fromHtml(showList.get(position).summary));

        // drop the listener of a recycled holder so re-checking does not send a request for its old item
        starHolder.star.setOnCheckedChangeListener(null);
        // Every row in this list is a collected item, so the box always starts checked.
        starHolder.star.setChecked(true);
        starHolder.star.setText("已收藏");
        // Checking calls collectTask and unchecking calls delCollect, each with the row item's id
        // as task_id. The label switches before the reply arrives, and only a failure produces
        // feedback, as a toast.
        starHolder.star.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                String url;
                if(b)
                    url = "http://service.example/api.php/api/user/collectTask";
                else
                    url = "http://service.example/api.php/api/user/delCollect";
                starHolder.star.setText(b ? "已收藏" : "收藏");
                getBaseActivity().req(url, new ParamList().add("task_id", showList.get(position).id), new IObj(getBaseActivity()) {
                    @Override
                    public void sucObj(JSONObject jsonObject) {

                    }

                    @Override
                    public void failed(int i, String s) {
                        toast(s);
                    }
                });
            }
        });

        // OneClicklistener wraps the click; tapping a row opens the item's url in
        // WebDetailActivity.
        starHolder.itemView.setOnClickListener(new OneClicklistener() {
            @Override
            public void click(View view) {
                WebDetailActivity.start(getContext(), "舆情详情", showList.get(position).url);
            }
        });
    }

    @Override
    public void load(int page, IResult result, boolean isFirst) {
        // The local filters are reset because the spinners are rebuilt below with their default
        // labels; without this a stale plan or sentiment filter would hide items while the spinner
        // shows "all".
        mediaType = "";
        sentiment = "";
        originalSource = "";
        plan_id = "0";
        ParamList paramList = new ParamList();
        if(!from.isEmpty())
            paramList.add("from", from);
        if(!to.isEmpty())
            paramList.add("to", to);
        getBaseActivity().req("http://service.example/api.php/api/user/myCollect", paramList, new IArr(getBaseActivity()) {
            @Override
            public void sucArray(JSONArray jsonArray) {
                // The previous results are cleared before the new ones are added, so a reload
                // replaces the list and does not append to it. An empty reply reports empty
                // through result but still continues, so the spinners and the count are refreshed.
                myStarArrayList.clear();
                List<ModelMyStar> temp = jsonArray.toJavaList(ModelMyStar.class);
                if(temp.size() == 0)
                    result.empty();
                myStarArrayList.addAll(temp);
                // Spinners, the info text and the adapter are views, so the rest of the work is
                // posted to the UI thread.
                getBaseActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        ArrayList<CommonSpinner.NameId> planList = new ArrayList<>();
                        ArrayList<CommonSpinner.NameId> mediaTypeList = new ArrayList<>();
                        ArrayList<CommonSpinner.NameId> sentimentList = new ArrayList<>();
                        ArrayList<CommonSpinner.NameId> originalSourceList = new ArrayList<>();

                        // Sentiment options are fixed, and their values are the strings compared
                        // with item.sentiment in setShowList.
                        sentimentList.add(new CommonSpinner.NameId("中立", "0"));
                        sentimentList.add(new CommonSpinner.NameId("正面", "1"));
                        sentimentList.add(new CommonSpinner.NameId("负面", "-1"));

                        // Options are collected only from the returned items, with duplicates
                        // skipped through contains, which relies on NameId equality. Empty source
                        // or media_type values add no option, but every item adds a plan entry.
                        for(ModelMyStar item : temp){
                            if(!item.source.isEmpty()){
                                CommonSpinner.NameId mediaTypeItem = new CommonSpinner.NameId(item.source, "1");
                                if(!mediaTypeList.contains(mediaTypeItem))
                                    mediaTypeList.add(mediaTypeItem);
                            }
                            if(!item.media_type.isEmpty()){
                                CommonSpinner.NameId sourceItem = new CommonSpinner.NameId(item.media_type, "1");
                                if(!originalSourceList.contains(sourceItem))
                                    originalSourceList.add(new CommonSpinner.NameId(item.media_type, "1"));
                            }
                            CommonSpinner.NameId planItem = new CommonSpinner.NameId(item.plan_name, item.plan_id);
                            if(!planList.contains(planItem))
                                planList.add(planItem);
                        }

                        // Selecting a plan stores its plan_id. The "0" sentinel, which means all
                        // plans, is reached only if the spinner reports that value for its
                        // default.
                        spinner_plan.setAdapter(new CommonSpinner.Adapter() {
                            @Override
                            public void click(String name, String value) {
                                plan_id = value;
                                setShowList();
                            }

                            @Override
                            public ArrayList<CommonSpinner.NameId> getData() {
                                return planList;
                            }

                            @Override
                            public String defult() {
                                return "全部方案";
                            }
                        });

                        // This spinner lists media_type values and stores the chosen name in
                        // originalSource; choosing the default label clears the filter.
                        spinner_source.setAdapter(new CommonSpinner.Adapter() {
                            @Override
                            public void click(String name, String value) {
                                originalSource = name.equals(defult()) ? "" : name;
                                setShowList();
                            }

                            @Override
                            public ArrayList<CommonSpinner.NameId> getData() {
                                return originalSourceList;
                            }

                            @Override
                            public String defult() {
                                return "全部媒体";
                            }
                        });

                        // Here the stored value is the option's value ("0", "1" or "-1"), not its
                        // label, because item.sentiment is compared against those values.
                        spinner_side.setAdapter(new CommonSpinner.Adapter() {
                            @Override
                            public void click(String name, String value) {
                                sentiment = name.equals(defult()) ? "" : value;
                                setShowList();
                            }

                            @Override
                            public ArrayList<CommonSpinner.NameId> getData() {
                                return sentimentList;
                            }

                            @Override
                            public String defult() {
                                return "全部倾向";
                            }
                        });

                        // This spinner lists source values and stores the chosen name in
                        // mediaType, which setShowList compares with item.source.
                        spinner_from.setAdapter(new CommonSpinner.Adapter() {
                            @Override
                            public void click(String name, String value) {
                                mediaType = name.equals(defult()) ? "" : name;
                                setShowList();
                            }

                            @Override
                            public ArrayList<CommonSpinner.NameId> getData() {
                                return mediaTypeList;
                            }

                            @Override
                            public String defult() {
                                return "全部来源";
                            }
                        });

                        // After the spinners are rebuilt, the list is first shown with all filters
                        // cleared.
                        setShowList();
                        loadFinish();
                    }
                });
            }

            @Override
            public void failed(int code, String msg) {
                // On failure the old items stay in place and loadFinish still ends the refresh.
                toast(msg);
                loadFinish();
            }
        });
    }

    /**
     * Keeps an item only if it passes every active filter, so the filters combine with AND; an
     * empty filter, or plan_id "0", lets every item through. Then it updates the count line and
     * ends any refresh indicator.
     */
    public void setShowList(){
        showList.clear();
        for(ModelMyStar item : myStarArrayList){
            boolean add = true;
            if(!mediaType.isEmpty()){
                if(!item.source.equals(mediaType))
                    add = false;
            }
            if(!sentiment.isEmpty()){
                if(!item.sentiment.equals(sentiment))
                    add = false;
            }
            if(!originalSource.isEmpty()){
                if(!item.media_type.equals(originalSource))
                    add = false;
            }
            if(!plan_id.equals("0")){
                if(!plan_id.equals(item.plan_id))
                    add = false;
            }
            if(add)
                showList.add(item);
        }
        // The count line is HTML with the number shown in red and the text around it in black.
        info.setText(Html.fromHtml("<font color = #000000>根据你的条件，共为你筛选出</font>" + "<font color = #FF0000>" + showList.size() + "</font><font color = #000000>条相关信息</font>"));
        loadFinish();
    }

    /**
     * Holds the views of one item_popular_list row; the checkbox star shows and toggles whether
     * the item is collected.
     */
    public class StarHolder extends EmptyHolder{
        TextView title;
        TextView sender;
        TextView similary;
        TextView address;
        TextView send_time;
        TextView other_info;
        TextView detail;
        CheckBox star;
        public StarHolder(@NonNull View itemView) {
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
