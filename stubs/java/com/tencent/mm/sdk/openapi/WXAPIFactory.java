package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

/**
 * Stand-in for the WeChat SDK (not served): a local link that keeps the registered app id; no
 * WeChat app is reached from here. A payment is answered CANCELLED (unpaid), UNPAID when the
 * order is not one (no order number or no positive amount).
 */
public class WXAPIFactory {
    public static IWXAPI createWXAPI(Context context, String appId) {
        return new Local(context, appId);
    }

    static class Local implements IWXAPI {
        final Context context;
        String appId;

        Local(Context context, String appId) {
            this.context = context;
            this.appId = appId;
        }

        @Override
        public boolean registerApp(String id) {
            if (TextUtils.isEmpty(id)) {
                return false;
            }
            appId = id;
            return true;
        }

        @Override
        public boolean pay(String orderSn, String amount) {
            if (TextUtils.isEmpty(appId)) {
                return false;
            }
            int result = TextUtils.isEmpty(orderSn) || !positive(amount) ? UNPAID : CANCELLED;
            Intent answer = new Intent().setClassName(context, context.getPackageName() + ".wxapi.WXPayEntryActivity")
                    .putExtra(EXTRA_RESULT, result);
            if (!(context instanceof android.app.Activity)) {
                answer.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(answer);
            return true;
        }
    }

    static boolean positive(String amount) {
        try {
            return Double.parseDouble(amount.replace(",", "")) > 0;
        } catch (RuntimeException e) {
            return false;
        }
    }
}
