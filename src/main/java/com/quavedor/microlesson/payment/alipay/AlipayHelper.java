/*
 * Alipay checkout for one order, run in a fixed order of steps. pay() first checks that the order
 * has payment info. A worker thread then calls the SDK, and onResult handles the answer back on
 * the main thread with a toast and the status for PayActivity.
 */
package com.quavedor.microlesson.payment.alipay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.alipay.sdk.app.PayTask;
import com.quavedor.microlesson.http.bean.Order;
import com.quavedor.microlesson.payment.PayActivity;
import com.quavedor.microlesson.util.ToastUtil;

/**
 * Pays an order through Alipay: hands the SDK's PayTask the order's number and amount off the main
 * thread and passes its answer to PayActivity.sendPayResultBack (status 1 only for PAID).
 */
public class AlipayHelper {
    private final Activity activity;
    private final Order order;

    public AlipayHelper(Activity activity, Order order) {
        this.activity = activity;
        this.order = order;
    }

    public void pay() {
        Order.PaymentInfo info = order.paymentInfo;
        // Without payment info nothing is sent and no result goes back to PayActivity; only the
        // toast shows.
        if (info == null) {
            ToastUtil.show("订单信息有误");
            return;
        }
        final String orderSn = info.order_sn;
        final String amount = order.getRestCostStringInYuan();
        // Captured before the thread starts, so the worker can post onResult to the main thread,
        // where toasts and activity calls belong.
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final int result = new PayTask(activity).pay(orderSn, amount);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        onResult(result);
                    }
                });
            }
        }).start();
    }

    private void onResult(int result) {
        if (PayTask.PAID == result) {
            ToastUtil.show("支付成功");
            PayActivity.sendPayResultBack(activity, PayActivity.PAY_STATUS_SUCCESS, null);
            return;
        }
        // Both a cancel and any other failure report status 0; only the toast text tells them
        // apart.
        ToastUtil.show(PayTask.CANCELLED == result ? "用户中途取消" : "支付失败");
        PayActivity.sendPayResultBack(activity, 0, null);
    }
}
