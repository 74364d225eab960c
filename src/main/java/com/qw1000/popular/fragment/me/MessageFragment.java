/*
 * Lists the user's messages in one unpaged list that is refetched in full on every refresh.
 * Tapping a message of type "0" opens its warning report, and other types ignore taps.
 */
package com.qw1000.popular.fragment.me;

import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.qw1000.popular.R;
import com.qw1000.popular.activity.attention.AttentionReportDetailActivity;
import com.qw1000.popular.base.IArr;
import com.qw1000.popular.model.ModelMessage;

import java.util.ArrayList;

import me.tx.speeddev.network.ParamList;
import me.tx.speeddev.ui.fragment.RefreshRecyclerFragment;
import me.tx.speeddev.ui.widget.EmptyHolder;
import me.tx.speeddev.utils.OneClicklistener;

public class MessageFragment extends RefreshRecyclerFragment<MessageFragment.MessageHolder> {

    ArrayList<ModelMessage> messageArrayList = new ArrayList<>();
    @Override
    public void setSwipeRecyclerFragment(View view) {
        // Turns off load-more, so only pull-to-refresh calls load.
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
        return messageArrayList.size();
    }

    @Override
    public MessageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MessageHolder(getLayoutInflater().inflate(R.layout.item_message,parent,false));
    }

    @Override
    public void onBindViewHolder(MessageFragment.MessageHolder holder, int position) {
        holder.title.setText(messageArrayList.get(position).title);
        holder.time.setText(messageArrayList.get(position).created);
        holder.content.setText(messageArrayList.get(position).content);
        holder.itemView.setOnClickListener(new OneClicklistener() {
            @Override
            public void click(View v) {
                // Only type "0" messages carry a warning_id to open. Taps on other types do
                // nothing.
                if(messageArrayList.get(position).type.equals("0"))
                    AttentionReportDetailActivity.start(getContext(),messageArrayList.get(position).warning_id);
            }
        });
    }

    @Override
    public void load(int page, IResult result, boolean needClear) {
        // The page and needClear arguments are ignored. Each call fetches the whole message log
        // with no parameters.
        getBaseActivity().req("http://api.example/api.php/api/user/msgLog", new ParamList(), new IArr(getBaseActivity()) {
            @Override
            public void sucArray(JSONArray result) {
                // The list is cleared before it is refilled, so a refresh replaces the rows
                // instead of adding duplicates.
                messageArrayList.clear();
                messageArrayList.addAll(result.toJavaList(ModelMessage.class));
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
        return R.layout.fragment_message;
    }

    public class MessageHolder extends EmptyHolder{
        TextView title;
        TextView content;
        TextView time;

        public MessageHolder(@NonNull View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.title);
            content = itemView.findViewById(R.id.content);
            time = itemView.findViewById(R.id.time);
        }
    }
}
