/*
 * On any broadcast it receives, creates a Weixin API from the context and registers
 * Constants.APP_ID with it.
 */
package com.quavedor.microlesson.payment.weixin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class AppRegister extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        final IWXAPI msgApi = WXAPIFactory.createWXAPI(context, null);

        // register with weixin.
        // 在微信中登记。

        msgApi.registerApp(Constants.APP_ID);
    }
}
