package com.android.billingclient.api;

/**
 * Stand-in for Play Billing's Purchase (library 1.x API): a product the store has sold.
 */
public class Purchase {
    private final String sku;

    Purchase(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }
}
