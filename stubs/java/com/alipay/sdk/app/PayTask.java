package com.alipay.sdk.app;

import android.app.Activity;

/**
 * Stand-in for the Alipay SDK (not served; its payment service can't be had): pay() answers at
 * once, as Alipay's result string, that the payment was cancelled, so nothing is ever paid, unless
 * a test switched it to answer paid.
 */
public class PayTask {
    private static boolean answerPaid;

    public PayTask(Activity activity) {
    }

    /** Test-only switch; a run of the app never pays. */
    public static void answerPaidForTest(boolean paid) {
        answerPaid = paid;
    }

    /** Called off the main thread, like the SDK's. */
    public String pay(String orderInfo, boolean isShowPayLoading) {
        if (orderInfo == null || !orderInfo.contains("out_trade_no=")) {
            return "resultStatus={4001};memo={订单参数错误};result={}";
        }
        if (answerPaid) {
            return "resultStatus={9000};memo={};result={" + orderInfo + "&success=\"true\"}";
        }
        return "resultStatus={6001};memo={用户中途取消};result={}";
    }
}
