/*
 * Replaces the account's phone number in two steps. The user enters the current number, which must
 * match the number stored in ModelUserInfo, and a new number, then asks for an SMS code sent to
 * the new number. The confirm button then sends the new number with that code to setUser. Both
 * buttons repeat the length and current-number checks, so confirming does not rely on the code
 * button having passed them. Success sets result 200 for a caller that used request code 999.
 */
package com.qw1000.popular.activity.me;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.qw1000.popular.R;
import com.qw1000.popular.actionbar.BaseBackTitleActionbar;
import com.qw1000.popular.base.CommonActivity;
import com.qw1000.popular.base.IObj;
import com.qw1000.popular.model.ModelUserInfo;

import me.tx.speeddev.network.ParamList;
import me.tx.speeddev.ui.activity.BaseActivity;
import me.tx.speeddev.utils.MinuteClicklistener;
import me.tx.speeddev.utils.OneClicklistener;

public class ChangePhoneActivity extends CommonActivity {
    BaseBackTitleActionbar actionbar;
    EditText phone;
    EditText myphone;
    EditText code;
    TextView getcode;
    TextView ok;
    public static void start(BaseActivity activity){
        activity.startActivityForResult(new Intent(activity,ChangePhoneActivity.class),999);
    }
    @Override
    public int setContentViewId() {
        return R.layout.activity_change_phone;
    }

    @Override
    public void setView() {
        changeStatusBarDark();

        actionbar=findViewById(R.id.actionbar);
        actionbar.init(this,"更换手机号");

        phone=findViewById(R.id.phone);
        myphone=findViewById(R.id.myphone);
        code=findViewById(R.id.code);
        getcode=findViewById(R.id.getcode);
        ok=findViewById(R.id.ok);

        // Each path that sends no SMS, whether a failed check or a failed request, calls reset()
        // on the listener.
        getcode.setOnClickListener(new MinuteClicklistener(this) {
            @Override
            public void click(View view) {
                if (phone.getText().length()!=11||myphone.getText().length()!=11){
                    toast("手机号格式错误");
                    reset();
                }else {
                  // The current number is compared with the locally stored user record, not
                  // checked with the server.
                  if (!myphone.getText().toString().equals(new ModelUserInfo().read(ChangePhoneActivity.this).user.phone)){
                      toast("原手机号输入错误");
                      reset();
                  }else {
                      // The code goes to the new number in phone, not to the current one.
                      req("http://api.example/api.php/api/user/sms", new ParamList()
                              .add("phone",phone.getText().toString())
                              , new IObj(ChangePhoneActivity.this) {
                          @Override
                          public void sucObj(JSONObject t) {
                              toast("发送成功");

                          }

                          @Override
                          public void failed(int code, String msg) {
                              toast(msg);
                              reset();
                          }
                      });
                  }
                }
            }
        });

        ok.setOnClickListener(new OneClicklistener() {
            @Override
            public void click(View view) {
                // Both numbers must be 11 characters and the code must not be empty; the code's
                // length is not checked.
                if (phone.getText().length()!=11||myphone.getText().length()!=11||code.getText().toString().isEmpty()){
                    toast("手机号或验证码格式错误");
                }else {
                    if (!myphone.getText().toString().equals(new ModelUserInfo().read(ChangePhoneActivity.this).user.phone)){
                        toast("原手机号输入错误");
                    }else {
                        change();
                    }

                }
            }
        });
    }

    /**
     * Sends only the new number and the SMS code; the current number was checked locally and is
     * not sent.
     */
    public void change(){
        req("http://api.example/api.php/api/user/setUser", new ParamList()
                .add("phone",phone.getText().toString())
                .add("code",code.getText().toString())
                , new IObj(ChangePhoneActivity.this) {
            @Override
            public void sucObj(JSONObject t) {
                toast("修改成功");
                // Result 200 before finish tells the caller that the number changed.
                setResult(200);
                finish();
            }

            @Override
            public void failed(int code, String msg) {
                toast(msg);
            }
        });
    }

    @Override
    public void load() {

    }
}
