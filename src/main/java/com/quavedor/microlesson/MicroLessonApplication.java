package com.quavedor.microlesson;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.view.View;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.quavedor.microlesson.alarmservice.AlarmReceiver;
import com.quavedor.microlesson.login_init.CommontEntry;
import com.quavedor.microlesson.util.SharedPreferencesUtil;
import com.quavedor.microlesson.util.TelephonyUtil;
import com.quavedor.microlesson.widget.view.CustomDialog;

import java.util.HashSet;

import cn.jpush.android.api.JPushInterface;

public class MicroLessonApplication extends Application {

    /** Release channel when the manifest names none. */
    private static final String DEFAULT_CHANNEL = "official";
    private static final String KEY_LAUNCH_COUNT = "launch_count";
    /** The home-screen launch on which the user is asked once to rate the app. */
    private static final int RATING_PROMPT_LAUNCH = 5;

    private static volatile Context sApplicationContext;

    /**
     * The application context; usable from any thread once the application is created.
     */
    public static Context getsApplicationContext() {
        return sApplicationContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sApplicationContext = getApplicationContext();
        Fresco.initialize(this);

        SharedPreferencesUtil.saveString("UMENG_CHANNEL", readChannel());
        // Makes and keeps "device_id" on the first start.
        TelephonyUtil.getUDID();
        String registerId = JPushInterface.getRegistrationID(this);
        if (!TextUtils.isEmpty(registerId)) {
            SharedPreferencesUtil.saveString("jpush_register_id", registerId);
        }
        // Keeps the daemon services alive from now on.
        new AlarmReceiver().setAlarm(this);
    }

    /**
     * The manifest's UMENG_CHANNEL meta-data.
     */
    private String readChannel() {
        try {
            ApplicationInfo info = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null && !TextUtils.isEmpty(info.metaData.getString("UMENG_CHANNEL"))) {
                return info.metaData.getString("UMENG_CHANNEL");
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return DEFAULT_CHANNEL;
    }

    /**
     * Counts the home screen's launches; on the RATING_PROMPT_LAUNCH-th one asks the user to rate
     * the app, and "rate" opens the app-store list.
     */
    public static void checkToShowPrompt(final Activity activity) {
        int launches = SharedPreferencesUtil.getInt(KEY_LAUNCH_COUNT, 0) + 1;
        SharedPreferencesUtil.saveInt(KEY_LAUNCH_COUNT, launches);
        if (launches != RATING_PROMPT_LAUNCH) {
            return;
        }
        CustomDialog dialog = new CustomDialog(activity);
        dialog.setTitle("给我们评个分吧");
        dialog.setDialogBody("喜欢这个应用吗？到应用市场给我们打个分吧");
        dialog.setCancelText("以后再说");
        dialog.setEnterText("去评分");
        dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CommontEntry.CommontEntryShow(activity);
            }
        });
        dialog.show();
    }

    /**
     * Clears what this device keeps for the signed-in user apart from the account itself (which
     * NetApi.logout clears once it has told the server): the push tags and the user's
     * notifications. Then runs onLoggedOut, if any.
     */
    public static void logout(Runnable onLoggedOut) {
        JPushInterface.setAliasAndTags(sApplicationContext, "", new HashSet<String>());
        NotificationManager manager = (NotificationManager) sApplicationContext.getSystemService(NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.cancelAll();
        }
        if (onLoggedOut != null) {
            onLoggedOut.run();
        }
    }
}
