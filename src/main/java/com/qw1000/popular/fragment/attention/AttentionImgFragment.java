/*
 * Shows a web page in the fragment's web view. The page address is built from the "id" extra on
 * the host activity's intent plus the token held in the saved user info, so both must be present
 * before load runs.
 */
package com.qw1000.popular.fragment.attention;

import android.view.View;

import com.qw1000.popular.R;
import com.qw1000.popular.base.WebFragment;
import com.qw1000.popular.model.ModelUserInfo;

public class AttentionImgFragment extends WebFragment {
    @Override
    public void setWebFragment(View view) {

    }

    @Override
    public void load() {
        // The id and token are appended to the query string as they are, with no encoding, and
        // each load reads them again.
        loadUrl("http://api.service.example/web/yujing.html?id=" +
                getBaseActivity().getIntent().getStringExtra("id") +
                "&token=" + new ModelUserInfo().read(getBaseActivity()).token);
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
    public int getViewId() {
        return R.layout.fragment_attention_img;
    }
}
