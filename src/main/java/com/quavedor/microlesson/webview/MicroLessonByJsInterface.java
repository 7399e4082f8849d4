/*
 * Bridges page JavaScript to native sharing and screens. bindJavaScriptInterface registers an
 * instance under the name "MicroLesson" and keeps the WebView and its Context in static fields,
 * which every bridge method and shareCallback use. Page calls pass a numeric code as a string to
 * start a share or open an activity. After a share, shareCallback asks the server for the reward
 * through EarnLottery.FIRST_SHARE and posts a "HaoXue.callback(n)" script back into the page.
 * activityVerifyMobileCard saves and uploads a mobile number and blocks until the server answers,
 * and getUser returns stored profile fields.
 */
package com.quavedor.microlesson.webview;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import java.util.concurrent.CountDownLatch;

import com.quavedor.microlesson.activity.AskingActivity;
import com.quavedor.microlesson.activity.EarnLottery;
import com.quavedor.microlesson.activity.InvitationRecordActivity;
import com.quavedor.microlesson.activity.SubscribeNewActivity;
import com.quavedor.microlesson.activity.TradeRecordActivity;
import com.quavedor.microlesson.http.HttpClient;
import com.quavedor.microlesson.http.NetApi;
import com.quavedor.microlesson.http.bean.CommonProtocol;
import com.quavedor.microlesson.teacher.FindTeacherActivity;
import com.quavedor.microlesson.umeng.SnsUtil;
import com.quavedor.microlesson.util.SharedPreferencesUtil;
import com.quavedor.microlesson.util.ToastUtil;

public class MicroLessonByJsInterface {

    /**
     * Static, so the last bindJavaScriptInterface call sets it for every instance and for static
     * shareCallback.
     */
    private static Context context;
    private static WebView webView;

    /**
     * activityShare matches this code, and shareCallback sends it back to the page after a card
     * share; TYPE_JUMP_TO_ASKING has the same value, so in earnLottery 2 opens the asking screen.
     */
    private static final int TYPE_JUMP_TO_CARD = 2;
    private static final int TYPE_JUMP_TO_ASKING = 2;
    private static final int TYPE_JUMP_TO_ATTENTION_TEACHER = 3;
    private static final int TYPE_JUMP_TO_CHOOSE_LESSON = 4;
    private static final int TYPE_JUMP_TO_CHECK_COIN = 5;
    private static final int TYPE_JUMP_TO_ASKING_DETAIL = 6;
    private static final int TYPE_JUMP_TO_MESSAGE_LIST = 7;
    private static final int TYPE_JUMP_TO_SHARE = 1;
    /**
     * Not final: the upload callbacks write 1 or 0 here and activityVerifyMobileCard returns it;
     * it starts at 1.
     */
    private static int TYPE_JUMP_TO_CARD_VERIFYMOBILE = 1;
    private static final int ACTIVE_THIRD = 3;
    private static final int ACTIVE_FOUR = 4;
    private static final int ACTIVE_FIVE = 5;
    private static final int ACTIVE_SIX = 6;
    private static final int ACTIVE_SEVEN = 7;
    private static final int ACTIVE_EIGHt = 8;

    /**
     * Uses the Looper of the thread that loads this class; shareCallback posts its loadUrl calls
     * through it instead of calling the WebView directly.
     */
    private static  Handler mHandler = new Handler();

    public MicroLessonByJsInterface() {
    }

    /**
     * Only bindJavaScriptInterface uses this; each call overwrites the static context.
     */
    private MicroLessonByJsInterface(Context context) {
        MicroLessonByJsInterface.context = context;
    }

    /**
     * Page code must not call the bridge before this runs, since context and webView stay null
     * until then.
     */
    public static void bindJavaScriptInterface(WebView webView) {
        MicroLessonByJsInterface.webView = webView;
        webView.addJavascriptInterface(new MicroLessonByJsInterface(webView.getContext()), "MicroLesson");
    }

    /**
     * Only the WEB_LOTTERY and SHARE_CARD scenes act; other scenes do nothing. The page script is
     * posted at once without waiting for the reward request, and onFailure is empty, so a failed
     * request shows nothing.
     */
    public static void shareCallback(SnsUtil.ShareScene scene) {
        if (SnsUtil.ShareScene.WEB_LOTTERY.equals(scene)) {
            EarnLottery.FIRST_SHARE.earnLottery(new HttpClient.HttpCallback() {
                @Override
                public void onSuccess(CommonProtocol protocol) {
                    // Only a processData result of 1 shows this toast; the card branch below
                    // checks for 2.
                    if (1 == EarnLottery.FIRST_SHARE.processData(protocol.info)) {
                        ToastUtil.show("分享成功, 您获取了一次抽奖机会");
                    }
                }

                @Override
                public void onFailure(CommonProtocol protocol) {

                }
            });
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The page gets the enum position of WEB_LOTTERY in ShareScene, while the card
                    // branch sends the fixed code 2.
                    webView.loadUrl("javascript:HaoXue.callback(" + SnsUtil.ShareScene.WEB_LOTTERY.ordinal() +
                            ")");
                }
            });
        } else if (SnsUtil.ShareScene.SHARE_CARD.equals(scene)) {
            EarnLottery.FIRST_SHARE.earnLottery(new HttpClient.HttpCallback() {
                @Override
                public void onSuccess(CommonProtocol protocol) {
                    if (2 == EarnLottery.FIRST_SHARE.processData(protocol.info)) {
                        ToastUtil.show("分享成功, 已解锁！");
                    }
                }

                @Override
                public void onFailure(CommonProtocol protocol) {

                }
            });
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl("javascript:HaoXue.callback(" + TYPE_JUMP_TO_CARD + ")");
                }
            });
        }
    }

    /**
     * 活动,需要分享支持的交互扫用此方法
     */
    @JavascriptInterface
    public void activityShare(String type) {
        // A type that is not an integer makes parseInt throw NumberFormatException; only "2"
        // starts a share, and other codes are ignored.
        switch (Integer.parseInt(type)) {
            case TYPE_JUMP_TO_CARD:
                SnsUtil.postShare(context, SnsUtil.ShareScene.SHARE_CARD, null, null);
                break;

        }
    }

    @JavascriptInterface
    public int activityVerifyMobileCard(String mobile) {
           // Saved before the upload, so the number stays stored even if the upload fails, and
           // getUser returns it.
           SharedPreferencesUtil.saveString("mobile",mobile);
        // One count, released by whichever callback runs, so await returns after the first server
        // answer.
        final CountDownLatch latch = new CountDownLatch(1);
        final HttpClient.HttpCallback callback = new HttpClient.HttpCallback() {
            @Override
            public void onSuccess(CommonProtocol protocol) {
                ToastUtil.show("上传手机号成功！");
                TYPE_JUMP_TO_CARD_VERIFYMOBILE=1;
                latch.countDown();
            }

            @Override
            public void onFailure(CommonProtocol protocol) {
                ToastUtil.show("上传手机号失败！");
                TYPE_JUMP_TO_CARD_VERIFYMOBILE=0;
                latch.countDown();
            }
        };
        // The answer comes on the Looper of the thread that sends the request, and this thread
        // waits below, so the request is sent from a thread of its own.
        final HandlerThread sender = new HandlerThread("verify-mobile");
        sender.start();
        /** 上传手机号  */
        new Handler(sender.getLooper()).post(new Runnable() {
            @Override
            public void run() {
                NetApi.uploadUserInfo(callback);
            }
        });

        try {
            // Waits with no time limit until one of the callbacks counts down.
            latch.await();
        } catch (InterruptedException e) {
            // Restores the interrupt flag and reports 0, the same value as a failed upload.
            Thread.currentThread().interrupt();
            return 0;
        } finally {
            // Runs on every path, including the interrupted one, so the sender thread's Looper is
            // stopped.
            sender.quit();
        }
        // Read after the latch, so it holds what this request's callback wrote: 1 on success, 0 on
        // failure.
        return  TYPE_JUMP_TO_CARD_VERIFYMOBILE;
    }

    /**
     * 活动,需要跳转支持的交互扫用此方法
     */
    @JavascriptInterface
    public void earnLottery(String type) {
        // Codes 1 to 7 are handled and any other code is ignored; 2 and 7 open AskingActivity with
        // the same arguments. Every branch except SubscribeNewActivity casts context to Activity,
        // so it relies on the WebView having been created with an Activity.
        switch (Integer.parseInt(type)) {
            case TYPE_JUMP_TO_SHARE:
                SnsUtil.postShare(context, SnsUtil.ShareScene.WEB_LOTTERY, null, null);
                break;
            case TYPE_JUMP_TO_ASKING:
                AskingActivity.show((Activity) context, true, null, 1);
                break;
            case TYPE_JUMP_TO_ATTENTION_TEACHER:
                FindTeacherActivity.show((Activity) context);
                break;
            case TYPE_JUMP_TO_CHOOSE_LESSON:
                SubscribeNewActivity.show(context);
                break;
            case TYPE_JUMP_TO_CHECK_COIN:
                TradeRecordActivity.show((Activity) context);
                break;
            case TYPE_JUMP_TO_ASKING_DETAIL:
                InvitationRecordActivity.show((Activity) context);
                break;
            case TYPE_JUMP_TO_MESSAGE_LIST:
            AskingActivity.show((Activity) context, true, null, 1);
                break;
        }
    }

    @JavascriptInterface
    public String getUser() {
        Log.i("getUser","======================"+ SharedPreferencesUtil.getString("mobile", ""));
        // Joins uid, channel, mobile and nickname with "||", and a missing value becomes empty:
        // with only uid "42" stored the result is "42||||||".
        return SharedPreferencesUtil.getString("uid", "") + "||" + SharedPreferencesUtil.getString("UMENG_CHANNEL", "") + "||" + SharedPreferencesUtil.getString("mobile", "") + "||" + SharedPreferencesUtil.getString("nickname", "");
    }
}
