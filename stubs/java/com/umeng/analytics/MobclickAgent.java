package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.Map;

/**
 * Stand-in for Umeng analytics: the served com.umeng.umsdk:common 9.5.4 jar holds classes
 * without stack map frames, which no JVM (so no Robolectric run) verifies. Events are written
 * to logcat instead of being sent.
 */
public class MobclickAgent {
    public static void onEvent(Context context, String eventId) {
        onEvent(context, eventId, null);
    }

    public static void onEvent(Context context, String eventId, Map<String, String> params) {
        Log.i("MobclickAgent", eventId + (params == null ? "" : " " + params));
    }
}
