package com.mellarix.grido;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.mellarix.grido.PhotoSelcetion.AlbumActivity;
import com.mellarix.grido.Utils.PressedStateOnTouchListener;

/**
 * Home screen. One button starts a grid post in the photo picker, the other opens the settings.
 * Back leaves the app.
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
    }

    @Override
    public void onBackPressed() {
        // Closes the introduction screens left below this one too.
        finishAffinity();
    }
}
