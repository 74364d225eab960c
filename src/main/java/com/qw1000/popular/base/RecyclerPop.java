/*
 * Builds a RecyclerView of centred grey TextViews, each 40dp tall, inside a PopupWindow. The row
 * count, each row's content and the click action all come from an IDealList. Calls go in this
 * order: constructor, initPopWindow once, then showPop or refresh any number of times; showPop and
 * refresh use fields that only initPopWindow sets. showPop matches the popup width to the anchor
 * before showing it below.
 */
package com.qw1000.popular.base;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.qw1000.popular.R;

import me.tx.speeddev.utils.DPPX;

/**
 * Drop-down list under a spinner, built in code. The rows come from IDealList; a click reports the
 * position and closes the popup.
 */
public class RecyclerPop {
    Context context;
    IDealList iDealList;
    PopupWindow popupWindow;
    RecyclerView.Adapter<SelectHolder> adapter;

    public RecyclerPop(Context context, IDealList iDealList) {
        this.context = context;
        this.iDealList = iDealList;
    }

    public void initPopWindow() {
        RecyclerView recyclerView = new RecyclerView(context);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setBackgroundColor(Color.WHITE);
        adapter = new RecyclerView.Adapter<SelectHolder>() {
            @NonNull
            @Override
            public SelectHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                TextView textView = new TextView(context);
                textView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DPPX.dip2px(context, 40)));
                textView.setGravity(Gravity.CENTER);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                textView.setTextColor(context.getResources().getColor(R.color.grey));
                return new SelectHolder(textView);
            }

            @Override
            public void onBindViewHolder(@NonNull final SelectHolder holder, int position) {
                // The IDealList sets the row's content through holder.textView; this adapter only
                // fixes its size, colour and gravity.
                iDealList.setHolder(holder, position);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // getAdapterPosition is read at tap time, so the index stays right if rows
                        // moved since binding; it can be -1 while a row is being removed. dismiss
                        // comes after the callback, so onClick runs while the popup is still
                        // showing.
                        iDealList.onClick(holder.getAdapterPosition());
                        popupWindow.dismiss();
                    }
                });
            }

            @Override
            public int getItemCount() {
                return iDealList.getItemCount();
            }
        };
        recyclerView.setAdapter(adapter);
        // WRAP_CONTENT width is overwritten in showPop. The final true makes the popup focusable;
        // together with outside-touchable and a background drawable, this lets a tap outside close
        // it.
        popupWindow = new PopupWindow(recyclerView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public void showPop(View anchor) {
        // The anchor must already be laid out; before that getWidth returns 0.
        popupWindow.setWidth(anchor.getWidth());
        popupWindow.showAsDropDown(anchor);
    }

    public void refresh() {
        // Rebinds every row from the IDealList; call it after the data behind getItemCount
        // changes.
        adapter.notifyDataSetChanged();
    }

    public interface IDealList {
        int getItemCount();

        void setHolder(SelectHolder holder, int position);

        void onClick(int position);
    }

    public static class SelectHolder extends RecyclerView.ViewHolder {
        public TextView textView;

        public SelectHolder(@NonNull View itemView) {
            super(itemView);
            textView = (TextView) itemView;
        }
    }
}
