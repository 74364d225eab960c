/*
 * Shows an event's dynamic web page, built from the activity's "id" extra and the saved user's
 * token.
 */
package com.qw1000.popular.fragment.event;

import android.view.View;

import com.qw1000.popular.R;
import com.qw1000.popular.base.WebFragment;
import com.qw1000.popular.model.ModelUserInfo;

public class EventImgFragment extends WebFragment {
    @Override
    public void load() {
        ModelUserInfo u = new ModelUserInfo().read(getBaseActivity());
        // User info is read again from storage on every load, so the URL carries the current
        // token.
        loadUrl("http://event-server.example/web/dongtai.html?id=" + getBaseActivity().getIntent().getStringExtra("id") + "&token=" + u.token);
    }

    @Override
    public int getViewId() {
        return R.layout.fragment_event_img;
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
    public void setWebFragment(View view) {

    }

    @Override
    public int getWebViewId() {
        // Tells the base class which view in the layout is the WebView.
        return R.id.web;
    }
}
