/*
 * Shows a paged, filterable list of items fetched from the getTask endpoint, with a row per item
 * and a favourite toggle on each row. setSwipeRecyclerFragment wires six spinners: plan, region
 * and source options come from server requests, while time, media type and sentiment options are
 * fixed in code. Each spinner click writes one shared filter field (from, to, plan_id, region,
 * mediaType, originalSource, sentiment) and calls load(). load(page, ...) turns the non-empty
 * fields into request parameters. Results are merged into popularArrayList, which getItemCount and
 * onBindViewHolder read.
 */
package com.qw1000.popular.fragment.main;

import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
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
import com.qw1000.popular.model.ModelMyPlan;
import com.qw1000.popular.model.ModelPopular;
import com.qw1000.popular.utils.TimeUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import me.tx.speeddev.network.ParamList;
import me.tx.speeddev.ui.fragment.RefreshRecyclerFragment;
import me.tx.speeddev.ui.widget.EmptyHolder;
import me.tx.speeddev.utils.OneClicklistener;

public class PopularListFragment extends RefreshRecyclerFragment<PopularListFragment.PopularHolder> {
    /**
     * Backing list for the recycler: load appends each page here and clears it first when
     * needClear is set, and all binding reads rows by position from it.
     */
    ArrayList<ModelPopular.ModelPopularInfo> popularArrayList = new ArrayList<>();
    CommonSpinner spinner_from;
    CommonSpinner spinner_region;
    CommonSpinner spinner_plan;
    /**
     * Filter state shared by the spinner callbacks and load; an empty string means the filter is
     * left out of the request.
     */
    String from = "";
    String region = "";
    String to = "";
    String sentiment = "";
    String originalSource = "";
    String mediaType = "";

    /**
     * Fetches the region options and installs them in spinner_region; nothing is installed until
     * the request succeeds.
     */
    public void refreshRegion() {
        ParamList list = new ParamList();

        getBaseActivity().req("http://api.example/api.php/api/index/regionList", list, new IArr(getBaseActivity()) {
            @Override
            public void sucArray(JSONArray ts) {
                ArrayList<CommonSpinner.NameId> regionList = new ArrayList<>();
                // fastjson maps each array element onto NameValue, so name becomes the shown label
                // and value the id.
                List<NameValue> nameValues = ts.toJavaList(NameValue.class);
                for (NameValue nv : nameValues) {
                    regionList.add(new CommonSpinner.NameId(nv.name, nv.value));
                }
                // The adapter is set inside runOnUiThread because the view must be touched on the
                // main thread.
                getBaseActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        spinner_region.setAdapter(new CommonSpinner.Adapter() {
                            @Override
                            public void click(String name, String id) {
                                // Region is filtered by the display name, not the id; choosing the
                                // default label resets it to empty so load omits the region
                                // parameter.
                                region = name.equals(defult()) ? "" : name;
                                load();
                            }

                            @Override
                            public ArrayList<CommonSpinner.NameId> getData() {
                                return regionList;
                            }

                            @Override
                            public String defult() {
                                return "全部地域";
                            }
                        });
                    }
                });
            }

            @Override
            public void failed(int code, String msg) {
                toast(msg);
            }
        });
    }

    /**
     * Same flow as refreshRegion, but for the source list feeding spinner_from.
     */
    public void refreshFrom() {
        ParamList list = new ParamList();

        getBaseActivity().req("http://api.example/api.php/api/index/sourceList", list, new IArr(getBaseActivity()) {
            @Override
            public void sucArray(JSONArray ts) {
                ArrayList<CommonSpinner.NameId> fromList = new ArrayList<>();
                List<NameValue> nameValues = ts.toJavaList(NameValue.class);
                for (NameValue nv : nameValues) {
                    fromList.add(new CommonSpinner.NameId(nv.name, nv.value));
                }
                getBaseActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        spinner_from.setAdapter(new CommonSpinner.Adapter() {
                            @Override
                            public void click(String name, String id) {
                                // The choice from spinner_from is stored in mediaType, which load
                                // sends as the "source" parameter; the default label clears it.
                                mediaType = name.equals(defult()) ? "" : name;
                                load();
                            }

                            @Override
                            public ArrayList<CommonSpinner.NameId> getData() {
                                return fromList;
                            }

                            @Override
                            public String defult() {
                                return "全部来源";
                            }
                        });
                    }
                });
            }

            @Override
            public void failed(int code, String msg) {
                toast(msg);
            }
        });
    }

    TextView info;
    CommonSpinner spinner_time;
    CommonSpinner spinner_side;
    CommonSpinner spinner_source;
    /**
     * "0" stands for no plan filter; load only sends plan_id when it differs from "0".
     */
    String plan_id = "0";

    @Override
    public void setSwipeRecyclerFragment(View view) {
        // Both extras must be present before the passed id is used, so that the spinner text set
        // later from "name" matches the plan being filtered.
        if (getBaseActivity().getIntent().hasExtra("id") && getBaseActivity().getIntent().hasExtra("name"))
            plan_id = getBaseActivity().getIntent().getStringExtra("id");
        // sentimentList is already created by its field initializer, so these three options with
        // ids "0", "1" and "-1" are in place before spinner_side reads them.
        sentimentList.add(new CommonSpinner.NameId("中立", "0"));
        sentimentList.add(new CommonSpinner.NameId("正面", "1"));
        sentimentList.add(new CommonSpinner.NameId("负面", "-1"));
        info = view.findViewById(R.id.info);
        spinner_time = view.findViewById(R.id.spinner_time);
        spinner_region = view.findViewById(R.id.spinner_region);
        spinner_plan = view.findViewById(R.id.spinner_plan);
        // The plan list request runs without parameters; its result fills spinner_plan.
        getBaseActivity().req("http://api.example/api.php/api/index/planlist", new ParamList(), new IObj(getBaseActivity()) {
            @Override
            public void sucObj(JSONObject t) {
                getBaseActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ModelMyPlan modelMyPlan = t.toJavaObject(ModelMyPlan.class);
                        ArrayList<ModelMyPlan.Plans> planArrayList = new ArrayList<>();
                        // planArrayList is local to this callback, so the getData closure below
                        // keeps its own copy of the plans.
                        planArrayList.clear();
                        planArrayList.addAll(modelMyPlan.plans);
                        spinner_plan.setAdapter(new CommonSpinner.Adapter() {

                            @Override
                            public void click(String name, String id) {
                                // The plan filter stores the id, not the name, unlike the region
                                // and source spinners.
                                plan_id = id;

                                load();
                            }

                            @Override
                            public ArrayList<CommonSpinner.NameId> getData() {
                                // A fresh NameId list is built from planArrayList on every call.
                                ArrayList<CommonSpinner.NameId> info = new ArrayList<>();
                                for (ModelMyPlan.Plans p : planArrayList)
                                    info.add(new CommonSpinner.NameId(p.name, p.id));
                                return info;
                            }

                            @Override
                            public String defult() {
                                return "全部方案";
                            }
                        });
                        // When the screen was opened for a specific plan, the spinner label is
                        // changed to that plan's name to match the plan_id preselected earlier.
                        if (getBaseActivity().getIntent().hasExtra("id") && getBaseActivity().getIntent().hasExtra("name"))
                            spinner_plan.changeText(getBaseActivity().getIntent().getStringExtra("name"));

                    }
                });
            }

            @Override
            public void failed(int code, String msg) {
                toast(msg);
                // Without a plan list the screen cannot filter, so a failed request closes the
                // hosting activity after showing the message.
                getBaseActivity().finish();
            }
        });
        spinner_source = view.findViewById(R.id.spinner_source);
        spinner_side = view.findViewById(R.id.spinner_side);
        spinner_from = view.findViewById(R.id.spinner_from);

        // Time filter: ids "1" to "4" pick preset ranges from TimeUtils, "5" asks for a custom
        // range, and "0" clears the range.
        spinner_time.setAdapter(new CommonSpinner.Adapter() {
            @Override
            public void click(String name, String id) {
                // Custom range: pick the start date first, then the end date
                if (id.equals("5"))
                    new TimePickerBuilder(getBaseActivity(), new OnTimeSelectListener() {
                        @Override
                        public void onTimeSelect(Date d, View v) {
                            // The end picker opens only after a start date is picked, and from and
                            // to are both set only in the inner callback, so dismissing either
                            // picker leaves the previous range and skips the load.
                            new TimePickerBuilder(getBaseActivity(), new OnTimeSelectListener() {
                                @Override
                                public void onTimeSelect(Date dd, View v) {
                                    from = TimeUtils.getTimeNYR(d);
                                    to = TimeUtils.getTimeNYR(dd);
                                    // The spinner label is changed to "start至end" so the chosen
                                    // custom dates stay visible.
                                    spinner_time.changeText(from + "至" + to);
                                    load();
                                }
                            }).setTitleText("选择结束时间").build().show();
                        }
                    }).setTitleText("选择开始时间").build().show();
                else {
                    // Clearing both values makes load drop the from and to parameters, since it
                    // sends them only as a pair.
                    if (id.equals("0")) {
                        from = "";
                        to = "";
                        load();
                    } else {
                        // An id outside "1" to "4" keeps the current range but still reloads.
                        switch (id) {
                            case "1":
                                from = TimeUtils.getTimeNYREnd1();
                                to = TimeUtils.getTimeNYREndToday();
                                break;
                            case "2":
                                from = TimeUtils.getTimeNYREnd2();
                                to = TimeUtils.getTimeNYREnd1();
                                break;
                            case "3":
                                from = TimeUtils.getTimeNYREnd2();
                                to = TimeUtils.getTimeNYREndToday();
                                break;
                            case "4":
                                from = TimeUtils.getTimeNYREnd7();
                                to = TimeUtils.getTimeNYREndToday();
                                break;
                        }

                        load();
                    }
                }
            }

            @Override
            public ArrayList<CommonSpinner.NameId> getData() {
                ArrayList<CommonSpinner.NameId> info = new ArrayList<>();
                info.add(new CommonSpinner.NameId("今天", "1"));
                info.add(new CommonSpinner.NameId("昨天", "2"));
                info.add(new CommonSpinner.NameId("最近两天", "3"));
                info.add(new CommonSpinner.NameId("最近七天", "4"));
                info.add(new CommonSpinner.NameId("自定义", "5"));
                return info;
            }

            @Override
            public String defult() {
                return "全部时间";
            }
        });
        // Both option lists load asynchronously; until they arrive spinner_from and spinner_region
        // have no adapter.
        refreshFrom();
        refreshRegion();
        spinner_source.setAdapter(new CommonSpinner.Adapter() {
            @Override
            public void click(String name, String id) {
                // Media type filters by the label; the choice is stored in originalSource and sent
                // as "media_type".
                originalSource = name.equals(defult()) ? "" : name;
                load();
            }

            @Override
            public ArrayList<CommonSpinner.NameId> getData() {
                ArrayList<CommonSpinner.NameId> mediaList = new ArrayList<>();
                mediaList.add(new CommonSpinner.NameId("微信", "1"));
                mediaList.add(new CommonSpinner.NameId("微博", "2"));
                mediaList.add(new CommonSpinner.NameId("新闻", "3"));
                mediaList.add(new CommonSpinner.NameId("网页", "4"));
                mediaList.add(new CommonSpinner.NameId("论坛", "5"));
                return mediaList;
            }

            @Override
            public String defult() {
                return "全部媒体";
            }
        });


        spinner_side.setAdapter(new CommonSpinner.Adapter() {
            @Override
            public void click(String name, String id) {
                // Sentiment sends the option id ("0", "1" or "-1") rather than the label; the
                // default label clears it.
                sentiment = name.equals(defult()) ? "" : id;
                load();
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
    }

    ArrayList<CommonSpinner.NameId> sentimentList = new ArrayList<>();

    @Override
    public int getItemCount() {
        return popularArrayList.size();
    }

    @Override
    public PopularListFragment.PopularHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PopularListFragment.PopularHolder(getLayoutInflater().inflate(R.layout.item_popular_list, parent, false));
    }

    @Override
    public void onBindViewHolder(PopularListFragment.PopularHolder holder, int position) {
        // Title and summary are rendered as HTML, so markup in the server text is shown as
        // formatted text, not raw tags.
        holder.title.setText(Html.fromHtml(popularArrayList.get(position).title));
        holder.sender.setText("发布者：" + (popularArrayList.get(position).username.isEmpty() ? "未知" : popularArrayList.get(position).username));
        // The region line shows a placeholder only when country, province and city are all empty;
        // otherwise the three are joined without separators.
        holder.address.setText("地区：" +
                (popularArrayList.get(position).country.isEmpty() && popularArrayList.get(position).province.isEmpty() && popularArrayList.get(position).city.isEmpty() ? "未知" :
                        popularArrayList.get(position).country + popularArrayList.get(position).province + popularArrayList.get(position).city)
        );
        holder.send_time.setText("发布时间：" + (popularArrayList.get(position).datetime.isEmpty() ? "未知" : popularArrayList.get(position).datetime));
        holder.other_info.setText("阅读：" + popularArrayList.get(position).getRead_num() + "  点赞：" + popularArrayList.get(position).getLike_num() + "  转发：" + popularArrayList.get(position).getRepost_num() + "  评论：" + popularArrayList.get(position).getComment_num());
        // The similarity percentage is (relevance + score) * 5, truncated to an int; a sum of 14.5
        // gives 72.5, shown as 72%.
        holder.similary.setText("相似度：" + (int) ((popularArrayList.get(position).relevance + popularArrayList.get(position).score) * 5.0F) + "%");
        holder.detail.setText(Html.fromHtml(popularArrayList.get(position).summary));
        // Both the checked state and the label are set from the model on every bind, because
        // recycled holders still show the previous row's state.
        holder.star.setChecked(popularArrayList.get(position).collect == 1);
        holder.star.setText(popularArrayList.get(position).collect == 1 ? "已收藏" : "收藏");
        holder.star.setOnClickListener(new OneClicklistener() {

            @Override
            public void click(View view) {
                // By the time the listener runs the CheckBox has already toggled, so isChecked is
                // the new state and decides between collecting and removing.
                final String action = holder.star.isChecked() ? "http://api.example/api.php/api/user/collectTask" : "http://api.example/api.php/api/user/delCollect";
                // The label is updated before the request so the row reacts at once; the failure
                // path below puts it back.
                holder.star.setText(holder.star.isChecked() ? "已收藏" : "收藏");
                // position is the one captured at bind time, so the request and the later model
                // update refer to that row.
                getBaseActivity().req(action, new ParamList().add("task_id", popularArrayList.get(position).id), new IObj(getBaseActivity()) {
                    @Override
                    public void sucObj(JSONObject t) {
                        // The reference comparison holds because action was assigned one of these
                        // same string literals, and Java interns string literals.
                        if (action == "http://api.example/api.php/api/user/collectTask") {
                            popularArrayList.get(position).collect = 1;
                        } else {
                            popularArrayList.get(position).collect = 0;
                        }
                    }

                    @Override
                    public void failed(int code, String msg) {
                        toast(msg);
                        // On failure the CheckBox and label are restored from the model's collect
                        // value, which success alone changes.
                        holder.star.setChecked(popularArrayList.get(position).collect == 1);
                        holder.star.setText(popularArrayList.get(position).collect == 1 ? "已收藏" : "收藏");
                    }
                });
            }
        });
        // Tapping anywhere on the row opens the item's url in WebDetailActivity.
        holder.itemView.setOnClickListener(new OneClicklistener() {
            @Override
            public void click(View view) {
                WebDetailActivity.start(getContext(), "舆情详情", popularArrayList.get(position).url);
            }
        });
    }

    @Override
    public void load(int page, IResult iResult, boolean needClear) {
        ParamList list = new ParamList();
        // from and to are sent only together, so a half-filled range adds neither.
        if (!from.isEmpty() && !to.isEmpty()) list.add("from", from).add("to", to);
        if (!plan_id.equals("0")) list.add("plan_id", plan_id);
        if (!sentiment.isEmpty()) list.add("sentiment", sentiment);
        if (!originalSource.isEmpty()) list.add("media_type", originalSource);
        if (!mediaType.isEmpty()) list.add("source", mediaType);
        if (!region.isEmpty()) list.add("region", region);
        getBaseActivity().req("http://api.example/api.php/api/index/getTask", list.add("page", "" + page).add("limit", "10"), new IObj(getBaseActivity()) {
            @Override
            public void sucObj(JSONObject t) {
                getBaseActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Clearing happens inside the UI runnable, next to the append, so the list
                        // is never seen empty between two pages.
                        if (needClear) popularArrayList.clear();
                        ModelPopular modelPopular = t.toJavaObject(ModelPopular.class);
                        List<ModelPopular.ModelPopularInfo> data = modelPopular.list;
                        // An empty page is reported to iResult, yet the header and loadFinish
                        // still run so the refresh state ends.
                        if (data.size() == 0) iResult.empty();
                        popularArrayList.addAll(data);
                        // The header text shows modelPopular.count, the server's total, in red
                        // between black text, not the number of rows loaded so far.
                        info.setText(Html.fromHtml("<font color = #000000>根据你的条件，共为你筛选出</font>" + "<font color = #FF0000>" + modelPopular.count + "</font>" + "<font color = #000000>条相关信息</font>"));
                        loadFinish();
                    }
                });
            }

            @Override
            public void failed(int code, String msg) {
                toast(msg);
                // loadFinish is also called on failure so the refresh indicator does not stay
                // active.
                loadFinish();
            }
        });
    }

    @Override
    public int getItemViewType(int position) {
        // Every row uses the same layout, so a single view type is enough.
        return 0;
    }

    @Override
    public LinearLayoutManager getLayoutManager() {
        return new LinearLayoutManager(getContext());
    }

    @Override
    public int getViewId() {
        return R.layout.fragment_popular_list;
    }

    /**
     * Holder for item_popular_list; each view is looked up once here so binding does not repeat
     * findViewById.
     */
    public static class PopularHolder extends EmptyHolder {
        TextView sender, address, send_time, other_info, detail, title, similary;
        CheckBox star;

        public PopularHolder(@NonNull View view) {
            super(view);
            title = view.findViewById(R.id.title);
            sender = view.findViewById(R.id.sender);
            similary = view.findViewById(R.id.similary);
            address = view.findViewById(R.id.address);
            send_time = view.findViewById(R.id.send_time);
            other_info = view.findViewById(R.id.other_info);
            detail = view.findViewById(R.id.detail);
            star = view.findViewById(R.id.star);
        }
    }

    /**
     * Mapping target for the region and source arrays; the empty defaults leave a field as ""
     * instead of null when its key is missing.
     */
    public static class NameValue {
        public String name = "";
        public String value = "";
    }
}
