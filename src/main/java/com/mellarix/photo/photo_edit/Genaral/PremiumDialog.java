/*
 * A dialog whose title and message are given at construction and put into the layout only in
 * onCreate, when the dialog is first shown. Clicks on the three buttons reach onClick, which maps
 * the view id to one listener method and then dismisses the dialog. The listener has to be set
 * with setButtonClickListener before any button is pressed.
 */
package com.mellarix.photo.photo_edit.Genaral;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.mellarix.grido.R;

/**
 * Offers Purchase, Watch ad and Cancel under a title and a message. Each button tells the
 * listener and closes the dialog.
 */
public class PremiumDialog extends Dialog implements View.OnClickListener {

    String title, message;
    ButtonClickListener buttonClickListener;

    public interface ButtonClickListener {
        void onPurchaseButtonClicked();

        void onWatchAdClicked();

        void onCancelButtonClicked();
    }

    /**
     * The Activity passed in becomes the dialog's context.
     */
    public PremiumDialog(Activity activity, String title, String message) {
        super(activity);
        this.title = title;
        this.message = message;
    }

    public void setButtonClickListener(ButtonClickListener buttonClickListener) {
        this.buttonClickListener = buttonClickListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout has its own title, so the window's title bar is dropped.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.premium_dialog);

        ((TextView) findViewById(R.id.premium_title)).setText(title);
        ((TextView) findViewById(R.id.premium_message)).setText(message);

        findViewById(R.id.purchase_button).setOnClickListener(this);
        findViewById(R.id.watch_ad_button).setOnClickListener(this);
        findViewById(R.id.cancel_button).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.purchase_button:
                buttonClickListener.onPurchaseButtonClicked();
                break;

            case R.id.watch_ad_button:
                buttonClickListener.onWatchAdClicked();
                break;

            case R.id.cancel_button:
                buttonClickListener.onCancelButtonClicked();
                break;
        }
        // Because dismissal comes after the switch, the dialog closes whichever button was
        // pressed, and the listener runs first while it is still showing.
        dismiss();
    }
}
