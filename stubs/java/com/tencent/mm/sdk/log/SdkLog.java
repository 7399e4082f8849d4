package com.tencent.mm.sdk.log;

import android.util.Log;

/**
 * Stand-in for the WeChat SDK's log (not served), written from its caller
 * (PluginProviderContract): one line to logcat.
 */
public class SdkLog {
    public static void log(String tag, String msg) {
        Log.w(tag, msg);
    }
}
