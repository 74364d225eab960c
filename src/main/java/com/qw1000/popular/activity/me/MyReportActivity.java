/*
 * Shows the user's reports in a MyReportFragment placed in R.id.container under a back-title
 * action bar. start puts a page index into the intent under PAGE.
 */
package com.qw1000.popular.activity.me;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.qw1000.popular.R;
import com.qw1000.popular.actionbar.BaseBackTitleActionbar;
import com.qw1000.popular.base.CommonFragmentActivity;
import com.qw1000.popular.fragment.me.MyReportFragment;

public class MyReportActivity extends CommonFragmentActivity {
    /**
     * Intent extra key for the int page passed by start.
     */
    public static final String PAGE = "page";
    BaseBackTitleActionbar actionbar;
    @Override
    public void setView() {
        changeStatusBarDark();
        actionbar=findViewById(R.id.actionbar);
        actionbar.init(this,"我的报告");
    }

    public static void start(Context context,int page){
        Intent intent=new Intent(context,MyReportActivity.class);
        intent.putExtra(PAGE,page);
        context.startActivity(intent);
    }

    @Override
    public Fragment getFragment() {
        return new MyReportFragment();
    }

    @Override
    public Bundle getBundle() {
        return null;
    }

    @Override
    public int getContainerId() {
        return R.id.container;
    }

    @Override
    public int setContentViewId() {
        return R.layout.activity_my_report;
    }
}
