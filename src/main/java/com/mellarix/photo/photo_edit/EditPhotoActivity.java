package com.mellarix.photo.photo_edit;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.appcompat.app.AppCompatActivity;

import com.mellarix.grido.R;

/**
 * The editor screen. It turns the main image a quarter at a time and adjusts its brightness,
 * contrast and saturation with a ColorMatrix. The images come in and go out through static
 * fields: Done stores the turned and the adjusted image with RESULT_OK, Cancel leaves them and
 * EditParams as they were.
 */
public class EditPhotoActivity extends AppCompatActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    private static Bitmap mainCroppedImage;
    private static Bitmap editedImage;

    ImageView imageView;
    SeekBar brightnessSeekBar, contrastSeekBar, saturationSeekBar;
    // Working copies, stored back only on Done.
    Bitmap mainImage, finalImage;

    /**
     * The path is not needed: the editor works on the bitmaps alone.
     */
    public static void setImages(String path, Bitmap mainImage, Bitmap finalImage) {
        mainCroppedImage = mainImage;
        editedImage = finalImage;
    }

    public static Bitmap getMainCroppedImage() {
        return mainCroppedImage;
    }

    public static Bitmap getEditedImage() {
        return editedImage;
    }

    public static void releaseStaticResources() {
        mainCroppedImage = null;
        editedImage = null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_photo);

        mainImage = mainCroppedImage;

        imageView = findViewById(R.id.edit_image_view);
        brightnessSeekBar = findViewById(R.id.edit_brightness_seekbar);
        contrastSeekBar = findViewById(R.id.edit_contrast_seekbar);
        saturationSeekBar = findViewById(R.id.edit_saturation_seekbar);

        // All three bars run 0..200 with 100 for none: brightness = progress - 100, contrast and
        // saturation = progress / 100.
        EditParams editParams = EditParams.getInstance();
        brightnessSeekBar.setProgress(Math.round(editParams.brightness) + 100);
        contrastSeekBar.setProgress(Math.round(editParams.contrast * 100));
        saturationSeekBar.setProgress(Math.round(editParams.saturation * 100));

        brightnessSeekBar.setOnSeekBarChangeListener(this);
        contrastSeekBar.setOnSeekBarChangeListener(this);
        saturationSeekBar.setOnSeekBarChangeListener(this);

        findViewById(R.id.edit_rotate_button).setOnClickListener(this);
        findViewById(R.id.edit_done_button).setOnClickListener(this);
        findViewById(R.id.edit_cancel_button).setOnClickListener(this);

        applyAdjustments();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.edit_rotate_button:
                Matrix matrix = new Matrix();
                matrix.postRotate(90);
                mainImage = Bitmap.createBitmap(mainImage, 0, 0, mainImage.getWidth(), mainImage.getHeight(), matrix, true);
                applyAdjustments();
                break;

            case R.id.edit_done_button:
                EditParams editParams = EditParams.getInstance();
                editParams.brightness = brightnessSeekBar.getProgress() - 100;
                editParams.contrast = contrastSeekBar.getProgress() / 100f;
                editParams.saturation = saturationSeekBar.getProgress() / 100f;
                mainCroppedImage = mainImage;
                editedImage = finalImage;
                setResult(RESULT_OK);
                finish();
                break;

            case R.id.edit_cancel_button:
                setResult(RESULT_CANCELED);
                finish();
                break;
        }
    }

    /**
     * Draws the main image through the bars' ColorMatrix into finalImage and shows it. Saturation
     * comes first; then contrast scales each channel about mid-grey (128) and brightness adds its
     * offset, e.g. contrast 1.5 and brightness 10 give 1.5 * c - 64 + 10.
     */
    private void applyAdjustments() {
        float contrast = contrastSeekBar.getProgress() / 100f;
        float offset = 128 * (1 - contrast) + brightnessSeekBar.getProgress() - 100;

        ColorMatrix colorMatrix = new ColorMatrix();
        colorMatrix.setSaturation(saturationSeekBar.getProgress() / 100f);
        colorMatrix.postConcat(new ColorMatrix(new float[]{
                contrast, 0, 0, 0, offset,
                0, contrast, 0, 0, offset,
                0, 0, contrast, 0, offset,
                0, 0, 0, 1, 0}));

        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        paint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
        finalImage = Bitmap.createBitmap(mainImage.getWidth(), mainImage.getHeight(), Bitmap.Config.ARGB_8888);
        new Canvas(finalImage).drawBitmap(mainImage, 0, 0, paint);
        imageView.setImageBitmap(finalImage);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        applyAdjustments();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
