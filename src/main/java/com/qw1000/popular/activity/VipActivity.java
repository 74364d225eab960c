/*
 * Shows the signed-in account's VIP status. setView binds the views and wires the back button.
 * load asks the companyInfo endpoint for is_vip and vip_time, then on the UI thread fills the
 * status texts and picks what the ok button does. Until that answer arrives, this class gives ok
 * no click listener.
 */
package com.qw1000.popular.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.qw1000.popular.R;
import com.qw1000.popular.actionbar.BaseBackTitleActionbar;
import com.qw1000.popular.base.CommonActivity;
import com.qw1000.popular.base.IObj;
import com.qw1000.popular.model.ModelUserInfo;

import me.tx.speeddev.network.ParamList;
import me.tx.speeddev.utils.OneClicklistener;

public class VipActivity extends CommonActivity {
    BaseBackTitleActionbar actionbar;
    TextView state;
    TextView info;
    TextView email;
    TextView ok;

    @Override
    public void setView() {
        changeStatusBarDark();
        actionbar = findViewById(R.id.actionbar);
        // The back action does more than close the screen: it finishes, clears the stored user
        // info and opens LoginActivity, so leaving here signs the user out.
        actionbar.init(this, "VIP服务", new OneClicklistener() {
            @Override
            public void click(View v) {
                finish();
                new ModelUserInfo().clear(VipActivity.this);
                startActivity(new Intent(VipActivity.this, LoginActivity.class));
            }
        });
        state = findViewById(R.id.state);
        info = findViewById(R.id.info);
        email = findViewById(R.id.email);
        // Sets the underline flag on the email text's paint, so the address is drawn underlined.
        email.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        ok = findViewById(R.id.ok);
    }

    @Override
    public void load() {
        req("http://popular-api.example/api.php/api/user/companyInfo", new ParamList(), new IObj(this) {
            @Override
            public void sucObj(final JSONObject objs) {
                // The view updates are posted to the UI thread, because Android views may only be
                // changed there.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Only is_vip equal to 1 counts as active. A 0, any other number, or a
                        // missing key (which getIntValue reads as 0) takes the expired branch.
                        // Both branches show vip_time, as a future or a past end date.
                        if (objs.getIntValue("is_vip") == 1) {
                            state.setText("未过期");
                            info.setText("您的VIP服务将在" + objs.getString("vip_time") + "到期");
                            ok.setOnClickListener(new OneClicklistener() {
                                @Override
                                public void click(View v) {
                                    finish();
                                }
                            });

                        } else {
                            state.setText("已过期");
                            info.setText("您的VIP服务已于" + objs.getString("vip_time") + "到期");
                            // With the service expired, ok acts like the back button: it finishes,
                            // clears the user info and returns to login.
                            ok.setOnClickListener(new OneClicklistener() {
                                @Override
                                public void click(View v) {
                                    finish();
                                    new ModelUserInfo().clear(VipActivity.this);
                                    startActivity(new Intent(VipActivity.this, LoginActivity.class));
                                }
                            });
                        }
                    }
                });

            }

            @Override
            public void failed(int status_code, String msg) {
                toast(msg);
            }
        });
    }

    @Override
    public int setContentViewId() {
        return R.layout.activity_vip;
    }
}
