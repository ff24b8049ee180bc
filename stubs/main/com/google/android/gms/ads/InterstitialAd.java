package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stands in for Google Mobile Ads' InterstitialAd. There is no ad network: an ad loads at once,
 * and shown it reports itself opened, then closed, and is used up until loaded again.
 */
public class InterstitialAd {
    /**
     * How many interstitials have been shown in this process.
     */
    public static int shows;

    private AdListener adListener = new AdListener() {
    };
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        loaded = true;
        adListener.onAdLoaded();
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (!loaded) return;
        loaded = false;
        shows++;
        adListener.onAdOpened();
        adListener.onAdClosed();
    }
}
