package com.android.billingclient.api;

import java.util.ArrayList;

/**
 * Stand-in for Play Billing's BillingFlowParams (library 1.x API): the product a purchase flow sells.
 */
public class BillingFlowParams {
    private String sku;

    public static Builder newBuilder() {
        return new Builder();
    }

    public String getSku() {
        return sku;
    }

    public static class Builder {
        private final BillingFlowParams params = new BillingFlowParams();

        public Builder setSku(String sku) {
            params.sku = sku;
            return this;
        }

        /**
         * The stand-in sells in-app products only, so the type is not kept.
         */
        public Builder setType(String type) {
            return this;
        }

        /**
         * Subscriptions alone replace old skus, so they are not kept.
         */
        public Builder setOldSkus(ArrayList<String> oldSkus) {
            return this;
        }

        public BillingFlowParams build() {
            return params;
        }
    }
}
