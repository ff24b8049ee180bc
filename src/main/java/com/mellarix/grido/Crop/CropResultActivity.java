package com.mellarix.grido.Crop;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.mellarix.grido.MainMenuActivity;
import com.mellarix.grido.R;
import com.mellarix.grido.Utils.PressedStateOnTouchListener;

import java.io.File;

/**
 * Shows the numbered preview that CroppingActivity saved, how many tiles went to GridoImages for
 * the layout in "current_grid", and a button back to the main menu.
 */
public class CropResultActivity extends AppCompatActivity {

    ImageView previewImage;
    TextView resultText;
    Button menuButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop_result);

        previewImage = findViewById(R.id.result_image);
        resultText = findViewById(R.id.result_text);
        menuButton = findViewById(R.id.back_to_menu_btn);

        File file = new File(Environment.getExternalStorageDirectory(), "andro_grido_temp_screenshot.png");
        previewImage.setImageBitmap(BitmapFactory.decodeFile(file.getAbsolutePath()));

        // Tiles CropperClass cuts: layouts 1-2 five, 3-5 four, 6-8 three, 9-11 two.
        int currentGrid = getIntent().getIntExtra("current_grid", 1);
        int count = currentGrid <= 2 ? 5 : currentGrid <= 5 ? 4 : currentGrid <= 8 ? 3 : 2;
        resultText.setText(count + " photos were saved to the GridoImages album. Post them in their numbered order, starting with 1.");

        menuButton.setOnTouchListener(new PressedStateOnTouchListener(menuButton.getAlpha()));
        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the picker and cropping screens above the menu.
                Intent intent = new Intent(CropResultActivity.this, MainMenuActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
                finish();
            }
        });
    }
}
