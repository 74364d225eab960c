/*
 * Hosts a pager with a single page, a CompareDFragment, under an action bar with a white title.
 * The page instance is created together with this fragment, so refreshCompareD reloads the same
 * fragment that setFragment returns.
 */
package com.qw1000.popular.fragment;

import android.view.View;

import com.qw1000.popular.R;
import com.qw1000.popular.fragment.compare.CompareDFragment;

import java.util.ArrayList;

import me.tx.speeddev.ui.actionbar.BaseActionbar;
import me.tx.speeddev.ui.fragment.BaseFragment;
import me.tx.speeddev.ui.fragment.PagerFragment;

public class CompareFragment extends PagerFragment {

    BaseActionbar actionbar;

    @Override
    public ArrayList<BaseFragment> setFragment() {
        ArrayList<BaseFragment> arrayList = new ArrayList<>();

        arrayList.add(compareDFragment);

        return arrayList;
    }

    CompareDFragment compareDFragment = new CompareDFragment();

    @Override
    public void load(View view) {
        actionbar = view.findViewById(R.id.actionbar);
        actionbar.init(getBaseActivity(), "竞品分析");
        actionbar.setTitleColor(R.color.white);


    }

    /**
     * Lets other code reload the comparison page without going through the pager.
     */
    public void refreshCompareD(){
        compareDFragment.load();
    }

    @Override
    public int getViewId() {
        return R.layout.fragment_compare;
    }

    @Override
    public int getViewPagerId() {
        return R.id.pager;
    }

    /**
     * Scroll state is ignored; with a single page there is nothing to react to.
     */
    @Override
    public void onScroll(int state) {

    }
}
