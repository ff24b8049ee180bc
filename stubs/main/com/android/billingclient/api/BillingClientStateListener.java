package com.android.billingclient.api;

/**
 * Stand-in for Play Billing's BillingClientStateListener (library 1.x API).
 */
public interface BillingClientStateListener {
    void onBillingSetupFinished(int responseCode);

    void onBillingServiceDisconnected();
}
