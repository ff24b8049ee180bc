/*
 * Third introduction page, built like the first two: the window size gives a scale factor, the
 * drawable is measured, sampled and decoded to fit, and the caption is scaled by the same factor.
 * Next starts Introduction4Activity, while Prev and Back finish this page with the reverse
 * animation and return to the page beneath it.
 */
package com.mellarix.grido.Intros;

import android.app.Activity;
import android.content.Intent;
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

import com.mellarix.grido.R;
import com.mellarix.grido.Utils.PressedStateOnTouchListener;

public class Introduction3Activity extends Activity
{
    /**
     * Static handle to the latest created instance; reassigned on every onCreate and not released
     * here.
     */
    public static Activity activity;

    ImageView imageView;

    TextView textView;

    int screenWidth;

    int screenHeight;

    Button next, prev;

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
        setContentView(R.layout.activity_introduction3);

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
        // Measures the drawable without decoding pixels, which the aspect-ratio height below
        // needs.
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(this.getResources(), R.drawable.introduction_3_image, o);
        int imageHeight0 = o.outHeight;
        int imageWidth0 = o.outWidth;


        // For 720x1280 the ratio is 0.5625, giving 0.625; ratios of 1.5 or more drive the factor
        // to zero or below.
        x = 1 - ((float)screenWidth / screenHeight) / 1.5f;
        imageWidth = (int) (screenWidth * 0.975f * x);
        // 720 * 0.975 * 0.625 = 438.75, truncated to a 438 px wide picture whose height keeps the
        // source aspect.
        imageHeight = (int) (screenWidth * 0.975f * x * ((float) imageHeight0 / imageWidth0));

        o.inSampleSize = calculateInSampleSize(o, imageWidth, imageHeight);
        // Off again so this decode returns pixels at the chosen sample instead of only bounds.
        o.inJustDecodeBounds = false;
        imageBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.introduction_3_image, o);

        imageView.getLayoutParams().width = imageWidth;
        imageView.getLayoutParams().height = imageHeight;
        // 65% of the picture's height sits above the window's centre: on a 1280 px tall window the
        // top is 640 minus 0.65 of the height.
        imageView.setY(screenHeight / 2 - imageView.getLayoutParams().height * 0.65f);
        imageView.setImageBitmap(imageBitmap);


        textView.getLayoutParams().width = (int) (screenWidth * 1.3157895f * x);
        textView.setY(screenHeight * 0.75f);
        // Text size is screenWidth / 15 * x in px: 720 / 15 * 0.625 = 30 px on a 720x1280 window.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth/15.0f * x);

        prev = findViewById(R.id.prev_button);
        prev.setOnTouchListener(new PressedStateOnTouchListener(prev.getAlpha()));

        next = findViewById(R.id.next_button);
        next.setOnTouchListener(new PressedStateOnTouchListener(next.getAlpha()));
        next.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                Intent intent = new Intent(Introduction3Activity.this, Introduction4Activity.class);
                startActivity(intent);
            }
        });

        prev.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // Closing with finish and then the enter1/leave1 pair plays the backward
                // transition to the page below.
                finish();
                overridePendingTransition(R.anim.animation_enter1, R.anim.animation_leave1);
            }
        });
    }

    /**
     * Doubles from 1 while half the source, divided by the sample, still meets both requested
     * sides. This keeps decoded sides at or above the request. A requested size of zero or
     * less, as on a window 3:2 or wider, gives 1.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight)
    {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if ((height > reqHeight || width > reqWidth) && reqHeight > 0 && reqWidth > 0)
        {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // Example: a 2000x1500 source for 438x328 passes at 1 (1000, 750) and at 2 (500, 375)
            // but fails at 4 (250), returning 4 and decoding 500x375.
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
        // Back mirrors Prev rather than leaving the app.
        finish();
        overridePendingTransition(R.anim.animation_enter1, R.anim.animation_leave1);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // A hint to the runtime once the page is paused; collection may not happen.
        Runtime.getRuntime().gc();
    }

}
