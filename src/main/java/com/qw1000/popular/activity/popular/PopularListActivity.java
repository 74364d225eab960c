/*
 * Hosts a PopularListFragment inside R.id.container under a back-title action bar, with
 * CommonFragmentActivity calling the hooks below. There are two launchers: one without extras and
 * one that carries a subject id and name.
 */
package com.qw1000.popular.activity.popular;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.qw1000.popular.R;
import com.qw1000.popular.actionbar.BaseBackTitleActionbar;
import com.qw1000.popular.base.CommonFragmentActivity;
import com.qw1000.popular.fragment.main.PopularListFragment;

public class PopularListActivity extends CommonFragmentActivity {

    public static void start(Context context) {
        context.startActivity(new Intent(context, PopularListActivity.class));
    }

    /**
     * Puts the subject id under "id" and the name under "name" on the intent; nothing in this
     * class reads them back.
     */
    public static void start(Context context, String subject_id, String subject_name) {
        Intent intent = new Intent(context, PopularListActivity.class);
        intent.putExtra("id", subject_id);
        intent.putExtra("name", subject_name);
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
        return new PopularListFragment();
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
