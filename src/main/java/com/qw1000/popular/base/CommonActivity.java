/*
 * Gives every activity built on BaseActivity the same setup: the wait drawable for both the
 * loading and error states, the shared loading layout and its image id, a light status bar and no
 * permissions requested at start. It also sends network requests through one path. req adds the
 * stored login token to the parameters, signs them, and passes them to the array or object form
 * client, depending on the type of callback.
 */
package com.qw1000.popular.base;

import android.content.Intent;
import android.util.Log;

import com.qw1000.popular.R;
import com.qw1000.popular.model.ModelUserInfo;
import com.qw1000.popular.model.Signer;
import com.umeng.message.PushAgent;

import me.tx.speeddev.network.HttpFormArray;
import me.tx.speeddev.network.HttpFormObject;
import me.tx.speeddev.network.IResponse;
import me.tx.speeddev.network.ParamList;
import me.tx.speeddev.ui.activity.BaseActivity;

public abstract class CommonActivity extends BaseActivity {
    @Override
    public int defultLoading() {
        return R.drawable.wait;
    }

    @Override
    public int defultError() {
        return R.drawable.wait;
    }

    @Override
    public String[] startWithPermission() {
        return new String[0];
    }

    @Override
    public boolean getStateBarLight() {
        return true;
    }

    @Override
    public void resume() {
        // Each resume is reported to the push agent. pause makes no matching call.
        PushAgent.getInstance(this).onAppStart();
    }

    @Override
    public void pause() {

    }

    @Override
    public int srcImgId() {
        return R.id.load_img;
    }

    @Override
    public int srcLayout() {
        return R.layout.load_layout;
    }

    @Override
    public void req(String url, ParamList paramList, IResponse iResponse) {
        // The user info is read again on every request. The token is added before signing so that
        // Signer.sign gets it along with the caller's parameters.
        paramList.add("token", new ModelUserInfo().read(this).token);
        paramList = Signer.sign(paramList);
        Log.e("req", "" + url);
        // If the callback is neither an IArr nor an IObj, no request is sent and the callback is
        // never invoked.
        if (iResponse instanceof IArr) {
            new HttpFormArray().build(url, paramList, iResponse);
        } else if (iResponse instanceof IObj) {
            new HttpFormObject().build(url, paramList, iResponse);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
