/*
 * Last introduction page, which lays out its picture and caption from the window size like the
 * earlier pages, though it measures and decodes introduction_3_image. Pressing create commits
 * introduction_over = "yes" to the GridoPrefs preferences, then checks the storage read and write
 * permissions. If both are held it opens MainMenuActivity directly. Otherwise it asks for them,
 * and onRequestPermissionsResult opens the menu either way, with a from_where extra recording
 * whether both were granted. Prev and Back finish the page with the reverse animation.
 */
package com.mellarix.grido.Intros;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.mellarix.grido.MainMenuActivity;
import com.mellarix.grido.R;
import com.mellarix.grido.Utils.PressedStateOnTouchListener;

public class Introduction4Activity extends Activity
{
    /**
     * Latest created instance, reassigned in each onCreate.
     */
    public static Activity activity;

    ImageView imageView;

    TextView textView;

    int screenWidth;

    int screenHeight;

    Button prev, create;

    /**
     * Preferences and their editor are obtained once in onCreate and reused by the create click
     * handler.
     */
    SharedPreferences settings;
    SharedPreferences.Editor editor;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        Display display;
        Point size;
        BitmapFactory.Options o;
        Bitmap imageBitmap;
        float x;
        int imageWidth;
        int imageHeight;

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_introduction4);

        overridePendingTransition(R.anim.animation_enter, R.anim.animation_leave);

        activity = this;

        display = getWindowManager().getDefaultDisplay();
        size = new Point();
        display.getSize(size);
        screenWidth = size.x;
        screenHeight = size.y;

        imageView = findViewById(R.id.intro_image);
        textView = findViewById(R.id.intro_text);

        o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        // Uses the same drawable as the third page, both here and in the full decode below.
        BitmapFactory.decodeResource(this.getResources(), R.drawable.introduction_3_image, o);
        int imageHeight0 = o.outHeight;
        int imageWidth0 = o.outWidth;

        // 1 - (width/height)/1.5: 0.625 on 1080x1920, and zero or below at a ratio of 1.5 or more.
        x = 1 - ((float)screenWidth / screenHeight) / 1.5f;
        imageWidth = (int) (screenWidth * 0.975f * x);
        imageHeight = (int) (screenWidth * 0.975f * x * ((float) imageHeight0 / imageWidth0));

        o.inSampleSize = calculateInSampleSize(o, imageWidth, imageHeight);
        o.inJustDecodeBounds = false;
        imageBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.introduction_3_image, o);

        imageView.getLayoutParams().width = imageWidth;
        imageView.getLayoutParams().height = imageHeight;
        imageView.setY(screenHeight / 2 - imageView.getLayoutParams().height * 0.65f);
        imageView.setImageBitmap(imageBitmap);

        textView.getLayoutParams().width = (int) (screenWidth * 1.3157895f * x);
        textView.setY(screenHeight * 0.75f);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth/15.0f * x);


        // The same file and key that IntroductionActivity reads to skip the introduction.
        settings = getSharedPreferences("GridoPrefs", MODE_PRIVATE);
        editor = settings.edit();


        prev = findViewById(R.id.prev_button);
        prev.setOnTouchListener(new PressedStateOnTouchListener(prev.getAlpha()));

        create = findViewById(R.id.create_button);
        create.setOnTouchListener(new PressedStateOnTouchListener(create.getAlpha()));
        create.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // Written before the permission check, so the introduction counts as finished even
                // when storage access is later refused; commit writes synchronously, before any
                // menu opens.
                editor.putString("introduction_over", "yes");
                editor.commit();

                // When both are already granted the menu opens here; otherwise it opens only from
                // onRequestPermissionsResult after the user answers.
                if(!checkIfAlreadyhavePermission())
                    requestForSpecificPermission();
                else
                {
                    Intent intent = new Intent(Introduction4Activity.this, MainMenuActivity.class);
                    intent.putExtra("from_where", "introduction");
                    startActivity(intent);
                }
            }
        });

        prev.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                finish();
                overridePendingTransition(R.anim.animation_enter1, R.anim.animation_leave1);
            }
        });
    }

    /**
     * True only when both read and write external storage are granted; one missing is enough to
     * trigger a request.
     */
    private boolean checkIfAlreadyhavePermission()
    {
        int result = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        int result1 = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return (result == PackageManager.PERMISSION_GRANTED) && (result1 == PackageManager.PERMISSION_GRANTED);
    }

    private void requestForSpecificPermission()
    {
        // Request code 101 must match the case in onRequestPermissionsResult, and results come
        // back in this array's order, read then write.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 101);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        // Codes other than 101 are passed to the superclass.
        switch(requestCode)
        {
            case 101:
                // Both must be granted. A denial of either, or an interrupted request with no
                // results, still opens the menu, only with a different from_where value.
                if(grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                        && grantResults[1] == PackageManager.PERMISSION_GRANTED)
                {
                    Intent intent = new Intent(Introduction4Activity.this, MainMenuActivity.class);
                    intent.putExtra("from_where","introduction");
                    startActivity(intent);
                }
                else // permission not granted
                {
                    // The toast does not stop navigation; the menu still opens, only with a
                    // different from_where.
                    Toast.makeText(this, "You must allow storage permission.", Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(Introduction4Activity.this, MainMenuActivity.class);
                    intent.putExtra("from_where","introduction_but_permission_not_accepted");
                    startActivity(intent);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Returns the largest power of two leaving both decoded sides at or above the request;
     * 2000x1500 for 658x494 gives 2. A requested size of zero or less, as on a window 3:2 or
     * wider, gives 1.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight)
    {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if ((height > reqHeight || width > reqWidth) && reqHeight > 0 && reqWidth > 0)
        {
            // Halving first means the doubling stops before either decoded side would fall below
            // the request.
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth)
            {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    @Override
    public void onBackPressed()
    {
        // Back returns to the third page with the reverse animation pair, like Prev.
        finish();
        overridePendingTransition(R.anim.animation_enter1, R.anim.animation_leave1);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // Asks the runtime for a collection when paused; only a hint.
        Runtime.getRuntime().gc();
    }
}
