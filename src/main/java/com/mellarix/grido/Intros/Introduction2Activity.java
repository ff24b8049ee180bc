/*
 * Second introduction page: lays out a larger picture and a caption scaled from the window's
 * aspect ratio, then decodes the drawable with a power-of-two sample from calculateInSampleSize.
 * Next opens Introduction3Activity; Prev and the Back key both finish this page with the reverse
 * animation pair, returning to the page that started it.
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

public class Introduction2Activity extends Activity
{
    /**
     * Points at the most recently created instance; each onCreate replaces it and nothing here
     * resets it.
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
        setContentView(R.layout.activity_introduction2);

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
        // Bounds-only pass: fills outWidth and outHeight without allocating pixels.
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(this.getResources(), R.drawable.introduction_2_image, o);
        int imageHeight0 = o.outHeight;
        int imageWidth0 = o.outWidth;

        // Same factor as the other pages: 1 - (width/height)/1.5, for example 0.625 on 1080x1920.
        x = 1 - ((float)screenWidth / screenHeight) / 1.5f;
        // This page takes 1.425 of the scaled width instead of 0.975, so on 1080x1920 the picture
        // is 961 px wide.
        imageWidth = (int) (screenWidth * 1.425f * x);
        imageHeight = (int) (screenWidth * 1.425f * x * ((float) imageHeight0 / imageWidth0));


        o.inSampleSize = calculateInSampleSize(o, imageWidth, imageHeight);
        // Turned off so the next call decodes real pixels, downsampled by the sample just chosen.
        o.inJustDecodeBounds = false;
        imageBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.introduction_2_image, o);

        imageView.getLayoutParams().width = imageWidth;
        imageView.getLayoutParams().height = imageHeight;
        // Lifts the picture so 70% of its height lies above the centre line, a little higher than
        // the 65% on the first page.
        imageView.setY(screenHeight / 2 - imageView.getLayoutParams().height * (7f/10));
        imageView.setImageBitmap(imageBitmap);



        // Caption width is 1.3157895 times the scaled width, its text a fifteenth of it in px, and
        // its top at three quarters of the height.
        textView.getLayoutParams().width = (int) (screenWidth * 1.3157895f * x);
        textView.setY(screenHeight * 0.75f);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth/15.0f * x);

        prev = findViewById(R.id.prev_button);
        prev.setOnTouchListener(new PressedStateOnTouchListener(prev.getAlpha()));

        next = findViewById(R.id.next_button);
        next.setOnTouchListener(new PressedStateOnTouchListener(next.getAlpha()));
        next.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                Intent intent = new Intent(Introduction2Activity.this, Introduction3Activity.class);
                startActivity(intent);
            }
        });

        prev.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // Called right after finish so the reverse pair animates this close.
                finish();
                overridePendingTransition(R.anim.animation_enter1, R.anim.animation_leave1);
            }
        });
    }

    /**
     * Returns the largest power of two keeping both decoded sides at or above the request;
     * 2000x1500 for 658x494 gives 2. A requested size of zero or less, as on a window 3:2 or
     * wider, gives 1.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight)
    {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // Skips the loop when the source already fits inside the request or a requested side is
        // not positive.
        if ((height > reqHeight || width > reqWidth) && reqHeight > 0 && reqWidth > 0)
        {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // Testing half the source stops the doubling before a decoded side would fall below
            // the request: for 2000x1500 at 961x720, halves 1000 and 750 pass at 1 and 500 fails
            // at 2, giving 2.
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
        // Same exit as Prev, so Back returns to the page below instead of leaving the app.
        finish();
        overridePendingTransition(R.anim.animation_enter1, R.anim.animation_leave1);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // Asks the runtime for a collection once the page is paused; this is only a hint.
        Runtime.getRuntime().gc();
    }
}
