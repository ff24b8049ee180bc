/*
 * Tests NotificationOperation's reminder schedule through Robolectric's alarm and notification
 * managers. startNotifications is expected to set one RTC_WAKEUP alarm per entry of
 * LOCAL_NOTI_DAY_INTERVAL, twelve in all, whose pending intent's request code is the slot index,
 * the notification id and part of the stored text-index key; stopNotifications cancels them, and
 * both record "notification_started". A boot re-sets the alarms according to
 * "notification_enabled" and the system notification setting, and the first run to the main menu
 * starts them unless turned off or stopped before. startAtLocal moves the JVM's default time zone
 * to choose the local hour, and restoreZone puts it back after each test.
 */
package com.mellarix.grido;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import androidx.appcompat.widget.SwitchCompat;

import com.mellarix.grido.Intros.Introduction1Activity;
import com.mellarix.grido.Intros.Introduction2Activity;
import com.mellarix.grido.Intros.Introduction4Activity;
import com.mellarix.grido.Intros.IntroductionActivity;
import com.mellarix.grido.Notification.NotificationOperation;
import com.mellarix.grido.Settings.GeneralValues;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/** The reminders and their schedule: twelve alarms, the night shift, stop, the boot and first-run rules. */
@RunWith(RobolectricTestRunner.class)
public class ReminderTest {
    /**
     * Milliseconds.
     */
    private static final long HOUR = 3_600_000L, DAY = 24 * HOUR;
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Captured when the test instance is made, before any test changes the default.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void restoreZone() {
        // The default zone is JVM-wide, so a shifted zone would leak into later tests.
        TimeZone.setDefault(zone);
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    private NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private SharedPreferences prefs() {
        return app.getSharedPreferences("GridoPrefs", 0);
    }

    /**
     * The broadcast reaches the app's boot receiver; idling lets it run before the test checks.
     */
    private void boot() {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void alarmPostsNotificationThatOpensSplash() throws Exception {
        new NotificationOperation(app).startNotifications();
        // Any alarm will do; its request code names the slot for the checks that follow.
        ScheduledAlarm alarm = alarms().getScheduledAlarms().get(0);
        int slot = shadowOf(alarm.operation).getRequestCode();
        // Firing sends the alarm's pending intent, and idling lets the receiver post the
        // notification.
        alarms().fireAlarm(alarm);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, shadowOf(notifications()).size());
        Notification n = shadowOf(notifications()).getNotification(slot);
        assertNotNull(n);
        assertEquals("Grido", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // The stored text index for this slot picks the message, so text and index must agree.
        assertEquals(GeneralValues.LOCAL_NOTI_TEXT[prefs().getInt("notification_text_index" + slot, -1)],
                n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // Tapping the notification opens the splash.
        n.contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(IntroductionActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void bootSetsAlarmsAgainAsSettingSays() {
        // With nothing stored, a boot schedules all twelve and posts no notification.
        boot();
        assertEquals(12, alarms().getScheduledAlarms().size());
        assertTrue(prefs().getBoolean("notification_started", false));
        assertEquals("a boot posts nothing", 0, shadowOf(notifications()).size());

        // Turned off in settings, a boot cancels every alarm and records reminders as stopped.
        prefs().edit().putBoolean("notification_enabled", false).commit();
        boot();
        assertEquals(0, alarms().getScheduledAlarms().size());
        assertFalse(prefs().getBoolean("notification_started", true));

        prefs().edit().putBoolean("notification_enabled", true).commit();
        new NotificationOperation(app).startNotifications();
        // Alarms are running and the setting is on, but with notifications blocked by the system a
        // boot cancels them all.
        shadowOf(notifications()).setNotificationsEnabled(false);
        boot();
        assertEquals(0, alarms().getScheduledAlarms().size());
    }

    /** Starts the screen and presses the button, returning the screen that started. */
    private Intent press(Class<? extends Activity> screen, Intent intent, int button) {
        Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
        activity.findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    /** A new user from the launcher through the introduction; returns the main menu's Settings. */
    private Intent introductionToMainMenu() {
        // Granted up front so Create goes straight to the menu without asking.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Each press returns the intent of the screen it started, which builds the next screen.
        Intent page = press(IntroductionActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()), R.id.next);
        page = press(Introduction1Activity.class, page, R.id.next_button);
        // Page three is skipped: the intent page two started is used to build page four.
        page = press(Introduction2Activity.class, page, R.id.next_button);
        Intent menu = press(Introduction4Activity.class, page, R.id.create_button);
        assertEquals(MainMenuActivity.class.getName(), menu.getComponent().getClassName());
        // Returns the intent that the menu's Settings button started.
        return press(MainMenuActivity.class, menu, R.id.settings_btn);
    }

    @Test
    public void firstRunToMainMenuStartsRemindersUnlessTurnedOff() {
        Intent settings = introductionToMainMenu();
        // Reaching the main menu started all twelve alarms.
        assertEquals(12, alarms().getScheduledAlarms().size());
        // The Settings screen built from the menu's intent shows reminders on.
        SwitchCompat reminders = Robolectric.buildActivity(SettingsActivity.class, settings).setup().get()
                .findViewById(R.id.notification_switch);
        assertTrue(reminders.isChecked());

        // Stopping cancels the alarms and records them as stopped; a second run to the menu then
        // schedules nothing.
        new NotificationOperation(app).stopNotifications();
        introductionToMainMenu();
        assertEquals("once stored, the menu leaves them alone", 0, alarms().getScheduledAlarms().size());

        // clear wipes every stored value, introduction flag included, before turning reminders
        // off, so this is a fresh first run with the setting off.
        prefs().edit().clear().putBoolean("notification_enabled", false).commit();
        introductionToMainMenu();
        assertEquals(0, alarms().getScheduledAlarms().size());
    }

    /** Sets the local time of day to hour:30 and returns now, in ms. */
    private long startAtLocal(int hour) {
        long now = System.currentTimeMillis();
        // Epoch time of day is UTC time of day, so offset is how far ahead of UTC the zone must be
        // for local time to read hour:30; e.g. 10:00 UTC with hour 12 gives 2.5 h.
        long offset = Math.floorMod(hour * HOUR + HOUR / 2 - now % DAY, DAY);
        // An offset of 12 h or more is made negative, e.g. 20 h becomes -4 h, to stay within a
        // real zone's range.
        TimeZone.setDefault(new SimpleTimeZone((int) (offset >= DAY / 2 ? offset - DAY : offset), "test"));
        // Scheduling runs in the shifted zone, so it sees the chosen local hour.
        new NotificationOperation(app).startNotifications();
        return now;
    }

    /** Checks each of the twelve alarms is due shift + its day interval after start. */
    private void assertSchedule(long start, long shift) {
        // Scheduling reads the clock after start, so each alarm may be late by up to the time
        // elapsed since.
        long slack = System.currentTimeMillis() - start;
        List<ScheduledAlarm> scheduled = alarms().getScheduledAlarms();
        assertEquals(GeneralValues.LOCAL_NOTI_DAY_INTERVAL.length, scheduled.size());
        for (ScheduledAlarm alarm : scheduled) {
            int slot = shadowOf(alarm.operation).getRequestCode();
            // For each alarm, the amount by which its trigger time exceeds start + shift + its
            // interval in days.
            long late = alarm.triggerAtTime - start - shift - GeneralValues.LOCAL_NOTI_DAY_INTERVAL[slot] * DAY;
            assertTrue("slot " + slot + " off by " + late + " ms", late >= 0 && late <= slack);
            assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        }
    }

    @Test
    public void twelveAlarmsAtDayIntervalsAndStopCancelsThem() {
        // 12:30 local is daytime, so no shift.
        assertSchedule(startAtLocal(12), 0);
        assertTrue(prefs().getBoolean("notification_started", false));

        new NotificationOperation(app).stopNotifications();
        assertEquals(0, alarms().getScheduledAlarms().size());
        assertFalse(prefs().getBoolean("notification_started", true));
    }

    @Test
    public void nightStartShiftsBaseTwelveHours() {
        // 21:30 and 08:30 keep the base while 22:30 and 07:30 move it twelve hours; each new start
        // replaces the previous twelve, since assertSchedule still finds exactly twelve.
        int[] hours = {21, 22, 7, 8};
        long[] shifts = {0, 12 * HOUR, 12 * HOUR, 0};
        for (int i = 0; i < hours.length; i++) {
            assertSchedule(startAtLocal(hours[i]), shifts[i]);
        }
    }
}
