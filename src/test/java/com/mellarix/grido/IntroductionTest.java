/*
 * Drives the launch flow under Robolectric: the launcher intent opens the splash, whose Next
 * button leads into four introduction pages, and page four's Create ends on the main menu. Each
 * screen is built on its own with start, pressed with click, and the intent it started is read
 * from its shadow and fed to the next build, so screens are never really chained. The tests share
 * the app's preferences file, which they seed before building a screen, and the static
 * AppOpenAd.shows counter, which they compare before and after instead of assuming a value. The
 * main menu's "from_where" extra tells how it was reached: "starting", "introduction" or
 * "introduction_but_permission_not_accepted".
 */
package com.mellarix.grido;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.Button;

import com.google.android.gms.ads.appopen.AppOpenAd;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.mellarix.grido.Intros.Introduction1Activity;
import com.mellarix.grido.Intros.Introduction2Activity;
import com.mellarix.grido.Intros.Introduction3Activity;
import com.mellarix.grido.Intros.Introduction4Activity;
import com.mellarix.grido.Intros.IntroductionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The app starts, the splash, the introduction pages and the returning user. */
@RunWith(RobolectricTestRunner.class)
public class IntroductionTest {
    /**
     * The pair page four is expected to request, in this order; assertArrayEquals checks the order
     * as well as the contents.
     */
    private static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * setup takes the screen through create, start and resume; idling the main looper afterwards
     * runs work the screen posted, such as the returning user's redirect, before the test looks.
     */
    private <T extends Activity> T start(Class<T> screen, Intent intent) {
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Clicks the view and returns the screen it started. */
    private Intent click(Activity activity, int id) {
        // getNextStartedActivity removes the intent it returns from the shadow's queue and gives
        // null when none is left, so each started screen is seen once.
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Mode 0 is MODE_PRIVATE; the name must match the file the app reads, or seeded values go
     * unseen.
     */
    private SharedPreferences prefs() {
        return app.getSharedPreferences("GridoPrefs", 0);
    }

    @Test
    public void appStartsAndSplashNextOpensFirstPage() {
        // The application object is checked before any screen opens: analytics, crash reporting
        // and emoji support are expected to be set up at process start.
        assertTrue(app instanceof ThisApplication);
        assertTrue(FirebaseAnalytics.getInstance(app).isAnalyticsCollectionEnabled());
        assertTrue(FirebaseCrashlytics.getInstance().isCrashlyticsCollectionEnabled());
        assertTrue(androidx.emoji2.text.EmojiCompat.isConfigured());

        // The counter is static and can hold shows from earlier tests in the same JVM, so only the
        // increase of one is checked.
        int adsBefore = AppOpenAd.shows;
        // Confirms the manifest's launcher entry is the splash, then builds the splash from that
        // very intent.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(IntroductionActivity.class.getName(), launch.getComponent().getClassName());
        IntroductionActivity splash = start(IntroductionActivity.class, launch);
        assertEquals("app-open ad for a non-purchaser", adsBefore + 1, AppOpenAd.shows);

        Button next = splash.findViewById(R.id.next);
        assertTrue(next.isShown());
        assertEquals("Next", next.getText().toString());
        assertEquals(Introduction1Activity.class.getName(),
                click(splash, R.id.next).getComponent().getClassName());
    }

    @Test
    public void purchaserGetsNoAppOpenAd() {
        // commit writes at once, so the splash sees the purchase flag when it is created.
        prefs().edit().putBoolean("app_purchased", true).commit();
        int adsBefore = AppOpenAd.shows;
        start(IntroductionActivity.class, new Intent(app, IntroductionActivity.class));
        assertEquals(adsBefore, AppOpenAd.shows);
    }

    @Test
    public void introductionPagesAndCreateWithStorageDenied() {
        // Page one is built with a null intent; Robolectric supplies a default one.
        Intent toPage2 = click(start(Introduction1Activity.class, null), R.id.next_button);
        assertEquals(Introduction2Activity.class.getName(), toPage2.getComponent().getClassName());
        Introduction2Activity page2 = start(Introduction2Activity.class, toPage2);
        Intent toPage3 = click(page2, R.id.next_button);
        assertEquals(Introduction3Activity.class.getName(), toPage3.getComponent().getClassName());
        // Previous is expected to finish page two rather than start page one, so the intent click
        // returns is not checked.
        click(page2, R.id.prev_button);
        assertTrue(page2.isFinishing());
        Intent toPage4 = click(start(Introduction3Activity.class, toPage3), R.id.next_button);
        assertEquals(Introduction4Activity.class.getName(), toPage4.getComponent().getClassName());

        Introduction4Activity page4 = start(Introduction4Activity.class, toPage4);
        // requestPermissions goes out as a started intent carrying the platform's
        // permission-request action, so click returns that rather than a screen intent.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS",
                click(page4, R.id.create_button).getAction());
        // The introduction is marked over as soon as Create is pressed, before any answer, so
        // returningUserGoesStraightToMainMenu's path applies on the next launch even if storage
        // ends up denied.
        assertEquals("yes", prefs().getString("introduction_over", null));
        assertEquals(101, shadowOf(page4).getLastRequestedPermission().requestCode);
        assertArrayEquals(STORAGE, shadowOf(page4).getLastRequestedPermission().requestedPermissions);

        // One grant and one denial still count as not accepted: the menu opens, but with the other
        // from_where value and a toast.
        page4.onRequestPermissionsResult(101, STORAGE,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        Intent menu = shadowOf(page4).getNextStartedActivity();
        assertEquals(MainMenuActivity.class.getName(), menu.getComponent().getClassName());
        assertEquals("introduction_but_permission_not_accepted", menu.getStringExtra("from_where"));
        assertEquals("You must allow storage permission.", ShadowToast.getTextOfLatestToast());
        // An interrupted request answers with no results: the same as a denial.
        page4.onRequestPermissionsResult(101, new String[0], new int[0]);
        // The same page answers the second time too; its previous menu intent was already
        // consumed, so this is the new one.
        assertEquals("introduction_but_permission_not_accepted",
                shadowOf(page4).getNextStartedActivity().getStringExtra("from_where"));

        click(page4, R.id.prev_button);
        assertTrue(page4.isFinishing());
    }

    /** A window twice as wide as it is high leaves no room for the pictures; the pages still open. */
    @Test
    @Config(qualifiers = "w800dp-h400dp")
    public void introductionPagesOpenOnAWideWindow() {
        // Each page is built with a null intent; the page's simple name is the failure message, so
        // a failure says which page it was.
        for (Class<? extends Activity> page : List.of(Introduction1Activity.class, Introduction2Activity.class,
                Introduction3Activity.class, Introduction4Activity.class)) {
            assertTrue(page.getSimpleName(), start(page, null).findViewById(R.id.intro_text).isShown());
        }
    }

    @Test
    public void createOpensMenuWhenStorageGrantedOrAlreadyHeld() {
        // No permission is held here, so Create asks first; answering with both granted gives the
        // plain "introduction" extra.
        Introduction4Activity page4 = start(Introduction4Activity.class, null);
        click(page4, R.id.create_button);
        page4.onRequestPermissionsResult(101, STORAGE,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals("introduction", shadowOf(page4).getNextStartedActivity().getStringExtra("from_where"));

        // With both permissions already held, Create skips the request: click returns the menu
        // intent itself and no request is recorded.
        shadowOf(app).grantPermissions(STORAGE);
        Introduction4Activity again = start(Introduction4Activity.class, null);
        Intent menu = click(again, R.id.create_button);
        assertEquals(MainMenuActivity.class.getName(), menu.getComponent().getClassName());
        assertEquals("introduction", menu.getStringExtra("from_where"));
        assertNull(shadowOf(again).getLastRequestedPermission());
    }

    @Test
    public void returningUserGoesStraightToMainMenu() {
        // A stored "yes" is what marks the user as returning.
        prefs().edit().putString("introduction_over", "yes").commit();
        IntroductionActivity splash = start(IntroductionActivity.class,
                new Intent(app, IntroductionActivity.class));
        // The splash starts the menu during setup, without any click, and finishes itself.
        Intent menu = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainMenuActivity.class.getName(), menu.getComponent().getClassName());
        assertEquals("starting", menu.getStringExtra("from_where"));
        assertTrue(splash.isFinishing());
    }
}
