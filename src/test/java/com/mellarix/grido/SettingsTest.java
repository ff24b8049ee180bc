/*
 * Drives the settings screen under Robolectric by building the activity, clicking its views and
 * reading back what the shadows recorded: started intents, the latest dialog, toasts, scheduled
 * alarms and the "GridoPrefs" preferences. The helpers drain the main looper after each action,
 * since dialogs, billing answers and follow-up work are only observable once posted tasks have
 * run. Tests that need a particular environment (no network, only a browser, notifications off, a
 * completed purchase) set it on the shadows or preferences, mostly before the screen is opened.
 */
package com.mellarix.grido;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.android.billingclient.api.BillingClient;
import com.mellarix.grido.Instruction.FacebookPhotoPostInsActivity;
import com.mellarix.grido.Settings.CustomAlertDialog;
import com.mellarix.grido.Utils.SharedPrefsUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The settings screen: its buttons, the reminder switch, restoring a purchase and closing. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * Robolectric gives each test a fresh application, so the preferences below start empty in
     * every test unless the test writes them.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Read and cleared by the tests to check and reset what the screen stores, such as
     * "rating_version" and "notification_enabled".
     */
    private final SharedPreferences prefs = app.getSharedPreferences("GridoPrefs", Context.MODE_PRIVATE);

    /**
     * setup() runs create, start, resume and visible; the idle afterwards lets anything the screen
     * posted during start-up run before a test inspects it.
     */
    private SettingsActivity openSettings() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class,
                new Intent(app, SettingsActivity.class)).setup().get();
        idle();
        return settings;
    }

    /**
     * Runs every task queued on the main looper, which Robolectric keeps waiting until the looper
     * is idled.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks the view and returns the activity it started, if any. */
    private static Intent click(android.app.Activity screen, int id) {
        // performClick runs the listener synchronously; idling then lets posted follow-ups run
        // before getNextStartedActivity takes the oldest unconsumed started intent, or null when
        // none was started.
        screen.findViewById(id).performClick();
        idle();
        return shadowOf(screen).getNextStartedActivity();
    }

    /**
     * Compares the whole data string, so scheme, path and query must match exactly.
     */
    private static void assertView(Intent intent, String uri) {
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(uri, intent.getDataString());
    }

    @Test
    public void linksOpenTheirPagesInTheirApps() {
        // Activity resolution is not checked here, so each link starts its in-app form: a custom
        // scheme, or a web URL pinned to the YouTube package.
        SettingsActivity settings = openSettings();
        assertView(click(settings, R.id.like_facebook), "fb://page/FACEBOOK_PAGE_ID");
        assertView(click(settings, R.id.follow_twitter), "twitter://user?user_id=TWITTER_PAGE_ID");
        Intent youtube = click(settings, R.id.subscribe_youtube);
        assertView(youtube, "https://www.youtube.com/channel/YOUTUBE_CHANNEL_ID");
        // The package restricts the intent to that one app; the next test expects no package once
        // only a browser is installed.
        assertEquals("com.google.android.youtube", youtube.getPackage());
        Intent video = click(settings, R.id.video_tutorial_btn);
        assertView(video, "https://www.youtube.com/watch?v=Wz50-KuYYsc");
        assertEquals("com.google.android.youtube", video.getPackage());
    }

    @Test
    public void withoutTheirAppsLinksAndRatingOpenTheWebPage() {
        // Only a browser is installed: an unresolved intent throws, as on a phone.
        shadowOf(app).checkActivities(true);
        // Registers a browser that handles https VIEW intents with CATEGORY_DEFAULT, the category
        // startActivity adds to implicit intents, so web URIs resolve while custom schemes and
        // package-pinned intents do not.
        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Browser");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(browser);
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("https");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(browser, web);

        SettingsActivity settings = openSettings();
        assertView(click(settings, R.id.like_facebook), "https://www.facebook.com/examplepage");
        Intent youtube = click(settings, R.id.subscribe_youtube);
        assertView(youtube, "https://www.youtube.com/channel/YOUTUBE_CHANNEL_ID");
        // Without dropping the package the intent would stay bound to an app that is not installed
        // and still fail to resolve.
        assertNull(youtube.getPackage());

        click(settings, R.id.rate_us_btn);
        Dialog rating = ShadowDialog.getLatestDialog();
        rating.findViewById(R.id.rate_button).performClick();
        assertView(shadowOf(settings).getNextStartedActivity(),
                "https://play.google.com/store/apps/details?id=com.mellarix.grido");
    }

    @Test
    public void offlineActionsShowTheNoInternetAlert() {
        SettingsActivity settings = openSettings();
        // Cleared after opening, so the connectivity check must happen on each click rather than
        // once at start-up.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        int[] buttons = {R.id.like_facebook, R.id.follow_twitter, R.id.subscribe_youtube,
                R.id.video_tutorial_btn, R.id.contact_us_btn, R.id.restore_purchase_btn};
        // Dismissing each alert means a button that showed none would leave a stale, non-showing
        // dialog and fail the isShowing check.
        for (int id : buttons) {
            assertNull(click(settings, id));
            Dialog alert = ShadowDialog.getLatestDialog();
            assertTrue(alert instanceof androidx.appcompat.app.AlertDialog && alert.isShowing());
            assertEquals("No Internet Connection",
                    ((TextView) alert.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
            alert.dismiss();
        }
        // No toast may accompany the alert, including from Restore, which otherwise reports its
        // result by toast.
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void contactUsOpensAMailChooserWithTheDeviceDetails() {
        Intent chooser = click(openSettings(), R.id.contact_us_btn);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real mail intent in EXTRA_INTENT.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, mail.getAction());
        String data = mail.getDataString();
        // Subject, body and recipient are packed into one mailto URI, with the body between them,
        // so the individual details are checked by containment.
        assertTrue(data, data.startsWith("mailto:?subject=User Support - Grido - v1.0&body="));
        assertTrue(data, data.endsWith("&to=contact@company.example"));
        // Robolectric's default connectivity is a connected mobile network, hence "Network: Mobile
        // Data".
        for (String detail : new String[] {"App Name: Grido", "App ID: com.mellarix.grido", "App Version: 1.0",
                "Device Model: " + Build.MODEL,
                "OS Version: Android " + Build.VERSION.RELEASE + "(" + Build.VERSION.SDK_INT + ")",
                "Network: Mobile Data"}) {
            assertTrue(detail, data.contains(detail));
        }
    }

    @Test
    public void rateUsDialog() {
        SettingsActivity settings = openSettings();
        click(settings, R.id.rate_us_btn);
        Dialog later = ShadowDialog.getLatestDialog();
        assertTrue(later instanceof CustomAlertDialog && later.isShowing());
        // The dialog must survive Back, leaving its two buttons as the only way out.
        later.onBackPressed();
        assertTrue(later.isShowing());
        later.findViewById(R.id.later_button).performClick();
        assertFalse(later.isShowing());
        assertNull(shadowOf(settings).getNextStartedActivity());
        // Later neither starts the store nor records a rating, so the dialog can be offered again.
        assertFalse(prefs.contains("rating_version"));

        click(settings, R.id.rate_us_btn);
        Dialog rate = ShadowDialog.getLatestDialog();
        rate.findViewById(R.id.rate_button).performClick();
        assertFalse(rate.isShowing());
        assertEquals(1, prefs.getInt("rating_version", 0));
        assertView(shadowOf(settings).getNextStartedActivity(), "market://details?id=com.mellarix.grido");
    }

    @Test
    public void instructionsShowTheFacebookPostSteps() {
        // The instruction screen is built from the very intent the click started, so whatever that
        // intent carries reaches it as on a device.
        Intent intent = click(openSettings(), R.id.go_to_instructions);
        assertEquals(FacebookPhotoPostInsActivity.class.getName(), intent.getComponent().getClassName());
        FacebookPhotoPostInsActivity steps =
                Robolectric.buildActivity(FacebookPhotoPostInsActivity.class, intent).setup().get();
        String text = ((TextView) steps.findViewById(R.id.instruction_text)).getText().toString();
        // Only two phrases of the step text are pinned, so other wording can change without
        // breaking this test.
        assertTrue(text, text.contains("GridoImages") && text.contains("numbered order"));
        click(steps, R.id.close_btn);
        assertTrue(steps.isFinishing());
    }

    private static void touchUp(SwitchCompat view) {
        // Dispatching a real touch event runs any OnTouchListener on the switch before
        // SwitchCompat's own handling, which performClick would skip; the lone ACTION_UP lands
        // inside the view at (5, 5).
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
        idle();
    }

    private int alarms() {
        // Canceled alarms leave the shadow's list, so 0 means every scheduled reminder was
        // canceled.
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().size();
    }

    @Test
    public void remindersSwitchSchedulesAndCancelsTheAlarms() {
        SettingsActivity settings = openSettings();
        SwitchCompat reminders = settings.findViewById(R.id.notification_switch);
        // Reminders start on while "notification_enabled" is absent, as it is in a fresh test.
        assertTrue(reminders.isChecked());

        touchUp(reminders);
        assertFalse(reminders.isChecked());
        assertFalse(prefs.getBoolean("notification_enabled", true));

        touchUp(reminders);
        assertTrue(reminders.isChecked());
        // Turning back on schedules twelve alarms; the count is pinned, so changing the reminder
        // schedule means changing it here.
        assertEquals(12, alarms());
        assertTrue(prefs.getBoolean("notification_enabled", false));

        touchUp(reminders);
        assertFalse(reminders.isChecked());
        // Turning off cancels all twelve and saves false.
        assertEquals(0, alarms());
        assertFalse(prefs.getBoolean("notification_enabled", true));
    }

    @Test
    public void remindersSwitchWithSystemNotificationsOffOpensTheSystemSettings() {
        // System notifications are off and the saved preference is off, so the switch opens
        // unchecked.
        shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
        prefs.edit().putBoolean("notification_enabled", false).commit();
        SettingsActivity settings = openSettings();
        SwitchCompat reminders = settings.findViewById(R.id.notification_switch);
        assertFalse(reminders.isChecked());

        // Here a touch opens the app's notification settings with the package extra instead of
        // toggling, leaving the switch off and no alarms scheduled.
        touchUp(reminders);
        Intent intent = shadowOf(settings).getNextStartedActivity();
        assertEquals("android.settings.APP_NOTIFICATION_SETTINGS", intent.getAction());
        assertEquals("com.mellarix.grido", intent.getStringExtra("android.provider.extra.APP_PACKAGE"));
        assertFalse(reminders.isChecked());
        assertEquals(0, alarms());
        // "notification_enabled" is nevertheless written true.
        assertTrue(prefs.getBoolean("notification_enabled", false));
    }

    @Test
    public void restoreFromSettings() {
        // Bought in the store, the flag since forgotten (say on an earlier install).
        BillingClient.completeNextPurchaseForTest(app);
        // Buying through the store screen puts the purchase in the billing client's own
        // preferences; clearing GridoPrefs afterwards removes only the app's purchased flag.
        StoreActivity store = Robolectric.buildActivity(StoreActivity.class).setup().get();
        idle();
        click(store, R.id.purchase_btn);
        prefs.edit().clear().commit();

        SettingsActivity settings = openSettings();
        // No idle after the click: the progress dialog must already show before the posted billing
        // answers run.
        settings.findViewById(R.id.restore_purchase_btn).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ProgressDialog && progress.isShowing());
        // Idling delivers those answers, which close the dialog, show the toast and set the
        // purchased flag.
        idle();
        assertFalse(progress.isShowing());
        assertEquals("Your purchase has been restored.", ShadowToast.getTextOfLatestToast());
        assertTrue(SharedPrefsUtil.Companion.isAppPurchased(app));
    }

    @Test
    public void crossAndBackCloseSettingsSlidingDown() {
        SettingsActivity settings = openSettings();
        // The cross is checked on the enter animation and Back on the exit animation of the
        // pending transition, each with its own resource.
        click(settings, R.id.cross_button);
        assertTrue(settings.isFinishing());
        assertEquals(R.anim.squarecamera__animation_down1, shadowOf(settings).getPendingTransitionEnterAnimationResourceId());

        // A fresh screen, since the first one is already finishing.
        settings = openSettings();
        settings.onBackPressed();
        assertTrue(settings.isFinishing());
        assertEquals(R.anim.squarecamera__animation_down, shadowOf(settings).getPendingTransitionExitAnimationResourceId());
    }
}
