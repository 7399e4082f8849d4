package cn.jpush.android.api;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in for the JPush Android SDK (not served; io.github.jpush:jiguang-sdk is the server-side
 * REST client): no push connection. The device's registration id is made locally once and kept;
 * the alias and tags the app sets are kept.
 */
public class JPushInterface {
    private static String alias;
    private static Set<String> tags = Collections.emptySet();

    public static synchronized String getRegistrationID(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("jpush_stand_in", Context.MODE_PRIVATE);
        String id = prefs.getString("registration_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
            prefs.edit().putString("registration_id", id).apply();
        }
        return id;
    }

    /** A null alias or tag set leaves the stored one as it is. */
    public static synchronized void setAliasAndTags(Context context, String newAlias, Set<String> newTags) {
        if (newAlias != null) {
            alias = newAlias;
        }
        if (newTags != null) {
            tags = Collections.unmodifiableSet(new LinkedHashSet<>(newTags));
        }
    }

    /** The tags set last (for a test to read). */
    public static synchronized Set<String> currentTags() {
        return tags;
    }
}
