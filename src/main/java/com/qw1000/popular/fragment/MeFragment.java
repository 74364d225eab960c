/*
 * Shows the user's profile page: an action bar, a column of navigation rows and a header filled
 * from the server. setSwipFragment looks up every view and wires the rows that need no data. load
 * then requests the user record, converts it to ModelMe, and writes the name, email, counts and
 * avatar on the UI thread. The VIP row is wired only in that success path, so it does nothing
 * until a profile load has succeeded. Both success and failure call loadFinish to end the refresh.
 */
package com.qw1000.popular.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.qw1000.popular.R;
import com.qw1000.popular.actionbar.MeActionbar;
import com.qw1000.popular.activity.VipActivity;
import com.qw1000.popular.activity.me.AboutUsActivity;
import com.qw1000.popular.activity.me.MyCompanyActivity;
import com.qw1000.popular.activity.me.MyPlanActivity;
import com.qw1000.popular.activity.me.MyReportActivity;
import com.qw1000.popular.activity.me.MyStarActivity;
import com.qw1000.popular.activity.me.SendBackActivity;
import com.qw1000.popular.activity.popular.WebDetailActivity;
import com.qw1000.popular.base.IObj;
import com.qw1000.popular.model.ModelMe;

import me.tx.speeddev.network.ParamList;
import me.tx.speeddev.ui.fragment.RefreshFragment;
import me.tx.speeddev.ui.widget.banner.CircleImageView;
import me.tx.speeddev.utils.OneClicklistener;

public class MeFragment extends RefreshFragment {



    @Override
    public void setSwipFragment(View view) {
        actionbar = view.findViewById(R.id.actionbar);
        actionbar.init(getBaseActivity(), "我的");

        my_star_layout = view.findViewById(R.id.my_star_layout);
        my_star_layout.setOnClickListener(new OneClicklistener() {
            @Override
            public void click(View view) {
                MyStarActivity.start(getContext());
            }
        });
        my_report_layout = view.findViewById(R.id.my_report_layout);
        my_report_layout.setOnClickListener(new OneClicklistener() {
            @Override
            public void click(View view) {
                // The second argument, 0, is passed through to MyReportActivity as it is.
                MyReportActivity.start(getContext(),0);
            }
        });
        my_plan_layout = view.findViewById(R.id.my_plan_layout);
        my_plan_layout.setOnClickListener(new OneClicklistener() {
            @Override
            public void click(View view) {
                // An empty string is passed as the plan argument.
                MyPlanActivity.start(getBaseActivity(),"");
            }
        });
        my_company_layout = view.findViewById(R.id.my_company_layout);
        my_company_layout.setOnClickListener(new OneClicklistener() {
            @Override
            public void click(View view) {
                MyCompanyActivity.start(getContext());
            }
        });
        send_back_layout = view.findViewById(R.id.send_back_layout);
        send_back_layout.setOnClickListener(new OneClicklistener() {
            @Override
            public void click(View view) {
                SendBackActivity.start(getContext());
            }
        });
        about_us_layout = view.findViewById(R.id.about_us_layout);
        about_us_layout.setOnClickListener(new OneClicklistener() {
            @Override
            public void click(View view) {
                AboutUsActivity.start(getContext());
            }
        });
        vip_layout = view.findViewById(R.id.vip_layout);

        my_secrt_layout = view.findViewById(R.id.my_secrt_layout);
        // These two rows use a plain click listener rather than OneClicklistener. Each opens
        // WebDetailActivity with a title and the result of readAssets for the named bundled file.
        my_secrt_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebDetailActivity.startData(getContext(),"用户协议",getBaseActivity().readAssets("agreement.txt"));
            }
        });
        my_private_layout = view.findViewById(R.id.my_private_layout);
        my_private_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebDetailActivity.startData(getContext(),"隐私条款",getBaseActivity().readAssets("private.txt"));
            }
        });

        // These header views are filled only in load, so they have to be found here first.
        name = view.findViewById(R.id.name);
        email = view.findViewById(R.id.email);
        shop_word = view.findViewById(R.id.shop_word);
        popular_word = view.findViewById(R.id.popular_word);
        head = view.findViewById(R.id.head);

        // These two layouts are looked up but get no listener or content in the code shown.
        popular_layout = view.findViewById(R.id.popular_layout);
        dianshang_layout = view.findViewById(R.id.dianshang_layout);

    }

    @Override
    public void load() {
        getBaseActivity().req("http://app-backend.example/api.php/api/user/myUser", new ParamList(), new IObj(getBaseActivity()) {
            @Override
            public void sucObj(JSONObject jsonObject) {

                ModelMe modelMe = jsonObject.toJavaObject(ModelMe.class);

                // The view writes are posted through runOnUiThread because they change views.
                getBaseActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        name.setText(modelMe.user.name);
                        email.setText(modelMe.user.email);
                        shop_word.setText(modelMe.dianshang_num+"个");
                        // If the three counts are numeric, they are added first and the suffix is
                        // appended after, because + evaluates left to right: 2, 3 and 1 give 6个.
                        popular_word.setText(modelMe.task_num+modelMe.jingpin_num+modelMe.shijian_num+"个");

                        // An empty image string falls back to the bundled default head image.
                        if (!modelMe.user.img.isEmpty()){
                            loadImg(modelMe.user.img,head);
                        } else {
                            loadImg(R.mipmap.head,head);
                        }

                        // Each successful load sets a new listener, which replaces the previous
                        // one.
                        vip_layout.setOnClickListener(new OneClicklistener() {
                            @Override
                            public void click(View view) {
                                startActivity(new Intent(getContext(), VipActivity.class));

                            }
                        });


                    }
                });

                // loadFinish runs right after the runnable is posted, not inside it, so it can run
                // before the header text is set.
                loadFinish();


            }

            @Override
            public void failed(int code, String msg) {
                toast(msg);
                loadFinish();
            }
        });
    }

    @Override
    public int getViewId() {
        return R.layout.fragment_me;
    }


    /**
     * These fields are declared at the end but are all assigned in setSwipFragment, and they stay
     * null until then.
     */
    MeActionbar actionbar;
    RelativeLayout my_star_layout;
    RelativeLayout my_report_layout;
    RelativeLayout my_plan_layout;
    RelativeLayout my_company_layout;
    RelativeLayout send_back_layout;
    RelativeLayout about_us_layout;
    RelativeLayout my_secrt_layout;
    RelativeLayout my_private_layout;
    TextView name,email,shop_word,popular_word;
    CircleImageView head;
    LinearLayout popular_layout,dianshang_layout;

    RelativeLayout vip_layout;


}
