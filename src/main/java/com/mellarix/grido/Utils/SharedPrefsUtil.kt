package com.mellarix.grido.Utils

import android.content.Context
import android.content.SharedPreferences

/**
 * The purchase state and the product's price, in "GridoPrefs". Only a purchase or restore that the
 * store reports sets the app purchased.
 */
class SharedPrefsUtil {
    companion object {
        private const val APP_PURCHASED = "app_purchased"
        private const val APP_PRICE = "app_price"

        private fun prefs(context: Context): SharedPreferences =
            context.getSharedPreferences("GridoPrefs", Context.MODE_PRIVATE)

        fun isAppPurchased(context: Context): Boolean = prefs(context).getBoolean(APP_PURCHASED, false)

        fun setAppPurchased(context: Context) {
            prefs(context).edit().putBoolean(APP_PURCHASED, true).commit()
        }

        fun saveAppPrice(context: Context, price: String) {
            prefs(context).edit().putString(APP_PRICE, price).commit()
        }

        /**
         * Empty until the store has told the price.
         */
        fun getAppPrice(context: Context): String = prefs(context).getString(APP_PRICE, "") ?: ""
    }
}
