/*
 * Shows the user's generated reports as a paged, refreshable list and lets each one be opened,
 * shared or deleted. load() fetches a page from the server into myReportDArrayList on the UI
 * thread, and the adapter methods bind rows from that list by position. Tapping a row opens the
 * result screen, the share button opens a bottom popup offering a WeChat link share or an email
 * chooser, and delete asks for confirmation before calling the server. The WeChat API object is
 * created in setSwipeRecyclerFragment and released in onDestroy, and every WeChat share depends on
 * it having been created first.
 */
package com.qw1000.popular.fragment.me;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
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
import com.qw1000.popular.activity.result.PopularResultActivity;
import com.qw1000.popular.base.IArr;
import com.qw1000.popular.base.IObj;
import com.qw1000.popular.dialog.YesOrNoDialog;
import com.qw1000.popular.model.ModelMyReport;
import com.qw1000.popular.model.ModelUserInfo;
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
 * The type parameter ties the base recycler fragment to ReportDHolder, so the onCreateViewHolder
 * and onBindViewHolder overrides below work with that holder type.
 */
public class ReportDFragment extends RefreshRecyclerFragment<ReportDFragment.ReportDHolder> {

    /**
     * Reassigned on every share tap; the dismiss listener inside the popup reads this field, so it
     * always closes the most recently created popup.
     */
    BasePopupWindow popupWindow;

    /**
     * Backing data for the adapter; load() fills it and the bind and click handlers index into it
     * by adapter position.
     */
    ArrayList<ModelMyReport> myReportDArrayList = new ArrayList<>();

    /**
     * Null until regToWeiXin runs; onDestroy checks for null, but the share path uses it directly.
     */
    IWXAPI wxapi;

    /**
     * The same app id goes to createWXAPI and registerApp; the third argument asks the SDK to
     * check the app signature.
     */
    public void regToWeiXin() {
        wxapi = WXAPIFactory.createWXAPI(getContext(), "WX_APP_ID_PLACEHOLDER", true);
        wxapi.registerApp("WX_APP_ID_PLACEHOLDER");
    }

    /**
     * Unregisters from WeChat only if registration happened, so a fragment destroyed before setup
     * does not fail here.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (wxapi != null) {
            wxapi.unregisterApp();
        }
    }

    /**
     * Used here as the one-time setup hook, which is why the WeChat API exists before any share
     * button can be tapped.
     */
    @Override
    public void setSwipeRecyclerFragment(View view) {
        regToWeiXin();
    }

    /**
     * Shows a toast as a side effect when WeChat is missing, so callers can simply return on
     * false.
     */
    public boolean isWeiXinAppInstall() {
        if (wxapi.isWXAppInstalled()) {
            return true;
        } else {
            toast("您的手机没有安装微信");
            return false;
        }
    }

    /**
     * Builds the HTML mail body, splicing in the user name, plan name, download link, QR image URL
     * and the current date text from TimeUtils.getTimeNYR.
     */
    public String getContentText(String planName, String userName, String url, String gzhImgUrl) {
        return "<div style=\"line-height:1.7;font-family:Tahoma,Arial,STHeiti,SimSun;font-size:14.0px;color:#000000;\"><div style=\"clear:both;\"><br></div><div style=\"color:#000000;clear:both;\"><br></div>        <div style=\"width:100.0%;padding-top:10.0px;background-color:#e5eaf1;font-family:微软雅黑;\">    <div class=\"warp\" style=\"background-color:#e5eaf1;width:760.0px;margin:.0px auto;\">        <h1 style=\"color:#000000;width:100.0%;text-align:center;margin:45.0px .0px;\">            <img src=\"javascript:;\">        </h1>        <div class=\"email-layout\" style=\"background-image:url();background-color:#ffffff;border-top-left-radius:5.0px;border-top-right-radius:5.0px;border-bottom-right-radius:5.0px;border-bottom-left-radius:5.0px;box-shadow:#cccccc 2.0px 2.0px 5.0px;overflow:hidden;padding-bottom:19.0px;background-position:left top;background-repeat:no-repeat repeat;\">                        <h2 class=\"title\" style=\"color:#386fb7;width:699.0px;background-image:url();font-family:微软雅黑;padding-left:60.0px;font-size:21.0px;line-height:100.0px;margin:38.0px .0px 8.0px;background-position:right center;\">                【重要】生成报告的通知</h2>            <p style=\"color:#888888;padding:.0px 56.0px .0px 60.0px;margin:.0px;font-size:14.0px;line-height:1.5em;\">                <strong>Dear " + userName + "</strong></p><br><br>            <p style=\"padding:.0px 56.0px .0px 60.0px;margin:.0px;font-size:14.0px;line-height:1.5em;\"><span style=\"color:#888888;\">系统已经为您生成了" + "\"" + planName + "\"的数据报告，请点击下面的 </span><b style=\"color:#cc0000;caret-color:#cc0000;\">查看报告</b><span style=\"color:#888888;\">&nbsp;下载并查看</span><span style=\"color:#888888;\">。            </span></p><br><br>            <p style=\"color:#888888;padding:.0px 56.0px .0px 60.0px;margin:.0px;font-size:14.0px;line-height:1.5em;\">                温馨提示：为了安全起见，请妥善保管您的数据报告，及时操作。            </p><br><br>            <p style=\"color:#888888;padding:.0px 56.0px .0px 60.0px;margin:.0px;font-size:14.0px;line-height:1.5em;\">                如果您已操作，请忽略本邮件。            </p><br><br>            <p style=\"color:#888888;padding:.0px 56.0px .0px 60.0px;margin:.0px;font-size:14.0px;line-height:1.5em;\">                <a href=\"" + url + "\" target=\"_blank\" style=\"color:#386fb7;text-decoration:underline;\" rel=\"noopener\">点击下载报告</a><br><br>            </p>            <br><br>            <div style=\"color:#000000;clear:both;\"><br></div><p style=\"color:#888888;text-align:right;font-size:14.0px;margin:9.0px 66.0px 20.0px 60.0px;line-height:2.0em;border-bottom-width:1.0px;border-bottom-style:solid;border-bottom-color:#edf0f5;padding-bottom:7.0px;\">天天舆情<br>" + TimeUtils.getTimeNYR() + "</p><div style=\"color:#000000;clear:both;\"><br></div>            <div style=\"color:#000000;padding:.0px 54.0px;\">                <div style=\"float:left;text-align:center;\">                    <img src=\"" + gzhImgUrl + "\" width=\"131px\" height=\"131px\">                    <p style=\"font-size:12.0px;color:#888888;margin-top:12.0px;margin-bottom:12.0px;\">扫一扫，关注公众号</p>                </div>                <p style=\"width:440.0px;border:1.0px solid #edf0f5;background-color:#fdfefe;float:right;margin:.0px;padding:20.0px 24.0px;font-size:12.0px;color:#9eb0c9;line-height:1.8em;\">                    【平台推广信息】<br>天天舆情(DAILY CONSENSUS)<br>                    天天舆情基于海量网络舆情数据，辅以人工智能分析，由舆情系统自动分拣后，推送给相关人员的舆情服务。                    <a href=\"http://www.report-site.example/\" target=\"_blank\" style=\"color:#386fb7;text-decoration:underline;\" rel=\"noopener\">立刻体验</a>                </p><div style=\"clear:both;\"></div>            </div>        </div><div style=\"color:#000000;clear:both;\"><br></div>        <p style=\"color:#bac1cb;clear:both;font-size:12.0px;text-align:center;line-height:45.0px;margin-top:12.0px;margin-bottom:12.0px;\">            请不要直接回复此邮件。如果您有任何疑问，欢迎随时与我们联系!        </p>    </div></div><div style=\"line-height:20.0px;clear:both;\"><br></div></div>";
    }

    /**
     * With the "message/rfc822" type the chooser offers apps that handle mail. The HTML string
     * goes in as formatted text in EXTRA_TEXT.
     */
    public void sendEmail(String planName, String userName, String url, String gzhImgUrl) {
        Intent intent = new Intent(Intent.ACTION_SEND);//发送动作
        intent.putExtra(Intent.EXTRA_SUBJECT, "舆情报告");//邮件主题
        //获取邮件内容
        intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(getContentText(planName, userName, url, gzhImgUrl)));//邮件内容
        // This MIME type is what narrows the chooser to mail apps; Html.fromHtml above keeps only
        // the tags it supports, so most inline CSS is lost.
        intent.setType("message/rfc822");//邮件格式

        // The chooser title is shown above the app list; the intent goes out wrapped so the user
        // picks a mail client each time.
        startActivity(Intent.createChooser(intent, "选择发邮件的工具"));
    }

    /**
     * Makes a per-request id from the type prefix plus the current milliseconds, for example
     * "webpage" followed by the epoch-millis digits; a null type yields just the digits.
     */
    private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    /**
     * Sends a link card to a WeChat chat; nothing is sent if WeChat is not installed.
     */
    public void shareUrlToWx(String url, String title, String desc) {
        if (!isWeiXinAppInstall()) {
            return;
        }
        //初始化一个WXWebpageObject对象
        WXWebpageObject wobj = new WXWebpageObject();
        wobj.webpageUrl = url;

        //用WXWebpageObject对象初始化一个WXMediaMessage对象
        WXMediaMessage msg = new WXMediaMessage(wobj);
        msg.title = title;
        // Passing the description through Html.fromHtml treats the "\n" in it as HTML whitespace,
        // so it ends up a single line with a space.
        msg.description = Html.fromHtml(desc).toString();

        // Decodes the app icon afresh on each share, because bmpToByteArray recycles the bitmap it
        // is given.
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.icon);
        msg.thumbData = bmpToByteArray(bitmap);

        //构造一个Req
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // WeChat echoes this transaction string back in its response, so it must differ between
        // requests.
        req.transaction = buildTransaction("webpage");//transaction字段用于唯一标识一个请求
        req.message = msg;
        // WXSceneSession targets a chat conversation rather than the timeline.
        req.scene = SendMessageToWX.Req.WXSceneSession;
        //调用api接口，发送数据到微信
        wxapi.sendReq(req);
    }

    /**
     * Encodes the bitmap as PNG bytes for the thumbnail; PNG is lossless, so the quality value 100
     * has no effect.
     */
    private byte[] bmpToByteArray(Bitmap bmp) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, baos);
        // The bitmap is unusable after this call, so callers must not reuse it.
        bmp.recycle();
        byte[] result = baos.toByteArray();
        try {
            // Closing a ByteArrayOutputStream frees nothing, so a failure here is only printed and
            // the bytes are still returned.
            baos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public LinearLayoutManager getLayoutManager() {
        return new LinearLayoutManager(getContext());
    }

    /**
     * Returning 0 for every position gives all rows one view type and one layout.
     */
    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public int getItemCount() {
        return myReportDArrayList.size();
    }

    @Override
    public ReportDHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new ReportDHolder(getLayoutInflater().inflate(R.layout.item_my_report_d, viewGroup, false));
    }

    /**
     * The listeners below capture position as final, so each click reads the list entry at the
     * index that was bound.
     */
    @Override
    public void onBindViewHolder(ReportDHolder holder, final int position) {
        holder.main_name.setText(myReportDArrayList.get(position).primary_keyword);
        // An empty secondary keyword shows as "/" so the field is never blank.
        holder.second_name.setText(myReportDArrayList.get(position).else_keyword.isEmpty() ? "/" : myReportDArrayList.get(position).else_keyword);
        holder.plan_name.setText(myReportDArrayList.get(position).name);
        holder.layout_share.setOnClickListener(new OneClicklistener() {
            @Override
            public void click(View view) {
                // A new popup with fresh listeners is built on each tap, bound to this row's
                // entry.
                popupWindow = new BasePopupWindow(getContext()) {

                    @Override
                    public void popupWindowSet(View popView) {

                        // Tapping the popup's root view dismisses it, acting as a
                        // tap-outside-to-close area.
                        popView.setOnClickListener(new OneClicklistener() {
                            @Override
                            public void click(View view) {
                                popupWindow.dismiss();
                            }
                        });
                        popView.findViewById(R.id.share_wx).setOnClickListener(new OneClicklistener() {
                            @Override
                            public void click(View view) {
                                shareUrlToWx(myReportDArrayList.get(position).url, myReportDArrayList.get(position).name,
                                        "舆情分析检测报告\n(" + myReportDArrayList.get(position).from + " 至 "+myReportDArrayList.get(position).to+")");
                            }
                        });
                        popView.findViewById(R.id.share_email).setOnClickListener(new OneClicklistener() {
                            @Override
                            public void click(View view) {
                                // The email always uses the fixed greeting name "会员" and a fixed
                                // QR image URL, with the report name and URL from this row.
                                sendEmail(myReportDArrayList.get(position).name, "会员", myReportDArrayList.get(position).url, "http://api.report-site.example/public/static/images/20190411130735.jpg");

                            }
                        });

                    }

                    @Override
                    public int getPopupWindowResourceId() {
                        return R.layout.pop_share;
                    }
                };
                // initPopWindowDown must run before showPopBottom so the window is set up before
                // it is shown against the fragment's root view.
                popupWindow.initPopWindowDown();
                popupWindow.showPopBottom(getView());
            }
        });
        holder.time.setText("创建时间：" + myReportDArrayList.get(position).createtime);
        holder.itemView.setOnClickListener(new OneClicklistener() {
            @Override
            public void click(View view) {
                // Builds a query string such as "id=5&name=A%26B&token=…"; only the name is
                // encoded with Uri.encode, so an "&" in the name cannot split the query.
                PopularResultActivity.start(getContext(), "id=" + myReportDArrayList.get(position).plan_id + "&name=" + Uri.encode(myReportDArrayList.get(position).name) +
                        "&token=" + new ModelUserInfo().read(getContext()).token, false);
            }
        });
        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The delete request is sent only after the user confirms in the yes/no dialog.
                new YesOrNoDialog().create(getContext(), "删除该报告?", new YesOrNoDialog.IOK() {
                    @Override
                    public void clickOk() {
                        deleteReport(myReportDArrayList.get(position).id);
                    }
                });
            }
        });
    }

    /**
     * Deletes a report on the server by its id, sent as the "msg_id" parameter.
     */
    public void deleteReport(String id) {
        getBaseActivity().req("http://api.report-site.example/api.php/api/user/msgDel", new ParamList().
                add("msg_id", id), new IObj(getBaseActivity()) {
            @Override
            public void sucObj(JSONObject t) {
                toast("删除成功");
                // Reloads through the base class's load() so the removed entry disappears from the
                // list.
                load();
            }

            @Override
            public void failed(int code, String msg) {
                toast(msg);
            }
        });
    }

    @Override
    public void load(int page, final IResult iResult, final boolean needClear) {
        getBaseActivity().req("http://api.report-site.example/api.php/api/index/pdfLog", new ParamList().add("page", "" + page), new IArr(getBaseActivity()) {
            @Override
            public void sucArray(JSONArray ts) {
                // The network callback may arrive off the main thread, so the list changes and
                // loadFinish run on the UI thread.
                getBaseActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A refresh clears the old rows first; paging keeps them and appends.
                        if (needClear) {
                            myReportDArrayList.clear();
                        }
                        // An empty page calls iResult.empty(), yet the steps below still run, so
                        // loadFinish is called for an empty page too.
                        if (ts.toJavaList(ModelMyReport.class).size() == 0) {
                            iResult.empty();
                        }
                        myReportDArrayList.addAll(ts.toJavaList(ModelMyReport.class));
                        // Ends the refresh or load-more state; it is also called on failure so the
                        // spinner never hangs.
                        loadFinish();
                    }
                });
            }

            @Override
            public void failed(int code, final String msg) {
                getBaseActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        toast(msg);
                        loadFinish();
                    }
                });

            }
        });
    }

    @Override
    public int getViewId() {
        return R.layout.fragment_my_report_d;
    }

    /**
     * Looks up the row views from item_my_report_d once per holder so binding does not search the
     * layout again.
     */
    public class ReportDHolder extends EmptyHolder {
        TextView plan_name;
        TextView main_name;
        TextView second_name;
        TextView time;
        LinearLayout layout_share;
        ImageView delete;
        public ReportDHolder(@NonNull View view) {
            super(view);
            plan_name = view.findViewById(R.id.plan_name);
            main_name = view.findViewById(R.id.main_name);
            second_name = view.findViewById(R.id.second_name);
            time = view.findViewById(R.id.time);
            layout_share = view.findViewById(R.id.layout_share);
            delete = view.findViewById(R.id.delete);
        }
    }
}
