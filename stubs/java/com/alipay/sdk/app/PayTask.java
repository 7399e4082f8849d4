package com.alipay.sdk.app;

import android.app.Activity;
import android.text.TextUtils;

/**
 * Stand-in for the Alipay SDK (not served; its payment service can't be had), in its own plain
 * form: pay() answers at once CANCELLED, so nothing is ever paid; UNPAID when the order is not
 * one (no order number or no positive amount).
 */
public class PayTask {
    public static final int PAID = 1;
    public static final int UNPAID = 2;
    public static final int CANCELLED = 3;

    public PayTask(Activity activity) {
    }

    /** Pays order orderSn of amount yuan; called off the main thread. */
    public int pay(String orderSn, String amount) {
        double yuan;
        try {
            yuan = Double.parseDouble(amount.replace(",", ""));
        } catch (RuntimeException e) {
            yuan = 0;
        }
        if (TextUtils.isEmpty(orderSn) || yuan <= 0) {
            return UNPAID;
        }
        return CANCELLED;
    }
}
