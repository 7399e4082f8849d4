package com.gensee.utils;

import android.util.Log;

/**
 * Stand-in for the Gensee live SDK (not served): its debug log, written to logcat.
 */
public class GenseeLog {
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
