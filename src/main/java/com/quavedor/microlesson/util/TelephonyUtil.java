package com.quavedor.microlesson.util;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.quavedor.microlesson.MicroLessonApplication;

import java.util.UUID;

public class TelephonyUtil {

    private static final String KEY_DEVICE_ID = "device_id";

    /**
     * The device id sent with every request. Made once (from ANDROID_ID, else a random UUID) and
     * kept in the "device_id" setting.
     */
    public static synchronized String getUDID() {
        String udid = SharedPreferencesUtil.getString(KEY_DEVICE_ID, "");
        if (TextUtils.isEmpty(udid)) {
            String androidId = Settings.Secure.getString(
                    MicroLessonApplication.getsApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
            udid = Md5Util.md5(TextUtils.isEmpty(androidId) ? UUID.randomUUID().toString() : androidId);
            SharedPreferencesUtil.saveString(KEY_DEVICE_ID, udid);
        }
        return udid;
    }

    /**
     * The SIM's subscriber id when readable, else its operator code (MCC+MNC, the subscriber id's
     * prefix); "" without a SIM. Never null.
     */
    public static String getSubscriberId() {
        TelephonyManager manager = (TelephonyManager) MicroLessonApplication.getsApplicationContext()
                .getSystemService(Context.TELEPHONY_SERVICE);
        if (manager == null) {
            return "";
        }
        String id = null;
        try {
            id = manager.getSubscriberId();
        } catch (SecurityException e) {
            // Not readable without the privileged phone-state permission.
        }
        if (TextUtils.isEmpty(id)) {
            id = manager.getSimOperator();
        }
        return id == null ? "" : id;
    }
}
