package com.google.android.gms.ads;

/**
 * Stands in for Google Mobile Ads' LoadAdError. Ads here always load, so none is ever made.
 */
public class LoadAdError extends AdError {
}
