package com.google.android.gms.ads.rewarded;

/**
 * Stands in for Google Mobile Ads' RewardItem: the reward a watched RewardedAd hands over.
 */
public class RewardItem {
}
