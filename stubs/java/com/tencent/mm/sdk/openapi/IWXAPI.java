package com.tencent.mm.sdk.openapi;

/**
 * Stand-in for the WeChat SDK (not served): the app's link to WeChat, made by WXAPIFactory. Its
 * payment call and answer are this stand-in's own plain form, not WeChat's.
 */
public interface IWXAPI {
    /** Answer codes, carried under EXTRA_RESULT. */
    int PAID = 1;
    int UNPAID = 2;
    int CANCELLED = 3;
    /** Extra of the answer intent: one of the codes above. */
    String EXTRA_RESULT = "standin_wx_result";

    /** Registers the app id with the local stand-in; false for an empty id. */
    boolean registerApp(String appId);

    /**
     * Asks to pay order orderSn of amount yuan; false when no app id is registered. The answer
     * comes by starting the app's "<package>.wxapi.WXPayEntryActivity" with EXTRA_RESULT.
     */
    boolean pay(String orderSn, String amount);
}
