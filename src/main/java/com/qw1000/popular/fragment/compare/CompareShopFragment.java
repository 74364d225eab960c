/*
 * Sets up a refreshable list backed by compareShopArrayList. This class never adds to that list,
 * so the row count stays at its size, which starts at zero. load calls loadFinish at once without
 * any request. Rows, if any existed, would be plain Views wrapped in ShopHolder with nothing bound
 * to them.
 */
package com.qw1000.popular.fragment.compare;

import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.view.ViewGroup;

import com.qw1000.popular.R;
import com.qw1000.popular.model.ModelCompareShop;

import java.util.ArrayList;

import me.tx.speeddev.ui.fragment.RefreshRecyclerFragment;
import me.tx.speeddev.ui.widget.EmptyHolder;

public class CompareShopFragment extends RefreshRecyclerFragment<CompareShopFragment.ShopHolder> {

    ArrayList<ModelCompareShop> compareShopArrayList = new ArrayList<>();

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
        return compareShopArrayList.size();
    }

    @Override
    public ShopHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The row is a new empty View with no inflated layout, so ShopHolder looks up no child
        // views.
        return new ShopHolder(new View(getContext()));
    }

    @Override
    public void onBindViewHolder(ShopHolder holder, int position) {

    }

    @Override
    public void load(int page, IResult iResult, boolean needClear) {
        // The page, iResult and needClear arguments are ignored, and the refresh ends immediately.
        loadFinish();
    }

    @Override
    public int getViewId() {
        return R.layout.fragment_compare_shop;
    }

    public class ShopHolder extends EmptyHolder {

        public ShopHolder(@NonNull View itemView) {
            super(itemView);

        }
    }
}
