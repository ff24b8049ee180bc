/*
 * Runs once per process at start-up: it initialises the Mobile Ads SDK, turns on Firebase
 * Analytics and Crashlytics collection, and sets up EmojiCompat with a downloadable emoji font. It
 * then creates an AppOpenManager and keeps it in a static field.
 */
package com.mellarix.grido;

import android.app.Application;

import androidx.core.provider.FontRequest;
import androidx.emoji.text.EmojiCompat;
import androidx.emoji.text.FontRequestEmojiCompatConfig;

import com.google.android.gms.ads.MobileAds;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class ThisApplication extends Application {
    private static AppOpenManager appOpenManager;
    @Override
    public void onCreate() {
        super.onCreate();

        MobileAds.initialize(ThisApplication.this);

        initCrashlytics();

        initEmojiCompat();

        appOpenManager = new AppOpenManager(ThisApplication.this);
    }


    private void initCrashlytics(){
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        mFirebaseAnalytics.setAnalyticsCollectionEnabled(true);
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);
    }

    private void initEmojiCompat(){
        // The font comes from the Google Play services font provider and is checked against the
        // certificate array in resources; setReplaceAll makes EmojiCompat draw every emoji with
        // this font, not only those the system lacks.
        FontRequest fontRequest = new FontRequest("com.google.android.gms.fonts","com.google.android.gms","Noto Color Emoji Compat",R.array.com_google_android_gms_fonts_certs);
        EmojiCompat.Config config= new FontRequestEmojiCompatConfig(getApplicationContext(),fontRequest);
        config.setReplaceAll(true);
        EmojiCompat.init(config);
    }
}
