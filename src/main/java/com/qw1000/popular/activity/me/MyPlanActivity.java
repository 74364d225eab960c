/*
 * Lists the user's monitoring plans in a MyPlanFragment. The action bar's add button opens plan
 * creation, but only for main accounts. A result of 200 for request code 3044 reloads the list
 * through the fragment reference kept by getFragment.
 */
package com.qw1000.popular.activity.me;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.qw1000.popular.R;
import com.qw1000.popular.actionbar.BackTitleAddActionbar;
import com.qw1000.popular.base.CommonFragmentActivity;
import com.qw1000.popular.fragment.me.MyPlanFragment;
import com.qw1000.popular.model.ModelUserInfo;

import me.tx.speeddev.utils.OneClicklistener;

public class MyPlanActivity extends CommonFragmentActivity {

    /**
     * Intent extra key for the plan type passed by start.
     */
    public static final String PLANTYPE = "planType";

    public static void start(Context context,String planType){
        Intent intent=new Intent(context,MyPlanActivity.class);
        intent.putExtra(PLANTYPE,planType);
        context.startActivity(intent);
    }

    BackTitleAddActionbar actionbar;
    /**
     * Kept so onActivityResult can reload the same fragment instance it created.
     */
    MyPlanFragment myPlanFragment;
    @Override
    public Fragment getFragment() {
        myPlanFragment=new MyPlanFragment();
        return myPlanFragment;
    }

    @Override
    public void setView() {
        changeStatusBarDark();
        actionbar=findViewById(R.id.actionbar);
        actionbar.setAdd(new OneClicklistener() {
            @Override
            public void click(View view) {
                // Sub-accounts are refused with a toast and never reach the create screen.
                if (new ModelUserInfo().read(MyPlanActivity.this).user.isFather()){
                    AddPlanActivity.start(MyPlanActivity.this);
                }else {
                   toast("子账号不能创建方案");
                }

            }
        });
        actionbar.init(this,"舆情方案");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads only when request code 3044 returns result 200; any other result leaves the list
        // as it is.
        if (requestCode==3044&&resultCode==200){
            myPlanFragment.load();
        }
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
        return R.layout.activity_my_plan;
    }
}
