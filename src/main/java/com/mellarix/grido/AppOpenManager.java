package com.mellarix.grido;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.mellarix.grido.Utils.SharedPrefsUtil;

/**
 * Watches the app come to the foreground and leave it by counting started activities. Each
 * return counts towards the rating prompt and, for a user who has not purchased, shows an
 * app-open ad. The times stored here are what AutoRatingDialog reads.
 */
public class AppOpenManager implements Application.ActivityLifecycleCallbacks {
    private static final String AD_UNIT_ID = "placeholder-app-open-ad-unit";

    private final Application application;
    private final SharedPreferences settings;
    private AppOpenAd appOpenAd;
    private int startedActivities;

    public AppOpenManager(Application application) {
        this.application = application;
        settings = application.getSharedPreferences("GridoPrefs", Context.MODE_PRIVATE);
        application.registerActivityLifecycleCallbacks(this);
        loadAd();
    }

    private void loadAd() {
        AppOpenAd.load(application, AD_UNIT_ID, new AdRequest.Builder().build(), AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT, new AppOpenAd.AppOpenAdLoadCallback() {
            @Override
            public void onAppOpenAdLoaded(AppOpenAd ad) {
                appOpenAd = ad;
            }
        });
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // 0 -> 1 started activities is a return to the app.
        if (startedActivities++ > 0) return;
        settings.edit()
                .putInt("back_to_app_count", settings.getInt("back_to_app_count", 0) + 1)
                .putLong("app_starting_time", System.currentTimeMillis())
                .commit();
        if (!SharedPrefsUtil.Companion.isAppPurchased(activity) && appOpenAd != null) {
            // An app-open ad shows once, so the next one is loaded when it is dismissed.
            AppOpenAd ad = appOpenAd;
            appOpenAd = null;
            ad.show(activity, new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                    loadAd();
                }
            });
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // 1 -> 0 started activities is leaving the app.
        if (--startedActivities > 0) return;
        settings.edit().putLong("prev_app_closing_time", System.currentTimeMillis()).commit();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
