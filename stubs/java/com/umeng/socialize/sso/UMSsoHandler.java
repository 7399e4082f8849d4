package com.umeng.socialize.sso;

import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * Stand-in for the Umeng social SDK (not served): one platform's sign-in registration with the
 * app's id and key. The stand-in signs in without starting the platform's app, so an activity
 * result handed back here has no pending sign-in to finish.
 */
public class UMSsoHandler {
    public final SHARE_MEDIA platform;
    public final String appId;
    public final String appKey;

    public UMSsoHandler(SHARE_MEDIA platform, String appId, String appKey) {
        this.platform = platform;
        this.appId = appId;
        this.appKey = appKey;
    }

    public int getRequestCode() {
        return 5650 + platform.ordinal();
    }

    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
