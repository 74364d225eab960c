/*
 * Pager screen for one alert report, with two pages, a chart page and a detail page, switched by a
 * tab bar. start puts the report id into the intent as "id". setFragment supplies the pages and
 * setView builds matching tab entries, so each tab's position is also its page index.
 */
package com.qw1000.popular.activity.attention;

import android.content.Context;
import android.content.Intent;

import com.flyco.tablayout.CommonTabLayout;
import com.flyco.tablayout.listener.CustomTabEntity;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.qw1000.popular.R;
import com.qw1000.popular.actionbar.BaseBackTitleActionbar;
import com.qw1000.popular.base.CommonPagerActivity;
import com.qw1000.popular.fragment.attention.AttentionImgFragment;
import com.qw1000.popular.fragment.attention.AttentionRreportDetailFragment;

import java.util.ArrayList;

import me.tx.speeddev.ui.fragment.BaseFragment;

public class AttentionReportDetailActivity extends CommonPagerActivity {
    BaseBackTitleActionbar actionbar;
    private CommonTabLayout tab_layout;
    private ArrayList<CustomTabEntity> mTabEntities = new ArrayList<>();

    /**
     * Uses startActivity rather than startActivityForResult, so nothing is returned to the caller.
     */
    public static void start(Context context, String id) {
        Intent intent = new Intent(context, AttentionReportDetailActivity.class);
        intent.putExtra("id", id);
        context.startActivity(intent);
    }

    @Override
    public ArrayList<BaseFragment> setFragment() {
        ArrayList<BaseFragment> list = new ArrayList<>();
        // Order matters here: index 0 is the chart fragment and index 1 is the detail fragment,
        // matching the tab order built in setView.
        list.add(new AttentionImgFragment());
        list.add(new AttentionRreportDetailFragment());
        return list;
    }

    @Override
    public void load() {

    }

    @Override
    public void onScroll(int y) {

    }

    @Override
    public void setView() {
        // The base pager setup runs first, before this class binds its own views and tabs.
        super.setView();
        changeStatusBarDark();
        actionbar = findViewById(R.id.actionbar);
        actionbar.init(this, "预警报告详情");
        tab_layout = findViewById(R.id.tab_layout);
        // Clearing first keeps the list at exactly two entries, even if setView runs again on the
        // same instance.
        mTabEntities.clear();
        mTabEntities.add(new CustomTabEntity() {
            @Override
            public String getTabTitle() {
                return "图表说明";
            }

            @Override
            public int getTabSelectedIcon() {
                // The selected and unselected icons are the same resource, so a tab's icon does
                // not change when it is selected.
                return R.mipmap.event_img;
            }

            @Override
            public int getTabUnselectedIcon() {
                return R.mipmap.event_img;
            }
        });
        mTabEntities.add(new CustomTabEntity() {
            @Override
            public String getTabTitle() {
                return "明细";
            }

            @Override
            public int getTabSelectedIcon() {
                return R.mipmap.event_change;
            }

            @Override
            public int getTabUnselectedIcon() {
                return R.mipmap.event_change;
            }
        });
        tab_layout.setTabData(mTabEntities);
        tab_layout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                // The tab position goes straight to the pager, which works only because the tabs
                // and the fragments are in the same order.
                setCurrentItem(position);
            }

            @Override
            public void onTabReselect(int position) {

            }
        });
    }

    @Override
    public int setContentViewId() {
        return R.layout.activity_attention_report_detail;
    }

    @Override
    public int getViewPagerId() {
        return R.id.pager;
    }
}
