/*
 * Lists the user's event-tracking plans in a refreshable list, and each row shows the plan name
 * with its state, an item count and times. load fetches the full plan list in one request and
 * replaces eventArrayList, which the adapter callbacks read by position. Tapping a row routes by
 * status: status "1" opens the event detail, and any other status reopens AddEventActivity filled
 * with the plan's id, name and keywords. The delete icon works only for a parent account; it asks
 * for confirmation, sends the delete request and reloads the list on success.
 */
package com.qw1000.popular.fragment;

import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.qw1000.popular.R;
import com.qw1000.popular.actionbar.EventActionbar;
import com.qw1000.popular.activity.event.AddEventActivity;
import com.qw1000.popular.activity.event.EventDetailActivity;
import com.qw1000.popular.base.IObj;
import com.qw1000.popular.dialog.YesOrNoDialog;
import com.qw1000.popular.model.ModelMyPlan;
import com.qw1000.popular.model.ModelUserInfo;
import com.qw1000.popular.utils.TimeUtils;

import java.util.ArrayList;

import me.tx.speeddev.network.ParamList;
import me.tx.speeddev.ui.fragment.RefreshRecyclerFragment;
import me.tx.speeddev.ui.widget.EmptyHolder;
import me.tx.speeddev.utils.OneClicklistener;

public class EventFragment extends RefreshRecyclerFragment<EventFragment.EventHolder> {

    EventActionbar actionbar;

    /**
     * Holds the plans from the latest load; the list is replaced as a whole each time and never
     * appended to.
     */
    ArrayList<ModelMyPlan.Plans> eventArrayList = new ArrayList<>();

    @Override
    public void setSwipeRecyclerFragment(View view) {
        // Paging is turned off here, which matches load below fetching everything in one request.
        setUnLoadMore();
        actionbar = view.findViewById(R.id.actionbar);
        actionbar.init(getBaseActivity(), "微博事件追踪");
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
        return eventArrayList.size();
    }

    @Override
    public EventHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new EventHolder(getLayoutInflater().inflate(R.layout.item_event_list, parent, false));
    }

    @Override
    public void onBindViewHolder(EventHolder holder, int position) {
        // The state text from getStateStr is put in parentheses after the name, so a plan named A
        // shows as A(state).
        holder.plan_name.setText(eventArrayList.get(position).name
        +"("+ eventArrayList.get(position).getStateStr() +")");
        holder.number.setText("舆论数量："+ eventArrayList.get(position).count);
        holder.create_time.setText("创建时间："+ eventArrayList.get(position).created);
        // Every row shows the same value from TimeUtils.getTimeZero rather than a field of the
        // plan.
        holder.update_time.setText("最近更新："+ TimeUtils.getTimeZero());

        holder.itemView.setOnClickListener(new OneClicklistener() {
            @Override
            public void click(View view) {

                // Only the exact string "1" counts here; any other status goes to
                // AddEventActivity.
                if (eventArrayList.get(position).status.equals("1")){
                    EventDetailActivity.start(getContext(), eventArrayList.get(position).id );
                } else {
                    AddEventActivity.start(getBaseActivity(), eventArrayList.get(position).id
                            ,eventArrayList.get(position).name
                            ,eventArrayList.get(position).primary_keyword
                            ,eventArrayList.get(position).else_keyword);
                }

            }
        });

        holder.delete.setOnClickListener(new OneClicklistener() {
            @Override
            public void click(View view) {

                // The user record is read when the icon is tapped, so it reflects what is stored
                // at that moment rather than at bind time.
                ModelUserInfo userInfo = new ModelUserInfo().read(getBaseActivity());

                // A sub account is stopped here with a message, before any dialog opens or request
                // is sent.
                if (!userInfo.user.isFather()){
                    toast("子账号无法删除方案");
                    return;
                }

                new YesOrNoDialog().create(getContext(), "删除该微博事件方案", new YesOrNoDialog.IOK() {
                    @Override
                    public void clickOk() {
                        getBaseActivity().req("http://app-backend.example/api.php/api/weibo/delWeibo", new ParamList().add("plan_id", eventArrayList.get(position).id), new IObj(getBaseActivity()) {
                            @Override
                            public void sucObj(JSONObject jsonObject) {
                                toast("删除成功");
                                // After a successful delete the list is reloaded from the server
                                // instead of removing the row locally, so positions stay in step
                                // with the data.
                                load();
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
    public void load(int page, IResult iResult, boolean clear) {
        // page and clear are ignored: the request carries no parameters and the whole list comes
        // back.
        getBaseActivity().req("http://app-backend.example/api.php/api/weibo/planList", new ParamList(), new IObj(getBaseActivity()) {
            @Override
            public void sucObj(JSONObject jsonObject) {
                ModelMyPlan modelMyPlan = jsonObject.toJavaObject(ModelMyPlan.class);

                // Clearing before adding makes each load a full replacement, so a refresh cannot
                // duplicate rows.
                eventArrayList.clear();
                eventArrayList.addAll(modelMyPlan.plans);

                loadFinish();
            }

            @Override
            public void failed(int code, String msg) {
                // On failure the current rows stay on screen, and loading is ended so the
                // indicator stops.
                toast(msg);
                loadFinish();
            }
        });
    }

    @Override
    public int getViewId() {
        return R.layout.fragment_event;
    }

    public class EventHolder extends EmptyHolder {
        TextView plan_name, create_time, update_time, number;
        ImageView delete;

        public EventHolder(@NonNull View itemView) {
            super(itemView);
            plan_name = itemView.findViewById(R.id.plan_name);
            create_time = itemView.findViewById(R.id.create_time);
            update_time = itemView.findViewById(R.id.update_time);
            number = itemView.findViewById(R.id.number);
            delete = itemView.findViewById(R.id.delete);
        }
    }
}
