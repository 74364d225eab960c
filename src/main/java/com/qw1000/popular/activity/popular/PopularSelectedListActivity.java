/*
 * Uses the same layout and title as the popular list screen, but hosts PopularSelectedListFragment
 * in R.id.container. Its only launcher packs a plan id, a from/to range, a type and a source into
 * intent extras.
 */
package com.qw1000.popular.activity.popular;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.qw1000.popular.R;
import com.qw1000.popular.actionbar.BaseBackTitleActionbar;
import com.qw1000.popular.base.CommonFragmentActivity;
import com.qw1000.popular.fragment.main.PopularSelectedListFragment;

public class PopularSelectedListActivity extends CommonFragmentActivity {

    /**
     * All five values are stored as string extras under keys matching their parameter names; this
     * class does not read any of them back.
     */
    public static void start(Context context, String planId, String from, String to, String type, String source) {
        Intent intent = new Intent(context, PopularSelectedListActivity.class);
        intent.putExtra("planId", planId);
        intent.putExtra("from", from);
        intent.putExtra("to", to);
        intent.putExtra("type", type);
        intent.putExtra("source", source);
        context.startActivity(intent);
    }

    @Override
    public int setContentViewId() {
        return R.layout.activity_popular_list;
    }

    @Override
    public Bundle getBundle() {
        return null;
    }

    @Override
    public Fragment getFragment() {
        return new PopularSelectedListFragment();
    }

    @Override
    public int getContainerId() {
        return R.id.container;
    }

    @Override
    public void setView() {
        changeStatusBarDark();
        actionbar = findViewById(R.id.actionbar);
        actionbar.init(this, "舆情监测");
    }

    BaseBackTitleActionbar actionbar;
}
