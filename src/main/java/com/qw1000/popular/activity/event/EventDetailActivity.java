/*
 * Shows the details of one event-tracking plan, whose id arrives as the "id" extra, as two pager
 * pages chosen through a tab bar: a chart page and an activity page. The action bar's export
 * button asks the server for a report on that plan. When the report returns, a bottom popup offers
 * to share its link to WeChat as a web-page card or to send it through an email app as an HTML
 * message. The WeChat API object is registered in setView and unregistered in onDestroy. Tab
 * positions are passed straight to the pager, so the tab list and the fragment list must stay in
 * the same order.
 */
package com.qw1000.popular.activity.event;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Html;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.flyco.tablayout.CommonTabLayout;
import com.flyco.tablayout.listener.CustomTabEntity;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.qw1000.popular.R;
import com.qw1000.popular.actionbar.ResultActionbar;
import com.qw1000.popular.base.CommonPagerActivity;
import com.qw1000.popular.base.IObj;
import com.qw1000.popular.fragment.event.EventChangeFragment;
import com.qw1000.popular.fragment.event.EventImgFragment;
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
import me.tx.speeddev.ui.fragment.BaseFragment;
import me.tx.speeddev.utils.BasePopupWindow;
import me.tx.speeddev.utils.OneClicklistener;

public class EventDetailActivity extends CommonPagerActivity {
    private CommonTabLayout tab_layout;
    /**
     * Tab descriptors, rebuilt in setView; index 0 is the chart tab and index 1 the activity tab,
     * matching the order in setFragment.
     */
    private ArrayList<CustomTabEntity> mTabEntities = new ArrayList<>();
    /**
     * Created by regToWeiXin during setView, used by isWeiXinAppInstall and shareUrlToWx, and
     * released in onDestroy.
     */
    IWXAPI wxapi;
    ResultActionbar actionbar;

    public static void start(Context context, String id) {
        Intent intent = new Intent(context, EventDetailActivity.class);
        intent.putExtra("id", id);
        context.startActivity(intent);
    }

    @Override
    public int getViewPagerId() {
        return R.id.pager;
    }

    /**
     * Nothing is done on pager scroll; the link between tabs and pages runs only from tab
     * selection to setCurrentItem.
     */
    @Override
    public void onScroll(int i) {

    }

    @Override
    public int setContentViewId() {
        return R.layout.activity_event_detail;
    }

    public void regToWeiXin() {
        // The same app id is given to createWXAPI and registerApp; the third argument, true, has
        // the SDK check the app signature.
        wxapi = WXAPIFactory.createWXAPI(EventDetailActivity.this, "YOUR_WECHAT_APP_ID", true);
        wxapi.registerApp("YOUR_WECHAT_APP_ID");//将应用的appId注册到微信
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null check covers a destroy that happens before setView has created the API object.
        if (wxapi != null) {
            wxapi.unregisterApp();
        }
    }

    public boolean isWeiXinAppInstall() {
        // Returns the installed state and also shows a toast when the app is absent, so callers
        // only need to stop on false.
        if (wxapi.isWXAppInstalled()) { //检测手机是否安装微信
            return true;
        } else {
            toast("您的手机没有安装微信");
            return false;
        }
    }

    /**
     * Builds the HTML mail body by concatenation. contact goes into the greeting, report_name into
     * the message, url into the download link and img_url into the image beside the promotion box.
     * The current date from TimeUtils.getTimeNYR() goes into the signature.
     */
    public String getContentText(String report_name, String contact, String url, String img_url) {
        return "<div style=\"line-height:1.7;font-family:Tahoma,Arial,STHeiti,SimSun;font-size:14.0px;color:#000000;\">" +
                "<div style=\"clear:both;\"><br></div><div style=\"color:#000000;clear:both;\"><br></div>" +
                "        <div style=\"width:100.0%;padding-top:10.0px;background-color:#e5eaf1;font-family:微软雅黑;\">" +
                "    <div class=\"warp\" style=\"background-color:#e5eaf1;width:760.0px;margin:.0px auto;\">" +
                "        <h1 style=\"color:#000000;width:100.0%;text-align:center;margin:45.0px .0px;\">" +
                "            <img src=\"javascript:;\">" +
                "        </h1>" +
                "        <div class=\"email-layout\" style=\"background-image:url();background-color:#ffffff;border-top-left-radius:5.0px;border-top-right-radius:5.0px;border-bottom-right-radius:5.0px;border-bottom-left-radius:5.0px;box-shadow:#cccccc 2.0px 2.0px 5.0px;overflow:hidden;padding-bottom:19.0px;background-position:left top;background-repeat:no-repeat repeat;\">" +
                "                        <h2 class=\"title\" style=\"color:#386fb7;width:699.0px;background-image:url();font-family:微软雅黑;padding-left:60.0px;font-size:21.0px;line-height:100.0px;margin:38.0px .0px 8.0px;background-position:right center;\">" +
                "                【重要】生成报告的通知</h2>" +
                "            <p style=\"color:#888888;padding:.0px 56.0px .0px 60.0px;margin:.0px;font-size:14.0px;line-height:1.5em;\">" +
                "                <strong>Dear " + contact + "</strong></p><br><br>" +
                "            <p style=\"padding:.0px 56.0px .0px 60.0px;margin:.0px;font-size:14.0px;line-height:1.5em;\">" +
                "<span style=\"color:#888888;\">系统已经为您生成了\"" + report_name + "\"的数据报告，请点击下面的 </span>" +
                "<b style=\"color:#cc0000;caret-color:#cc0000;\">查看报告</b>" +
                "<span style=\"color:#888888;\">&nbsp;下载并查看</span><span style=\"color:#888888;\">。" +
                "            </span></p><br><br>" +
                "            <p style=\"color:#888888;padding:.0px 56.0px .0px 60.0px;margin:.0px;font-size:14.0px;line-height:1.5em;\">" +
                "                温馨提示：为了安全起见，请妥善保管您的数据报告，及时操作。" +
                "            </p><br><br>" +
                "            <p style=\"color:#888888;padding:.0px 56.0px .0px 60.0px;margin:.0px;font-size:14.0px;line-height:1.5em;\">" +
                "                如果您已操作，请忽略本邮件。" +
                "            </p><br><br>" +
                "            <p style=\"color:#888888;padding:.0px 56.0px .0px 60.0px;margin:.0px;font-size:14.0px;line-height:1.5em;\">" +
                "                <a href=\"" + url + "\" target=\"_blank\" style=\"color:#386fb7;text-decoration:underline;\" rel=\"noopener\">点击下载报告</a><br><br>" +
                "            </p>" +
                "            <br><br>" +
                "            <div style=\"color:#000000;clear:both;\"><br></div>" +
                "<p style=\"color:#888888;text-align:right;font-size:14.0px;margin:9.0px 66.0px 20.0px 60.0px;line-height:2.0em;border-bottom-width:1.0px;border-bottom-style:solid;border-bottom-color:#edf0f5;padding-bottom:7.0px;\">" +
                "天天舆情" +
                "<br>" + TimeUtils.getTimeNYR() + "</p>" +
                "<div style=\"color:#000000;clear:both;\"><br></div>" +
                "            <div style=\"color:#000000;padding:.0px 54.0px;\">" +
                "                <div style=\"float:left;text-align:center;\">" +
                "                    <img src=\"" + img_url + "\" width=\"131px\" height=\"131px\">" +
                "                    <p style=\"font-size:12.0px;color:#888888;margin-top:12.0px;margin-bottom:12.0px;\">扫一扫，关注公众号</p>" +
                "                </div>" +
                "                <p style=\"width:440.0px;border:1.0px solid #edf0f5;background-color:#fdfefe;float:right;margin:.0px;padding:20.0px 24.0px;font-size:12.0px;color:#9eb0c9;line-height:1.8em;\">" +
                "                    【平台推广信息】<br>天天舆情(DAILY CONSENSUS)<br>" +
                "                    天天舆情基于海量网络舆情数据，辅以人工智能分析，由舆情系统自动分拣后，推送给相关人员的舆情服务。" +
                "                    <a href=\"http://www.service.example/\" target=\"_blank\" style=\"color:#386fb7;text-decoration:underline;\" rel=\"noopener\">立刻体验</a>" +
                "                </p>" +
                "<div style=\"clear:both;\"></div>" +
                "            </div>" +
                "        </div>" +
                "<div style=\"color:#000000;clear:both;\"><br></div>" +
                "        <p style=\"color:#bac1cb;clear:both;font-size:12.0px;text-align:center;line-height:45.0px;margin-top:12.0px;margin-bottom:12.0px;\">" +
                "            请不要直接回复此邮件。如果您有任何疑问，欢迎随时与我们联系!" +
                "        </p>" +
                "    </div>" +
                "</div><div style=\"line-height:20.0px;clear:both;\"><br></div></div>";
    }

    public void sendEmail(String report_name, String contact, String url, String img_url) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_SUBJECT, "事件报告");
        // Html.fromHtml turns the markup into a Spanned, so the mail app gets styled text; layout
        // styles such as widths and padding, which Html does not handle, are dropped.
        intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(getContentText(report_name, contact, url, img_url)));
        // The message/rfc822 type narrows the chooser to apps that handle mail messages.
        intent.setType("message/rfc822"); //设置邮件格式

        // createChooser shows the app picker every time instead of using a default app.
        startActivity(Intent.createChooser(intent, "选择发邮件的工具")); //选择邮箱发送邮件
    }

    BasePopupWindow popupWindow;

    /**
     * A null type gives just the current milliseconds, while "webpage" at time 12345 gives
     * "webpage12345", so each request gets its own transaction string unless two are built in the
     * same millisecond.
     */
    private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + String.valueOf(System.currentTimeMillis());
    }

    public void shareUrlToWx(String url, String share_title, String share_text) {
        // Stops here when the app is missing; isWeiXinAppInstall has already shown the toast.
        if (!isWeiXinAppInstall()) return;
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        //初始化WXMediaMessage 对象
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = share_title;
        // share_text is run through Html.fromHtml and back to a String, so any tags are stripped
        // from the card description.
        msg.description = Html.fromHtml(share_text).toString();

        // The icon resource is decoded as the card thumbnail; bmpToByteArray recycles this bitmap,
        // so it must not be used after that call.
        Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.mipmap.icon);
        //设置缩略图
        msg.thumbData = bmpToByteArray(thumb);
        //构造一个Req
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("webpage"); //transaction字段用于唯一标识一个请求
        req.message = msg;
        // WXSceneSession sends the card to a chat chosen in WeChat rather than posting it to the
        // timeline.
        req.scene = SendMessageToWX.Req.WXSceneSession;  //分享给朋友
        //调用api接口发送数据到微信
        wxapi.sendReq(req);
    }

    /**
     * Encodes the bitmap as PNG into memory and then recycles it, so the caller's bitmap is
     * unusable afterwards. PNG is lossless, so the quality value 100 has no effect. Closing a
     * ByteArrayOutputStream does nothing, so the catch only prints a stack trace.
     */
    private byte[] bmpToByteArray(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        bitmap.recycle();
        byte[] result = baos.toByteArray();
        try {
            baos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }


    @Override
    public ArrayList<BaseFragment> setFragment() {
        // Page order here is the tab order: position 0 is EventImgFragment and position 1 is
        // EventChangeFragment.
        ArrayList<BaseFragment> fragments = new ArrayList<>();
        fragments.add(new EventImgFragment());
        fragments.add(new EventChangeFragment());
        return fragments;
    }

    private void showPop(final String url, final String name) {
        // A new popup is built on every export and stored in popupWindow, so the click handlers
        // below dismiss the latest one.
        popupWindow = new BasePopupWindow(this) {
            @Override
            public int getPopupWindowResourceId() {
                return R.layout.pop_share;
            }

            @Override
            public void popupWindowSet(View view) {
                // Tapping the popup's root view dismisses it; the share buttons below leave it
                // open.
                view.setOnClickListener(new OneClicklistener() {
                    @Override
                    public void click(View v) {
                        popupWindow.dismiss();
                    }
                });
                view.findViewById(R.id.share_wx).setOnClickListener(new OneClicklistener() {
                    @Override
                    public void click(View v) {
                        shareUrlToWx(url, name, "事件分析检测报告");
                    }
                });
                view.findViewById(R.id.share_email).setOnClickListener(new OneClicklistener() {
                    @Override
                    public void click(View v) {
                        // The greeting name is a fixed string and the image address a fixed server
                        // path; only the report name and link come from the export result.
                        sendEmail(name, "会员", url, "http://api.service.example/public/static/images/20190411130735.jpg");
                    }
                });
            }
        };
        popupWindow.initPopWindowDown();
        popupWindow.showPopBottom(findViewById(R.id.main_view));
    }

    @Override
    public void setView() {
        super.setView();
        changeStatusBarDark();
        // The WeChat API must exist before any share, so it is registered here during view setup.
        regToWeiXin();
        actionbar = findViewById(R.id.actionbar);
        // Export sends the plan id from the intent. On success the reply is parsed into
        // ModelMyReport and the popup is shown on the main thread; a failure only shows the
        // message.
        actionbar.setLeadOut(true, new ResultActionbar.ILeadOut() {
            @Override
            public void leadOut() {
                req("http://api.service.example/api.php/api/weibo/daochu",
                        new ParamList().add("plan_id", getIntent().getStringExtra("id")),
                        new IObj(EventDetailActivity.this) {
                            @Override
                            public void sucObj(JSONObject object) {
                                final ModelMyReport modelMyReport = object.toJavaObject(ModelMyReport.class);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        showPop(modelMyReport.url, modelMyReport.name);
                                    }
                                });
                            }

                            @Override
                            public void failed(int code, String message) {
                                toast(message);
                            }
                        });
            }
        });
        actionbar.init(this, "事件详情");
        tab_layout = findViewById(R.id.tab_layout);
        // Clearing first keeps the tab list at exactly two entries even if setView runs again.
        mTabEntities.clear();
        // Each tab uses the same icon for its selected and unselected states, so only the tab
        // layout's own styling marks the current tab.
        mTabEntities.add(new CustomTabEntity() {
            @Override
            public String getTabTitle() {
                return "图表";
            }

            @Override
            public int getTabSelectedIcon() {
                return R.mipmap.event_img;
            }

            @Override
            public int getTabUnselectedIcon() {
                return R.mipmap.event_img;
            }
        });
        mTabEntities.add(new CustomTabEntity() {
            @Override
            public String getTabTitle() {
                return "动态";
            }

            @Override
            public int getTabSelectedIcon() {
                return R.mipmap.event_change;
            }

            @Override
            public int getTabUnselectedIcon() {
                return R.mipmap.event_change;
            }
        });
        tab_layout.setTabData(mTabEntities);
        tab_layout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                // The tab position is used directly as the pager index, which relies on the order
                // in setFragment.
                setCurrentItem(position);
            }

            @Override
            public void onTabReselect(int position) {

            }
        });
    }

    /**
     * Nothing is fetched at the activity level; the only network call here is the export started
     * from the action bar.
     */
    @Override
    public void load() {

    }
}
