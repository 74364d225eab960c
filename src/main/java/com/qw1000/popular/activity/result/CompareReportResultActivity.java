/*
 * Shows a comparison report page in a WebView and lets that page drive navigation and export.
 * start packs three ids, a from/to range and the saved token into a query string, and load appends
 * it to a fixed page URL. The page then calls the object from setInterface to open
 * PopularSelectedListActivity, fetch the token, report export progress, or return an export result
 * as JSON. The progress and result callbacks share the progressDialog field and act on it only
 * when it is non-null.
 */
package com.qw1000.popular.activity.result;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.webkit.JavascriptInterface;

import com.alibaba.fastjson.JSON;
import com.qw1000.popular.R;
import com.qw1000.popular.actionbar.BaseBackTitleActionbar;
import com.qw1000.popular.activity.me.MyReportActivity;
import com.qw1000.popular.activity.popular.PopularSelectedListActivity;
import com.qw1000.popular.base.CommonWebActivity;
import com.qw1000.popular.dialog.ProgressDialog;
import com.qw1000.popular.model.ModelUserInfo;

public class CompareReportResultActivity extends CommonWebActivity {

    BaseBackTitleActionbar actionbar;
    ProgressDialog progressDialog;

    public static final String PARAMS = "params";

    Result result = null;

    /**
     * Read and write access to external storage, handed to CommonWebActivity through this
     * override.
     */
    @Override
    public String[] startWithPermission() {
        String[] permission = new String[]{
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        };
        return permission;
    }

    /**
     * The whole query string is built here, on the caller's side, and travels as the PARAMS extra;
     * load reads it back unchanged.
     */
    public static void start(Context context,Info info){
        Intent intent = new Intent(context,CompareReportResultActivity.class);

        intent.putExtra(PARAMS,info.parse(context));

        context.startActivity(intent);
    }

    @Override
    public void setWebActivity() {
        changeStatusBarDark();

        actionbar = findViewById(R.id.actionbar);
        actionbar.init(this,"舆情竞品报告");
    }



    /**
     * Holds the three ids and the from/to range for the report query; each field starts as ""
     * until the constructor sets it.
     */
    public static class Info{
        public String id = "";
        public String id2 = "";
        public String id3 = "";

        public String from = "";
        public String to = "";

        public Info(String id1,String id2,String id3,String from,String to){
            this.id = id1;
            this.id2 = id2;
            this.id3 = id3;

            this.from = from;
            this.to = to;
        }

        /**
         * Builds the query in a fixed order with values appended as given, date always "5", and
         * the stored token last with no trailing "&". For id "a", id2 "b", id3 "c", from "x", to
         * "y" and token "T" the result is "id=a&id2=b&id3=c&from=x&to=y&date=5&token=T".
         */
        public String parse(Context context){
            String param = "";
            param += "id=" + id + "&";
            param += "id2=" + id2 + "&";
            param += "id3=" + id3 + "&";

            param += "from=" + from + "&";
            param += "to=" + to + "&";
            param += "date=" + "5" + "&";

            ModelUserInfo mu = new ModelUserInfo().read(context);

            param += "token=" + mu.token;

            return param ;
        }
    }

    @Override
    public Object setInterface() {
        // WebView calls JavascriptInterface methods off the UI thread, which is why dialog updates
        // here are posted with runOnUiThread.
        return new Object(){
            @JavascriptInterface
            public void leadOutProgress(final int progress){
                if(progressDialog != null){
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog.setProgress(progress);
                        }
                    });
                }
            }

            @JavascriptInterface
            public void toList(String plan_id, String from, String to, String type, String name){
                PopularSelectedListActivity.start(
                        CompareReportResultActivity.this,
                        plan_id,
                        from,
                        to,
                        type,
                        name
                );
            }

            @JavascriptInterface
            public String getToken(){
                ModelUserInfo mu = new ModelUserInfo().read(CompareReportResultActivity.this);
                return mu.token;
            }

            // Every path ends in dismissProgress, so a shown dialog is always closed. The paths
            // are: null input, status "200" (success toast, then MyReportActivity with 1), any
            // other status (the server's msg is shown), or an exception while parsing or reading
            // the result.
            @JavascriptInterface
            public void leadOutResult(String result) {
                if(result == null){
                    toast("error");
                    dismissProgress();
                    return;
                }

                try{
                    CompareReportResultActivity.this.result = JSON.parseObject(result,CompareReportResultActivity.Result.class);

                    if(CompareReportResultActivity.this.result.status.equals("200")){
                        toast("导出成功");
                        MyReportActivity.start(CompareReportResultActivity.this,1);
                    }else{
                        toast(CompareReportResultActivity.this.result.msg);
                    }
                    dismissProgress();
                }catch (Exception e){
                    toast("导出异常");
                    dismissProgress();
                }
            }
        };
    }

    /**
     * The result branches call this from the JavaScript bridge thread, so the dismiss is posted to
     * the UI thread.
     */
    private void dismissProgress(){
        if(progressDialog != null){
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressDialog.dismiss();
                }
            });
        }
    }

    @Override
    public void load() {
        // start always stores parse's result, which is a built string; an empty one would load the
        // bare page URL with no "?".
        String params = getIntent().getStringExtra(PARAMS);

        String host = "https://popular.example/web/yuqing_jinpin_baogao.html";

        if(!params.isEmpty()){
            host += "?" + params;
        }

        loadUrl(host);
    }

    @Override
    public int getWebViewId() {
        return R.id.web;
    }

    @Override
    public int setContentViewId() {
        return R.layout.activity_report;
    }

    @Override
    public String setInterfaceName() {
        return "result";
    }

    /**
     * Shape of the export result JSON. Fields default to "", so a reply with no status key fails
     * the "200" test and takes the else branch.
     */
    public static class Result{

        public String status = "";
        public String msg = "";
        public String data = "";

    }
}
