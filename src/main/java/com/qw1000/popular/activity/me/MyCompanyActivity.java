/*
 * Shows the company details from the locally stored user info under a back-title action bar.
 * setView binds the text views, and load fills them from ModelUserInfo's company record. Nothing
 * is requested from the server here.
 */
package com.qw1000.popular.activity.me;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.qw1000.popular.R;
import com.qw1000.popular.actionbar.BaseBackTitleActionbar;
import com.qw1000.popular.base.CommonActivity;
import com.qw1000.popular.model.ModelUserInfo;

public class MyCompanyActivity extends CommonActivity {
    public static void start(Context context){
        context.startActivity(new Intent(context,MyCompanyActivity.class));
    }

    BaseBackTitleActionbar actionbar;
    TextView name;
    TextView number;
    TextView address;
    TextView phone;
    TextView limit;
    @Override
    public int setContentViewId() {
        return R.layout.activity_my_company;
    }

    @Override
    public void setView() {
        changeStatusBarDark();
        actionbar=findViewById(R.id.actionbar);
        actionbar.init(this,"企业信息");
        name=findViewById(R.id.name);
        number=findViewById(R.id.number);
        address=findViewById(R.id.address);
        phone=findViewById(R.id.phone);
        limit=findViewById(R.id.limit);

    }

    @Override
    public void load() {
        ModelUserInfo.Company company=new ModelUserInfo().read(this).company;
        name.setText(company.name);
        // Empty tax number, address, phone and membership time show "无" (none). The company name
        // is shown as stored, even when empty.
        number.setText(company.shuihao.isEmpty()?"无":company.shuihao);
        address.setText(company.address.isEmpty()?"无":company.address);
        phone.setText(company.tel.isEmpty()?"无":company.tel);
        limit.setText(company.vip_time.isEmpty()?"无":company.vip_time);
    }
}
