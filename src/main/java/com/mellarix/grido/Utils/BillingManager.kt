/*
 * Wraps a Play Billing client for one activity. Every request goes through execute, which runs it
 * at once when the client is ready, or queues it and starts a connection. When setup finishes, the
 * queue runs on success. On failure it is dropped, after the setup-failed listener and an optional
 * toast. The ready and connecting flags are the state that connect, execute and the disconnect
 * callback share.
 */
package com.mellarix.grido.Utils

import android.app.Activity
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchaseHistoryResponseListener
import com.android.billingclient.api.SkuDetailsParams
import com.android.billingclient.api.SkuDetailsResponseListener

/**
 * Talks to the store. It connects on creation, and a request made before the connection is up
 * waits for it. Purchase updates go to the listener.
 */
class BillingManager(private val activity: Activity, private val listener: BillingUpdateListener?) {

    interface BillingUpdateListener {
        fun onBillingClientSetupFinished()
        fun onConsumeFinished(token: String?, result: Int)
        fun onPurchasesUpdated(responseCode: Int, purchases: MutableList<Purchase>?)
    }

    private val billingClient = BillingClient.newBuilder(activity)
        .setListener { responseCode, purchases -> listener?.onPurchasesUpdated(responseCode, purchases) }
        .build()

    /**
     * Requests waiting for the connection. They run in the order they were added.
     */
    private val pendingRequests = ArrayList<() -> Unit>()
    private var ready = false
    private var connecting = false
    private var notifyIfSetupFailed = true
    private var setupFailedListener: (() -> Unit)? = null

    init {
        connect()
    }

    /**
     * Whether a failed setup is shown to the user as a toast. It is by default.
     */
    fun setNotifyIfSetupFailed(notify: Boolean) {
        notifyIfSetupFailed = notify
    }

    fun setBillingSetupFailedListener(listener: () -> Unit) {
        setupFailedListener = listener
    }

    /**
     * Always asks for in-app products, whatever the SKUs are.
     */
    fun querySkuDetailsAsync(skus: List<String>, listener: SkuDetailsResponseListener) = execute {
        val params = SkuDetailsParams.newBuilder().setSkusList(skus).setType(BillingClient.SkuType.INAPP).build()
        billingClient.querySkuDetailsAsync(params, listener)
    }

    fun queryPurchaseHistory(listener: PurchaseHistoryResponseListener) = execute {
        billingClient.queryPurchaseHistoryAsync(BillingClient.SkuType.INAPP, listener)
    }

    /**
     * The purchase result comes through the client's listener to onPurchasesUpdated, not from this
     * call.
     */
    fun initiatePurchaseFlow(sku: String, oldSkus: ArrayList<String>?, skuType: String) = execute {
        val params = BillingFlowParams.newBuilder().setSku(sku).setOldSkus(oldSkus).setType(skuType).build()
        billingClient.launchBillingFlow(activity, params)
    }

    private fun connect() {
        connecting = true
        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(responseCode: Int) {
                connecting = false
                // Any response other than OK counts as a failure. ready stays false, so the next
                // request connects again.
                ready = responseCode == BillingClient.BillingResponse.OK
                if (ready) {
                    listener?.onBillingClientSetupFinished()
                    pendingRequests.forEach { it() }
                } else {
                    setupFailedListener?.invoke()
                    if (notifyIfSetupFailed) {
                        activity.toast("Could not connect to the store. Please try again later.")
                    }
                }
                // The queue is cleared in both branches, so requests made before a failed setup
                // never run and have to be made again.
                pendingRequests.clear()
            }

            override fun onBillingServiceDisconnected() {
                // This callback does not reconnect. The next request through execute starts a new
                // connection, because connecting is already false by then.
                ready = false
            }
        })
    }

    /**
     * Runs the request now if connected; otherwise after the next setup, connecting again if no
     * setup is under way.
     */
    private fun execute(request: () -> Unit) {
        if (ready) {
            request()
        } else {
            pendingRequests.add(request)
            if (!connecting) connect()
        }
    }
}
