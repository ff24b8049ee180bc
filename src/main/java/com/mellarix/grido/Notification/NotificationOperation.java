/*
 * Schedules, cancels and reschedules one-shot reminder alarms, one per entry of
 * GeneralValues.LOCAL_NOTI_DAY_INTERVAL, each carrying a prebuilt Notification to
 * NotificationPublisher. Start picks a random text for each slot, stores its index under
 * "notification_text_index" plus the slot number, and arms an alarm whose request code is the slot
 * number. Stop rebuilds the same broadcast intent for each slot and cancels it. Both record the
 * outcome in the "notification_started" flag of the "GridoPrefs" preferences, and
 * restartNotifications chains stop then start.
 */
package com.mellarix.grido.Notification;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationManagerCompat;

import com.mellarix.grido.Intros.IntroductionActivity;
import com.mellarix.grido.R;
import com.mellarix.grido.Settings.GeneralValues;

import java.util.Calendar;
import java.util.Random;

public class NotificationOperation {
    Context context;
    SharedPreferences settings;
    SharedPreferences.Editor editor;
    NotificationChannel mChannel;



    /**
     * One editor is created here and shared by every method; each change is committed
     * synchronously with commit().
     */
    public NotificationOperation(Context context){
        this.context = context;
        settings = context.getSharedPreferences("GridoPrefs", Context.MODE_PRIVATE);
        editor = settings.edit();
    }


    public void stopNotifications (){
        // The slot count comes from the interval array, so stop walks the same range that start
        // armed.
        for (int index = 0; index < GeneralValues.LOCAL_NOTI_DAY_INTERVAL.length ; index++){
            // Reads back the text chosen at start, or 0 when none was stored.
            int notiTextIndex = settings.getInt("notification_text_index" + index, 0 );



            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O){
                mChannel = new NotificationChannel(NotificationPublisher.NOTI_CHANNEL_ID, NotificationPublisher.NOTI_CHANNEL_NAME, NotificationPublisher.notiImportance);

            }

            Intent notificationIntent = new Intent(context, NotificationPublisher.class);
            notificationIntent.putExtra(NotificationPublisher.NOTIFICATION_ID, index);
            notificationIntent.putExtra(NotificationPublisher.NOTIFICATION, getNotification(GeneralValues.LOCAL_NOTI_TEXT[notiTextIndex]));
            // AlarmManager.cancel matches by request code and the intent's component and action,
            // not by its extras, so the rebuilt notification need not equal the scheduled one.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, index, notificationIntent, 0);


            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

            alarmManager.cancel(pendingIntent);


        }

        // Set to false after every stop, including the one inside restartNotifications.
        editor.putBoolean("notification_started", false);
        editor.commit();

    }


    /**
     * The boot rule, also used on a first run: stop runs before start so old alarms are cleared
     * first; a missing "notification_enabled" counts as enabled, and alarms stay only while the
     * system allows notifications.
     */
    public void restartNotifications (){
        stopNotifications();
        if(NotificationManagerCompat.from(context).areNotificationsEnabled() && settings.getBoolean("notification_enabled", true)){
            startNotifications();
        }
    }


    public void startNotifications (){
        ComponentName receiver = new ComponentName(context, NotificationPublisher.class);
        PackageManager pm = context.getPackageManager();

        // Enables the publisher component before any alarm is armed so their broadcasts can reach
        // it; DONT_KILL_APP keeps the running process alive.
        pm.setComponentEnabledSetting(receiver,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP);

        for (int index = 0; index < GeneralValues.LOCAL_NOTI_DAY_INTERVAL.length ; index++){
            Random rand = new Random();
            // Each slot draws on its own, so two slots may get the same text.
            int notiTextIndex = rand.nextInt(GeneralValues.LOCAL_NOTI_TEXT.length);
            // Saved so stopNotifications can rebuild this slot's intent.
            editor.putInt("notification_text_index" + index, notiTextIndex);
            editor.commit();



            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O){
                mChannel = new NotificationChannel(NotificationPublisher.NOTI_CHANNEL_ID, NotificationPublisher.NOTI_CHANNEL_NAME, NotificationPublisher.notiImportance);

            }

            Intent notificationIntent = new Intent(context, NotificationPublisher.class);
            // The slot index is also the notification id, so each slot posts its own notification
            // instead of replacing another's.
            notificationIntent.putExtra(NotificationPublisher.NOTIFICATION_ID, index);
            notificationIntent.putExtra(NotificationPublisher.NOTIFICATION, getNotification(GeneralValues.LOCAL_NOTI_TEXT[notiTextIndex]));
            // An earlier pending intent for this slot takes the newly chosen text.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, index, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);


            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

            Calendar calendar = Calendar.getInstance();

            int currentHour;
            currentHour = calendar.get(Calendar.HOUR_OF_DAY);

            // Shift night-time schedules into the daytime
            if(currentHour >= 22 || currentHour < 8){
                // Adding 12 hours rolls the date when needed: 23:00 becomes 11:00 the next day,
                // and 03:00 becomes 15:00 the same day.
                calendar.add(Calendar.HOUR_OF_DAY, 12);

            }

            // The delay counts whole days from the possibly shifted time; an interval of 3 from
            // 23:00 Monday lands at 11:00 Friday.
            calendar.add(Calendar.DAY_OF_MONTH, GeneralValues.LOCAL_NOTI_DAY_INTERVAL[index]);


            // A single wake-up alarm at that wall-clock time; the system drops such alarms on
            // reboot, and the publisher reschedules them when boot completes.
            alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);


        }

        editor.putBoolean("notification_started", true);
        editor.commit();
    }





    /**
     * Builds the notification carried in each alarm intent; tapping it opens IntroductionActivity
     * as a launcher start, and setAutoCancel removes it after the tap.
     */
    private Notification getNotification(String content) {
        Notification.Builder builder = new Notification.Builder(context);

        Intent resultIntentOk = new Intent(context, IntroductionActivity.class);
        resultIntentOk.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        resultIntentOk.setAction(Intent.ACTION_MAIN);
        resultIntentOk.addCategory(Intent.CATEGORY_LAUNCHER);
        // Request code 0 is shared by every notification, so all slots point at one activity
        // PendingIntent.
        builder.setContentIntent(PendingIntent.getActivity(context, 0, resultIntentOk, 0));

        Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // This sound applies below Android O; from O the channel's sound is used.
        builder.setSound(uri);

        builder.setContentTitle(GeneralValues.LOCAL_NOTI_TITLE);
        builder.setContentText(content);
        builder.setTicker(GeneralValues.TICKER_TEXT);

        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O){
            builder.setSmallIcon(R.drawable.notification_icon
            );
        }else{
            builder.setSmallIcon(R.drawable.launcher_icon);
        }


        // The id must match the channel NotificationPublisher creates, or the notification is not
        // shown on O and later.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O)
            builder.setChannelId(NotificationPublisher.NOTI_CHANNEL_ID);

        builder.setAutoCancel(true);


        return builder.build();
    }




}
