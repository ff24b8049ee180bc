/*
 * Shows one introduction page whose picture and caption are sized from the window rather than from
 * layout values. onCreate reads the window size and turns its aspect ratio into a shrink factor.
 * It then reads only the drawable's bounds, picks a power-of-two sample with calculateInSampleSize
 * and decodes the scaled bitmap. Next opens Introduction2Activity, while Back goes to the home
 * screen instead of closing this page.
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

public class Introduction1Activity extends Activity
{
    /**
     * Set to the newest instance in onCreate and never cleared here, so it can outlive the page.
     */
    public static Activity activity;

    ImageView imageView;

    TextView textView;

    int screenWidth;

    int screenHeight;

    Button next;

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
        setContentView(R.layout.activity_introduction1);

        // Applies the forward animation pair to the transition that opened this page.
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
        // With bounds-only decoding no pixels are allocated; only outWidth and outHeight are
        // filled for the size math below.
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(this.getResources(), R.drawable.introduction_1_image, o);
        int imageHeight0 = o.outHeight;
        int imageWidth0 = o.outWidth;

        // The factor falls as the window widens: 1080x1920 gives 1 - 0.5625/1.5 = 0.625, and a
        // ratio of 1.5 or more makes it zero or negative.
        x = 1 - ((float)screenWidth / screenHeight) / 1.5f;
        imageWidth = (int) (screenWidth * 0.975f * x);
        // Height follows the source aspect so the picture keeps its proportions; with x at 0.625
        // on a 1080 px window the width is 658.
        imageHeight = (int) (screenWidth * 0.975f * x * ((float) imageHeight0 / imageWidth0));

        o.inSampleSize = calculateInSampleSize(o, imageWidth, imageHeight);
        // Must be turned off before the second decode, or the call would again fill only bounds
        // and return null instead of a bitmap.
        o.inJustDecodeBounds = false;
        imageBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.introduction_1_image, o);

        imageView.getLayoutParams().width = imageWidth;
        imageView.getLayoutParams().height = imageHeight;
        // Places the picture so 65% of its height sits above the vertical centre; screenHeight / 2
        // is integer division.
        imageView.setY(screenHeight / 2 - imageView.getLayoutParams().height * 0.65f);
        imageView.setImageBitmap(imageBitmap);


        // Caption width and text size shrink by the same factor: at 1080x1920 they come to 888 px
        // wide and 45 px text, with the top at y 1440.
        textView.getLayoutParams().width = (int) (screenWidth * 1.3157895f * x);
        textView.setY(screenHeight * 0.75f);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth/15.0f * x);

        next = findViewById(R.id.next_button);
        next.setOnTouchListener(new PressedStateOnTouchListener(next.getAlpha()));
        next.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                Intent intent = new Intent(Introduction1Activity.this, Introduction2Activity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Returns the largest power of two that keeps both decoded sides at or above the requested
     * ones. A 2000x1500 source for 658x494 gives 2, decoding 1000x750. A requested size of
     * zero or less, as on a window 3:2 or wider, gives 1.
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
        // A new-task HOME intent shows the launcher and leaves this page on the back stack rather
        // than finishing it.
        Intent homeIntent = new Intent(Intent.ACTION_MAIN);
        homeIntent.addCategory(Intent.CATEGORY_HOME);
        homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(homeIntent);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // Only asks the runtime for a collection once the page leaves the foreground; nothing
        // guarantees one runs.
        Runtime.getRuntime().gc();
    }
}
