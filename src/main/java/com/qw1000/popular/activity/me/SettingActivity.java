/*
 * Settings screen that shows the signed-in user's profile and lets the user edit name, email, sex
 * and avatar, open the phone-change screen, or log out. load() fetches the profile, writes the
 * user into the locally stored ModelUserInfo and fills the views. Each successful edit posts to
 * the same setUser endpoint, sets result 205 and calls load() again, so views and the local copy
 * follow the server. An avatar change picks one image with request 1001, uploads it, saves the
 * returned URL locally and then sends it to setUser. Logout clears the stored info and returns
 * 200.
 */
package com.qw1000.popular.activity.me;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.text.InputType;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.qw1000.popular.R;
import com.qw1000.popular.actionbar.BaseBackTitleActionbar;
import com.qw1000.popular.base.CommonActivity;
import com.qw1000.popular.base.CommonSpinner;
import com.qw1000.popular.base.IObj;
import com.qw1000.popular.dialog.InputOkDialog;
import com.qw1000.popular.dialog.SpinnerOkDialog;
import com.qw1000.popular.model.ModelMe;
import com.qw1000.popular.model.ModelUpload;
import com.qw1000.popular.model.ModelUserInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import me.nereo.multi_image_selector.MultiImageSelector;
import me.nereo.multi_image_selector.MultiImageSelectorActivity;
import me.tx.speeddev.network.ParamList;
import me.tx.speeddev.ui.activity.BaseActivity;
import me.tx.speeddev.ui.widget.banner.CircleImageView;
import me.tx.speeddev.utils.OneClicklistener;
import me.tx.speeddev.utils.UploadHelper;

public class SettingActivity extends CommonActivity {
    BaseBackTitleActionbar actionbar;
    RelativeLayout user_layout;
    TextView logout;
    CircleImageView head;
    TextView name,sex,phone,email,time;
    RelativeLayout email_layout,name_layout,sex_layout,phone_layout;
    /**
     * Kept in a field so the dialog's OK callback can read the chosen id after create has
     * returned.
     */
    SpinnerOkDialog spd;

    /**
     * Started for result with request 1009. The caller can receive 205 after profile edits or 200
     * after logout.
     */
    public static void start(Activity activity){
        activity.startActivityForResult(new Intent(activity,SettingActivity.class),1009);
    }
    @Override
    public void setView() {
        changeStatusBarDark();
        // Handler for the permission outcome. On grant it opens the same single-image picker with
        // request 1001 that the head click opens when loadPermission returns true, so both paths
        // end in onActivityResult.
        setIPermission(new BaseActivity.IPermission() {
            @Override
            public void ok() {
                MultiImageSelector.create().showCamera(true).single().start(SettingActivity.this,1001);
            }

            @Override
            public void no() {
                toast("无权限");
            }
        });


        actionbar = findViewById(R.id.actionbar);
        actionbar.init(this,"设置");

        user_layout = findViewById(R.id.user_layout);
        user_layout.setOnClickListener(new OneClicklistener() {
            @Override
            public void click(View v) {
                UserSettingActivity.start(SettingActivity.this);
            }
        });

        logout = findViewById(R.id.logout);

        logout.setOnClickListener(new OneClicklistener() {
            @Override
            public void click(View v) {
                // Calls clear on the stored user info, then returns 200 so the starting screen can
                // react to the logout.
                new ModelUserInfo().read(SettingActivity.this).clear(SettingActivity.this);
                setResult(200);
                finish();
            }
        });


        head = findViewById(R.id.head);
        head.setOnClickListener(new OneClicklistener() {
            @Override
            public void click(View v) {
                if (loadPermission(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.CAMERA})) {
                    //选择图片
                    MultiImageSelector.create().showCamera(true).single().start(SettingActivity.this,1001);
                }
            }
        });


        name = findViewById(R.id.name);
        sex = findViewById(R.id.sex);
        phone = findViewById(R.id.phone);
        email = findViewById(R.id.email);
        time = findViewById(R.id.time);

        name_layout = findViewById(R.id.name_layout);
        name_layout.setOnClickListener(new OneClicklistener() {
            @Override
            public void click(View v) {
                new InputOkDialog().create(SettingActivity.this, "修改昵称", new InputOkDialog.IOK() {
                    @Override
                    public void clickOk(String input) {


                        // An empty nickname is rejected before any request is made.
                        if (input.isEmpty()){
                            toast("昵称不能为空");
                            return;
                        }

                        req("http://api.example/api.php/api/user/setUser", new ParamList()
                                .add("name", input), new IObj(SettingActivity.this) {
                            @Override
                            public void sucObj(JSONObject t) {
                                toast("修改成功");

                                // 205 tells the calling screen that the profile changed. load() is
                                // then run on the UI thread to refetch, so views and the local
                                // copy match the server.
                                setResult(205);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        load();
                                    }
                                });

                            }

                            @Override
                            public void failed(int code, String msg) {
                                toast(msg);
                            }
                        });



                    }
                }, InputType.TYPE_CLASS_TEXT);
            }
        });

        email_layout = findViewById(R.id.email_layout);
        email_layout.setOnClickListener(new OneClicklistener() {
            @Override
            public void click(View v) {
                new InputOkDialog().create(SettingActivity.this, "修改邮箱", new InputOkDialog.IOK() {
                    @Override
                    public void clickOk(String input) {
                        // Same flow as the nickname edit, but the dialog uses an email input type.
                        if (input.isEmpty()){
                            toast("邮箱不能为空");
                            return;
                        }

                        req("http://api.example/api.php/api/user/setUser", new ParamList()
                                .add("email", input), new IObj(SettingActivity.this) {
                            @Override
                            public void sucObj(JSONObject t) {
                                toast("修改成功");
                                setResult(205);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        load();
                                    }
                                });
                            }

                            @Override
                            public void failed(int code, String msg) {
                                toast(msg);
                            }
                        });




                    }
                }, InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
            }
        });

        sex_layout = findViewById(R.id.sex_layout);
        sex_layout.setOnClickListener(new OneClicklistener() {
            @Override
            public void click(View v) {
                ArrayList<CommonSpinner.NameId> nameIds  = new ArrayList<>();
                // The option ids carry a leading digit that is dropped when sent: substring(1)
                // turns "11" into "1" and "10" into "0".
                nameIds.add(new CommonSpinner.NameId("男","11"));
                nameIds.add(new CommonSpinner.NameId("女","10"));

                 spd = new SpinnerOkDialog();
                 spd.create(SettingActivity.this, "修改性别", new SpinnerOkDialog.IOK() {
                    @Override
                    public void clickOk(String input) {

                        // The callback's input string is not used; the value sent comes from the
                        // dialog's selected id.
                        String sex =spd.getSelectId();
                        req("http://api.example/api.php/api/user/setUser", new ParamList()
                                .add("sex", sex.substring(1)), new IObj(SettingActivity.this) {
                            @Override
                            public void sucObj(JSONObject t) {
                                toast("修改成功");
                                setResult(205);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        load();
                                    }
                                });
                            }

                            @Override
                            public void failed(int code, String msg) {
                                toast(msg);
                            }
                        });



                    }
                }, nameIds);
            }
        });

        phone_layout = findViewById(R.id.phone_layout);

        phone_layout.setOnClickListener(new OneClicklistener() {
            @Override
            public void click(View v) {
                ChangePhoneActivity.start(SettingActivity.this);
            }
        });

    }

    @Override
    public void load() {
        // Fetches the current user. The request has no parameters, so whatever identifies the user
        // is left to req.
        req("http://api.example/api.php/api/user/myUser", new ParamList(), new IObj(this) {
            @Override
            public void sucObj(JSONObject t) {

              // The response's user replaces the user in the stored ModelUserInfo, so later reads
              // of the local copy see the fresh profile.
              ModelMe modelMe =  t.toJavaObject(ModelMe.class);

                //存入信息到 本地
                ModelUserInfo modelUserInfo =new ModelUserInfo().read(SettingActivity.this);
                modelUserInfo.user = modelMe.user;
                modelUserInfo.save(SettingActivity.this);




                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        name.setText(modelMe.user.name);
                        email.setText(modelMe.user.email);
                        // An empty avatar URL falls back to the bundled default head image.
                        if (!modelMe.user.img.isEmpty())
                        loadImg(modelMe.user.img,head);else{
                            loadImg(R.mipmap.head,head);
                        }
                        sex.setText(modelMe.user.getSexStr());
                        phone.setText(modelMe.user.phone);
                        email.setText(modelMe.user.email);
                        time.setText(modelMe.user.created);



                    }
                });



            }

            @Override
            public void failed(int code, String msg) {
                toast(msg);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request 999 with result 200 is treated as a profile change made on another screen: 205
        // is passed on and the profile is reloaded.
        if (requestCode == 999 && resultCode == 200) {

            setResult(205);
            load();


        }

        // Only a successful pick from the avatar picker (1001) is handled, and only its first path
        // is used.
        if (resultCode == Activity.RESULT_OK && requestCode == 1001 ){
            List<String> mSelectPath = data.getStringArrayListExtra(MultiImageSelectorActivity.EXTRA_RESULT);

             new UploadHelper("http://api.example/api.php/api/user/upload").uploadImg(this, new File(mSelectPath.get(0)), new UploadHelper.IProgress() {

                @Override
                public void progress(int p) {
                    toast("上传进度" + p + "%");
                }

                @Override
                public void cancel() {

                }

                @Override
                public void suc(String jsonString) {
                    ModelUpload upload = JSON.parseObject(jsonString, ModelUpload.class);
                     String head = upload.data.url;

                     // The local copy takes the new URL as soon as the upload succeeds, before
                     // setUser confirms it.
                     ModelUserInfo userInfo = new ModelUserInfo().read(SettingActivity.this);
                     userInfo.user.img = head;
                     userInfo.save(SettingActivity.this);

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            // setUser is sent with the URL just saved. On success it reports 205
                            // and reloads, like the other edits.
                            req("http://api.example/api.php/api/user/setUser", new ParamList()
                                    .add("img",userInfo.user.img), new IObj(SettingActivity.this) {
                                @Override
                                public void sucObj(JSONObject t) {
                                    toast("修改成功");
                                    setResult(205);
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            load();
                                        }
                                    });

                                }

                                @Override
                                public void failed(int code, String msg) {
                                    toast(msg);
                                }
                            });


                        }
                    });



                }

                @Override
                public void fail(String message) {
                    toast(message);
                }
            });

        }


    }

    @Override
    public int setContentViewId() {
        return R.layout.activity_setting;
    }
}
