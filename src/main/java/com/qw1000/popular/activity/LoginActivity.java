/*
 * Login screen with two routes: account and password login, gated on the agreement checkbox, and
 * WeChat authorisation. load also runs a version check that can offer an APK update. A successful
 * check shows UpdataDialog. Accepting it stores the download URL in urlMemery and requests storage
 * permission. The download starts at once if loadPermissionForResult returns true. Otherwise it is
 * resumed from the permission ok callback or from onActivityResult, both reading urlMemery. Any
 * successful downloadApk call dismisses the dialog and finishes the screen.
 */
package com.qw1000.popular.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.qw1000.popular.R;
import com.qw1000.popular.activity.popular.WebDetailActivity;
import com.qw1000.popular.base.CommonActivity;
import com.qw1000.popular.base.IObj;
import com.qw1000.popular.dialog.UpdataDialog;
import com.qw1000.popular.model.ModelUpdata;
import com.qw1000.popular.model.ModelUserInfo;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import me.tx.speeddev.network.ParamList;
import me.tx.speeddev.ui.activity.BaseActivity;
import me.tx.speeddev.utils.OneClicklistener;
import me.tx.speeddev.utils.ShareGetter;

public class LoginActivity extends CommonActivity {
    EditText id;
    EditText password;
    ImageView wechat_login;
    TextView login;
    TextView yinsi;
    TextView user;
    CheckBox agree;
    ImageView logo;
    WebView webView;
    IWXAPI wxapi;
    /**
     * Created only when the version check succeeds; shared by the dialog callbacks and the later
     * permission and activity-result paths that dismiss it.
     */
    UpdataDialog d;
    /**
     * Stays empty until the user accepts an update, so the non-empty checks elsewhere tell whether
     * a download is pending.
     */
    String urlMemery="";
    /**
     * An empty array, so no permissions are requested on start; storage permission is asked for
     * only in the update flow.
     */
    @Override
    public String[] startWithPermission() {
        return new String[0];
    }

    @Override
    public int setContentViewId() {
        return R.layout.activity_login;
    }

    public static void start(Context context) {
        context.startActivity(new Intent(context, LoginActivity.class));
    }

    /**
     * Depends on regToWeiXin having run first, because wxapi is assigned only there; on false it
     * also tells the user with a toast.
     */
    public boolean isWeiXinAppInstall() {
        if (!wxapi.isWXAppInstalled()) {
            toast("您的手机没有安装微信");
            return false;
        }
        return true;
    }

    /**
     * Runs on every WeChat button tap, so each tap replaces wxapi with a new registered instance;
     * onDestroy unregisters only the latest one.
     */
    public void regToWeiXin() {

        wxapi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
        wxapi.registerApp("YOUR_WECHAT_APP_ID");

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (wxapi != null) {
            wxapi.unregisterApp();//解除微信注册
        }
    }
    @Override
    public void setView() {
        changeStatusBarLight();
        // Once permission is granted, the download remembered in urlMemery is resumed; with no
        // pending URL a grant does nothing.
        setIPermission(new BaseActivity.IPermission() {
            @Override
            public void ok() {
                if(!urlMemery.isEmpty()) {
                    toast("开始下载");
                    if(downloadApk(urlMemery)) {
                        d.dismiss();
                        finish();
                    }
                }
            }

            @Override
            public void no() {
                toast("无权限");
            }
        });

        yinsi=findViewById(R.id.yinsi);
        yinsi.setOnClickListener(new OneClicklistener() {
            @Override
            public void click(View view) {
                // Shows a bundled asset text file, read through readAssets, in WebDetailActivity
                // under the given title.
                WebDetailActivity.startData(LoginActivity.this,"隐私条款",LoginActivity.this.readAssets("private.txt"));
            }
        });
        user=findViewById(R.id.user);
        user.setOnClickListener(new OneClicklistener() {
            @Override
            public void click(View view) {
                WebDetailActivity.startData(LoginActivity.this,"用户协议",LoginActivity.this.readAssets("agreement.txt"));
            }
        });
        id=findViewById(R.id.id);
        password=findViewById(R.id.password);
        wechat_login=findViewById(R.id.wechat_login);
        wechat_login.setOnClickListener(new OneClicklistener() {
            @Override
            public void click(View view) {
                regToWeiXin();
                if (isWeiXinAppInstall()) {
                    // The snsapi_userinfo scope asks for profile access. The screen finishes right
                    // after sending the request and does not wait for the authorisation result
                    // here.
                    SendAuth.Req req = new SendAuth.Req();
                    req.scope = "snsapi_userinfo";
                    req.state = "wechat_sdk_demo_test";
                    wxapi.sendReq(req);
                    finish();
                }
            }
        });
        agree=findViewById(R.id.agree);
        login=findViewById(R.id.login);
        login.setOnClickListener(new OneClicklistener() {
            @Override
            public void click(View view) {
                // The agreement check comes first, so an unchecked box blocks login even when both
                // fields are filled.
                if(!agree.isChecked()){
                    toast("请同意用户协议和隐私条款");
                    return;
                }
                if(!id.getText().toString().isEmpty()&&!password.getText().toString().isEmpty()) {
                    req("http://api.example/api.php/api/user/login", new ParamList()
                            .add("user_name", id.getText().toString())
                            .add("password", password.getText().toString())
                            .add("deviceToken",new ShareGetter(LoginActivity.this).Read("deviceToken")),
                            new IObj(LoginActivity.this) {

                                @Override
                                public void sucObj(JSONObject obj) {
                                    // User info is saved before MainActivity starts; unlike
                                    // BindActivity, this screen does not finish itself on success.
                                    ModelUserInfo modelUserInfo = obj.toJavaObject(ModelUserInfo.class);
                                    modelUserInfo.save(LoginActivity.this);
                                    MainActivity.start(LoginActivity.this);
                                }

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
        logo=findViewById(R.id.logo);
    }

    @Override
    public void load() {
       // Sends the current versionCode as a string, which is 0 if the package lookup failed. Any
       // success response leads to the update dialog being shown.
       req("http://api.example/api.php/api/index/version",new ParamList().add("version",""+getVersionCode(LoginActivity.this)), new IObj(LoginActivity.this) {

           @Override
           public void sucObj(JSONObject obj) {
               final ModelUpdata updata=obj.toJavaObject(ModelUpdata.class);
               // Wrapping the work in runOnUiThread keeps dialog construction on the main thread,
               // whichever thread delivers the callback.
               runOnUiThread(new Runnable() {
                   @Override
                   public void run() {


                       d=new UpdataDialog(LoginActivity.this, updata.content, new UpdataDialog.IUpdata() {
                           @Override
                           public void updata() {
                               urlMemery=updata.url;
                               // urlMemery is set before the permission check so the deferred
                               // paths can resume with the same URL later.
                               if (loadPermissionForResult(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE})) {
                                   toast("开始下载");
                                   if(downloadApk(updata.url)) {
                                       d.dismiss();
                                       finish();
                                   }
                               }
                           }

                           @Override
                           public void cancel() {
                              d. dismiss();
                           }
                       });
                   }
               });
           }

           // A failed version check is ignored silently, so login stays usable.
           @Override
           public void failed(int code, String msg) {

           }
       });
    }
    /**
     * Reads the integer versionCode from PackageInfo and returns 0 when the package lookup fails.
     */
    public static int getVersionCode(Context ctx) {
        int versionCode = 0;
        try {
            versionCode = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // When the screen comes back with RESULT_OK for the inherited install-permission request
        // code, the remembered download is retried.
        if(requestCode==PERMISSION_REQUEST_INSTALL&&resultCode==RESULT_OK) {
            if(!urlMemery.isEmpty()) {
                if(downloadApk(urlMemery)) {
                    d.dismiss();
                    finish();
                }
            }
        }
    }

}
