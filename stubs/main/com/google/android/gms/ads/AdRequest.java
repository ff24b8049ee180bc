package com.google.android.gms.ads;

/**
 * Stands in for Google Mobile Ads' AdRequest: a request for an ad, made by its Builder.
 */
public class AdRequest {
    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
