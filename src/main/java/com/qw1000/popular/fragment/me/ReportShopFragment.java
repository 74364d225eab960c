/*
 * Supplies a refreshable list screen whose adapter is backed by reportShopArrayList, which nothing
 * here fills, so getItemCount returns 0 and no rows are bound. Each load call ends at once with
 * loadFinish so the refresh indicator stops, and only the fragment_report_shop layout is shown.
 */
package com.qw1000.popular.fragment.me;

import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.view.ViewGroup;

import com.qw1000.popular.R;
import com.qw1000.popular.model.ModelReportShop;

import java.util.ArrayList;

import me.tx.speeddev.ui.fragment.RefreshRecyclerFragment;
import me.tx.speeddev.ui.widget.EmptyHolder;

public class ReportShopFragment extends RefreshRecyclerFragment<ReportShopFragment.ShopHolder> {

    ArrayList<ModelReportShop> reportShopArrayList=new ArrayList<>();

    @Override
    public void setSwipeRecyclerFragment(View view) {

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
        return reportShopArrayList.size();
    }

    @Override
    public ShopHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Rows would be bare, empty Views, since no item layout is inflated.
        return new ShopHolder(new View(getContext()));
    }

    @Override
    public void onBindViewHolder(ShopHolder holder, int position) {
    }

    @Override
    public void load(int page, IResult iResult, boolean needClear) {
        // Called straight away without fetching anything so the refresh state still completes.
        loadFinish();
    }

    @Override
    public int getViewId() {
        return R.layout.fragment_report_shop;
    }

    public class ShopHolder extends EmptyHolder {

        public ShopHolder(@NonNull View itemView) {
            super(itemView);
        }
    }
}
