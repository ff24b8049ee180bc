package com.google.android.gms.ads;

/**
 * Stands in for Google Mobile Ads' FullScreenContentCallback: what an AppOpenAd reports when shown.
 */
public abstract class FullScreenContentCallback {
    public void onAdShowedFullScreenContent() {
    }

    public void onAdDismissedFullScreenContent() {
    }
}
