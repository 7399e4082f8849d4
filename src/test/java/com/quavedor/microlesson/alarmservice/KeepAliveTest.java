/*
 * Follows the keep-alive chain without any server. The application arms an alarm when it starts,
 * and a user-present broadcast arms it again. The alarm's intent targets AlarmReceiver, which
 * starts DaemonService1, and creating that service starts DaemonService2. Robolectric's shadows
 * record alarms and service starts, so the test checks each link by reading the last scheduled
 * alarm or started service.
 */
package com.quavedor.microlesson.alarmservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class KeepAliveTest {

    @Test
    public void theAppAndEachSystemBroadcastArmTheAlarmThatStartsTheDaemonPair() {
        Application app = RuntimeEnvironment.getApplication();
        AlarmManager manager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager alarms = shadowOf(manager);
        // Cancelling the alarm armed at application start ensures that the next scheduled alarm
        // can only come from the broadcast.
        manager.cancel(alarms.getNextScheduledAlarm().operation);
        assertNull(alarms.getNextScheduledAlarm());

        new SystemStatusChangeReceiver().onReceive(app, new Intent(Intent.ACTION_USER_PRESENT));
        // The intent saved in the alarm's PendingIntent is the one that would fire, and it is
        // replayed into AlarmReceiver by hand.
        Intent fired = shadowOf(alarms.getNextScheduledAlarm().operation).getSavedIntent();
        assertEquals(AlarmReceiver.class.getName(), fired.getComponent().getClassName());

        new AlarmReceiver().onReceive(app, fired);
        Intent first = shadowOf(app).getNextStartedService();
        assertEquals(DaemonService1.class.getName(), first.getComponent().getClassName());
        // Creating the service is enough to trigger the start of the second service.
        Robolectric.buildService(DaemonService1.class, first).create();
        assertEquals(DaemonService2.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }
}
