package com.quavedor.microlesson.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.quavedor.microlesson.payment.PayActivity;
import com.quavedor.microlesson.payment.weixin.Constants;
import com.quavedor.microlesson.util.ToastUtil;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * Where WeChat answers a payment (WeChat starts "<package>.wxapi.WXPayEntryActivity" by name):
 * hands the result to PayActivity and closes.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, Constants.APP_ID);
        if (!api.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        boolean paid = BaseResp.ErrCode.ERR_OK == resp.errCode;
        if (!paid) {
            ToastUtil.show(BaseResp.ErrCode.ERR_USER_CANCEL == resp.errCode ? "支付已取消" : "支付失败");
        }
        PayActivity.sendPayResultBack(this, paid ? PayActivity.PAY_STATUS_SUCCESS : 0, resp.errStr);
        finish();
    }
}
