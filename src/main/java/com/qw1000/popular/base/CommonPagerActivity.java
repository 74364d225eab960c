/*
 * Gives pager activities built on PagerActivity the same base setup as the other activity bases:
 * the wait drawable for loading and error, the shared loading layout and image id, a light status
 * bar, an empty permission list, and a push-agent start report on each resume. Requests from req
 * carry the saved token, are signed, and go to the array or object form client chosen by the
 * callback class.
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
import me.tx.speeddev.ui.activity.PagerActivity;

public abstract class CommonPagerActivity extends PagerActivity {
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
        // The token goes into the list before signing, so Signer.sign receives it with the other
        // parameters. The user info is read from storage on each request.
        paramList.add("token",new ModelUserInfo().read(this).token);
        paramList = Signer.sign(paramList);
        Log.e("req",""+url);
        // If the callback matches neither type, the request is dropped without any response.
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
