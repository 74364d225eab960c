/*
 * Shows a comparison page for up to three plans in a WebView and adds an export action to the
 * action bar. start turns a ModelCompareD into a query string, and load appends it to a fixed URL.
 * Export runs in order: the action bar callback creates the progress dialog and asks the page to
 * run leadout(). The page then reports through setInterface's object, where leadOutProgress moves
 * the dialog and leadOutResult closes it. The progressDialog field carries that shared state and
 * stays null until the first export tap.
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
import com.qw1000.popular.model.ModelCompareD;
import com.qw1000.popular.model.ModelUserInfo;

public class CompareResultActivity extends CommonWebActivity {

    ResultActionbar actionbar;
    ProgressDialog progressDialog;

    public static final String PARAMS = "params";

    Result result = null;

    @Override
    public String[] startWithPermission() {
        String[] permission = new String[]{
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        };
        return permission;
    }

    public static void start(Context context,Info info){
        Intent intent = new Intent(context,CompareResultActivity.class);

        intent.putExtra(PARAMS,info.parse(context));

        context.startActivity(intent);
    }

    @Override
    public void setWebActivity() {
        changeStatusBarDark();

        actionbar = findViewById(R.id.actionbar);
        // The first argument, true, always shows the export action on this screen. Below API 19
        // (KitKat) no dialog is made and only a toast appears.
        actionbar.setLeadOut(true, new ResultActionbar.ILeadOut() {
            @Override
            public void leadOut() {
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
                    // Each tap makes a fresh dialog and replaces the field, so later bridge
                    // callbacks reach the newest one.
                    progressDialog = new ProgressDialog();

                    progressDialog.create(CompareResultActivity.this, new ProgressDialog.IDismiss() {
                        @Override
                        public void cancel() {

                        }
                    });

                    // The return value is ignored; the outcome arrives later through
                    // leadOutProgress and leadOutResult.
                    evaluate("leadout()",new IResult() {
                        @Override
                        public void result(String result) {

                        }
                    });
                }else{
                    toast("安卓版本过低，不支持导出");
                }
            }
        });
        actionbar.init(this,"舆情竞品分析");
    }



    /**
     * Wraps the plan model; parse reads mc's three plan ids, so mc must be set before parse runs.
     */
    public static class Info{
        public ModelCompareD mc = null;

        public Info(ModelCompareD mc){
            this.mc = mc;
        }

        /**
         * Only non-empty ids are added, so gaps collapse. With plan1_id "7", plan2_id "", plan3_id
         * "9" and token "T" the result is "id=7&id3=9&token=T". Unlike the report screen, this
         * query has no from, to or date.
         */
        public String parse(Context context){
            String param = "";
            if(!mc.plan1_id.isEmpty()){
                param += "id=" + mc.plan1_id + "&";
            }
            if(!mc.plan2_id.isEmpty()){
                param += "id2=" + mc.plan2_id + "&";
            }
            if(!mc.plan3_id.isEmpty()){
                param += "id3=" + mc.plan3_id + "&";
            }

            ModelUserInfo mu = new ModelUserInfo().read(context);

            param += "token=" + mu.token;

            return param ;
        }
    }

    @Override
    public Object setInterface() {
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
            public String getToken(){
                ModelUserInfo mu = new ModelUserInfo().read(CompareResultActivity.this);
                return mu.token;
            }

            @JavascriptInterface
            public void toList(String plan_id, String from, String to, String type, String name){
                PopularSelectedListActivity.start(
                        CompareResultActivity.this,
                        plan_id,
                        from,
                        to,
                        type,
                        name
                );
            }


            // Each branch dismisses the dialog. The branches are: null input, status "200"
            // (success toast, then MyReportActivity with 1), any other status (the server's msg is
            // shown), or an exception while parsing.
            @JavascriptInterface
            public void leadOutResult(String result) {
                if(result == null){
                    toast("error");
                    dismissProgress();
                    return;
                }

                try{
                    CompareResultActivity.this.result = JSON.parseObject(result,CompareResultActivity.Result.class);

                    if(CompareResultActivity.this.result.status.equals("200")){
                        toast("导出成功");
                        MyReportActivity.start(CompareResultActivity.this,1);
                    }else{
                        toast(CompareResultActivity.this.result.msg);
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
     * The null check covers result callbacks that arrive before any export tap, when no dialog
     * exists yet.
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
        // An empty string from parse gives the bare page URL with no query.
        String params = getIntent().getStringExtra(PARAMS);

        String host = "https://popular.example/web/yuqing_jinpin.html";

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
     * Fields default to "", so a reply missing msg shows an empty toast and one missing status
     * takes the non-success branch.
     */
    public static class Result{

        public String status = "";
        public String msg = "";
        public String data = "";

    }
}
