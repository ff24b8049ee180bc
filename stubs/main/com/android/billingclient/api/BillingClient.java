package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Stand-in for Play Billing's BillingClient (library 1.x API, int response codes). No store stands
 * behind it: it knows no product and no purchase, so queries answer OK with an empty list and a
 * purchase flow ends USER_CANCELED with no purchase, unless a test has called setPriceForTest,
 * completeNextPurchaseForTest or failPurchaseHistoryForTest. What it knows is kept in the app's
 * "billing_stand_in" preferences, so each test starts with an empty store. Every answer is posted to the main looper, as the library
 * answers asynchronously.
 */
public class BillingClient {

    public interface SkuType {
        String INAPP = "inapp";
    }

    public interface BillingResponse {
        int OK = 0;
        int USER_CANCELED = 1;
        int SERVICE_UNAVAILABLE = 2;
        int ITEM_ALREADY_OWNED = 7;
    }

    private final SharedPreferences store;
    private final PurchasesUpdatedListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        store = store(context);
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    /**
     * Test only: the store sells sku at price.
     */
    public static void setPriceForTest(Context context, String sku, String price) {
        store(context).edit().putString("price_" + sku, price).commit();
    }

    /**
     * Test only: the next purchase flow completes, and the purchase stays in the history.
     */
    public static void completeNextPurchaseForTest(Context context) {
        store(context).edit().putBoolean("complete_next", true).commit();
    }

    /**
     * Test only: the store is out of service when asked for the purchase history.
     */
    public static void failPurchaseHistoryForTest(Context context) {
        store(context).edit().putBoolean("history_fails", true).commit();
    }

    private static SharedPreferences store(Context context) {
        return context.getSharedPreferences("billing_stand_in", Context.MODE_PRIVATE);
    }

    public void startConnection(BillingClientStateListener listener) {
        handler.post(() -> listener.onBillingSetupFinished(BillingResponse.OK));
    }

    /**
     * Answers the details of the skus that have a price.
     */
    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
        List<SkuDetails> list = new ArrayList<>();
        for (String sku : params.getSkusList()) {
            String price = store.getString("price_" + sku, null);
            if (price != null) {
                list.add(new SkuDetails(sku, price));
            }
        }
        handler.post(() -> listener.onSkuDetailsResponse(BillingResponse.OK, list));
    }

    public void queryPurchaseHistoryAsync(String skuType, PurchaseHistoryResponseListener listener) {
        List<Purchase> list = new ArrayList<>();
        for (String sku : owned()) {
            list.add(new Purchase(sku));
        }
        int responseCode = store.getBoolean("history_fails", false) ? BillingResponse.SERVICE_UNAVAILABLE : BillingResponse.OK;
        handler.post(() -> listener.onPurchaseHistoryResponse(responseCode, list));
    }

    /**
     * The flow's end reaches the PurchasesUpdatedListener.
     */
    public int launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (store.getBoolean("complete_next", false)) {
            Set<String> owned = owned();
            owned.add(params.getSku());
            store.edit().putStringSet("owned", owned).putBoolean("complete_next", false).commit();
            List<Purchase> purchases = new ArrayList<>();
            purchases.add(new Purchase(params.getSku()));
            handler.post(() -> listener.onPurchasesUpdated(BillingResponse.OK, purchases));
        } else {
            handler.post(() -> listener.onPurchasesUpdated(BillingResponse.USER_CANCELED, null));
        }
        return BillingResponse.OK;
    }

    private Set<String> owned() {
        return new HashSet<>(store.getStringSet("owned", Collections.<String>emptySet()));
    }

    public static class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(context, listener);
        }
    }
}
