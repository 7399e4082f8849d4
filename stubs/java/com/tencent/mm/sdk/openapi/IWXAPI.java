package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

/**
 * Stand-in for the WeChat SDK (not served): the app's link to WeChat, made by WXAPIFactory.
 */
public interface IWXAPI {
    /** Registers the app id with the local stand-in; false for an empty id. */
    boolean registerApp(String appId);

    /**
     * Sends a request to WeChat; false when it cannot be sent (no app id registered). WeChat
     * answers a PayReq by starting the app's "<package>.wxapi.WXPayEntryActivity".
     */
    boolean sendReq(BaseReq req);

    /** Hands WeChat's answer carried by the intent to the handler; false when it carries none. */
    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
