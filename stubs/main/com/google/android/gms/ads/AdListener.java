package com.google.android.gms.ads;

/**
 * Stands in for Google Mobile Ads' AdListener: what an InterstitialAd reports.
 */
public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdOpened() {
    }

    public void onAdClosed() {
    }
}
