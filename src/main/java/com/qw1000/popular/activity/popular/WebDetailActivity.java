/*
 * Web page screen built on CommonWebActivity. A launcher stores a title and either a URL or raw
 * content, setWebActivity puts the title in the action bar, and load hands the URL or the content
 * to the web view with id web.
 */
package com.qw1000.popular.activity.popular;

import android.content.Context;
import android.content.Intent;

import com.qw1000.popular.R;
import com.qw1000.popular.actionbar.BaseBackTitleActionbar;
import com.qw1000.popular.base.CommonWebActivity;

public class WebDetailActivity extends CommonWebActivity {
    public static void start(Context context, String title, String url) {
        Intent intent = new Intent(context, WebDetailActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        context.startActivity(intent);
    }

    /**
     * Use this instead of start when there is content to render directly rather than an address to
     * fetch.
     */
    public static void startData(Context context, String title, String data) {
        Intent intent = new Intent(context, WebDetailActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("data", data);
        context.startActivity(intent);
    }


    @Override
    public int setContentViewId() {
        return R.layout.activity_web_detail;
    }

    @Override
    public int getWebViewId() {
        return R.id.web;
    }

    @Override
    public Object setInterface() {
        return null;
    }

    @Override
    public String setInterfaceName() {
        return null;
    }

    @Override
    public void setWebActivity() {
        changeStatusBarDark();
        actionbar = findViewById(R.id.actionbar);
        actionbar.init(this, getIntent().getStringExtra("title"));
    }

    @Override
    public void load() {
        // A URL extra wins if both are present; with neither extra, nothing is loaded.
        if (getIntent().hasExtra("url")) {
            loadUrl(getIntent().getStringExtra("url"));
        } else if (getIntent().hasExtra("data")) {
            loadData(getIntent().getStringExtra("data"));
        }
    }

    BaseBackTitleActionbar actionbar;
}
