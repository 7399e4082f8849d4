/*
 * Sends an analytics event through MobclickAgent after adding the app version and the stored
 * channel to its parameters.
 */
package com.quavedor.microlesson.log;

import android.content.Context;

import com.quavedor.microlesson.MicroLessonApplication;
import com.quavedor.microlesson.util.MLog;
import com.quavedor.microlesson.util.PackageUtil;
import com.quavedor.microlesson.util.SharedPreferencesUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class LogReporter {

    private static final String TAG = LogReporter.class.getSimpleName();

    /**
     * When params is non-null, the caller's own map is modified, and any existing "app_version" or
     * "app_channel" entries are overwritten. A null map is replaced by a new HashMap.
     */
    private static Map<String, String> appendBasicParams(Map<String, String> params) {
        if (params == null) {
            params = new HashMap<>();
        }

        String versionName = PackageUtil.getVersionName();
        params.put("app_version", versionName);

        // Reads the channel from shared preferences under "UMENG_CHANNEL". If nothing is stored,
        // the value is an empty string.
        String channelId = SharedPreferencesUtil.getString("UMENG_CHANNEL", "");
        params.put("app_channel", channelId);
        MLog.d(TAG, "Ready to send logs: " + params.toString());
        return params;
    }

    public static void send(String eventId, Map<String, String> params) {
        // Uses the application context, so callers need no Context of their own.
        Context context = MicroLessonApplication.getsApplicationContext();
        params = appendBasicParams(params);
        MobclickAgent.onEvent(context, eventId, params);
    }
}
