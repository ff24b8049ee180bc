/*
 * Exercises the store screen under Robolectric against the billing client, whose answers are all
 * posted to the main looper, so each action is followed by idle() before its outcome is checked.
 * Tests arrange the store's side first through the client's test hooks (a price, a completing
 * purchase, a failing history) and then read the price view, the purchased and purchasing views,
 * toasts, dialogs and the app's purchased flag.
 */
package com.mellarix.grido;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.mellarix.grido.Utils.SharedPrefsUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The store: the price, buying, restoring a purchase and closing. */
@RunWith(RobolectricTestRunner.class)
public class StoreTest {
    /**
     * Fresh per test, as are the billing client's test settings kept in its preferences.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    private StoreActivity openStore() {
        StoreActivity store = Robolectric.buildActivity(StoreActivity.class,
                new Intent(app, StoreActivity.class)).setup().get();
        // Delivers the connection and price answers the screen asks for as it starts, so
        // price_text_view is filled before tests read it.
        idle();
        return store;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void click(StoreActivity store, int id) {
        store.findViewById(id).performClick();
        idle();
    }

    private static String text(StoreActivity store, int id) {
        return ((TextView) store.findViewById(id)).getText().toString();
    }

    private static boolean purchasedShown(StoreActivity store) {
        // Purchased means the purchased view VISIBLE and the purchasing view INVISIBLE, not GONE;
        // either check failing counts as not purchased.
        return store.findViewById(R.id.view_for_purchased).getVisibility() == View.VISIBLE
                && store.findViewById(R.id.view_for_purchasing).getVisibility() == View.INVISIBLE;
    }

    private void goOffline() {
        // A null active network is what the screen treats as offline.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    private static void assertNoInternetAlert() {
        // Reads the title through AppCompat's alertTitle id, since AlertDialog offers no getter
        // for its title text.
        Dialog alert = ShadowDialog.getLatestDialog();
        assertTrue(alert instanceof androidx.appcompat.app.AlertDialog && alert.isShowing());
        assertEquals("No Internet Connection",
                ((TextView) alert.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
    }

    @Test
    public void storeShowsPriceAndPurchaseCompletes() {
        // The price text for "premium" is shown as given, unformatted.
        BillingClient.setPriceForTest(app, "premium", "$1.99");
        BillingClient.completeNextPurchaseForTest(app);
        StoreActivity store = openStore();
        assertEquals("$1.99", text(store, R.id.price_text_view));
        assertFalse(purchasedShown(store));

        // The flagged purchase ends OK, the views swap and the purchased flag is saved.
        click(store, R.id.purchase_btn);
        assertTrue(purchasedShown(store));
        assertTrue(SharedPrefsUtil.Companion.isAppPurchased(app));
    }

    @Test
    public void unpaidPurchaseEndsUnsuccessful() {
        StoreActivity store = openStore();
        // With no completing purchase flagged, the flow ends USER_CANCELED with no purchases,
        // which the screen reports by toast.
        click(store, R.id.purchase_btn);
        assertEquals("The purchase was not completed.", ShadowToast.getTextOfLatestToast());
        assertFalse(purchasedShown(store));
        assertFalse(SharedPrefsUtil.Companion.isAppPurchased(app));
    }

    @Test
    public void offlinePurchaseAndRestoreShowTheNoInternetAlert() {
        StoreActivity store = openStore();
        // Offline is set after opening, so both buttons must check the network when clicked, show
        // the alert instead of reaching billing, and show no toast.
        goOffline();
        click(store, R.id.purchase_btn);
        assertNoInternetAlert();
        ShadowDialog.getLatestDialog().dismiss();
        click(store, R.id.restore_purchase_btn);
        assertNoInternetAlert();
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void connectionComingBackReloadsThePrice() {
        StoreActivity store = openStore();
        // No price was set, so the details answer is an empty list and the view stays empty.
        assertEquals("", text(store, R.id.price_text_view));
        BillingClient.setPriceForTest(app, "premium", "2,49 €");
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Robolectric's default connected network, kept to restore later.
        NetworkInfo mobile = cm.getActiveNetworkInfo();

        goOffline();
        // Offline, the connectivity broadcast must not load a price even though one is now set.
        app.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        idle();
        assertEquals("", text(store, R.id.price_text_view));

        shadowOf(cm).setActiveNetworkInfo(mobile);
        // Restoring the network and rebroadcasting reloads the details, so the price appears
        // without reopening the screen.
        app.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        idle();
        assertEquals("2,49 €", text(store, R.id.price_text_view));
    }

    /** Clicks Restore: the restoring dialog shows until the store answers, then the toast. */
    private static void restore(StoreActivity store, String toast) {
        // No idle after the click: the progress dialog must be up before the posted history answer
        // runs.
        store.findViewById(R.id.restore_purchase_btn).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ProgressDialog && progress.isShowing());
        assertEquals("Restoring your purchase…", shadowOf((ProgressDialog) progress).getMessage().toString());
        idle();
        assertFalse(progress.isShowing());
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void restoreInTheStore() {
        StoreActivity store = openStore();
        // An empty history restores nothing and leaves the flag unset.
        restore(store, "No purchase was found to restore.");
        assertFalse(SharedPrefsUtil.Companion.isAppPurchased(app));

        // Bought before (say on an earlier install), the flag forgotten: the store still has it.
        BillingClient.completeNextPurchaseForTest(app);
        click(store, R.id.purchase_btn);
        // Clearing GridoPrefs drops the purchased flag while the billing client keeps the
        // purchase; reopening makes the screen start from the cleared flag.
        app.getSharedPreferences("GridoPrefs", Context.MODE_PRIVATE).edit().clear().commit();
        store = openStore();
        assertFalse(purchasedShown(store));
        restore(store, "Your purchase has been restored.");
        assertTrue(purchasedShown(store));
        assertTrue(SharedPrefsUtil.Companion.isAppPurchased(app));
    }

    @Test
    public void failedRestoreIsUnsuccessful() {
        // The history answer carries SERVICE_UNAVAILABLE, so the flag must stay unset.
        BillingClient.failPurchaseHistoryForTest(app);
        StoreActivity store = openStore();
        restore(store, "The purchase could not be restored. Please try again.");
        assertFalse(SharedPrefsUtil.Companion.isAppPurchased(app));
    }

    @Test
    public void crossAndBackCloseTheStore() {
        StoreActivity store = openStore();
        // Both the cross and Back must finish the store; unlike settings, no transition animation
        // is checked.
        click(store, R.id.cross_btn);
        assertTrue(store.isFinishing());

        store = openStore();
        store.onBackPressed();
        assertTrue(store.isFinishing());
    }
}
