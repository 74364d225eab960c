/*
 * Shows the signed-in user's stored profile (avatar, name, phone, password, email) read through
 * ModelUserInfo and, for parent accounts only, a list of sub-accounts fetched from the server.
 * setView binds the profile from local data and decides whether the sub-account section is shown.
 * load requests the list, refills userArrayList and installs a fresh adapter on the UI thread.
 * Each row's checkbox sends a status change for that sub-account, and coming back from the add
 * screen with the expected result codes reloads the list.
 */
package com.qw1000.popular.activity.me;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.qw1000.popular.R;
import com.qw1000.popular.actionbar.BaseBackTitleActionbar;
import com.qw1000.popular.base.CommonActivity;
import com.qw1000.popular.base.IArr;
import com.qw1000.popular.base.IObj;
import com.qw1000.popular.model.ModelUserInfo;
import com.qw1000.popular.model.ModelUserSon;

import java.util.ArrayList;

import me.tx.speeddev.network.ParamList;
import me.tx.speeddev.ui.widget.NoScrollRecycler;
import me.tx.speeddev.ui.widget.banner.CircleImageView;
import me.tx.speeddev.utils.OneClicklistener;

public class UserSettingActivity extends CommonActivity {

    /**
     * Launches with no extras; everything shown comes from stored user info and the network.
     */
    public static void start(Context context) {
        context.startActivity(new Intent(context, UserSettingActivity.class));
    }
    BaseBackTitleActionbar actionbar;
    CircleImageView myhead;
    TextView myname, myphone, mypassword, mymail, add;
    LinearLayout son_layout;
    NoScrollRecycler son_recycler;
    /**
     * Backing list for the sub-account adapter. It is cleared and refilled on every successful
     * load, and its size is passed as the current count when adding a sub-account.
     */
    ArrayList<ModelUserSon> userArrayList = new ArrayList<>();

    @Override
    public int setContentViewId() {
        return R.layout.activity_user_setting;
    }

    @Override
    public void setView() {
        changeStatusBarDark();
        actionbar = findViewById(R.id.actionbar);
        actionbar.init(this, "我的账号");
        ModelUserInfo modelUserInfo = new ModelUserInfo().read(this);

        myhead = findViewById(R.id.myhead);
        // An empty image path falls back to the bundled head drawable instead of loading from a
        // path.
        if (modelUserInfo.user.img.isEmpty()) {
            loadImg(R.mipmap.head, myhead);
        } else {
            loadImg(modelUserInfo.user.img, myhead);
        }
        myname = findViewById(R.id.myname);
        myname.setText(modelUserInfo.user.name);
        myphone = findViewById(R.id.myphone);
        myphone.setText("手机号：" + modelUserInfo.user.phone);
        mypassword = findViewById(R.id.mypassword);
        mypassword.setText("登录密码：" + modelUserInfo.user.password);
        mymail = findViewById(R.id.mymail);
        mymail.setText("邮箱：" + modelUserInfo.user.email);

        son_layout = findViewById(R.id.son_layout);
        son_recycler = findViewById(R.id.son_recycler);
        son_recycler.setLayoutManager(new LinearLayoutManager(this));
        // Only parent accounts see the sub-account section; for others it is hidden and the add
        // button never gets a listener.
        if (!new ModelUserInfo().read(this).user.isFather()) {
            //子账号
            son_layout.setVisibility(View.GONE);
        } else {
            son_layout.setVisibility(View.VISIBLE);
            add = findViewById(R.id.add);
            add.setOnClickListener(new OneClicklistener() {
                @Override
                public void click(View view) {
                    // Re-reads stored user info at click time rather than reusing the copy from
                    // setView, so the check and the son_num value reflect what is stored when
                    // tapped.
                    if (new ModelUserInfo().read(UserSettingActivity.this).user.isFather()) {
                        // Passes the vip sub-account quota and how many sub-accounts are currently
                        // loaded; for example, a quota of 5 with 3 loaded sends 5 and 3.
                        AddUserActivity.start(UserSettingActivity.this, new ModelUserInfo().read(UserSettingActivity.this).vip.son_num, userArrayList.size());
                    } else {
                        toast("子账号沒有添加权限");
                    }
                }
            });
        }
    }

    @Override
    public void load() {
        req("http://service.example/api.php/api/user/sonList", new ParamList(), new IArr(UserSettingActivity.this) {
            @Override
            public void sucArray(JSONArray ts) {
                // Clear then addAll keeps the same list instance, which the adapter built below
                // reads by index.
                userArrayList.clear();
                userArrayList.addAll(ts.toJavaList(ModelUserSon.class));
                // Views may only be touched on the main thread, so adapter creation is posted
                // there.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A new adapter is created on every load rather than notifying an existing
                        // one, so the recycler always rebinds against the refilled list.
                        son_recycler.setAdapter(new RecyclerView.Adapter<UserHolder>() {
                            @Override
                            public UserHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                                return new UserHolder(getLayoutInflater().inflate(R.layout.item_user_son, parent, false));
                            }

                            @Override
                            public void onBindViewHolder(final UserHolder holder, final int position) {
                                if (userArrayList.get(position).img.isEmpty()) {
                                    loadImg(R.mipmap.head, holder.myhead);
                                } else {
                                    loadImg(userArrayList.get(position).img, holder.myhead);
                                }
                                holder.mymail.setText("邮箱：" + userArrayList.get(position).email);
                                holder.myname.setText(userArrayList.get(position).name);
                                holder.mypassword.setText("登录密码：" + userArrayList.get(position).password);
                                holder.myphone.setText("手机号：" + userArrayList.get(position).phone);
                                // Status 1 shows checked with the enabled label; any other value,
                                // such as 0, shows unchecked with the disabled label.
                                holder.open.setChecked(userArrayList.get(position).status == 1);
                                holder.open.setText(userArrayList.get(position).status == 1 ? "启用" : "停用");
                                holder.open.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                    @Override
                                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                        // The label changes immediately, before the server
                                        // replies; a failed request only toasts its message and
                                        // leaves the checkbox as toggled.
                                        holder.open.setText(isChecked ? "启用" : "停用");
                                        // Sends the row's user id with status "1" when checked or
                                        // "0" when unchecked.
                                        req("http://service.example/api.php/api/user/setStatus", new ParamList().add("user_id", userArrayList.get(position).id).add("status", isChecked ? "1" : "0"), new IObj(UserSettingActivity.this) {
                                            @Override
                                            public void sucObj(JSONObject t) {
                                                toast("修改成功");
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
                            public int getItemCount() {
                                return userArrayList.size();
                            }
                        });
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
        // Only the pair of request code 1000 and result code 200 triggers a reload; any other
        // result leaves the list as it is.
        if (requestCode == 1000 && resultCode == 200) {
            load();
        }
    }

    /**
     * Looks up the row's views once per inflated item_user_son so binding does not repeat the
     * lookups.
     */
    public class UserHolder extends RecyclerView.ViewHolder {
        CircleImageView myhead;
        TextView myname, myphone, mypassword, mymail;
        CheckBox open;

        public UserHolder(@NonNull View itemView) {
            super(itemView);
            myhead = itemView.findViewById(R.id.myhead);
            myname = itemView.findViewById(R.id.myname);
            myphone = itemView.findViewById(R.id.myphone);
            mypassword = itemView.findViewById(R.id.mypassword);
            mymail = itemView.findViewById(R.id.mymail);
            open = itemView.findViewById(R.id.open);
        }
    }
}
