/*
 * Does the same setup as the plain activity base, but for BaseFragmentActivity: the wait drawable
 * for loading and error, the shared loading layout, a light status bar, no startup permissions,
 * and a push-agent notice on each resume. req adds the saved token, signs the parameter list, and
 * sends it through the form client that matches the callback type.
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
import me.tx.speeddev.ui.activity.BaseFragmentActivity;

public abstract class CommonFragmentActivity extends BaseFragmentActivity{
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
        // The token is added before Signer.sign runs, so signing sees the full parameter list. A
        // fresh read of the user info on each call picks up a token saved after login.
        paramList.add("token",new ModelUserInfo().read(this).token);
        paramList = Signer.sign(paramList);
        Log.e("req",""+url);
        // A callback of any other type produces no request and no response.
        if (iResponse instanceof IArr){
            new HttpFormArray().build(url,paramList,iResponse);
        }else if (iResponse instanceof IObj){
            new HttpFormObject().build(url,paramList,iResponse);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
