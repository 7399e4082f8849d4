package com.quavedor.microlesson.payment.weixin;

import android.app.Activity;

import com.quavedor.microlesson.http.bean.Order;
import com.quavedor.microlesson.payment.PayActivity;
import com.quavedor.microlesson.util.Md5Util;
import com.quavedor.microlesson.util.ToastUtil;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.UUID;

/**
 * Pays an order through WeChat: sends WeChat a PayReq for the order the server prepaid (its
 * order_sn), signed with the order's API key. WeChat answers in wxapi.WXPayEntryActivity, which
 * hands the result to PayActivity.sendPayResultBack.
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
        PayReq req = new PayReq();
        req.appId = Constants.APP_ID;
        req.partnerId = Constants.MCH_ID;
        req.prepayId = order.paymentInfo.order_sn;
        req.packageValue = "Sign=WXPay";
        req.nonceStr = UUID.randomUUID().toString().replace("-", "");
        req.timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
        // WeChat's sign: the fields in name order, then the key, MD5 in upper case
        String key = order.getApiKey();
        req.sign = Md5Util.md5("appid=" + req.appId + "&noncestr=" + req.nonceStr + "&package=" + req.packageValue
                + "&partnerid=" + req.partnerId + "&prepayid=" + req.prepayId + "&timestamp=" + req.timeStamp
                + "&key=" + (key == null ? "" : key)).toUpperCase();
        if (!api.sendReq(req)) {
            ToastUtil.show("无法启动微信支付");
            PayActivity.sendPayResultBack(activity, 0, null);
        }
    }
}
