package com.quavedor.microlesson.payment.weixin;

import android.app.Activity;

import com.quavedor.microlesson.http.bean.Order;
import com.quavedor.microlesson.payment.PayActivity;
import com.quavedor.microlesson.util.ToastUtil;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * Pays an order through WeChat: hands WeChat the order's number and amount. WeChat answers in
 * wxapi.WXPayEntryActivity, which hands the result to PayActivity.sendPayResultBack.
 */
public class WeixinPayHelper {
    private final Activity activity;
    private final Order order;

    public WeixinPayHelper(Activity activity, Order order) {
        this.activity = activity;
        this.order = order;
    }

    public void pay() {
        if (order.paymentInfo == null) {
            ToastUtil.show("订单信息有误");
            return;
        }
        IWXAPI api = WXAPIFactory.createWXAPI(activity, Constants.APP_ID);
        api.registerApp(Constants.APP_ID);
        if (!api.pay(order.paymentInfo.order_sn, order.getRestCostStringInYuan())) {
            ToastUtil.show("无法启动微信支付");
            PayActivity.sendPayResultBack(activity, 0, null);
        }
    }
}
