/*
 * Decides at construction whether to show the rating dialog, from a counter and times kept in the
 * GridoPrefs preferences. The dialog can show only while the stored rating version differs from
 * GeneralValues.RATING_VERSION. It then shows when the back-to-app count reaches its limit, or
 * else when the gap between the stored start and closing times is out of range. Either path builds
 * and shows the dialog 400 ms later and resets the count.
 */
package com.mellarix.grido.Settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;

import com.mellarix.grido.R;

public class AutoRatingDialog {
    Context context;

    final String APP_STARTING_TIME = "app_starting_time";
    final String PREV_APP_CLOSING_TIME = "prev_app_closing_time";
    final String BACK_TO_APP_COUNT = "back_to_app_count";
    final String RATING_VERSION = "rating_version";

    long interVal, max_app_interval;
    long currentTime;
    long prevtime;

    SharedPreferences settings;
    SharedPreferences.Editor editor;

    int backToAppCount;

    public AutoRatingDialog(Context context) {
        this.context = context;

        settings = this.context.getSharedPreferences("GridoPrefs", Context.MODE_PRIVATE);
        editor = settings.edit();

        backToAppCount = settings.getInt(BACK_TO_APP_COUNT, 0);
        // The interval in milliseconds: 60 minutes give 3,600,000.
        max_app_interval = GeneralValues.MAX_APP_INTERVAL_MINUTE * 60 * 1000;
        // With no stored closing time, prevtime falls back to the stored start time and then to
        // now; if both are missing, each time reads the clock and the gap is near 0.
        prevtime = settings.getLong(PREV_APP_CLOSING_TIME, settings.getLong(APP_STARTING_TIME, System.currentTimeMillis()));

        currentTime = settings.getLong(APP_STARTING_TIME, System.currentTimeMillis());
        interVal = currentTime - prevtime;
        showRateDialog();
    }

    public void showRateDialog() {
        // A missing version reads as 0, which differs from the current value 1, so the checks
        // below run.
        if (settings.getInt(this.RATING_VERSION, 0) != GeneralValues.RATING_VERSION) {
            if (backToAppCount >= GeneralValues.MAX_BACK_TO_APP_COUNT) {
                // The dialog is built and shown on the main thread 400 ms after this call,
                // whichever thread created this object.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        CustomAlertDialog rateDialog = new CustomAlertDialog(context);

                        rateDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        rateDialog.setCancelable(false);
                        rateDialog.getWindow().getAttributes().windowAnimations = R.style.CustomDialogAnim;
                        rateDialog.show();

                        // commit writes synchronously; with the count back at 0, the limit must be
                        // reached again before this branch repeats.
                        editor.putInt(BACK_TO_APP_COUNT, 0);
                        editor.commit();
                    }
                }, 400);
            }

            // Otherwise a negative gap, or one over an hour, triggers the dialog, so that one return
            // never shows two. After it shows, both times are stored as 0, so the next computed gap
            // is 0.
            else if (interVal < 0 || interVal > max_app_interval) {
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        CustomAlertDialog rateDialog = new CustomAlertDialog(context);

                        rateDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        rateDialog.setCancelable(false);
                        rateDialog.getWindow().getAttributes().windowAnimations = R.style.CustomDialogAnim;
                        rateDialog.show();

                        editor.putInt(BACK_TO_APP_COUNT, 0);
                        editor.commit();

                        editor.putLong(APP_STARTING_TIME, 0);
                        editor.commit();

                        editor.putLong(PREV_APP_CLOSING_TIME, 0);
                        editor.commit();
                    }
                }, 400);
            }
        }
    }
}
