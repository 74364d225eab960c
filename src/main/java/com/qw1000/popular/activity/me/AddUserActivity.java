/*
 * Lets a main account add sub-accounts. The launcher passes the sub-account limit and the number
 * already added, and the screen shows how many remain. Two buttons send the same checked name,
 * phone, password and email to the addUser endpoint. They differ only after success: one clears
 * the form so another account can be added, and the other closes the screen. Either success sets
 * result 200 for the caller, which started this screen with request code 1000.
 */
package com.qw1000.popular.activity.me;

import android.app.Activity;
import android.content.Intent;
import android.text.Html;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.qw1000.popular.R;
import com.qw1000.popular.actionbar.BaseBackTitleActionbar;
import com.qw1000.popular.base.CommonActivity;
import com.qw1000.popular.base.IObj;

import me.tx.speeddev.network.ParamList;
import me.tx.speeddev.utils.OneClicklistener;

public class AddUserActivity extends CommonActivity {
    /**
     * Extra "number" is the most sub-accounts allowed and "size" is how many exist already.
     * setView reads both back with a default of 0.
     */
    public static void start(Activity activity,int number,int size){
        Intent intent=new Intent(activity,AddUserActivity.class);
        intent.putExtra("number",number);
        intent.putExtra("size",size);
        activity.startActivityForResult(intent,1000);
    }
    BaseBackTitleActionbar actionbar;
    EditText name;
    EditText phone;
    EditText password;
    EditText email;
    TextView add_again;
    TextView add_finish;
    TextView add_info;
    @Override
    public int setContentViewId() {
        return R.layout.activity_add_user;
    }

    @Override
    public void setView() {
        changeStatusBarDark();
        actionbar=findViewById(R.id.actionbar);
        actionbar.init(this,"添加账号");

        name=findViewById(R.id.name);
        phone=findViewById(R.id.phone);
        email=findViewById(R.id.email);
        password=findViewById(R.id.password);
        add_again=findViewById(R.id.add_again);
        add_finish=findViewById(R.id.add_finish);
        add_info=findViewById(R.id.add_info);

        // Remaining count is number minus size, so number 10 and size 3 shows 7, and missing
        // extras show 0. The limit and the remaining count appear in red inside black text.
        add_info.setText(Html.fromHtml("<font color = #000000>每个主账号最多添加：</font><font color = #FF0000>"+getIntent().getIntExtra("number",0)+"</font><font color = #000000>个子账号，你还能添加</font><font color = #FF0000>"+(getIntent().getIntExtra("number",0)-getIntent().getIntExtra("size",0))+"</font>" +
                "  <font color = #000000>个</font>"));
        // Add-and-continue button. Checks run in a fixed order: empty fields, then an 11-character
        // phone, then a password of at least 6 characters. Only the first failing check shows a
        // toast, and nothing is sent until all pass.
        add_again.setOnClickListener(new OneClicklistener() {
            @Override
            public void click(View view) {
                if (name.getText().toString().isEmpty()||phone.getText().toString().isEmpty()||password.getText().toString().isEmpty()||email.getText().toString().isEmpty()){
                    toast("请完善全部信息");
                }else {
                    // Only the length is checked, so any 11 characters pass.
                    if (phone.length()!=11){
                        toast("手机号格式不正确");
                    }else {
                        if (password.length()<6){
                            toast("密码长度需要大于等于6位");
                        }else {
                            req("http://api.example/api.php/api/user/addUser", new ParamList()
                                    .add("name",name.getText().toString())
                                    .add("phone",phone.getText().toString())
                                    .add("password",password.getText().toString())
                                    .add("email",email.getText().toString())
                                    , new IObj(AddUserActivity.this) {
                                @Override
                                public void sucObj(JSONObject t) {
                                    toast("添加成功");
                                    // The result is set without finishing, so the caller still
                                    // gets 200 when the user later leaves, even if later
                                    // submissions fail.
                                    setResult(200);
                                    // Fields are cleared on the UI thread whatever thread delivers
                                    // the callback, leaving the form empty for the next
                                    // sub-account.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            name.setText("");
                                            phone.setText("");
                                            password.setText("");
                                            email.setText("");
                                        }
                                    });

                                }

                                @Override
                                public void failed(int code, String msg) {
                                  // The server's message is shown as given, and the fields are
                                  // kept so the user can correct them.
                                  toast(msg);
                                }
                            });
                        }
                    }
                }
            }
        });

        // Add-and-close button. It uses the same checks and request as add_again, but success
        // finishes the screen instead of clearing the form.
        add_finish.setOnClickListener(new OneClicklistener() {
            @Override
            public void click(View view) {
                if (name.getText().toString().isEmpty()||phone.getText().toString().isEmpty()||password.getText().toString().isEmpty()||email.getText().toString().isEmpty()){
                    toast("请完善全部信息");
                }else {
                    if (phone.length()!=11){
                        toast("手机号格式不正确");
                    }else {
                        if (password.length()<6){
                            toast("密码长度需要大于等于6位");
                        }else {
                            req("http://api.example/api.php/api/user/addUser", new ParamList()
                                    .add("name",name.getText().toString())
                                    .add("phone",phone.getText().toString())
                                    .add("password",password.getText().toString())
                                    .add("email",email.getText().toString())
                                    , new IObj(AddUserActivity.this) {
                                @Override
                                public void sucObj(JSONObject t) {
                                    toast("添加成功");
                                    setResult(200);
                                    finish();
                                }

                                @Override
                                public void failed(int code, String msg) {
                                    toast(msg);
                                }
                            });
                        }
                    }
                }
            }
        });
    }

    /**
     * Nothing is fetched here; the screen uses only the intent extras.
     */
    @Override
    public void load() {

    }
}
