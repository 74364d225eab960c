/*
 * Links a WeChat identity to an existing account. The screen is started through start with the
 * WeChat open id and profile body as extras. It takes an account name and password and calls the
 * login endpoint, then maps the response into ModelUserInfo and saves it. Only after that does it
 * post the open id and body to the binding endpoint. When binding succeeds it opens MainActivity
 * and closes itself. Pressing Back sends the user to LoginActivity rather than the previous
 * screen.
 */
package com.qw1000.popular.activity;

import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.qw1000.popular.R;
import com.qw1000.popular.actionbar.BindActionbar;
import com.qw1000.popular.base.CommonActivity;
import com.qw1000.popular.base.IObj;
import com.qw1000.popular.model.ModelUserInfo;

import me.tx.speeddev.network.ParamList;
import me.tx.speeddev.utils.OneClicklistener;
import me.tx.speeddev.utils.ShareGetter;

public class BindActivity extends CommonActivity {
    BindActionbar actionbar;
    EditText id;
    EditText password;
    TextView bind;

    @Override
    public int setContentViewId() {
        return R.layout.activity_bind;
    }

    @Override
    public void setView() {
        changeStatusBarLight();
        actionbar=findViewById(R.id.actionbar);
        actionbar.init(this,"");
        id=findViewById(R.id.id);
        password=findViewById(R.id.password);
        bind=findViewById(R.id.bind);
        bind.setOnClickListener(new OneClicklistener() {
            @Override
            public void click(View view) {

                // Both fields must be non-empty; the text is not trimmed, so whitespace-only input
                // counts as filled in.
                if(!id.getText().toString().isEmpty()&&!password.getText().toString().isEmpty()){
                    req("http://api.example/api.php/api/user/login", new ParamList()
                            .add("user_name",id.getText().toString())
                            .add("password",password.getText().toString())
                            .add("deviceToken",new ShareGetter(BindActivity.this).Read("deviceToken")), new IObj(BindActivity.this) {

                        @Override
                        public void sucObj(JSONObject obj) {
                            // fastjson maps the response fields onto ModelUserInfo by name, and
                            // save persists them; StartActivity later reads this saved token to
                            // choose its next screen.
                            ModelUserInfo modelUserInfo=  obj.toJavaObject(ModelUserInfo.class);
                            modelUserInfo.save(BindActivity.this);

                            // The binding request is nested inside the login success callback, so
                            // it is never sent when login fails; both values come from the extras
                            // written by start.
                            req("http://api.example/api.php/api/user/wechat",new ParamList()
                                    .add("open_id",getIntent().getStringExtra("open_id"))
                                    .add("wechat",getIntent().getStringExtra("body")),new IObj(BindActivity.this){

                                @Override
                                public void sucObj(JSONObject obj) {
                                    toast("绑定成功");
                                    MainActivity.start(BindActivity.this);
                                    finish();
                                }

                                @Override
                                public void failed(int code, String msg) {
                                    toast(msg);
                                }
                            });
                        }

                        // Either failure just shows the server message and leaves the screen open
                        // for another try.
                        @Override
                        public void failed(int code, String msg) {
                            toast(msg);
                        }
                    });
                }else{
                    toast("请输入账号密码");
                }
            }
        });

    }

    @Override
    public void load() {

    }

    /**
     * The values are stored under the keys open_id and body, which the binding request reads back;
     * note that the parameter order is body first, then openId.
     */
    public static void start(Context context,String body,String openId){
        Intent intent=new Intent(context,BindActivity.class);
        intent.putExtra("open_id",openId);
        intent.putExtra("body",body);
        context.startActivity(intent);
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the ACTION_DOWN event triggers the redirect; the event is still passed on to the
        // superclass afterwards.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            LoginActivity.start(this);
            finish();
        }

        return super.onKeyDown(keyCode, event);
    }
}
