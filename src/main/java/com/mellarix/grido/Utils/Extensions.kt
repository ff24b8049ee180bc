/*
 * Shows a short toast with the message on this context.
 */
package com.mellarix.grido.Utils

import android.content.Context
import android.widget.Toast

fun Context.toast(message: String) {
    Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
}
