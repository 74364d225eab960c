/*
 * Builds the home screen as a set of tappable rows under an action bar. Four rows open
 * PopularPieceResultActivity, each passing a different entry of its TYPE array, and a fifth row
 * opens PopularListActivity. Nothing is fetched, because load is empty, so all the work happens
 * when the view is set up.
 */
package com.qw1000.popular.fragment;

import android.view.View;
import android.widget.LinearLayout;

import com.qw1000.popular.R;
import com.qw1000.popular.actionbar.HomeActionbar;
import com.qw1000.popular.activity.popular.PopularListActivity;
import com.qw1000.popular.activity.result.PopularPieceResultActivity;

import me.tx.speeddev.ui.fragment.BaseFragment;
import me.tx.speeddev.utils.OneClicklistener;

public class HomeFragment extends BaseFragment {

    HomeActionbar actionbar;

    LinearLayout region_layout;
    LinearLayout source_layout;
    LinearLayout attitude_layout;
    LinearLayout trend_layout;
    LinearLayout popular_layout;

    @Override
    public void setView(View view) {
        actionbar = view.findViewById(R.id.actionbar);
        actionbar.init(getBaseActivity(), "首页");

        // Rows map to TYPE by index: region 0, source 1, attitude 2, trend 3. Reordering TYPE
        // changes which result each row opens.
        region_layout = view.findViewById(R.id.region_layout);
        region_layout.setOnClickListener(new OneClicklistener() {
            @Override
            public void click(View view) {
                PopularPieceResultActivity.start(getContext(), PopularPieceResultActivity.TYPE[0]);
            }
        });
        source_layout = view.findViewById(R.id.source_layout);
        source_layout.setOnClickListener(new OneClicklistener() {
            @Override
            public void click(View view) {
                PopularPieceResultActivity.start(getContext(), PopularPieceResultActivity.TYPE[1]);
            }
        });
        attitude_layout = view.findViewById(R.id.attitude_layout);
        attitude_layout.setOnClickListener(new OneClicklistener() {
            @Override
            public void click(View view) {
                PopularPieceResultActivity.start(getContext(), PopularPieceResultActivity.TYPE[2]);
            }
        });
        trend_layout = view.findViewById(R.id.trend_layout);
        trend_layout.setOnClickListener(new OneClicklistener() {
            @Override
            public void click(View view) {
                PopularPieceResultActivity.start(getContext(), PopularPieceResultActivity.TYPE[3]);
            }
        });
        // Unlike the other rows, this one opens the list screen with no type argument.
        popular_layout = view.findViewById(R.id.popular_layout);
        popular_layout.setOnClickListener(new OneClicklistener() {
            @Override
            public void click(View view) {
                PopularListActivity.start(getContext());
            }
        });
    }



    @Override
    public int getViewId() {
        return R.layout.fragment_home;
    }

    /**
     * Left empty; this screen has no data to load or refresh.
     */
    @Override
    public void load() {


    }


}
