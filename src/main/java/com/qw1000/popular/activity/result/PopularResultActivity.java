/*
 * Shows the full opinion report page in a WebView, with an optional export action that saves the
 * report through the page. Callers pass a ready-made query string and a flag; load appends the
 * string to the page URL, and setWebActivity uses the flag to show or hide export. Export runs in
 * sequence: create the progress dialog, check onloadflag(), then call leadout(), after which the
 * page drives leadOutProgress and leadOutResult. The progressDialog field links these steps and is
 * null until the first export tap.
 */
package com.qw1000.popular.activity.result;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.webkit.JavascriptInterface;

import com.alibaba.fastjson.JSON;
import com.qw1000.popular.R;
import com.qw1000.popular.actionbar.ResultActionbar;
import com.qw1000.popular.activity.me.MyReportActivity;
import com.qw1000.popular.activity.popular.PopularSelectedListActivity;
import com.qw1000.popular.base.CommonWebActivity;
import com.qw1000.popular.dialog.ProgressDialog;
import com.qw1000.popular.model.ModelUserInfo;

public class PopularResultActivity extends CommonWebActivity {

    ResultActionbar actionbar;
    ProgressDialog progressDialog;

    public static final String PARAMS = "params";
    public static String SHOW_LEADOUT = "showLeadOut";

    Result result = null;

    @Override
    public String[] startWithPermission() {
        String[] permission = new String[]{
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        };
        return permission;
    }

    /**
     * param is used as given, so callers must build the whole query first;
     * PopularPieceResultActivity passes the output of Info.parse. showLoadOut becomes the
     * SHOW_LEADOUT extra.
     */
    public static void start(Context context,String param,boolean showLoadOut){
        Intent intent = new Intent(context,PopularResultActivity.class);

        intent.putExtra(PARAMS,param);

        intent.putExtra(SHOW_LEADOUT,showLoadOut);

        context.startActivity(intent);
    }

    @Override
    public void setWebActivity() {
        changeStatusBarDark();

        actionbar = findViewById(R.id.actionbar);
        // The default of true applies when the intent carries no SHOW_LEADOUT extra, such as a
        // launch that does not go through start.
        actionbar.setLeadOut(getIntent().getBooleanExtra(SHOW_LEADOUT,true), new ResultActionbar.ILeadOut() {
            @Override
            public void leadOut() {
                // Below API 19 (KitKat) the export stops at a toast and no dialog is created.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
                    // The dialog is created before the load check, which is why the not-loaded
                    // branch has to dismiss it.
                    progressDialog = new ProgressDialog();

                    progressDialog.create(PopularResultActivity.this, new ProgressDialog.IDismiss() {
                        @Override
                        public void cancel() {

                        }
                    });


                    // Export starts only once the page reports its charts as loaded, meaning
                    // onloadflag() returns the string "true". Any other answer closes the dialog
                    // and shows a toast asking the user to wait.
                    evaluate("onloadflag()",new IResult() {
                        @Override
                        public void result(String result) {
                            if(result.equals("true")){
                                evaluate("leadout()",new IResult() {
                                    // The return is ignored; progress and the final result come
                                    // back through the bridge methods below.
                                    @Override
                                    public void result(String result) {

                                    }
                                });
                            }else{
                                toast("图表尚未加载完成，请稍等。");
                                dismissProgress();
                            }
                        }
                    });
                }else{
                    toast("安卓版本过低，不支持导出");
                }
            }
        });
        actionbar.init(this,"舆情报告");
    }



    @Override
    public Object setInterface() {
        return new Object(){
            @JavascriptInterface
            public void leadOutProgress(final int progress){
                // Calls before the first export tap find no dialog and are dropped.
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
            public String getToken(){
                ModelUserInfo mu = new ModelUserInfo().read(PopularResultActivity.this);
                return mu.token;
            }

            @JavascriptInterface
            public void toList(String plan_id, String from, String to, String type, String name){
                PopularSelectedListActivity.start(
                        PopularResultActivity.this,
                        plan_id,
                        from,
                        to,
                        type,
                        name
                );
            }

            // result holds the export result JSON. Every branch dismisses the dialog. The
            // branches are: null input, status "200" (success toast, then MyReportActivity with
            // 0), any other status (the server's msg is shown), or an exception while parsing.
            @JavascriptInterface
            public void leadOutResult(String result) {
                if(result == null){
                    toast("error");
                    dismissProgress();
                    return;
                }

                try{
                    PopularResultActivity.this.result = JSON.parseObject(result,Result.class);

                    if(PopularResultActivity.this.result.status.equals("200")){
                        toast("导出成功");
                        MyReportActivity.start(PopularResultActivity.this,0);
                    }else{
                        toast(PopularResultActivity.this.result.msg);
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
     * leadOutResult runs on the JavaScript bridge thread, so the dismiss is posted to the UI
     * thread.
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
        // Empty params load the page with no query; a non-empty value is added after "?" as given.
        String params = getIntent().getStringExtra(PARAMS);

        String host = "https://popular.example/web/yuqing.html";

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
        return R.layout.activity_result;
    }

    @Override
    public String setInterfaceName() {
        return "result";
    }

    /**
     * status is compared as the string "200"; a reply lacking it keeps "" and shows msg instead.
     */
    public static class Result{

        public String status = "";
        public String msg = "";
        public String data = "";

    }
}
