package com.quavedor.microlesson.alarmservice;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

/**
 * Process helpers of the keep-alive services.
 */
public class Utils {

    /**
     * Whether a process of this app with that name is running.
     */
    public static boolean isProcessRunning(Context context, String processName) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = manager == null ? null : manager.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                if (processName.equals(info.processName)) {
                    return true;
                }
            }
        }
        return false;
    }
}
