/*
 * Opens the device camera while the screen is in the foreground and feeds its preview into the
 * layout's SurfaceView. A tap on the capture button takes a shot and hands it to cropping. The
 * camera field is the shared state: onResume fills it, surfaceCreated starts the preview on it,
 * the button's click takes the picture through jpegCallback, and onPause releases it and sets it
 * to null. The surface callback is registered in onCreate, before any camera exists.
 */
package com.mellarix.grido.Camera;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Environment;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.mellarix.grido.Crop.CroppingActivity;
import com.mellarix.grido.R;
import com.mellarix.grido.Utils.PressedStateOnTouchListener;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Camera preview with a capture button. The shot is saved as tempGridoPhotoFromCamera.png at the
 * external storage root and opened in the cropping screen, which reads an empty "path" as that
 * file.
 */
public class CameraActivity extends AppCompatActivity implements SurfaceHolder.Callback {

    /**
     * Null before the first onResume and after each onPause. Camera.open() with no id opens the
     * first back-facing camera.
     */
    Camera camera;
    SurfaceView surfaceView;
    Button captureButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera);

        surfaceView = findViewById(R.id.camera_preview);
        surfaceView.getHolder().addCallback(CameraActivity.this);

        captureButton = findViewById(R.id.capture_btn);
        // The listener gets the button's starting alpha, so a press dims it to half and release
        // restores that value.
        captureButton.setOnTouchListener(new PressedStateOnTouchListener(captureButton.getAlpha()));
        captureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The shutter and raw callbacks are null, so only jpegCallback receives the
                // picture.
                camera.takePicture(null, null, jpegCallback);
            }
        });
    }

    /**
     * Opened here and released in onPause. The preview starts once the surface exists, which
     * comes after onResume.
     */
    @Override
    protected void onResume() {
        super.onResume();
        camera = Camera.open();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // When no camera is open there is nothing to attach to this surface.
        if (camera == null) return;
        try {
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    Camera.PictureCallback jpegCallback = new Camera.PictureCallback() {
        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            // data holds the JPEG bytes. Decoding them and compressing the result as PNG turns the
            // shot into a PNG, which ignores the quality value of 100 because PNG is lossless.
            Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            File file = new File(Environment.getExternalStorageDirectory(), "tempGridoPhotoFromCamera.png");
            try {
                FileOutputStream out = new FileOutputStream(file);
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.close();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The cropping screen opens even when saving failed above.
            Intent intent = new Intent(CameraActivity.this, CroppingActivity.class);
            intent.putExtra("path", "");
            startActivity(intent);
            // Finishing removes this screen, so Back from cropping does not return here. onPause
            // then releases the camera.
            finish();
        }
    };

    @Override
    protected void onPause() {
        super.onPause();
        // The check covers a camera that never opened. Setting the field to null keeps
        // surfaceCreated and a later onPause from using a released camera.
        if (camera != null) {
            camera.release();
            camera = null;
        }
    }
}
