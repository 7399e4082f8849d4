package com.quavedor.microlesson.payment.alipay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.quavedor.microlesson.http.bean.Order;
import com.quavedor.microlesson.payment.PayActivity;
import com.quavedor.microlesson.util.Md5Util;
import com.quavedor.microlesson.util.ToastUtil;

/**
 * Pays an order through Alipay's mobile payment: builds the signed order string from the order's
 * payment info, runs the SDK's PayTask off the main thread and hands its result to
 * PayActivity.sendPayResultBack (status 1 only for Alipay's "9000", paid).
 */
public class AlipayHelper {
    private static final String PARTNER = "YOUR_ALIPAY_PARTNER";
    private static final String SELLER = "YOUR_ALIPAY_SELLER";
    private static final String STATUS_PAID = "9000";
    private static final String STATUS_CONFIRMING = "8000";

    private final Activity activity;
    private final Order order;

    public AlipayHelper(Activity activity, Order order) {
        this.activity = activity;
        this.order = order;
    }

    public void pay() {
        Order.PaymentInfo info = order.paymentInfo;
        if (info == null) {
            ToastUtil.show("订单信息有误");
            return;
        }
        String orderInfo = "partner=\"" + PARTNER + "\"&seller_id=\"" + SELLER + "\""
                + "&out_trade_no=\"" + info.order_sn + "\"&subject=\"" + info.order_subject + "\""
                + "&body=\"" + info.order_body + "\"&total_fee=\"" + order.getRestCostStringInYuan() + "\""
                + "&notify_url=\"" + info.notify_url + "\"&service=\"mobile.securitypay.pay\""
                + "&payment_type=\"1\"&_input_charset=\"utf-8\"&it_b_pay=\"" + info.order_timeout + "\""
                + "&return_url=\"" + info.return_url + "\"";
        String key = order.getApiKey();
        final String payInfo = orderInfo + "&sign=\"" + Md5Util.md5(orderInfo + (key == null ? "" : key))
                + "\"&sign_type=\"MD5\"";
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String result = new PayTask(activity).pay(payInfo, true);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        onResult(result);
                    }
                });
            }
        }).start();
    }

    private void onResult(String result) {
        String status = field(result, "resultStatus");
        if (STATUS_PAID.equals(status)) {
            ToastUtil.show("支付成功");
            PayActivity.sendPayResultBack(activity, PayActivity.PAY_STATUS_SUCCESS, result);
            return;
        }
        String memo = field(result, "memo");
        ToastUtil.show(STATUS_CONFIRMING.equals(status) ? "支付结果确认中" : TextUtils.isEmpty(memo) ? "支付失败" : memo);
        PayActivity.sendPayResultBack(activity, 0, result);
    }

    /** The value of "name={value}" in Alipay's result string, "" when absent. */
    private static String field(String result, String name) {
        int start = result == null ? -1 : result.indexOf(name + "={");
        if (start < 0) {
            return "";
        }
        start += name.length() + 2;
        int end = result.indexOf("}", start);
        return end < 0 ? "" : result.substring(start, end);
    }
}
