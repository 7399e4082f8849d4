package com.tencent.mm.sdk.modelbase;

/**
 * Stand-in for the WeChat SDK (not served): WeChat's answer to a request, handed to the app's
 * IWXAPIEventHandler by IWXAPI.handleIntent.
 */
public class BaseResp {
    public static final int COMMAND_PAY_BY_WX = 5;

    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_COMM = -1;
        int ERR_USER_CANCEL = -2;
    }

    public int errCode;
    public String errStr;
    public int type;

    public int getType() {
        return type;
    }
}
