/*
 * Hosts two report pages in a pager, with a tab bar kept in sync in both directions. Swiping the
 * pager moves the tab, and selecting a tab moves the pager. The starting page comes from the host
 * intent's "page" extra and defaults to 0. The tab order built in load must match the fragment
 * order returned by setFragment, since both sides are linked by index.
 */
package com.qw1000.popular.fragment.me;

import android.view.View;

import com.flyco.tablayout.CommonTabLayout;
import com.flyco.tablayout.listener.CustomTabEntity;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.qw1000.popular.R;

import java.util.ArrayList;

import me.tx.speeddev.ui.fragment.BaseFragment;
import me.tx.speeddev.ui.fragment.PagerFragment;

public class MyReportFragment extends PagerFragment {


    private CommonTabLayout tab;
    private ArrayList<CustomTabEntity> mTabEntities = new ArrayList<>();
    @Override
    public int getViewPagerId() {
        return R.id.pager;
    }

    @Override
    public ArrayList<BaseFragment> setFragment() {
        ArrayList<BaseFragment> list = new ArrayList<>();
        // The page index is used as the tab index: index 0 is the sentiment report and index 1 is
        // the competitor report.
        list.add(new ReportDFragment());//舆情报告
        list.add(new ReportCompareFragment());//竞品报告
        return list;
    }

    @Override
    public void onScroll(int state) {
        // Called when the pager page changes, so the tab highlight follows swipes.
        tab.setCurrentTab(state);
    }

    @Override
    public void load(View view) {
        tab = view.findViewById(R.id.tab_layout);
        mTabEntities.clear();
        // The first entry uses the same icon for both selected and unselected states, so only the
        // tab's styling shows selection. The second entry does the same with its own icon.
        mTabEntities.add(new CustomTabEntity() {
            @Override
            public String getTabTitle() {
                return "舆情报告";
            }

            @Override
            public int getTabSelectedIcon() {
                return R.mipmap.d;
            }

            @Override
            public int getTabUnselectedIcon() {
                return R.mipmap.d;
            }
        });

        mTabEntities.add(new CustomTabEntity() {
            @Override
            public int getTabSelectedIcon() {
                return R.mipmap.me_jp;
            }

            @Override
            public String getTabTitle() {
                return "竞品报告";
            }

            @Override
            public int getTabUnselectedIcon() {
                return R.mipmap.me_jp;
            }
        });

        tab.setTabData(mTabEntities);
        tab.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                setCurrentItem(position);
            }

            @Override
            public void onTabReselect(int position) {

            }
        });

        // An out-of-range "page" extra is passed straight to setCurrentItem without any check
        // here.
        setCurrentItem(getBaseActivity().getIntent().getIntExtra("page",0));
    }

    @Override
    public int getViewId() {
        return R.layout.fragment_my_report;
    }
}
