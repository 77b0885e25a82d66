/*
 * Schedules a one-off local notification from Unity and shows it when the alarm fires.
 * SetNotification packs the title, message and id into a broadcast intent aimed back at this
 * receiver and hands it to AlarmManager. onReceive later reads the same extras through the shared
 * key fields and posts the notification under that id.
 */
package com.meldalor.notificationplugin;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.unity3d.player.UnityPlayer;

public class NotificationController extends BroadcastReceiver {

    /**
     * Extra keys used both when the intent is scheduled and when it is read back, so they must
     * match on both sides.
     */
    private static String TitleId = "title";
    private static String MsgId = "msg";
    private static String IdentifierId = "id";

    /**
     * The delay ms counts from the current wall-clock time, so 60000 fires about a minute later
     * and wakes the device if it is asleep.
     */
    public static void SetNotification(int id, long ms, String title, String msg) {
        final Activity unityActivity = UnityPlayer.currentActivity;
        Intent intent = new Intent(unityActivity, NotificationController.class);
        intent.putExtra(TitleId, title);
        intent.putExtra(MsgId, msg);
        intent.putExtra(IdentifierId, id);

        AlarmManager am = (AlarmManager)unityActivity.getSystemService(Context.ALARM_SERVICE);
        // The id is the request code, so scheduling again with the same id replaces that pending
        // alarm, title and message.
        am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis()+ms, PendingIntent.getBroadcast(unityActivity, id, intent, PendingIntent.FLAG_UPDATE_CURRENT));
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Tapping the notification opens the app's launcher activity
        Intent notificationIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // Request code 0 is used for every notification, so they all share and update one
        // PendingIntent.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        String title = intent.getStringExtra(TitleId);
        String msg = intent.getStringExtra(MsgId);
        // If the id is missing it falls back to 0, and posting again under the same id replaces
        // the notification already shown.
        int id = intent.getIntExtra(IdentifierId, 0);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setContentIntent(pendingIntent)
                .setContentTitle(title)
                .setContentText(msg)
                .setSmallIcon(context.getResources().getIdentifier("notif_icon", "drawable", context.getPackageName()));
        Notification notification = builder.build();
        notificationManager.notify(id, notification);

    }
}
