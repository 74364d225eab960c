/*
 * Base for activities that show a single WebView. setView runs webSet and then the subclass's
 * setWebActivity, after which loadUrl, loadData and evaluate can be used. webSet finds the view by
 * getWebViewId, turns on JavaScript and DOM storage, installs a client and registers the
 * subclass's bridge object. The client shows the loading indicator on each page start and hides it
 * when the page finishes. On main-frame load errors it hides the page and shows a dialog whose OK
 * closes the activity. A Handler shared by all pages gives each page start a 5-second progress
 * check.
 */
package com.qw1000.popular.base;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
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
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.qw1000.popular.dialog.InfoOkDialog;

public abstract class CommonWebActivity extends CommonActivity {
    /**
     * Assigned only in webSet. loadUrl, loadData and evaluate all assume it is already set.
     */
    private WebView web;
    /**
     * Created on the thread that creates the activity. It holds at most one pending timeout check,
     * because each page start clears it first.
     */
    private final Handler timeout = new Handler();

    /**
     * The order matters: webSet must assign web before setWebActivity runs, so that setWebActivity
     * can load content.
     */
    @Override
    public void setView() {
        webSet();
        setWebActivity();
    }

    public void loadUrl(String url) {
        web.loadUrl(url);
    }

    public void loadData(String data) {
        // HTML text is loaded as UTF-8 with no base URL and no history URL.
        web.loadDataWithBaseURL(null, data, "text/html", "UTF-8", null);
    }

    /**
     * Page scripts can reach o as a window property named str. It is registered once, from webSet.
     */
    @SuppressLint("JavascriptInterface")
    private void addInterface(Object o, String str) {
        web.addJavascriptInterface(o, str);
    }

    public interface IResult {
        void result(String result);
    }

    /**
     * The result comes back later through the callback as the JSON-encoded value, so a string
     * result arrives wrapped in quotes. A null or empty value only shows an "empty" toast. Below
     * KitKat no script runs and a too-old-Android toast appears.
     */
    public void evaluate(String ex, final IResult iResult) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            web.evaluateJavascript(ex, new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                    if (value != null && !value.isEmpty()){
                        iResult.result(value);
                    }else {
                        toast("empty");
                    }
                }
            });
        }else {
            toast("安卓版本过低，不支持该操作");
        }
    }

    public void webSet() {//直接覆盖就行
        // getWebViewId must name a WebView in the layout that is already set. Otherwise web is
        // null and the settings calls below fail.
        web = findViewById(getWebViewId());
        web.getSettings().setJavaScriptEnabled(true);
        web.getSettings().setLoadWithOverviewMode(true);
        web.getSettings().setAppCacheEnabled(false);
        web.getSettings().setDomStorageEnabled(true);
        web.setWebViewClient(new WebViewClient(){
            // This overload gets no request object, so on older systems it reacts to every
            // reported error, not just main-frame ones.
            public void onReceivedError(final WebView view, int errorCode, String description, String failingUrl) {
                if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
                    return;//23以上版本无需走下面的逻辑，Request中直接处理
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        web.setVisibility(View.GONE);
                    }
                });
                // Dismissing the load-error dialog with OK closes the activity.
                new InfoOkDialog().create(CommonWebActivity.this, "页面加载错误", new InfoOkDialog.IOK() {
                    @Override
                    public void clickOk() {
                        finish();
                    }
                });
            }
            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request,
                                        WebResourceError error) {

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) { //错误时才会回调
                    if (request.isForMainFrame()) { //只拦截forMainFrame
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                web.setVisibility(View.GONE);
                            }
                        });
                        new InfoOkDialog().create(CommonWebActivity.this, "页面加载错误", new InfoOkDialog.IOK() {
                            @Override
                            public void clickOk() {
                                finish();
                            }
                        });
                    }
                }
            }
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) { //重定向的时候一直走
                // Every navigation, including link taps and redirects, is loaded back into this
                // same WebView. Returning true tells the WebView the navigation was handled here.
                web.loadUrl(url);
                return true;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Any certificate error cancels that load, so the page does not open.
                handler.cancel();
            }

            @Override
            public void onPageStarted(final WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                showLoad();
                // Every page start replaces the pending check with its own. After 5000 ms, a page
                // still below 30 percent progress is stopped and the activity closes.
                timeout.removeCallbacksAndMessages(null);
                timeout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // For example, a page at 25% after 5 s is stopped, a timeout toast
                        // appears, and the activity finishes. A page at 30% or more keeps loading.
                        // A page that has already finished is at 100%, so the check does nothing.
                        if (view.getProgress() < 30) {
                            view.stopLoading();
                            toast("连接超时");
                            dismissLoad();
                            finish();
                        }
                    }
                }, 5000);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The timeout check is not removed here. It will see full progress and do nothing.
                dismissLoad();
            }
        });
        web.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Only forwards progress to the default handling. The timeout reads progress from
                // the view directly.
                super.onProgressChanged(view, newProgress);
            }
        });
        // The bridge is registered after the clients are set and before setWebActivity gets a
        // chance to load any page.
        addInterface(setInterface(), setInterfaceName());

    }

    public abstract int getWebViewId();

    /**
     * Returns the object whose methods page scripts may call. It is registered under the name from
     * setInterfaceName.
     */
    public abstract Object setInterface();

    public abstract String setInterfaceName();

    /**
     * Runs once the WebView is fully configured, which makes it the place for subclasses to load
     * their first content.
     */
    public abstract void setWebActivity();
}
