package com.mellarix.grido.Settings;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.Window;

import com.mellarix.grido.R;

/**
 * The rating dialog. Rate opens the app's store page and stores "rating_version", so the automatic
 * prompt stops; Later only closes it. Both buttons close it, as callers show it non-cancelable.
 */
public class CustomAlertDialog extends Dialog implements View.OnClickListener {

    public CustomAlertDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.custom_rating_dialog);
        findViewById(R.id.rate_button).setOnClickListener(this);
        findViewById(R.id.later_button).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.rate_button) {
            Context context = getContext();
            context.getSharedPreferences("GridoPrefs", Context.MODE_PRIVATE).edit()
                    .putInt("rating_version", GeneralValues.RATING_VERSION).commit();

            // The store app's page, else the web page when no store app answers.
            try {
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName())));
            } catch (ActivityNotFoundException e) {
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + context.getPackageName())));
            }
        }
        dismiss();
    }
}
