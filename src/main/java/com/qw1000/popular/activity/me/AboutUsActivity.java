/*
 * Shows an about screen: setView binds the back-title action bar and fills the version label from
 * the installed package's versionName. load does nothing, and setContentViewId supplies the layout
 * these views are found in.
 */
package com.qw1000.popular.activity.me;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.widget.TextView;

import com.qw1000.popular.R;
import com.qw1000.popular.actionbar.BaseBackTitleActionbar;
import com.qw1000.popular.base.CommonActivity;

public class AboutUsActivity extends CommonActivity {

    BaseBackTitleActionbar actionbar;
    TextView version;

    public static void start(Context context){
        context.startActivity(new Intent(context,AboutUsActivity.class));
    }

    @Override
    public void setView() {
        changeStatusBarDark();
        actionbar = findViewById(R.id.actionbar);
        actionbar.init(this,"联系我们");
        version = findViewById(R.id.version);
        // If the package lookup throws, the version label keeps whatever text the layout gives it
        // and the screen still opens.
        try {
            PackageManager manager = getApplicationContext().getPackageManager();
            PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
            version.setText("版本" + info.versionName);

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }


    @Override
    public void load() {

    }

    @Override
    public int setContentViewId() {
        return R.layout.activity_about_us;
    }
}
