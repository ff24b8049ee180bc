package com.mellarix.grido;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.mellarix.grido.Notification.NotificationOperation;
import com.mellarix.grido.PhotoSelcetion.AlbumActivity;
import com.mellarix.grido.Utils.PressedStateOnTouchListener;

/**
 * Home screen. One button starts a grid post in the photo picker, the other opens the settings.
 * Back leaves the app. On a first run it starts the reminders, as a boot would.
 */
public class MainMenuActivity extends AppCompatActivity {

    Button createButton, settingsButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_menu);

        createButton = findViewById(R.id.create_post_btn);
        settingsButton = findViewById(R.id.settings_btn);

        createButton.setOnTouchListener(new PressedStateOnTouchListener(createButton.getAlpha()));
        settingsButton.setOnTouchListener(new PressedStateOnTouchListener(settingsButton.getAlpha()));

        createButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainMenuActivity.this, AlbumActivity.class));
            }
        });

        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainMenuActivity.this, SettingsActivity.class));
            }
        });

        // Only while "notification_started" was never stored: later the user's choice in Settings
        // and the alarms already set stay as they are.
        if (!getSharedPreferences("GridoPrefs", MODE_PRIVATE).contains("notification_started")) {
            new NotificationOperation(this).restartNotifications();
        }
    }

    @Override
    public void onBackPressed() {
        // Closes the introduction screens left below this one too.
        finishAffinity();
    }
}
