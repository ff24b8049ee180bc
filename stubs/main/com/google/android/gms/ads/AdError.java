package com.google.android.gms.ads;

/**
 * Stands in for Google Mobile Ads' AdError. Ads here never fail, so none is ever made.
 */
public class AdError {
}
