/*
 * Chooses the first screen through two chained server calls: verifyUser checks the saved login,
 * and only if it succeeds does goHome ask for splash info, keyed by the version of the last stored
 * splash. Both outcomes of the splash call open the home screen, so a failed splash request never
 * blocks entry. The activity sets no layout of its own.
 */
package com.quavedor.microlesson.activity;

import android.app.Activity;
import android.os.Bundle;

import com.quavedor.microlesson.http.HttpClient;
import com.quavedor.microlesson.http.NetApi;
import com.quavedor.microlesson.http.bean.CommonProtocol;
import com.quavedor.microlesson.http.bean.Splash;
import com.quavedor.microlesson.http.bean.UserInfo;
import com.quavedor.microlesson.util.JsonUtil;

/**
 * The launcher. A user whose saved login the server still accepts goes home (with the splash
 * poster when the server has a newer one); anyone else gets the sign-in screens.
 */
public class StartActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sent without a callback, apart from the login check.
        NetApi.getChannelInfo();
        NetApi.verifyUser(new HttpClient.HttpCallback() {
            @Override
            public void onSuccess(CommonProtocol protocol) {
                UserInfo.build(protocol.info);
                goHome();
            }

            @Override
            public void onFailure(CommonProtocol protocol) {
                AuthenticationActivity.show(StartActivity.this);
                finish();
            }
        });
    }

    private void goHome() {
        Splash last = Splash.getLastSplash();
        // With no stored splash, version 0 is sent.
        NetApi.getSplashInfo(last == null ? 0 : last.version_code, new HttpClient.HttpCallback() {
            @Override
            public void onSuccess(CommonProtocol protocol) {
                Splash splash = JsonUtil.json2Bean(protocol.info, Splash.class);
                // The splash is passed only when needUpdate holds; otherwise home opens with null
                // and no poster.
                MainActivity.show(StartActivity.this, splash != null && splash.needUpdate() ? splash : null);
            }

            @Override
            public void onFailure(CommonProtocol protocol) {
                MainActivity.show(StartActivity.this, null);
            }
        });
    }
}
