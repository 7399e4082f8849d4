/*
 * Gives typed reads and writes over one private preferences file. Each call fetches the
 * preferences from the application context again, so the class holds no state of its own. Writes
 * use apply, which updates the in-memory values at once and saves to disk in the background, so a
 * read right after a save already sees the new value.
 */
package com.quavedor.microlesson.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.quavedor.microlesson.MicroLessonApplication;

/**
 * The app's settings, one preferences file read through the application context.
 */
public class SharedPreferencesUtil {

    /**
     * Renaming this points every setting at a new, empty file, dropping stored values such as the
     * "device_id" kept by TelephonyUtil.
     */
    private static final String PREFS_NAME = "microlesson_settings";

    private static SharedPreferences prefs() {
        return MicroLessonApplication.getsApplicationContext()
                .getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static String getString(String key, String defValue) {
        return prefs().getString(key, defValue);
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return prefs().getBoolean(key, defValue);
    }

    public static int getInt(String key, int defValue) {
        return prefs().getInt(key, defValue);
    }

    public static void saveString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    public static void saveBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    public static void saveInt(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }

    /**
     * Removes every given key in one edit and one apply; with no keys nothing changes.
     */
    public static void remove(String... keys) {
        SharedPreferences.Editor editor = prefs().edit();
        for (String key : keys) {
            editor.remove(key);
        }
        editor.apply();
    }
}
