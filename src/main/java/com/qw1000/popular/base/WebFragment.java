/*
 * Hosts a WebView for subclasses and sets it up. setView first configures the view through webSet,
 * then hands the root view to setWebFragment for the subclass's own setup. Subclasses supply the
 * view id, plus a JavaScript bridge object and its name, which webSet registers once the clients
 * are attached. Each page start shows a loading indicator and arms a 5-second progress check on
 * the shared handler, and onPageFinished hides the indicator again. A main-frame load error hides
 * the WebView and shows a non-cancelable dialog whose OK finishes the hosting activity.
 */
package com.qw1000.popular.base;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Handler;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.qw1000.popular.dialog.InfoOkDialog;

import me.tx.speeddev.ui.fragment.BaseFragment;

public abstract class WebFragment extends BaseFragment{
    private WebView web;
    /**
     * Every page start uses this handler. Clearing it before posting leaves only the newest
     * timeout check pending, so an earlier page's check cannot finish the activity.
     */
    private final Handler handler = new Handler();
    @Override
    public void setView(View rootView) {
        // webSet must run first because it assigns web, which loadUrl and evaluate use. With that
        // order, setWebFragment can already load pages.
        webSet(rootView);
        setWebFragment(rootView);

    }
    public abstract void setWebFragment(View rootView);
    /**
     * Only valid after setView has run; until then web is null.
     */
    public void loadUrl(String url){
        web.loadUrl(url);
    }
    @SuppressLint("JavascriptInterface")
    private void addInterface(Object object, String name){
        web.addJavascriptInterface(object,name);
    }
    public abstract Object setInterface();
    public abstract String setInterfaceName();
    /**
     * On API 19 and later, the script runs and a non-null, non-empty result goes to iResult. A
     * null or empty result only toasts "empty", and iResult is not called. Below API 19 it shows a
     * toast and never calls back.
     */
    public void evaluate(String eveString, final IResult iResult){
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT) {
            web.evaluateJavascript(eveString, new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                    if (null!=value&&!value.isEmpty())
                        iResult.result(value);
                    else
                        toast("empty");
                }
            });
        }else {
            toast("安卓版本过低，不支持该操作");
        }
    }
    public interface IResult{
        void result(String res);
    }
    public void webSet(View rootView) {
        // getWebViewId is read here, so a subclass must return an id that exists inside rootView.
        web=rootView.findViewById(getWebViewId());
        WebSettings set=web.getSettings();
        set.setJavaScriptEnabled(true);
        web.getSettings().setUseWideViewPort(true);
        web.getSettings().setLoadWithOverviewMode(true);
        web.getSettings().setAppCacheEnabled(false);
        web.getSettings().setDomStorageEnabled(true);
        web.setWebViewClient(new WebViewClient(){
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // This legacy overload acts only below API 23. From API 23 it returns at once and
                // leaves errors to the request-based overload below, so one failure is not
                // reported twice.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // 6.0以上
                    return;
                } else {
                    // The view is hidden on the UI thread before the dialog opens, so the failed
                    // page is not left showing behind it.
                    getBaseActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            web.setVisibility(View.GONE);
                        }
                    });
                    new InfoOkDialog().create(getContext(), "页面加载错误", new InfoOkDialog.IOK() {
                        @Override
                        public void clickOk() {
                            getBaseActivity().finish();
                        }
                    });
                }
            }
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // Only main-frame failures end the screen; a failing sub-resource such as an
                    // image is ignored.
                    if (request.isForMainFrame()) {
                        getBaseActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                web.setVisibility(View.GONE);
                            }
                        });
                        new InfoOkDialog().create(getContext(), "页面加载错误", new InfoOkDialog.IOK() {
                            @Override
                            public void clickOk() {
                                getBaseActivity().finish();
                            }
                        });
                    }
                }

            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Each navigation is loaded back into this same WebView, and returning true marks
                // it as handled here.
                web.loadUrl(url);
                return true;
            }
            // Any certificate error cancels that load instead of proceeding.
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) { handler.cancel(); }

            @Override
            public void onPageStarted(final WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                showLoad();
                //5s检查超时
                handler.removeCallbacksAndMessages(null);
                // Example: if the view reports progress 20 after 5000 ms, which is under 30,
                // loading stops, a timeout toast shows and the activity finishes. At 30 or more
                // nothing happens, and onPageFinished hides the loader.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        int pro=view.getProgress();
                        if(pro<30){
                            view.stopLoading();
                            toast("连接超时");
                            dismissLoad();
                            getBaseActivity().finish();
                        }
                    }
                }, 5000);
            }
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                dismissLoad();
            }
        });
        // Only calls the default behavior; the timeout check reads progress from the view
        // directly.
        web.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
            }
        });
        //-----添加客户端支持
        addInterface(setInterface(),setInterfaceName());
    }
    public abstract int getWebViewId();
}
