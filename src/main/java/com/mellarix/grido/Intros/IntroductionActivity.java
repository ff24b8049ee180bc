/*
 * Start screen shown before the introduction pages. It sizes the app logo, a caption and a Next
 * button from the window size. Next then goes to MainMenuActivity or Introduction1Activity
 * depending on the introduction_over preference. onStart checks the same preference and, when it
 * is "yes", opens the menu with from_where "starting" and closes itself, so after the introduction
 * is done this screen skips itself each time it starts.
 */
package com.mellarix.grido.Intros;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.mellarix.grido.MainMenuActivity;
import com.mellarix.grido.R;
import com.mellarix.grido.Utils.PressedStateOnTouchListener;

public class IntroductionActivity extends Activity
{
    /**
     * Latest created instance, replaced in each onCreate.
     */
    public static Activity activity;
    ImageView imageView;
    TextView textView;
    Button next;
    int screenWidth;
    int screenHeight;

    SharedPreferences settings;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_introduction);

        activity = this;

        final Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        screenWidth = size.x;
        screenHeight = size.y;

        settings = getSharedPreferences("GridoPrefs", MODE_PRIVATE);

        imageView = findViewById(R.id.app_logo);
        textView = findViewById(R.id.text);
        next = findViewById(R.id.next);

        Log.d("screeeeeeeeen", " " + screenWidth + " " + screenHeight);

        // Fully decoded only to read its width and height for the logo's aspect; the bitmap is not
        // set on any view here and is recycled once layout is done.
        Bitmap imageBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.grido_app_title);

        imageView.getLayoutParams().width = (int) (screenWidth * 0.65f);
        // Logo width is 65% of the window width with height by the drawable's aspect, so a 1080 px
        // wide window gives a 702 px wide logo.
        imageView.getLayoutParams().height = (int) (screenWidth * 0.65f * ((float) imageBitmap.getHeight() / imageBitmap.getWidth()));
        imageView.setY((float) (screenHeight * 0.14));

        textView.getLayoutParams().width = (int) (screenWidth * (5f/7));
        textView.setY(screenHeight / 2 - screenHeight * 0.1f);
        // screenWidth / 23 is integer division before it becomes a px size: 1080 / 23 gives 46.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth / 23);

        // Button top sits a thirtieth of the height below the centre: 1024 on a 1920 px tall
        // window, where the caption starts at 768.
        next.setY(screenHeight / 2 + screenHeight / 30);
        imageBitmap.recycle();

        next.setOnTouchListener(new PressedStateOnTouchListener(next.getAlpha()));
        next.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // A missing key yields "defaultValue", which is not "yes", so a first run goes to
                // the first introduction page.
                if(settings.getString("introduction_over", "defaultValue").equals("yes"))
                {
                    Intent intent = new Intent(IntroductionActivity.this, MainMenuActivity.class);
                    intent.putExtra("from_where","starting");
                    startActivity(intent);
                }
                else
                {
                    Intent intent = new Intent(IntroductionActivity.this, Introduction1Activity.class);
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        Runtime.getRuntime().gc();
    }

    @Override
    protected void onStart()
    {
        super.onStart();

        // Runs on every start, including a return to this screen, so once the introduction is done
        // the screen never stays visible.
        if(settings.getString("introduction_over", "defaultValue").equals("yes"))
        {
            Intent intent = new Intent(IntroductionActivity.this, MainMenuActivity.class);
            intent.putExtra("from_where","starting");
            startActivity(intent);
            finish();
        }
    }
}
