/*
 * Reacts to any broadcast it receives by logging the action and re-arming the alarm through one
 * AlarmReceiver instance that is created with this receiver.
 */
package com.quavedor.microlesson.alarmservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.quavedor.microlesson.util.MLog;

/**
 * 收到系统状态变化广播时重新设置闹钟
 */
public class SystemStatusChangeReceiver extends BroadcastReceiver {
    AlarmReceiver alarmReceiver;

    public SystemStatusChangeReceiver() {
        alarmReceiver = new AlarmReceiver();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        MLog.d(SystemStatusChangeReceiver.class.getSimpleName(), "Intent action: " + intent.getAction());
        alarmReceiver.setAlarm(context);
    }
}
