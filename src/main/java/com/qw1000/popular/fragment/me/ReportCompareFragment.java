/*
 * Shows the user's comparison reports as a paged list and offers sharing and deletion for each
 * one. load requests one page of report records from the server and parses them into
 * reportCompareArrayList, which drives the RecyclerView callbacks. Each row opens the comparison
 * result screen. It also has a share button that opens a popup for WeChat or e-mail, and a delete
 * button that confirms before posting the removal and reloading. The WeChat handle is created in
 * setSwipeRecyclerFragment and released in onDestroy, and the WeChat share path dereferences it,
 * so registration must happen first.
 */
package com.qw1000.popular.fragment.me;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.qw1000.popular.R;
import com.qw1000.popular.activity.result.CompareReportResultActivity;
import com.qw1000.popular.base.IArr;
import com.qw1000.popular.base.IObj;
import com.qw1000.popular.dialog.YesOrNoDialog;
import com.qw1000.popular.model.ModelCompareReport;
import com.qw1000.popular.model.ModelMyReport;
import com.qw1000.popular.utils.TimeUtils;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

import me.tx.speeddev.network.ParamList;
import me.tx.speeddev.ui.fragment.RefreshRecyclerFragment;
import me.tx.speeddev.ui.widget.EmptyHolder;
import me.tx.speeddev.utils.BasePopupWindow;
import me.tx.speeddev.utils.OneClicklistener;

/**
 * The holder type parameter ties the inherited refresh/recycler machinery to CompareHolder, so
 * every row created and bound here is one of those holders.
 */
public class ReportCompareFragment extends RefreshRecyclerFragment<ReportCompareFragment.CompareHolder> {
    /**
     * Backing data for the adapter. The row position indexes straight into it. It is emptied only
     * when a load asks for clearing and is otherwise appended to page by page.
     */
    ArrayList<ModelCompareReport> reportCompareArrayList = new ArrayList<>();
    /**
     * Replaced on every share tap. The popup's own dismiss listener reads this field, so it always
     * closes the most recently created popup.
     */
    BasePopupWindow popupWindow;
    /**
     * Creates the WeChat API handle with signature checking on (third argument true) and registers
     * the app id with WeChat. isWeiXinAppInstall and shareUrlToWx both call methods on wxapi, so
     * this must run before either is used.
     */
    public void regToWeiXin(){
        wxapi = WXAPIFactory.createWXAPI(getContext(), "WX_APP_ID_PLACEHOLDER", true);
        wxapi.registerApp("WX_APP_ID_PLACEHOLDER");
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // wxapi is assigned only in regToWeiXin, so it is still null if the fragment is destroyed
        // before that ran. The check keeps unregistering to the case where registration happened.
        if (wxapi != null){
            wxapi.unregisterApp();
        }
    }

    @Override
    public void setSwipeRecyclerFragment(View inflate) {
        // Registration is tied to the moment the base fragment hands over its inflated view. The
        // view itself is not used here.
        regToWeiXin();

    }

    /**
     * Returns whether WeChat is installed. On false it also shows a toast saying WeChat is not
     * installed, so callers only need the boolean to skip the share.
     */
    public boolean isWeiXinAppInstall(){
        if (wxapi.isWXAppInstalled()){
            return true;
        }else{
            toast("您的手机没有安装微信");
            return false;
        }
    }

    /**
     * Handle to the WeChat SDK. It is null until regToWeiXin runs.
     */
    IWXAPI wxapi ;
    // Builds the HTML body of the report notification e-mail.
    public String getContentText(String plan_name,String userName,String url,String liulanqiurl){
        return "<div style=\"line-height:1.7;font-family:Tahoma,Arial,STHeiti,SimSun;font-size:14.0px;color:#000000;\"><div style=\"clear:both;\"><br></div>" +
                "<div style=\"color:#000000;clear:both;\"><br></div>" +
                "        <div style=\"width:100.0%;padding-top:10.0px;background-color:#e5eaf1;font-family:微软雅黑;\">" +
                "    <div class=\"warp\" style=\"background-color:#e5eaf1;width:760.0px;margin:.0px auto;\">" +
                "        <h1 style=\"color:#000000;width:100.0%;text-align:center;margin:45.0px .0px;\">" +
                "            <img src=\"javascript:;\">" +
                "        </h1>" +
                "        <div class=\"email-layout\" style=\"background-image:url();background-color:#ffffff;border-top-left-radius:5.0px;border-top" +
                "-right-radius:5.0px;border-bottom-right-radius:5.0px;border-bottom-left-radius:5.0px;box-shadow:#cccccc 2.0px 2.0px 5" +
                ".0px;overflow:hidden;padding-bottom:19.0px;background-position:left top;background-repeat:no-repeat repeat;\">" +
                "                        <h2 class=\"title\" style=\"color:#386fb7;width:699.0px;background-image:url" +
                "();font-family:微软雅黑;padding-left:60.0px;font-size:21.0px;line-height:100.0px;margin:38.0px .0px 8.0px;" +
                "background-position:right center;\">" +
                "                【重要】生成报告的通知</h2>" +
                "            <p style=\"color:#888888;padding:.0px 56.0px .0px 60.0px;margin:.0px;font-size:14.0px;line-height:1.5em" +
                ";\">" +
                "                <strong>Dear " + userName + "</strong></p><br><br>" +
                "            <p style=\"padding:.0px 56.0px .0px 60.0px;margin:.0px;font-size:14.0px;line-height:1.5em;\"><span style=\"color:#888888;\">系统已经为您生成了\"" + plan_name
                + "\"的数据报告，请点击下面的 </span><b style=\"color:#cc0000;caret-color:#cc0000;\">查看报告</b><span " +
                "style=\"color:#888888;\">&nbsp;下载并查看</span><span style=\"color:#888888;\">" +
                "。" +
                "            </span></p><br><br>" +
                "            <p style=\"color:#888888;padding:.0px 56.0px .0px 60.0px;margin:.0px;font-size:14.0px;line-height:1.5em" +
                ";\">" +
                "                温馨提示：为了安全起见，请妥善保管您的数据报告，及时操作。" +
                "            </p><br><br>" +
                "            <p style=\"color:#888888;padding:.0px 56.0px .0px 60.0px;margin:.0px;font-size:14.0px;line-height:1.5em" +
                ";\">" +
                "                如果您已操作，请忽略本邮件。" +
                "            </p><br><br>" +
                "            <p style=\"color:#888888;padding:.0px 56.0px .0px 60.0px;margin:.0px;font-size:14.0px;line-height:1.5em" +
                ";\">" +
                "                <a href=\"" + url + "\" target=\"_blank\" style=\"color:#386fb7;text-decoration:underline;\" rel=\"noopener\">点击下载报告</a><br><br>" +
                "            </p>" +
                "            <br><br>" +
                "            <div style=\"color:#000000;clear:both;\"><br></div><p style=\"color:#888888" +
                ";text-align:right;font-size:14.0px;margin:9.0px 66.0px 20.0px 60.0px;line-height:2.0em;border-bottom-width" +
                ":1.0px;border-bottom-style:solid;border-bottom-color:#edf0f5;padding-bottom:7.0px;\">天天舆情<br>" + TimeUtils.getTimeNYR() + "</p><div style=\"color:#000000;clear:both;\"><br></div>" +
                "            <div style=\"color:#000000;padding:.0px 54.0px;\">" +
                "                <div style=\"float:left;text-align:center;\">" +
                "                    <img src=\"" + liulanqiurl + "\" width" +
                "=\"131px\" height=\"131px\">" +
                "                    <p style=\"font-size:12.0px;color:#888888;margin-top:12.0px;margin-bottom:12.0px" + ";\">扫一扫，关注公众号</p>" +
                "                </div>" +
                "                <p style=\"width:440.0px;border:1.0px solid #edf0f5;background-color:#fdfefe;float:right" +
                ";margin:.0px;padding:20.0px 24.0px;font-size:12.0px;color:#9eb0c9;line-height:1.8em;\">" +
                "                    【平台推广信息】<br>天天舆情(DAILY CONSENSUS)<br>" +
                "                    天天舆情基于海量网络舆情数据，辅以人工智能分析，由舆情系统自动分拣后，推送给相关人员的舆情服务。" +
                "                    <a href=\"http://www.portal.example/\" target=\"_blank\" style=\"color:#386fb7;text-decoration:underline;\" rel" +
                "=\"noopener\">立刻体验</a>" +
                "                </p><div style=\"clear:both;\"></div>" +
                "            </div>" +
                "        </div>" +
                "<div style=\"color:#000000;clear:both;\"><br></div>" +
                "        <p style=\"color:#bac1cb;clear:both;font-size:12.0px;text-align:center;line-height:45.0px" +
                ";margin-top:12.0px;margin-bottom:12.0px;\">" +
                "            请不要直接回复此邮件。如果您有任何疑问，欢迎随时与我们联系!" +
                "        </p>" +
                "    </div>" +
                "</div><div style=\"line-height:20.0px;clear:both;\"><br></div></div>";
    }

    /**
     * Builds the styled notice body from the report name, the greeting name, the download link and
     * the image URL. It then offers it to any e-mail app through the system chooser, with the
     * subject fixed to the competitor-report title.
     */
    public void sendEmail(String plan_name,String userName,String url,String liulanqiurl){
        String subject = "竞品报告";
        String msgText = getContentText(plan_name,userName,url,liulanqiurl);
        Intent intent=new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        // Html.fromHtml turns the markup into styled text, so mail apps receive formatted text
        // rather than raw tags.
        intent.putExtra(Intent.EXTRA_TEXT,Html.fromHtml(msgText));
        // The message/rfc822 type limits the chooser to apps that handle e-mail. The body is the
        // HTML string, passed as formatted text in EXTRA_TEXT.
        intent.setType("message/rfc822");
        // The chooser lets the user pick which e-mail app sends it, with a prompt asking them to
        // choose a mail tool.
        startActivity(Intent.createChooser(intent, "选择发邮件的工具"));
    }
    /**
     * Makes a per-request transaction tag from the current millisecond time. For example,
     * "webpage" at 1700000000123 gives "webpage1700000000123", and a null type gives just
     * "1700000000123". WeChat echoes this tag back in its response, so it tells requests apart.
     */
    private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }
    /**
     * Sends a web-page card to a WeChat chat with the given link, title and description. If WeChat
     * is missing, it does nothing beyond the toast from isWeiXinAppInstall.
     */
    public void shareUrlToWx(String url,String title,String desc){

        if (isWeiXinAppInstall()){
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = webpage;
        msg.title = title;
        // The description goes through the HTML parser and back to a plain string, so any markup
        // in desc is reduced to its text before WeChat gets it.
        msg.description  = Html.fromHtml(desc).toString();

        // The card thumbnail is always the app icon, decoded fresh on each share, because
        // bmpToByteArray recycles the bitmap it is given.
        Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.mipmap.icon);
        msg.thumbData = bmpToByteArray(thumb);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("webpage");
        req.message = msg;
        // WXSceneSession sends the card to a chat conversation rather than to Moments.
        req.scene = SendMessageToWX.Req.WXSceneSession;
        wxapi.sendReq(req);
    }
    }
    /**
     * Encodes the bitmap as PNG bytes for WeChat's thumbData. PNG is lossless, so the quality
     * value 100 has no effect. The bitmap is recycled right after compressing, so callers must not
     * use it again. A failure while closing the in-memory stream is only printed, and the bytes
     * are still returned.
     */
    private byte[] bmpToByteArray(final Bitmap bmp) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        bmp.recycle();
        byte[] result = output.toByteArray();
        try {
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
    @Override
    public LinearLayoutManager getLayoutManager() {
        return new LinearLayoutManager(getContext());
    }

    @Override
    public int getItemViewType(int i) {
        return 0;
    }


    @Override
    public int getItemCount() {
        return reportCompareArrayList.size();
    }

    @Override
    public CompareHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Inflates against the parent without attaching, so the row gets the RecyclerView's layout
        // params and the RecyclerView adds the view itself.
        return new CompareHolder(getLayoutInflater().inflate(R.layout.item_my_report_compare,viewGroup,false));
    }

    @Override
    public void onBindViewHolder(CompareHolder compareHolder, int position) {

        // Builds the title and keyword line from the report's plans. With keywords A, B and C,
        // name becomes "A" and info becomes "A、B、C的对比报告". A single plan A gives "A" and "A的对比报告".
        // An empty plan list leaves both as empty strings.
        String name = "";
        String info = "";
        for (int j = 0 ; j < reportCompareArrayList.get(position).plans.size() ; j++){
            if (j ==0){
                name = reportCompareArrayList.get(position).plans.get(j).primary_keyword;
            }

            // The last keyword gets the "comparison report" suffix, and every earlier one gets the
            // enumeration comma "、".
            if (j ==reportCompareArrayList.get(position).plans.size() - 1 ){
                info +=  reportCompareArrayList.get(position).plans.get(j).primary_keyword + "的对比报告";

            }else{
                info += reportCompareArrayList.get(position).plans.get(j).primary_keyword + "、";
            }
        }

        compareHolder.compare_name.setText( name);

        compareHolder.key_str.setText(info);
        // Prefixes the server's creation time with a "creation time:" label.
        compareHolder.time.setText("创建时间：" + reportCompareArrayList.get(position).createtime);
        // Each tap builds a new share popup for this row, so the WeChat and e-mail actions use
        // this row's report.
        compareHolder.layout_share.setOnClickListener(new OneClicklistener() {
            @Override
            public void click(View v) {
                popupWindow = new BasePopupWindow(getContext()) {
                    @Override
                    public void popupWindowSet(View popupView) {
                        // Tapping anywhere on the popup's root view closes it.
                        popupView.setOnClickListener(new OneClicklistener() {
                            @Override
                            public void click(View v) {
                                ReportCompareFragment.this.popupWindow.dismiss();
                            }
                        });
                        popupView.findViewById(R.id.share_wx).setOnClickListener(new OneClicklistener() {
                            @Override
                            public void click(View v) {
                                // The report URL and name become the card link and title. The
                                // description is a fixed "competitor analysis report" line
                                // followed by the report's from–to period in parentheses.
                                shareUrlToWx(reportCompareArrayList.get(position).url,reportCompareArrayList.get(position).name,"竞品分析检测报告\n("+reportCompareArrayList.get(position).from+" 至 "+reportCompareArrayList.get(position).to +")");
                            }
                        });
                        popupView.findViewById(R.id.share_email).setOnClickListener(new OneClicklistener() {
                            @Override
                            public void click(View v) {
                                // The report name fills the plan-name slot and a generic "member"
                                // label fills the greeting. A fixed image URL is used for the
                                // picture beside the follow-us caption.
                                sendEmail(reportCompareArrayList.get(position).name,"会员",reportCompareArrayList.get(position).url,"http://app.example/public/static/images/20190411130735.jpg");
                            }
                        });
                    }

                    @Override
                    public int getPopupWindowResourceId() {
                        return R.layout.pop_share;
                    }
                };
                popupWindow.initPopWindowDown();
                // The popup is shown anchored to the fragment's root view.
                popupWindow.showPopBottom(getView());

            }
        });

        compareHolder.itemView.setOnClickListener(new OneClicklistener() {
            @Override
            public void click(View v) {
                // Opens the comparison result screen with this report's three plan ids and its
                // from/to range.
                CompareReportResultActivity.start(getContext(),new CompareReportResultActivity.Info(reportCompareArrayList.get(position).plan_id,reportCompareArrayList.get(position).plan2_id
                ,reportCompareArrayList.get(position).plan3_id,reportCompareArrayList.get(position).from,reportCompareArrayList.get(position).to));
            }
        });
        compareHolder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks "delete this report?" and calls deleteReport only from the dialog's OK
                // callback, so cancelling leaves the report untouched.
                new YesOrNoDialog().create(getContext(), "删除该报告?",new YesOrNoDialog.IOK(){

                    @Override
                    public void clickOk() {
                        deleteReport(reportCompareArrayList.get(position).id);
                    }
                });
            }
        });
    }
    public void deleteReport(String report_id){
        // Posts the report id as msg_id. On success it shows a "deleted" toast and calls load()
        // again so the list reflects the removal. On failure it shows the server's message and
        // leaves the list as it was.
        getBaseActivity().req("http://app.example/api.php/api/user/msgDel",new ParamList().add("msg_id",report_id),new IObj(getBaseActivity()) {
            @Override
            public void sucObj(JSONObject jsonObject) {
                toast("删除成功");
                load();
            }

            @Override
            public void failed(int i, String s) {
                toast(s);
            }
        });
    }

    @Override
    public void load(int page, final RefreshRecyclerFragment.IResult iResult, final boolean needClear) {


        getBaseActivity().req("http://app.example/api.php/api/contrast2/pdfLog", new ParamList().add("page", page + ""), new IArr(getBaseActivity()) {
            @Override
            public void sucArray(final JSONArray jsonArray) {
                getBaseActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // needClear drops earlier rows before the new page is added. Without it,
                        // pages keep accumulating, which is what appending further pages needs.
                        if (needClear){
                            reportCompareArrayList.clear();
                        }
                        // When the returned array has no entries, the base is told the result is
                        // empty. The parsed page is still appended afterwards, which adds nothing
                        // in that case.
                        if(jsonArray.toJavaList(ModelMyReport.class).size()==0){
                            iResult.empty();
                        }
                        reportCompareArrayList.addAll(jsonArray.toJavaList(ModelCompareReport.class));
                        // loadFinish runs on both success and failure, so the refresh or load-more
                        // state always ends.
                        loadFinish();
                    }
                });
            }

            @Override
            public void failed(int i, String s) {
                getBaseActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // On failure the list keeps its current rows and only the server message
                        // is shown.
                        toast(s);
                        loadFinish();
                    }
                });
            }
        });
    }

    @Override
    public int getViewId() {
        // Layout that hosts the refreshable recycler list.
        return R.layout.fragment_report_compare;
    }

    /**
     * Looks up the row's views once when the row is inflated, so onBindViewHolder only sets text
     * and listeners on cached references.
     */
    public class CompareHolder extends EmptyHolder{

        TextView compare_name,key_str,time;
        LinearLayout layout_share;
        ImageView delete;
        public CompareHolder(@NonNull View itemView) {
            super(itemView);

            compare_name = itemView.findViewById(R.id.compare_name);
            key_str = itemView.findViewById(R.id.key_str);
            time = itemView.findViewById(R.id.time);
            layout_share = itemView.findViewById(R.id.layout_share);
            delete = itemView.findViewById(R.id.delete);
        }
    }
}
