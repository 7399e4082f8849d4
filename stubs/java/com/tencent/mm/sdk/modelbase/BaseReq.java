package com.tencent.mm.sdk.modelbase;

/**
 * Stand-in for the WeChat SDK (not served): a request the app sends to WeChat through IWXAPI.
 */
public abstract class BaseReq {
    public String transaction;

    /** The command the request stands for (BaseResp.COMMAND_*). */
    public abstract int getType();
}
