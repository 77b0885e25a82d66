/*
 * Checks that NotificationController turns each SetNotification call into one wake-up alarm and
 * that each fired alarm posts a notification. A Robolectric activity is set as Unity's current
 * activity and registered as the launcher. The alarms are then fired by hand, and the
 * notifications are read back by id from the shadow NotificationManager.
 */
package com.meldalor.notificationplugin;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

/**
 * Plays Unity (its activity, the app's launcher) and Android (the alarms going off).
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationControllerTest {

    @Test
    public void scheduledAlarmsShowTheirNotifications() throws Exception {
        Activity activity = Robolectric.setupActivity(Activity.class);
        UnityPlayer.currentActivity = activity;
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        // Makes the activity the app's launcher, so the last check can expect each notification's
        // tap intent to open it.
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(activity.getComponentName(), launcher);
        // Read before scheduling, so each trigger time should be this plus the alarm's delay.
        long now = System.currentTimeMillis();
        NotificationController.SetNotification(1, 60000, "Old", "Old");
        // Reuses id 1, and the count of 2 below expects this call to replace the "Old" alarm
        // rather than add another.
        NotificationController.SetNotification(1, 60000, "T1", "M1");
        NotificationController.SetNotification(2, 120000, "T2", "M2");
        List<ScheduledAlarm> alarms = shadowOf(activity.getSystemService(AlarmManager.class)).getScheduledAlarms();
        assertEquals(2, alarms.size());
        for (ScheduledAlarm alarm : alarms) {
            int id = shadowOf(alarm.operation).getSavedIntent().getIntExtra("id", 0);
            assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
            // The delays are id times 60000 ms, so id 2 must trigger at now + 120000, give or take
            // 1000 ms for the time spent between calls.
            assertEquals(now + id * 60000, alarm.triggerAtTime, 1000);
            // Sending the PendingIntent delivers the broadcast that the alarm would send.
            alarm.operation.send();
        }
        // A broadcast with no id shows under 0.
        activity.sendBroadcast(new Intent(activity, NotificationController.class).putExtra("title", "T0").putExtra("msg", "M0"));
        // Runs the queued broadcasts on the main looper before the notifications are read.
        shadowOf(Looper.getMainLooper()).idle();
        for (int id = 0; id < 3; id++) {
            Notification notification = shadowOf(activity.getSystemService(NotificationManager.class)).getNotification(id);
            assertEquals("T" + id, shadowOf(notification).getContentTitle());
            assertEquals("M" + id, shadowOf(notification).getContentText());
            assertEquals("notif_icon", activity.getResources().getResourceEntryName(notification.icon));
            assertEquals(activity.getComponentName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent());
        }
    }
}
