/*
 * Shows a no-internet alert in the CustomDefaultAlert style, using the title and body from
 * GeneralValues, with one OK button.
 */
package com.mellarix.grido.Settings;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.mellarix.grido.R;

public class Miscellaneous {
    Context context;

    public Miscellaneous(Context context) {
        this.context = context;
    }

    public void showSingleButtonDefaultAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.CustomDefaultAlert);

        builder.setTitle(GeneralValues.NO_INTERNET_ALERT_TITLE);
        builder.setMessage(GeneralValues.NO_INTERNET_ALERT_BODY_TEXT);

        // The listener does nothing; AlertDialog closes itself when OK is pressed.
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // do nothing
            }
        });

        builder.create().show();
    }
}
