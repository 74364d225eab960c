/*
 * Main screen: a five-page pager (home, compare, event, attention, me) switched by a RadioGroup
 * and by a left drawer of shortcuts. Each radio button carries its page index in its tag. Drawer
 * items either open another activity or check a radio button, which switches the page through the
 * group listener. load also checks VIP status. onActivityResult sends results from child screens
 * to fragments by their position in arrayList. A double Back press logs the user out.
 */
package com.qw1000.popular.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import com.alibaba.fastjson.JSONObject;
import com.qw1000.popular.R;
import com.qw1000.popular.activity.me.MyCompanyActivity;
import com.qw1000.popular.activity.me.MyReportActivity;
import com.qw1000.popular.activity.me.SettingActivity;
import com.qw1000.popular.base.CommonPagerActivity;
import com.qw1000.popular.base.IObj;
import com.qw1000.popular.fragment.AttentionFragment;
import com.qw1000.popular.fragment.CompareFragment;
import com.qw1000.popular.fragment.EventFragment;
import com.qw1000.popular.fragment.HomeFragment;
import com.qw1000.popular.fragment.MeFragment;
import com.qw1000.popular.model.ModelUserInfo;

import java.util.ArrayList;

import me.tx.speeddev.network.ParamList;
import me.tx.speeddev.ui.fragment.BaseFragment;
import me.tx.speeddev.utils.OneClicklistener;

public class MainActivity extends CommonPagerActivity {
    RadioGroup guide;
    DrawerLayout main_drawer;
    LinearLayout drawer;
    CheckBox left_yqbg;
    CheckBox left_jp;
    CheckBox left_sjzz;
    CheckBox left_yjbg;
    CheckBox left_set;
    CheckBox left_company;
    int is_guoqi;
    String vip_time;
    /**
     * Holds the fragments in page order; onActivityResult reaches them by indexes 1, 2 and 4, so
     * reordering setFragment changes which fragment gets those refreshes.
     */
    ArrayList<BaseFragment> arrayList=new ArrayList<>();
    @Override
    public int setContentViewId() {
        return R.layout.activity_main;
    }

    public static void start(Context context) {
        context.startActivity(new Intent(context, MainActivity.class));
    }

    @Override
    public int getViewPagerId() {
        return R.id.pager;
    }

    @Override
    public ArrayList<BaseFragment> setFragment() {
        // Cleared first so that a repeated call does not append a second set of five pages.
        arrayList.clear();
        arrayList.add(new HomeFragment());
        arrayList.add(new CompareFragment());
        arrayList.add(new EventFragment());
        arrayList.add(new AttentionFragment());
        arrayList.add(new MeFragment());

        return arrayList;
    }

    @Override
    public void onScroll(int y) {

    }

    @Override
    public void load() {
      changeStatusBarDark();
        guide=findViewById(R.id.guide);
        guide.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // Each radio button's tag must hold its page index as text; for example, a tag of
                // "3" selects the fourth page, the attention fragment. A missing or non-numeric
                // tag throws here.
                int p=Integer.parseInt(radioGroup.findViewById(radioGroup.getCheckedRadioButtonId()).getTag().toString());

                setCurrentItem(p);
            }
        });
        main_drawer=findViewById(R.id.main_drawer);

        drawer=findViewById(R.id.drawer);
        left_yqbg=drawer.findViewById(R.id.left_yqbg);
        left_yqbg.setOnClickListener(new OneClicklistener() {
            @Override
            public void click(View view) {
                // showDrawerLayout toggles the drawer, so tapping an item while the drawer is open
                // closes it before navigating.
                showDrawerLayout();
                MyReportActivity.start(MainActivity.this,0);
            }
        });

        left_jp=drawer.findViewById(R.id.left_jp);
        left_jp.setOnClickListener(new OneClicklistener() {
            @Override
            public void click(View view) {
                showDrawerLayout();
                // Checking the group's second child fires the listener above, which reads that
                // button's tag to pick the page; the child position and the tag must agree.
                guide.check(guide.getChildAt(1).getId());
            }
        });
        left_sjzz=drawer.findViewById(R.id.left_sjzz);
        left_sjzz.setOnClickListener(new OneClicklistener() {
            @Override
            public void click(View view) {
                showDrawerLayout();
                guide.check(guide.getChildAt(2).getId());
            }
        });
        left_yjbg=drawer.findViewById(R.id.left_yjbg);
        left_yjbg.setOnClickListener(new OneClicklistener() {
            @Override
            public void click(View view) {
                showDrawerLayout();
                guide.check(guide.getChildAt(3).getId());
            }
        });
        left_company=drawer.findViewById(R.id.left_company);
        left_company.setOnClickListener(new OneClicklistener() {
            @Override
            public void click(View view) {
                showDrawerLayout();
                MyCompanyActivity.start(MainActivity.this);
            }
        });
        left_set=drawer.findViewById(R.id.left_set);
        left_set.setOnClickListener(new OneClicklistener() {
            @Override
            public void click(View view) {
                showDrawerLayout();
                SettingActivity.start(MainActivity.this);
            }
        });
        // An is_guoqi value of 1 opens VipActivity on top of this screen, 2 opens it and finishes
        // this screen, and any other value leaves the screen as it is.
        req("http://api.example/api.php/api/user/checkVip", new ParamList(), new IObj(MainActivity.this) {
            @Override
            public void sucObj(JSONObject obj) {
                is_guoqi=obj.getIntValue("is_guoqi");
                vip_time=obj.getString("vip_time");
                if(is_guoqi==1){
                    startActivity(new Intent(MainActivity.this, VipActivity.class));
                }else if(is_guoqi==2){
                    startActivity(new Intent(MainActivity.this, VipActivity.class));
                    finish();
                }
            }

            @Override
            public void failed(int code, String msg) {
toast(msg);
            }
        });
    }
    /**
     * Opens the left drawer when it is closed and closes it otherwise.
     */
    public void showDrawerLayout(){
        if (!main_drawer.isDrawerOpen(Gravity.LEFT)) {
            main_drawer.openDrawer(Gravity.LEFT);
        } else {
            main_drawer.closeDrawer(Gravity.LEFT);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result routing by request and result code: 1009/200 returns to login, 3044/200 refreshes
        // the compare page, 1000/200 finishes, 1009/205 reloads the me page, and 3030/200 reloads
        // the event page.
        if(requestCode==1009&&resultCode==200){
            LoginActivity.start(this);
            finish();
        }
        // The cast requires index 1 of arrayList to be the CompareFragment, as set up in
        // setFragment.
        if(requestCode==3044&&resultCode==200){
        ((CompareFragment)arrayList.get(1)).refreshCompareD();
        }
        if(requestCode==1000&&resultCode==200){
            finish();
        }
        if(requestCode==1009&&resultCode==205){
            arrayList.get(4).load();
        }
        if(requestCode==3030&&resultCode==200){
            arrayList.get(2).load();
        }
    }
    /**
     * Time of the last Back press; it starts at 0, so the first press always shows the prompt.
     */
    private long exitTime = 0;
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {

                // A second press within 2000 ms clears the saved user info, opens LoginActivity
                // and finishes. For example, presses at t and t+1500 log out, while presses at t
                // and t+2500 only prompt again. Returning true keeps the superclass from handling
                // Back.
                if ((System.currentTimeMillis() - exitTime) > 2000) {  //System.currentTimeMillis()无论何时调用，肯定大于2000

                    toast("再按一次退出登录");
                    exitTime = System.currentTimeMillis();
                } else {
                    new ModelUserInfo().read(this).clear(this);
                    LoginActivity.start(this);
                    finish();
                }
                return true;

        }
        return super.onKeyDown(keyCode, event);
    }
}
