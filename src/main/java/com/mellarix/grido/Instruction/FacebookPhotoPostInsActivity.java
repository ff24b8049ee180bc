package com.mellarix.grido.Instruction;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.mellarix.grido.R;
import com.mellarix.grido.Utils.PressedStateOnTouchListener;

/**
 * Shows the steps to post the saved tiles as one Facebook photo post. The layout holds the text.
 */
public class FacebookPhotoPostInsActivity extends AppCompatActivity {

    Button closeButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_facebook_photo_post_ins);

        closeButton = findViewById(R.id.close_btn);
        closeButton.setOnTouchListener(new PressedStateOnTouchListener(closeButton.getAlpha()));
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
