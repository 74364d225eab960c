/*
 * Shows one facet of the opinion data in a WebView, chosen by a type string, and turns the page's
 * report request into a PopularResultActivity launch. The type travels as the "type" extra:
 * setWebActivity maps it to the action bar title, and load sends it with the token to a fixed
 * page. The export button runs toReport() in the page. The page answers through leadOutResult with
 * JSON that Info turns into the query string for the full report screen, which opens with export
 * shown.
 */
package com.qw1000.popular.activity.result;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.JavascriptInterface;

import com.alibaba.fastjson.JSON;
import com.qw1000.popular.R;
import com.qw1000.popular.actionbar.PieceResultActionbar;
import com.qw1000.popular.activity.popular.PopularSelectedListActivity;
import com.qw1000.popular.base.CommonWebActivity;
import com.qw1000.popular.model.ModelUserInfo;

public class PopularPieceResultActivity extends CommonWebActivity {

    PieceResultActionbar actionbar;

    /**
     * These are the four type values that setWebActivity gives their own titles; any other string
     * gets the generic title.
     */
    public static final String[] TYPE = new String[]{
            "region",
            "source",
            "attitude",
            "trend"
    };

    @Override
    public String[] startWithPermission() {
        String[] permission = new String[]{
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        };
        return permission;
    }

    public static void start(Context context,String region_source_attitude){
        Intent intent = new Intent(context,PopularPieceResultActivity.class);

        intent.putExtra("type",region_source_attitude);

        context.startActivity(intent);
    }


    @Override
    public void setWebActivity() {
        changeStatusBarDark();

        actionbar = findViewById(R.id.actionbar);
        actionbar.setLeadOut(new PieceResultActionbar.ILeadOut() {
            @Override
            public void leadOut() {
                // No value is read back here; the page answers through leadOutResult.
                evaluate("toReport()",new IResult() {
                    @Override
                    public void result(String result) {

                    }
                });
            }
        });

        // A switch on a String needs a non-null value, so this extra must be present.
        String type = getIntent().getStringExtra("type");

        switch (type){
            case "region": actionbar.init(this,"舆情地区分布");break;
            case "source": actionbar.init(this,"舆情来源分析");break;
            case "attitude": actionbar.init(this,"舆情态度");break;
            case "trend": actionbar.init(this,"舆情趋势分析");break;

            default: actionbar.init(this,"舆情");break;
        }
    }

    public static class Info{
        public String from = "";
        public String to = "";
        public String date = "";
        public String id = "";
        public String name = "";

        /**
         * from and to are added only when date is "5", and only name is URL-encoded. date "5",
         * from "a", to "b", id "3", name "x y" and token "T" give
         * "from=a&to=b&date=5&id=3&name=x%20y&token=T"; with date "1" the first two pairs drop
         * out.
         */
        public String parse(Context context){

            String param = "";

            if(date.equals("5")){
                param+="from="+from+"&";
                param+="to="+to+"&";
            }

            param += "date=" + date + "&";
            param += "id=" + id + "&";
            param += "name=" + Uri.encode(name) + "&";
            ModelUserInfo mu = new ModelUserInfo().read(context);

            param += "token=" + mu.token;

            return param;

        }
    }

    @Override
    public Object setInterface() {
        return new Object(){
            @JavascriptInterface
            public void leadOutResult(String result) {
                // Null and empty both count as no result. JSON keys are matched to Info's fields,
                // and any absent key leaves its field as "".
                if(result != null && !result.isEmpty()){
                    Info info = JSON.parseObject(result,Info.class);

                    PopularResultActivity.start(PopularPieceResultActivity.this,info.parse(PopularPieceResultActivity.this),true);

                }else{
                    toast("error");
                }
                // Runs in both branches, after the launch or the toast.
                dismissLoad();
            }

            @JavascriptInterface
            public void toList(String plan_id, String from, String to, String type, String name){
                PopularSelectedListActivity.start(
                        PopularPieceResultActivity.this,
                        plan_id,
                        from,
                        to,
                        type,
                        name
                );
            }

            @JavascriptInterface
            public String getToken(){
                ModelUserInfo mu = new ModelUserInfo().read(PopularPieceResultActivity.this);
                return mu.token;
            }
        };
    }

    @Override
    public void load() {
        String type = getIntent().getStringExtra("type");

        String host = "https://popular.example/web/yuqing.html";

        ModelUserInfo mu = new ModelUserInfo().read(this);

        // type is placed in the URL as given, so start's argument reaches the page unchanged.
        host += "?type=" + type;
        host += "&token=" + mu.token;

        loadUrl(host);
    }

    @Override
    public int getWebViewId() {
        return R.id.web;
    }

    @Override
    public int setContentViewId() {
        return R.layout.activity_piece_result;
    }

    @Override
    public String setInterfaceName() {
        return "result";
    }
}
