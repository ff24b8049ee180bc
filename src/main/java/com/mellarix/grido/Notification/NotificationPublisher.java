/*
 * Receives both the alarm broadcasts armed by NotificationOperation and the boot-completed
 * broadcast. On boot it reschedules every alarm through restartNotifications. On each call it
 * makes sure the high-importance channel exists on Android O and later, then posts the
 * notification carried in the intent, if there is one, under the slot id stored with it.
 */
package com.mellarix.grido.Notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

public class NotificationPublisher extends BroadcastReceiver {

    /**
     * Extra keys shared with NotificationOperation, which writes them into each alarm intent.
     */
    public static String NOTIFICATION_ID = "notification_id";
    public static String NOTIFICATION = "notification";
    public static String NOTI_CHANNEL_ID = "grido_noti_channel_id";
    public static int notiImportance = NotificationManager.IMPORTANCE_HIGH;
    public static CharSequence NOTI_CHANNEL_NAME = "Grido notification";
    NotificationChannel mChannel;


    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            // Execution goes on after the restart, so the channel is still created on boot.
            new NotificationOperation(context).restartNotifications();
        }

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        Notification notification = intent.getParcelableExtra(NOTIFICATION);
        // Falls back to 0 when the extra is missing.
        int id = intent.getIntExtra(NOTIFICATION_ID, 0);

        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O){
            // Recreating the channel on each receive is harmless: for an existing id the system
            // keeps the sound and importance it had at first creation.
            mChannel = new NotificationChannel(NOTI_CHANNEL_ID, NOTI_CHANNEL_NAME, notiImportance);


            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .build();

            Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            mChannel.setSound(alarmSound,audioAttributes);


            notificationManager.createNotificationChannel(mChannel);
        }

        // Boot broadcasts carry no notification to show
        if (notification != null) {
            notificationManager.notify(id, notification);
        }


    }
}
