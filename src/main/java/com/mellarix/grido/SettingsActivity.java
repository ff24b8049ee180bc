/*
 * Shows the app's settings screen, where each button hands off to a helper: rating, social pages,
 * email contact, a tutorial video, restoring purchases or the instructions screen. Actions that
 * need the network check connectivity first and show an alert when offline. The notification
 * switch is driven by hand, keeping its checked state, the scheduled notifications and the
 * "notification_enabled" preference in step. onResume rebuilds the switch from that preference and
 * the system-level notification permission. All preference writes go through one editor opened on
 * "GridoPrefs".
 */
package com.mellarix.grido;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.app.NotificationManagerCompat;

import com.mellarix.grido.Instruction.FacebookPhotoPostInsActivity;
import com.mellarix.grido.Notification.NotificationOperation;
import com.mellarix.grido.Settings.AutoRatingDialog;
import com.mellarix.grido.Settings.CheckNetwork;
import com.mellarix.grido.Settings.ContactUs;
import com.mellarix.grido.Settings.CustomAlertDialog;
import com.mellarix.grido.Settings.Miscellaneous;
import com.mellarix.grido.Settings.SocialAppActivities;
import com.mellarix.grido.Utils.PressedStateOnTouchListener;

public class SettingsActivity extends BaseActivity implements View.OnClickListener {

    Button rateButton, likeFacebookButton, followTwitterButton, subscribeYoutubeButton, contactUsButton, videoTutorialButton, instructionButton,
            restorePurchaseButton;

    Button crossButton;
    SwitchCompat notificationSwitch;

    SharedPreferences settings;
    /**
     * One editor is kept for the activity's life and reused by every write below; each write is
     * followed by commit, which saves synchronously before returning.
     */
    SharedPreferences.Editor editor;

    SocialAppActivities socialAppActivities;
    Miscellaneous miscellaneous;
    NotificationOperation notificationOperation;
    CheckNetwork checkNetwork;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        // Slides the screen in with the up animations; both close paths use the matching down
        // pair, so entry and exit mirror each other.
        overridePendingTransition(R.anim.squarecamera__animation_up, R.anim.squarecamera__animation_up1);


        socialAppActivities = new SocialAppActivities(this);
        miscellaneous = new Miscellaneous(this);
        checkNetwork = new CheckNetwork();

        settings = getSharedPreferences("GridoPrefs", MODE_PRIVATE);
        editor = settings.edit();

        // Reset to false every time this screen is created, and committed at once.
        editor.putBoolean("settings_page_from_app", false);
        editor.commit();

        notificationOperation = new NotificationOperation(this);

        rateButton = findViewById(R.id.rate_us_btn);
        crossButton = findViewById(R.id.cross_button);
        likeFacebookButton = findViewById(R.id.like_facebook);
        followTwitterButton = findViewById(R.id.follow_twitter);
        subscribeYoutubeButton = findViewById(R.id.subscribe_youtube);
        contactUsButton = findViewById(R.id.contact_us_btn);
        instructionButton = findViewById(R.id.go_to_instructions);
        videoTutorialButton = findViewById(R.id.video_tutorial_btn);
        restorePurchaseButton = findViewById(R.id.restore_purchase_btn);
        notificationSwitch = findViewById(R.id.notification_switch);


        rateButton.setOnClickListener(SettingsActivity.this);
        crossButton.setOnClickListener(SettingsActivity.this);
        likeFacebookButton.setOnClickListener(SettingsActivity.this);
        followTwitterButton.setOnClickListener(SettingsActivity.this);
        subscribeYoutubeButton.setOnClickListener(SettingsActivity.this);
        contactUsButton.setOnClickListener(SettingsActivity.this);
        instructionButton.setOnClickListener(SettingsActivity.this);
        videoTutorialButton.setOnClickListener(SettingsActivity.this);
        restorePurchaseButton.setOnClickListener(SettingsActivity.this);


        //set touch-listener on the cross button
        PressedStateOnTouchListener pressedStateOnTouchListener = new PressedStateOnTouchListener(crossButton.getAlpha());
        // The listener is built with the button's alpha as read here, before any touch has changed
        // it.
        crossButton.setOnTouchListener(pressedStateOnTouchListener);


        // Returning true for every event consumes the touch, so the switch never toggles itself;
        // its state changes only through the setChecked calls below, once per gesture on
        // ACTION_UP.
        notificationSwitch.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {

                    // The switch is flipped only while the system allows this app to post
                    // notifications; otherwise the user is sent to the system settings instead.
                    if (NotificationManagerCompat.from(SettingsActivity.this).areNotificationsEnabled()) {

                        if (notificationSwitch.isChecked()) {
                            notificationSwitch.setChecked(false);
                            notificationOperation.stopNotifications();
                            editor.putBoolean("notification_enabled", false);
                            editor.commit();

                        } else {
                            notificationSwitch.setChecked(true);
                            // Stop runs before start, so turning notifications on always begins
                            // from a stopped state.
                            notificationOperation.stopNotifications();
                            notificationOperation.startNotifications();
                            editor.putBoolean("notification_enabled", true);
                            editor.commit();
                        }
                    } else {
                        // Stored as enabled even though the switch stays unchecked: once the user
                        // allows notifications in system settings and returns, onResume sees both
                        // gates open and shows the switch checked.
                        editor.putBoolean("notification_enabled", true);
                        editor.commit();

                        // open the system notification settings, falling back to the app details page
                        try {
                            Intent intent = new Intent();
                            // The package is passed under the older app_package and app_uid keys
                            // as well as the provider EXTRA_APP_PACKAGE key, so the notification
                            // settings page can find the app on different platform versions.
                            intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
                            intent.putExtra("app_package", SettingsActivity.this.getPackageName());
                            intent.putExtra("app_uid", SettingsActivity.this.getApplicationInfo().uid);
                            intent.putExtra("android.provider.extra.APP_PACKAGE", SettingsActivity.this.getPackageName());
                            startActivity(intent);
                        } catch (Exception e) {
                            try {
                                // Reached when startActivity throws because nothing handles the
                                // first action; opens the app's details page, addressed by a
                                // package: URI, and falls back to a toast if that fails too.
                                Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                                Uri uri = Uri.parse("package:" + SettingsActivity.this.getPackageName());
                                intent.setData(uri);
                                startActivity(intent);
                            } catch (Exception e2) {
                                Toast.makeText(SettingsActivity.this, "Enable notification from settings", Toast.LENGTH_SHORT).show();
                            }
                        }

                    }

                }
                return true;
            }
        });


    }


    @Override
    public void onClick(View view) {
        // Dispatches on the clicked view's id; an id not listed here does nothing.
        switch (view.getId()) {
            case R.id.rate_us_btn:
                CustomAlertDialog customAlertDialog = new CustomAlertDialog(SettingsActivity.this);
                // A transparent window background lets the dialog's own layout shape show, and
                // with cancelable false only the dialog's controls close it, not back or an
                // outside tap.
                customAlertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                customAlertDialog.setCancelable(false);
                customAlertDialog.getWindow().getAttributes().windowAnimations = R.style.CustomDialogAnim;
                customAlertDialog.show();
                break;

            case R.id.cross_button:
                finish();
                // Called right after finish so the down animations replace the default exit
                // transition.
                overridePendingTransition(R.anim.squarecamera__animation_down1, R.anim.squarecamera__animation_down);
                break;

            case R.id.like_facebook:
                // Each online action follows this pattern: connected runs the action, offline
                // shows the same single-button alert and nothing else.
                if (CheckNetwork.isConnected(SettingsActivity.this)) {
                    socialAppActivities.facebookLikeOperation();
                } else {
                    miscellaneous.showSingleButtonDefaultAlert();
                }
                break;

            case R.id.follow_twitter:
                if (CheckNetwork.isConnected(SettingsActivity.this)) {
                    socialAppActivities.twitterFollowOperation();
                } else {
                    miscellaneous.showSingleButtonDefaultAlert();
                }
                break;

            case R.id.subscribe_youtube:
                if (CheckNetwork.isConnected(SettingsActivity.this)) {
                    socialAppActivities.youtubeSubscribeOperation();
                } else {
                    miscellaneous.showSingleButtonDefaultAlert();
                }
                break;


            case R.id.contact_us_btn:
                ContactUs contactUs = new ContactUs(SettingsActivity.this);
                if (CheckNetwork.isConnected(SettingsActivity.this)) {
                    contactUs.sendEmail();
                } else {
                    miscellaneous.showSingleButtonDefaultAlert();
                }
                break;

            case R.id.go_to_instructions:
                Intent intent = new Intent(SettingsActivity.this, FacebookPhotoPostInsActivity.class);
                startActivity(intent);
                break;

            case R.id.video_tutorial_btn:
                if (CheckNetwork.isConnected(SettingsActivity.this)) {
                    socialAppActivities.youtubeWatchVideoOperation("https://www.youtube.com/watch?v=Wz50-KuYYsc");
                } else {
                    miscellaneous.showSingleButtonDefaultAlert();
                }
                break;

            case R.id.restore_purchase_btn:
                if (CheckNetwork.isConnected(SettingsActivity.this)) {
                    StoreActivity.restorePurchase(SettingsActivity.this);
                } else {
                    miscellaneous.showSingleButtonDefaultAlert();
                }
                break;
        }

    }


    @Override
    protected void onResume() {
        super.onResume();

        AutoRatingDialog autoRatingDialog = new AutoRatingDialog(this);

        // The switch is checked only when the system permits notifications and the stored
        // preference is enabled, which is the default when the key was never written. For example,
        // a true preference with system notifications off gives an unchecked switch.
        if (NotificationManagerCompat.from(this).areNotificationsEnabled()) {
            if (settings.getBoolean("notification_enabled", true)) {
                notificationSwitch.setChecked(true);
                // A missing notification_started key counts as started, so notifications are
                // restarted only when that flag was explicitly stored as false.
                if (!settings.getBoolean("notification_started", true)) {
                    notificationOperation.stopNotifications();
                    notificationOperation.startNotifications();
                }
            } else {
                notificationSwitch.setChecked(false);
            }
        } else {
            notificationSwitch.setChecked(false);
        }


    }


    @Override
    public void onBackPressed() {
        // Back behaves like the cross button, closing with the same down animation instead of the
        // default one.
        finish();
        overridePendingTransition(R.anim.squarecamera__animation_down1, R.anim.squarecamera__animation_down);
    }


}
