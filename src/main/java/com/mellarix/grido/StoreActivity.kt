/*
 * Runs a store screen for a single premium in-app product. It shows either the purchase view or
 * the already-purchased view, depending on a flag in shared preferences, and shows a cached price.
 * Purchases go through the activity's own BillingManager, whose onPurchasesUpdated callback sets
 * the flag and switches the view. Two companion functions, callable with any Activity, fetch and
 * cache the price and restore purchases from purchase history, and update the screen only when
 * that activity is a StoreActivity. While the screen is resumed, a connectivity receiver fetches
 * the price again after network changes.
 */
package com.mellarix.grido

import android.app.Activity
import android.app.ProgressDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Paint
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchaseHistoryResponseListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsResponseListener
import com.mellarix.grido.Settings.CheckNetwork
import com.mellarix.grido.Settings.Miscellaneous
import com.mellarix.grido.Utils.BillingManager
import com.mellarix.grido.Utils.SharedPrefsUtil
import com.mellarix.grido.Utils.toast

class StoreActivity : BaseActivity(), BillingManager.BillingUpdateListener {

    companion object {
        @JvmStatic
        fun loadAndSavePrice(activity: Activity) {
            // Each call builds its own manager with no update listener and uses it only for the
            // SKU details query.
            val billingManager = BillingManager(activity, null)
            billingManager.setNotifyIfSetupFailed(false)
            val skuList: MutableList<String> = ArrayList()
            skuList.add(activity.getString(R.string.purchase_premium_sku))

            // Only an OK response with a non-empty list is used. Each entry whose sku equals the
            // premium SKU has its price string saved, so an empty or failed query leaves the
            // earlier saved price in place. When the caller is a StoreActivity, its price label is
            // refreshed at once.
            fun onSkuDetailsResponse(billingResult: Int, skuDetailsList: MutableList<SkuDetails>?) {
                if (billingResult == BillingClient.BillingResponse.OK) {
                    if (skuDetailsList != null && skuDetailsList.size > 0) {
                        for (i in skuDetailsList.indices) {
                            val skuDetails = skuDetailsList[i]
                            if (skuDetails.sku != null) {
                                if (skuDetails.sku == activity.getString(R.string.purchase_premium_sku)) {
                                    val price = skuDetails.price
                                    SharedPrefsUtil.saveAppPrice(activity, price)
                                    if (activity is StoreActivity) {
                                        activity.setPrice()
                                    }
                                }
                            }
                        }
                    }
                }
            }

            billingManager.querySkuDetailsAsync(skuList, SkuDetailsResponseListener { billingResult, skuDetailsList ->
                onSkuDetailsResponse(billingResult, skuDetailsList)
            })
        }

        @JvmStatic
        fun restorePurchase(activity: Activity) {
            // The dialog cannot be cancelled, so it blocks the screen until the setup-failed
            // listener or the history callback dismisses it.
            val progressDialog = ProgressDialog(activity)
            progressDialog.setMessage(activity.getString(R.string.purchase_restoring_message))
            progressDialog.setCancelable(false)
            progressDialog.show()
            val billingManager = BillingManager(activity, null)
            billingManager.setBillingSetupFailedListener {
                progressDialog.dismiss()
            }
            billingManager.queryPurchaseHistory(PurchaseHistoryResponseListener { responseCode, purchaseList ->
                progressDialog.dismiss()
                // Any non-empty history counts as a purchase, and the SKU is not checked. For
                // example, OK with one record sets the purchased flag and picks the success
                // message. OK with a null or empty list picks the no-purchase message, and any
                // other response code picks the unsuccessful message.
                val msgId = if (responseCode == BillingClient.BillingResponse.OK) {
                    if (purchaseList != null && purchaseList.size > 0) {
                        SharedPrefsUtil.setAppPurchased(activity)
                        if (activity is StoreActivity) {
                            activity.setPurchaseView()
                        }
                        R.string.purchase_restore_successful_message
                    } else {
                        R.string.purchase_restore_no_purchase_message
                    }
                } else {
                    R.string.purchase_restore_unsuccessful_message
                }
                activity.toast(activity.getString(msgId))
            })
        }
    }

    private lateinit var billingManager: BillingManager

    private var broadcastReceiver: BroadcastReceiver? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_store)
        // The underline flag is OR-ed into the existing paint flags, so flags already set on each
        // text view are kept.
        findViewById<TextView>(R.id.restore_purchase_btn).paintFlags =
            findViewById<TextView>(R.id.restore_purchase_btn).paintFlags or Paint.UNDERLINE_TEXT_FLAG
        findViewById<TextView>(R.id.terms_of_use_btn).paintFlags =
            findViewById<TextView>(R.id.terms_of_use_btn).paintFlags or Paint.UNDERLINE_TEXT_FLAG
        findViewById<TextView>(R.id.privacy_policy_btn).paintFlags =
            findViewById<TextView>(R.id.privacy_policy_btn).paintFlags or Paint.UNDERLINE_TEXT_FLAG

        // The activity passes itself as the listener, so purchase results arrive in
        // onPurchasesUpdated below.
        billingManager = BillingManager(this, this)
        // The view and the price are first drawn from preferences, so the screen shows at once.
        // loadAndSavePrice then replaces the label later, and only if the query returns the
        // premium SKU.
        setPurchaseView()
        setPrice()
        loadAndSavePrice(this)
    }

    fun setPurchaseView() {
        val viewForPurchasing = findViewById<View>(R.id.view_for_purchasing)
        val viewForPurchased = findViewById<View>(R.id.view_for_purchased)
        if (SharedPrefsUtil.isAppPurchased(this)) {
            // INVISIBLE rather than GONE keeps the hidden view's layout space, so the shown view
            // does not shift.
            viewForPurchasing.visibility = View.INVISIBLE
            viewForPurchased.visibility = View.VISIBLE
        } else {
            viewForPurchasing.visibility = View.VISIBLE
            viewForPurchased.visibility = View.INVISIBLE
        }
    }

    fun setPrice() {
        val textView = findViewById<TextView>(R.id.price_text_view)
        textView.text = SharedPrefsUtil.getAppPrice(this)
    }

    /**
     * Dispatches on the view id, and unmatched ids do nothing. Both billing actions check
     * connectivity first and show a single-button alert instead when offline.
     */
    fun clickEvent(view: View){
        when(view.id){
            R.id.cross_btn->{
                finish()
            }
            R.id.purchase_btn->{
                if (CheckNetwork.isConnected(this)) {
                    billingManager.initiatePurchaseFlow(
                        getString(R.string.purchase_premium_sku),
                        null,
                        BillingClient.SkuType.INAPP
                    )
                } else {
                    Miscellaneous(this).showSingleButtonDefaultAlert()
                }
            }
            R.id.restore_purchase_btn->{
                if (CheckNetwork.isConnected(this)) {
                    restorePurchase(this)
                } else {
                    Miscellaneous(this).showSingleButtonDefaultAlert()
                }
            }

        }
    }

    /**
     * This and onConsumeFinished are interface callbacks with no work here.
     */
    override fun onBillingClientSetupFinished() {
    }

    override fun onConsumeFinished(token: String?, result: Int) {
    }

    override fun onPurchasesUpdated(responseCode: Int, purchases: MutableList<Purchase>?) {
        // ITEM_ALREADY_OWNED is handled like OK, so an owner who buys again is still marked
        // purchased. Any other code, or a null or empty list, shows the unsuccessful toast.
        if (purchases != null && purchases.size > 0 &&
            (responseCode == BillingClient.BillingResponse.OK ||
                    responseCode == BillingClient.BillingResponse.ITEM_ALREADY_OWNED )) {
            SharedPrefsUtil.setAppPurchased(this)
            setPurchaseView()
        } else {
            toast(getString(R.string.purchase_unsuccessful_message))
        }
    }

    override fun onResume() {
        super.onResume()
        // Registering here and unregistering in onPause means price refreshes happen only while
        // the screen is in the foreground.
        registerInternetBroadCastReceiver()
    }

    override fun onPause() {
        super.onPause()
        unregisterInternetBroadcastReceiver()
    }

    private fun registerInternetBroadCastReceiver() {
        // Any receiver already held is removed first, so at most one is registered at a time.
        unregisterInternetBroadcastReceiver()
        broadcastReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                // The sticky broadcast delivered on registration is skipped, so only later
                // connectivity changes trigger a fetch, and only when the device is connected.
                if (!isInitialStickyBroadcast && !isOrderedBroadcast) {
                    if (CheckNetwork.isConnected(this@StoreActivity))
                        loadAndSavePrice(this@StoreActivity)
                }
            }
        }
        val filter =
            IntentFilter()
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE")
        registerReceiver(broadcastReceiver, filter)
    }

    private fun unregisterInternetBroadcastReceiver() {
        if (broadcastReceiver != null) {
            // Any exception from unregistering is swallowed, and the field is cleared either way,
            // so the next registration starts fresh.
            try {
                unregisterReceiver(broadcastReceiver)
                broadcastReceiver?.abortBroadcast()
            } catch (e: Exception) {}
            broadcastReceiver = null
        }
    }
}
