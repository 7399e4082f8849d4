package com.quavedor.microlesson.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.quavedor.microlesson.payment.PayActivity;
import com.quavedor.microlesson.util.ToastUtil;
import com.tencent.mm.sdk.openapi.IWXAPI;

/**
 * Where WeChat answers a payment (WeChat starts "<package>.wxapi.WXPayEntryActivity" by name):
 * closes and hands the result to PayActivity.
 */
public class WXPayEntryActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handle(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handle(intent);
    }

    private void handle(Intent intent) {
        // finish first, so that the PayActivity below is the top screen and takes the answer (singleTop)
        finish();
        if (intent != null && intent.hasExtra(IWXAPI.EXTRA_RESULT)) {
            int result = intent.getIntExtra(IWXAPI.EXTRA_RESULT, IWXAPI.UNPAID);
            boolean paid = IWXAPI.PAID == result;
            if (!paid) {
                ToastUtil.show(IWXAPI.CANCELLED == result ? "支付已取消" : "支付失败");
            }
            PayActivity.sendPayResultBack(this, paid ? PayActivity.PAY_STATUS_SUCCESS : 0, null);
        }
    }
}
