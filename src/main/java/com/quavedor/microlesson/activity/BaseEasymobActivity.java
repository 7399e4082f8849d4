package com.quavedor.microlesson.activity;

import android.os.Bundle;
import android.text.TextUtils;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.quavedor.microlesson.BaseActivity;
import com.quavedor.microlesson.http.HttpClient;
import com.quavedor.microlesson.http.NetApi;
import com.quavedor.microlesson.http.bean.CommonProtocol;
import com.quavedor.microlesson.http.bean.Easymob;
import com.quavedor.microlesson.util.JsonUtil;
import com.quavedor.microlesson.util.MLog;
import com.quavedor.microlesson.util.SharedPreferencesUtil;

/**
 * Base of the home screen: with a signed-in user it registers the device's push id with the
 * server and signs the user in to the chat service.
 */
public class BaseEasymobActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!TextUtils.isEmpty(SharedPreferencesUtil.getString("uid", ""))) {
            NetApi.registerJPushUserInfo();
            signInEasymob();
        }
    }

    /**
     * Signs the signed-in user in to the chat service with the chat account the server keeps for
     * them (made on first use). Does nothing without a signed-in user.
     */
    public static void signInEasymob() {
        if (TextUtils.isEmpty(SharedPreferencesUtil.getString("uid", ""))) {
            return;
        }
        NetApi.verifyEasymobAccount(new HttpClient.HttpCallback() {
            @Override
            public void onSuccess(CommonProtocol protocol) {
                Easymob account = JsonUtil.json2Bean(protocol.info, Easymob.class);
                EMChatManager.getInstance().login(account.easymob_username, account.easymob_password, new EMCallBack() {
                    @Override
                    public void onSuccess() {
                    }

                    @Override
                    public void onError(int code, String message) {
                        MLog.w("Easymob", "Sign-in failed: " + code + " " + message);
                    }

                    @Override
                    public void onProgress(int progress, String status) {
                    }
                });
            }

            @Override
            public void onFailure(CommonProtocol protocol) {
            }
        });
    }
}
