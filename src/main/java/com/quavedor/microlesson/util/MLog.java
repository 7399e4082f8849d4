/*
 * Wraps the Logger library behind static level methods. Each public call first passes through
 * interceptLog, which checks the shared logMode: NORMAL prints at the requested level, ALL prints
 * everything as a warning, and NONE prints nothing. printLog then routes the message to the
 * matching Logger method under the given tag.
 */
package com.quavedor.microlesson.util;

import android.util.Log;

import com.orhanobut.logger.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MLog {

    private static final String TAG_ = "HaoXueYiKe";

    enum LogMode {
        NORMAL, NONE, ALL
    }

    public static LogMode logMode = LogMode.NORMAL;

    static {
        // The static block sets the fixed TAG_ on Logger before any logging method runs.
        Logger.init(TAG_);
    }

    public static void d(String msg) {
        d("", msg);
    }

    public static void d(String tag, String msg) {
        if (interceptLog(tag, msg)) return;
        printLog(Log.DEBUG, tag, msg);
    }

    public static void e(String tag, String msg) {
        if (interceptLog(tag, msg)) return;
        printLog(Log.ERROR, tag, msg);
    }

    public static void i(String tag, String msg) {
        if (interceptLog(tag, msg)) return;
        printLog(Log.INFO, tag, msg);
    }

    /**
     * ALL: 所有日志都以警告级别输出; NONE: 不输出日志
     */
    private static boolean interceptLog(String tag, String msg) {
        boolean logNone = false;
        switch (logMode) {
            // ALL falls through into NONE: after the warning print, logNone becomes true, so the
            // caller skips its level-specific print and the message appears only once.
            case ALL:
                printLog(Log.WARN, tag, msg);
            case NONE:
                logNone = true;
                break;
            default:
                break;
        }
        return logNone;
    }

    /**
     * Accepts the text if it parses as a JSON object or, failing that, as a JSON array; for
     * example "[1,2]" fails the object parse but passes the array one, so the result is true.
     */
    public static boolean isJSONValid(String jsonInString) {
        try {
            new JSONObject(jsonInString);
        } catch (JSONException ex) {
            try {
                new JSONArray(jsonInString);
            } catch (JSONException ex1) {
                return false;
            }
        }
        return true;
    }

    private static void printLog(int logLevel, String tag, String msg) {
        try {
            switch (logLevel) {
                case Log.ERROR:
                    Logger.t(tag).e(msg);
                    break;
                case Log.INFO:
                    Logger.t(tag).i(msg);
                    break;
                case Log.WARN:
                    Logger.t(tag).w(msg);
                    break;
                case Log.DEBUG:
                    // Debug messages that are valid JSON go to Logger.json for formatted output;
                    // anything else is printed as a plain debug line.
                    if (isJSONValid(msg)) {
                        Logger.t(tag).json(msg);
                    } else {
                        Logger.t(tag).d(msg);
                    }
                    break;
                case Log.VERBOSE:
                    Logger.t(tag).v(msg);
                    break;
                default:
                    Logger.t(tag).d(msg);
                    break;
            }
        } catch (Exception e) {
            // Any failure while printing is reported as a warning under the same tag instead of
            // escaping to the caller.
            e.printStackTrace();
            Logger.t(tag).w(e.toString());
        }
    }

    public static void v(String tag, String msg) {
        if (interceptLog(tag, msg)) return;
        printLog(Log.VERBOSE, tag, msg);
    }

    public static void w(String msg) {
        w("", msg);
    }

    public static void w(String tag, String msg) {
        if (interceptLog(tag, msg)) return;
        printLog(Log.WARN, tag, msg);
    }
}
