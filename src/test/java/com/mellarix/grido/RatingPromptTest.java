/*
 * Checks when the rating dialog appears on returns to Settings, counted through preferences. Each
 * test keeps one Settings controller: the first returnAfter builds it, and later calls stop it,
 * let the given time pass and restart it, then return the latest dialog. The dialog is expected
 * after MAX_BACK_TO_APP_COUNT starts or after more than an hour away, clearing the counters when
 * it shows; just one appears when both rules hold, none once the current rating version is stored,
 * and starting another screen before Settings stops is not a return.
 */
package com.mellarix.grido;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Looper;

import com.google.android.gms.ads.appopen.AppOpenAd;
import com.mellarix.grido.Settings.CustomAlertDialog;
import com.mellarix.grido.Settings.GeneralValues;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * Returns to the app, counted by AppOpenManager, bring up the rating dialog on a screen
 * that builds AutoRatingDialog (Settings). AppOpenManager is instrumented so that its clock is
 * Robolectric's, which the tests move on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.mellarix.grido.AppOpenManager")
public class RatingPromptTest {
    /**
     * Same file name and private mode as the app uses, so values seeded here are what it reads.
     */
    private final SharedPreferences prefs =
            RuntimeEnvironment.getApplication().getSharedPreferences("GridoPrefs", 0);
    /**
     * Null until the first returnAfter, which makes that call the app's first start.
     */
    private ActivityController<SettingsActivity> settings;

    /** Opens Settings (the first start), or brings the app back to it after the given time away. */
    private Dialog returnAfter(Duration away) {
        if (settings == null) {
            settings = Robolectric.buildActivity(SettingsActivity.class).setup();
        } else {
            // Stopping leaves no screen started, which is what makes the restart a return; the
            // time away passes while it is stopped.
            settings.pause().stop();
            shadowOf(Looper.getMainLooper()).idleFor(away);
            settings.restart().resume();
        }
        // Time for a dialog shown on resume to appear.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // Null when no dialog has been shown in this test.
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void fifthReturnShowsRatingDialog() {
        // Starts one up to one below the limit bring no dialog; the next one, past the loop,
        // reaches the limit.
        for (int start = 1; start < GeneralValues.MAX_BACK_TO_APP_COUNT; start++) {
            assertNull("start " + start, returnAfter(Duration.ofMinutes(1)));
        }
        Dialog dialog = returnAfter(Duration.ofMinutes(1));
        assertTrue(dialog instanceof CustomAlertDialog);
        assertTrue(dialog.isShowing());
        // The count is reset to zero once the dialog shows.
        assertEquals(0, prefs.getInt("back_to_app_count", -1));
    }

    @Test
    public void moreThanAnHourAwayShowsRatingDialog() {
        returnAfter(Duration.ZERO);
        // 59 minutes is under the hour, so nothing shows.
        assertNull(returnAfter(Duration.ofMinutes(59)));
        // 61 minutes is over it; both stored times are then reset to zero.
        Dialog dialog = returnAfter(Duration.ofMinutes(61));
        assertTrue(dialog instanceof CustomAlertDialog);
        assertTrue(dialog.isShowing());
        assertEquals(0, prefs.getLong("app_starting_time", -1));
        assertEquals(0, prefs.getLong("prev_app_closing_time", -1));
    }

    @Test
    public void fifthReturnAfterAnHourShowsOneDialog() {
        // Seeded two below the limit: the first start brings it one below, and the two-hour return
        // reaches the limit and passes the hour at once.
        prefs.edit().putInt("back_to_app_count", GeneralValues.MAX_BACK_TO_APP_COUNT - 2).commit();
        returnAfter(Duration.ZERO);
        returnAfter(Duration.ofHours(2));
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void movingBetweenScreensIsNoReturn() {
        returnAfter(Duration.ZERO);
        int adsBefore = AppOpenAd.shows;
        // A second screen starts before Settings stops, so the app always has a screen started:
        // the count stays at the first start's 1, no closing time is stored and no ad shows.
        Robolectric.buildActivity(TestActivity.class).setup();
        settings.pause().stop();
        assertEquals(1, prefs.getInt("back_to_app_count", -1));
        assertFalse(prefs.contains("prev_app_closing_time"));
        assertEquals(adsBefore, AppOpenAd.shows);
    }

    @Test
    public void storedRatingVersionStopsThePrompt() {
        // A matching rating version with the count already at the limit: even a two-hour return
        // must bring no dialog.
        prefs.edit().putInt("rating_version", GeneralValues.RATING_VERSION)
                .putInt("back_to_app_count", GeneralValues.MAX_BACK_TO_APP_COUNT).commit();
        returnAfter(Duration.ZERO);
        assertNull(returnAfter(Duration.ofHours(2)));
    }
}
