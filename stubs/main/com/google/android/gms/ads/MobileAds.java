package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stands in for Google Mobile Ads' MobileAds. There is no ad network to reach, so starting the
 * ads does nothing.
 */
public class MobileAds {
    private MobileAds() {
    }

    public static void initialize(Context context) {
    }
}
