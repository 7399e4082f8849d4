package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

/**
 * Stand-in for the WeChat SDK (not served): a local link that keeps the registered app id; no
 * WeChat app is reached from here.
 */
public class WXAPIFactory {
    public static IWXAPI createWXAPI(Context context, String appId) {
        return new Local(context, appId);
    }

    private static final String EXTRA_ERR_CODE = "_wxapi_baseresp_errcode";
    private static final String EXTRA_ERR_STR = "_wxapi_baseresp_errstr";
    private static final String EXTRA_TYPE = "_wxapi_command_type";
    /** Test-only: WeChat answers a payment as paid (otherwise as cancelled, unpaid). */
    private static boolean answerPaid;

    /** Test-only switch; a run of the app never pays. */
    public static void answerPaidForTest(boolean paid) {
        answerPaid = paid;
    }

    static class Local implements IWXAPI {
        final Context context;
        String appId;

        Local(Context context, String appId) {
            this.context = context;
            this.appId = appId;
        }

        /** No WeChat app is reached: the answer (unpaid unless a test said otherwise) comes at once. */
        @Override
        public boolean sendReq(BaseReq req) {
            if (TextUtils.isEmpty(appId) || req.getType() != BaseResp.COMMAND_PAY_BY_WX) {
                return false;
            }
            Intent answer = new Intent().setClassName(context, context.getPackageName() + ".wxapi.WXPayEntryActivity")
                    .putExtra(EXTRA_TYPE, req.getType())
                    .putExtra(EXTRA_ERR_CODE, answerPaid ? BaseResp.ErrCode.ERR_OK : BaseResp.ErrCode.ERR_USER_CANCEL)
                    .putExtra(EXTRA_ERR_STR, answerPaid ? "" : "支付未完成");
            if (!(context instanceof android.app.Activity)) {
                answer.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(answer);
            return true;
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            if (intent == null || !intent.hasExtra(EXTRA_ERR_CODE)) {
                return false;
            }
            BaseResp resp = new BaseResp();
            resp.type = intent.getIntExtra(EXTRA_TYPE, 0);
            resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_COMM);
            resp.errStr = intent.getStringExtra(EXTRA_ERR_STR);
            handler.onResp(resp);
            return true;
        }

        @Override
        public boolean registerApp(String id) {
            if (TextUtils.isEmpty(id)) {
                return false;
            }
            appId = id;
            return true;
        }
    }
}
