/*
 * Lets the user frame one photo inside one of eleven grid layouts and turns the framed view into a
 * cropped result. onCreate sizes everything from the screen width. A LoadBitmap task then decodes
 * and rescales the photo off the UI thread, and its onPostExecute shows the photo in the zoomable
 * view and starts the flipping watermark. Grid buttons resize the container and move six line
 * views through lineAnimation, and the choice is kept in currentGrid. Save takes two snapshots on
 * the UI thread, passes them to CropperClass on a worker thread, writes the result to external
 * storage and returns through handler to open CropResultActivity. Hiding the watermark needs a
 * purchase or a rewarded ad, and the ad reward is kept in userEarnedReward.
 */
package com.mellarix.grido.Crop;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.mellarix.grido.BaseActivity;
import com.mellarix.grido.R;
import com.mellarix.grido.Settings.AutoRatingDialog;
import com.mellarix.grido.StoreActivity;
import com.mellarix.grido.Utils.ExifUtil;
import com.mellarix.grido.Utils.PressedStateOnTouchListener;
import com.mellarix.grido.Utils.SharedPrefs;
import com.mellarix.grido.Utils.SharedPrefsUtil;
import com.mellarix.photo.photo_edit.EditParams;
import com.mellarix.photo.photo_edit.EditPhotoActivity;
import com.mellarix.photo.photo_edit.Genaral.PremiumDialog;
import com.mellarix.photo.photo_edit.Utils.UtilityClass;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * One onClick serves every grid button, back, save, the edit button and the watermark view itself;
 * the view id picks the action.
 */
public class CroppingActivity extends BaseActivity implements View.OnClickListener {

    SubsamplingScaleImageView mainImageView;
    RelativeLayout mainImageViewContainerRelLay;
    RelativeLayout totalContainer;
    ProgressBar imageLoading;
    /**
     * Built anew on every save, on the worker thread; its drawableBitmap is the bitmap written to
     * disk before the result screen opens.
     */
    CropperClass crop;
    Button gridBtn1, gridBtn2, gridBtn3, gridBtn4, gridBtn5, gridBtn6, gridBtn7, gridBtn8, gridBtn9, gridBtn10, gridBtn11, gridBtnRemoveWatermark;
    Button back, save;
    ImageView gridIndicatorImgView;
    /**
     * The button the grid indicator currently sits under; animatingIndicator uses its X as the
     * start of the next slide and then replaces it.
     */
    Button tempPrevButton;
    ImageView waterMark;
    /**
     * The watermark image pre-scaled to waterMarkW x waterMarkH in onCreate, so it can be drawn
     * straight onto both snapshots without resizing at save time.
     */
    Bitmap wmBitmap;
    Canvas canvas;
    int waterMarkW, waterMarkH;
    int screenWidth, screenHeight;
    /**
     * Set to true by the first onPause and not cleared in the code shown, so every later onResume
     * tries to restore the watermark flip position.
     */
    boolean wmAnim = false;
    ObjectAnimator waterMarkAnimator;
    ProgressDialog pd;
    RelativeLayout forScreenshotRelLay;
    FrameLayout line1, line2, line3, line4, line5, line6;
    int gridType1Height, gridType1Width;
    int gridType2Height, gridType2Width;
    int gridType3Height, gridType3Width;
    /**
     * Thickness of a grid line, read once from line1 in onCreate before lineAnimation first
     * rewrites line1's layout params; every line rect is built from it.
     */
    int lineWidth;
    /**
     * The grid the user has chosen, 1 to 11; CropperClass and CropResultActivity receive it, so it
     * must match the layout the lines show.
     */
    int currentGrid;
    /**
     * Set only when the camera temp file is used, so onPostExecute deletes that temp file after
     * decoding and leaves gallery photos alone.
     */
    File file = null;
    public Activity activity;
    /**
     * Play position of the watermark animator saved in onPause and restored in onResume.
     */
    long mCurrentPlayTime;
    private String path;
    /**
     * The decoded, rotated and rescaled source photo; the edit screen later replaces it with its
     * own cropped version.
     */
    private Bitmap mainImage;
    /**
     * The bitmap actually shown in the zoom view; the same object as mainImage until the edit
     * screen returns an edited image.
     */
    private Bitmap finalImage;
    private ImageView editPhotoButton;
    private static final int EDIT_PHOTO_REQUEST_CODE = 1001;
    private InterstitialAd interstitialAd;

    private RewardedAd rewardedAd;

    /**
     * Becomes true once a rewarded ad pays out. It lasts only as long as this activity, and while
     * it is true neither snapshot gets the watermark and the premium dialog is skipped.
     */
    private boolean userEarnedReward = false;

    /**
     * Both callbacks only call super; whether an ad is ready is checked later through
     * rewardedAd.isLoaded() when the user asks to watch one.
     */
    private RewardedAdLoadCallback rewardedAdLoadCallback = new RewardedAdLoadCallback() {
        @Override
        public void onRewardedAdLoaded() {
            super.onRewardedAdLoaded();
        }

        @Override
        public void onRewardedAdFailedToLoad(LoadAdError loadAdError) {
            super.onRewardedAdFailedToLoad(loadAdError);
        }
    };

    private RewardedAdCallback rewardedAdCallback = new RewardedAdCallback() {
        @Override
        public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
            // Hiding the view removes the on-screen watermark, and the flag stops it from being
            // drawn into the saved snapshots.
            userEarnedReward = true;
            waterMark.setVisibility(View.GONE);

        }

        @Override
        public void onRewardedAdClosed() {
            super.onRewardedAdClosed();
            // A new RewardedAd is built and loaded on close, so the user can watch again if
            // another watermark prompt appears.
            createAndLoadRewardedAd();
        }

        @Override
        public void onRewardedAdFailedToShow(AdError adError) {
            super.onRewardedAdFailedToShow(adError);
        }

        @Override
        public void onRewardedAdOpened() {
            super.onRewardedAdOpened();

        }
    };

    /**
     * Uses the activity field as context, so it may only run after onCreate has assigned that
     * field.
     */
    public void createAndLoadRewardedAd() {
        rewardedAd = new RewardedAd(activity,
                getString(R.string.admob_rewarded_id));
        AdRequest adRequest = new AdRequest.Builder().build();
        rewardedAd.loadAd(adRequest, rewardedAdLoadCallback);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come before createAndLoadRewardedAd and the purchase checks below, which all pass
        // this field as their context.
        activity = CroppingActivity.this;

        setContentView(R.layout.activity_cropping);
        overridePendingTransition(R.anim.animation_enter, R.anim.animation_leave);

        AdView adView = findViewById(R.id.ad_view);
        // Purchased users get no banner request at all; others load one banner for the life of the
        // screen.
        if (SharedPrefsUtil.Companion.isAppPurchased(activity)) {
            adView.setVisibility(View.GONE);
        } else {
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        }

        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.admob_interstitial_id));
        // Reloading in onAdClosed keeps an interstitial ready for the next save, because handler
        // only shows one when isLoaded() is true.
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                interstitialAd.loadAd(new AdRequest.Builder().build());
            }
        });

        interstitialAd.loadAd(new AdRequest.Builder().build());
        createAndLoadRewardedAd();

        editPhotoButton = findViewById(R.id.edit_photo_button);
        editPhotoButton.setOnClickListener(this);

        // The screen size is read before anything else is sized, since grid heights, the watermark
        // and the line rects are all fractions of screenWidth.
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        screenWidth = size.x;
        screenHeight = size.y;

        // Every grid is screenWidth wide and only the height changes. With a 1080 px wide screen,
        // grid 1 is 540 + 360 = 900 px tall, the square grids are 1080 px and grid 9 is 540 px.
        gridType1Width = gridType2Width = gridType3Width = screenWidth;
        gridType1Height = screenWidth / 2 + screenWidth / 3;
        gridType2Height = screenWidth;
        gridType3Height = screenWidth / 2;

        wmBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.grido_watermark);
        int ogWmH = wmBitmap.getHeight();
        int ogWmW = wmBitmap.getWidth();
        // The watermark is a fifth of the screen width and keeps its aspect ratio. On a 1080 px
        // screen a 400 x 100 source becomes 216 x 54.
        waterMarkW = screenWidth / 5;
        waterMarkH = (int) (waterMarkW * ((float) ogWmH / ogWmW));
        wmBitmap = myScaleBitmap(wmBitmap, waterMarkW, waterMarkH);

        imageLoading = findViewById(R.id.image_loading);
        gridBtn1 = findViewById(R.id.grid_btn_1);
        gridBtn2 = findViewById(R.id.grid_btn_2);
        gridBtn3 = findViewById(R.id.grid_btn_3);
        gridBtn4 = findViewById(R.id.grid_btn_4);
        gridBtn5 = findViewById(R.id.grid_btn_5);
        gridBtn6 = findViewById(R.id.grid_btn_6);
        gridBtn7 = findViewById(R.id.grid_btn_7);
        gridBtn8 = findViewById(R.id.grid_btn_8);
        gridBtn9 = findViewById(R.id.grid_btn_9);
        gridBtn10 = findViewById(R.id.grid_btn_10);
        gridBtn11 = findViewById(R.id.grid_btn_11);
        gridBtnRemoveWatermark = findViewById(R.id.grid_btn_remove_water_mark);
        back = findViewById(R.id.back_from_crop_act_btn);
        save = findViewById(R.id.save_btn);

        gridBtn1.setOnClickListener(this);
        gridBtn2.setOnClickListener(this);
        gridBtn3.setOnClickListener(this);
        gridBtn4.setOnClickListener(this);
        gridBtn5.setOnClickListener(this);
        gridBtn6.setOnClickListener(this);
        gridBtn7.setOnClickListener(this);
        gridBtn8.setOnClickListener(this);
        gridBtn9.setOnClickListener(this);
        gridBtn10.setOnClickListener(this);
        gridBtn11.setOnClickListener(this);
        gridBtnRemoveWatermark.setOnClickListener(this);
        back.setOnClickListener(this);
        save.setOnClickListener(this);
        // Back and save also get a pressed-state touch effect built from their starting alpha,
        // alongside the click handling.
        back.setOnTouchListener(new PressedStateOnTouchListener(back.getAlpha()));
        save.setOnTouchListener(new PressedStateOnTouchListener(save.getAlpha()));

        gridIndicatorImgView = findViewById(R.id.grid_indicator_img_view);
        // Puts the indicator under the first grid button before any slide; later moves come only
        // from animatingIndicator.
        gridIndicatorImgView.setX((gridBtn1.getX() + gridBtn1.getWidth()) / 2);
        tempPrevButton = gridBtn1;

        mainImageViewContainerRelLay = findViewById(R.id.main_img_view_container);
        totalContainer = findViewById(R.id.total_container);
        // The container starts as a screenWidth square, which matches grid 2 set a few lines
        // below, until the photo has loaded.
        totalContainer.getLayoutParams().width = gridType2Width;
        totalContainer.getLayoutParams().height = gridType2Height;

        mainImageView = findViewById(R.id.zooming_image_view);

        // Center-crop as the minimum scale means the photo always covers the whole container and
        // cannot be zoomed out to show empty borders; up to 15x zoom is allowed.
        mainImageView.setMinimumScaleType(SubsamplingScaleImageView.SCALE_TYPE_CENTER_CROP);
        mainImageView.setMaxScale(15f);
        mainImageView.setPivotX(0.5f);
        mainImageView.setPivotY(0.5f);

        waterMark = findViewById(R.id.grido_watermark);
        waterMark.setOnClickListener(this);

        Intent i = getIntent();

        // A path extra shorter than two characters is taken to mean the photo came from the camera
        // and sits in a fixed temp PNG at the external storage root.
        if (i.getStringExtra("path").length() < 2) {
            String root = Environment.getExternalStorageDirectory().toString();
            File myDir = new File(root);
            file = new File(myDir, "tempGridoPhotoFromCamera.png");
            path = file.getAbsolutePath();
        } else {
            path = i.getStringExtra("path");
        }

        line1 = findViewById(R.id.line1);
        line2 = findViewById(R.id.line2);
        line3 = findViewById(R.id.line3);
        line4 = findViewById(R.id.line4);
        line5 = findViewById(R.id.line5);
        line6 = findViewById(R.id.line6);

        forScreenshotRelLay = findViewById(R.id.for_screenshot);

        // This read must come before the first lineAnimation call, which rewrites line1's width to
        // a grid length.
        lineWidth = line1.getLayoutParams().width;

        // Places the lines for grid 2 with no animation so the empty square container shows a grid
        // while the photo decodes.
        lineAnimation(2, false);
        currentGrid = 2;
        // Decoding runs off the UI thread. Its onPostExecute touches the views found above, so the
        // task is started only after all of them are bound.
        new LoadBitmap().execute();

    }

    /**
     * Picks the largest power-of-two sample size that keeps both halved dimensions at or above the
     * request. For a 4000 x 3000 image and a 1000 x 750 request it goes 1 to 2 to 4 and stops at
     * 4, so the decode comes out at 1000 x 750.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth,
                                            int reqHeight) {

        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // An image already within the request in both directions is decoded at full size with a
        // sample size of 1.
        if (height > reqHeight || width > reqWidth) {

            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            while ((halfHeight / inSampleSize) >= reqHeight
                    && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    @Override
    public void onClick(View view) {
        // The three square grid cases, 3 to 8, 10 and 11, differ only in the number passed to
        // lineAnimation; grid 1 and grid 9 also pick their own container heights.
        switch (view.getId()) {

            case R.id.back_from_crop_act_btn:
                closePage();
                break;

            case R.id.save_btn:
                startProcessing();
                break;

            case R.id.grid_btn_remove_water_mark:
            case R.id.grido_watermark:
                // The prompt appears only when neither a purchase nor an earned reward has removed
                // the watermark; otherwise tapping it does nothing.
                if (!SharedPrefsUtil.Companion.isAppPurchased(activity) && !userEarnedReward) {
                    showPremiumDialog();
                }
                break;

            case R.id.edit_photo_button:
                // The images go to the edit screen through static setters before it starts;
                // onActivityResult reads them back and then releases them.
                EditPhotoActivity.setImages(path, mainImage, finalImage);
                Intent intent = new Intent(activity, EditPhotoActivity.class);
                startActivityForResult(intent, EDIT_PHOTO_REQUEST_CODE);
                break;

            case R.id.grid_btn_1:
                animatingIndicator(gridBtn1);
                // The animation starts from the container's current layout height, so a tap during
                // an earlier resize continues from wherever that resize had reached.
                imageContainerRelLayAnim(totalContainer.getLayoutParams().height, gridType1Height);
                lineAnimation(1, true);
                currentGrid = 1;
                break;

            case R.id.grid_btn_2:
                animatingIndicator(gridBtn2);
                imageContainerRelLayAnim(totalContainer.getLayoutParams().height, gridType2Height);
                lineAnimation(2, true);
                currentGrid = 2;
                break;

            case R.id.grid_btn_3:
                animatingIndicator(gridBtn3);
                imageContainerRelLayAnim(totalContainer.getLayoutParams().height, gridType2Height);
                lineAnimation(3, true);
                currentGrid = 3;
                break;

            case R.id.grid_btn_4:
                animatingIndicator(gridBtn4);
                imageContainerRelLayAnim(totalContainer.getLayoutParams().height, gridType2Height);
                lineAnimation(4, true);
                currentGrid = 4;
                break;

            case R.id.grid_btn_5:
                animatingIndicator(gridBtn5);
                imageContainerRelLayAnim(totalContainer.getLayoutParams().height, gridType2Height);
                lineAnimation(5, true);
                currentGrid = 5;
                break;
            case R.id.grid_btn_6:
                animatingIndicator(gridBtn6);
                imageContainerRelLayAnim(totalContainer.getLayoutParams().height, gridType2Height);
                lineAnimation(6, true);
                currentGrid = 6;
                break;
            case R.id.grid_btn_7:
                animatingIndicator(gridBtn7);
                imageContainerRelLayAnim(totalContainer.getLayoutParams().height, gridType2Height);
                lineAnimation(7, true);
                currentGrid = 7;
                break;
            case R.id.grid_btn_8:
                animatingIndicator(gridBtn8);
                imageContainerRelLayAnim(totalContainer.getLayoutParams().height, gridType2Height);
                lineAnimation(8, true);
                currentGrid = 8;
                break;
            case R.id.grid_btn_9:
                animatingIndicator(gridBtn9);
                // Grid 9 is the only choice that uses the half-height strip.
                imageContainerRelLayAnim(totalContainer.getLayoutParams().height, gridType3Height);
                lineAnimation(9, true);
                currentGrid = 9;
                break;
            case R.id.grid_btn_10:
                animatingIndicator(gridBtn10);
                imageContainerRelLayAnim(totalContainer.getLayoutParams().height, gridType2Height);
                lineAnimation(10, true);
                currentGrid = 10;
                break;
            case R.id.grid_btn_11:
                animatingIndicator(gridBtn11);
                imageContainerRelLayAnim(totalContainer.getLayoutParams().height, gridType2Height);
                lineAnimation(11, true);
                currentGrid = 11;
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // mainImage and finalImage are replaced only on RESULT_OK, but the edit screen's static
        // bitmaps are released whatever the result.
        switch (requestCode) {
            case EDIT_PHOTO_REQUEST_CODE:
                if (resultCode == RESULT_OK) {
                    mainImage = EditPhotoActivity.getMainCroppedImage();

                    finalImage = EditPhotoActivity.getEditedImage();

                    // The edited bitmap replaces what the zoom view shows, so the next save
                    // captures the edited version.
                    mainImageView.setImage(ImageSource.cachedBitmap(finalImage));
                }

                EditPhotoActivity.releaseStaticResources();
                break;
        }
    }

    /**
     * Keeps the source aspect ratio for a given height. For a 4000 x 3000 source and a height of
     * 825 this gives (int)(825 x 1.333...) = 1100.
     */
    private int getDstWidth(int srcWidth, int srcHeight, int dstHeight) {
        float aspectRatio = (float) srcWidth / (float) srcHeight;
        return (int) (dstHeight * aspectRatio);
    }

    /**
     * Keeps the source aspect ratio for a given width. For a 4000 x 3000 source and a width of
     * 1101 this gives (int)(1101 x 0.75) = 825.
     */
    private int getDstHeight(int srcWidth, int srcHeight, int dstWidth) {
        float aspectRatio = (float) srcHeight / (float) srcWidth;
        return (int) (dstWidth * aspectRatio);
    }

    private void startProcessing() {

        // The progress dialog gets its custom layout after show(), and it cannot be cancelled, so
        // the user cannot change the grid while the worker thread is cropping.
        pd = new ProgressDialog(CroppingActivity.this);
        pd.show();
        pd.setContentView(R.layout.custom_progressdialog);
        pd.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        pd.setCancelable(false);

        // Both captures are taken here, on the UI thread, from the current screen state. One is
        // taken without the grid lines (forScreenshotRelLay) and one with them. Both are handed over
        // with the grid number and line width so the crop matches what the user sees.
        final Bitmap withoutLines = takeScreenShotWithoutLinesAsBitmap();
        final Bitmap withLines = takeScreenShotWithLinesAsBitmap();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // CropperClass and the file write run off the UI thread; the snapshots they use
                // were already taken on the UI thread above.
                crop = new CropperClass(CroppingActivity.this, withoutLines, withLines, screenWidth, currentGrid, lineWidth);
                crop.cropImage();
                // The crop result is written as andro_grido_temp_screenshot.png at the external
                // storage root, replacing any earlier one.
                saveTempBitmapToSD(crop.drawableBitmap, "andro_grido_temp_screenshot");
                // Posting to handler brings control back to the UI thread, where the dialog can be
                // dismissed and the next activity started.
                handler.sendEmptyMessage(0);
            }
        }).start();

    }

    /**
     * Runs on the thread that created the activity, which is the UI thread, when the worker thread
     * signals that the crop has been saved.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            pd.dismiss();
            // Sets a gallery_reload flag in the shared prefs; it is read outside this class.
            new SharedPrefs(activity, "GridoPrefs").putBoolean("gallery_reload", true);
            Intent cropResultIntent = new Intent(CroppingActivity.this, CropResultActivity.class);
            cropResultIntent.putExtra("current_grid", currentGrid);
            startActivity(cropResultIntent);

            AppEventsLogger logger = AppEventsLogger.newLogger(CroppingActivity.this);
            logger.logEvent("Photo created");

            // Interstitials are shown only to users who have not purchased, and only if one has
            // finished loading; the app does not wait for one.
            if (!SharedPrefsUtil.Companion.isAppPurchased(activity) && interstitialAd.isLoaded()) {
                interstitialAd.show();
            }
        }
    };

    public Bitmap takeScreenShotWithoutLinesAsBitmap() {
        // Turning the drawing cache on renders the view into a bitmap, and createBitmap makes a
        // separate copy so it can be drawn on after the cache is turned off again.
        forScreenshotRelLay.setDrawingCacheEnabled(true);
        Bitmap bitmap = Bitmap.createBitmap(forScreenshotRelLay.getDrawingCache());

        // The watermark is drawn into the bottom-right corner, at (width - wmWidth, height -
        // wmHeight). A 1080 x 900 capture with a 216 x 54 mark puts it at (864, 846).
        if (!SharedPrefsUtil.Companion.isAppPurchased(activity) && !userEarnedReward) {
            canvas = new Canvas(bitmap);
            canvas.drawBitmap(wmBitmap, bitmap.getWidth() - wmBitmap.getWidth(), bitmap.getHeight() - wmBitmap.getHeight(), null);
        }

        forScreenshotRelLay.setDrawingCacheEnabled(false);
        return bitmap;
    }

    public Bitmap takeScreenShotWithLinesAsBitmap() {
        // Same capture as the one without lines, but taken from the container that also holds the
        // grid line views.
        mainImageViewContainerRelLay.setDrawingCacheEnabled(true);
        Bitmap bitmap = Bitmap.createBitmap(mainImageViewContainerRelLay.getDrawingCache());

        if (!SharedPrefsUtil.Companion.isAppPurchased(activity) && !userEarnedReward) {
            canvas = new Canvas(bitmap);
            canvas.drawBitmap(wmBitmap, bitmap.getWidth() - wmBitmap.getWidth(), bitmap.getHeight() - wmBitmap.getHeight(), null);
        }

        mainImageViewContainerRelLay.setDrawingCacheEnabled(false);
        return bitmap;
    }

    private void animatingIndicator(Button gridButton) {

        // Slides the indicator from the previous button's X to the new button's X over 300 ms and
        // keeps it there with fillAfter.
        float startX = tempPrevButton.getX();

        float toX = gridButton.getX();

        Animation a = new TranslateAnimation(Animation.ABSOLUTE, startX, Animation.ABSOLUTE, toX, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
        a.setDuration(300);
        a.setFillAfter(true);

        gridIndicatorImgView.startAnimation(a);
        // A view animation moves only what is drawn, not the indicator's X property. This is why
        // the start point is taken from tempPrevButton and not from the indicator.
        gridIndicatorImgView.requestLayout();
        tempPrevButton = gridButton;
    }

    // Each rect holds a line's translation (left, top) and its size (right = width, bottom = height).
    private void lineAnimation(int gridNum, final boolean animated) {

        // Worked for a 1080 px screen and 6 px lines: half = 540, third = 360, halfLine = 3. A
        // line that is not needed gets a zero length, or is pushed to x = screenWidth (past the
        // right edge of the screen-wide container) or to y = -lineWidth (just above the top).
        int halfScreenSize = screenWidth / 2;
        int thirdScreenSize = screenWidth / 3;
        int halfLineWidth = lineWidth / 2;

        Rect rect1 = new Rect(0, 0, 0, 0);
        Rect rect2 = new Rect(0, 0, 0, 0);
        Rect rect3 = new Rect(0, 0, 0, 0);
        Rect rect4 = new Rect(0, 0, 0, 0);
        Rect rect5 = new Rect(0, 0, 0, 0);
        Rect rect6 = new Rect(0, 0, 0, 0);

        if (gridNum == 1) {

            // Grid 1 on a 1080 px screen: rect1 and rect2 are two 540 x 6 strips at y 537, making
            // one line across at y 540. rect4 is a 6 x 543 strip at x 537 that splits the top
            // half. rect5 and rect6 are 6 x 360 strips at x 357 and 717 that split the bottom 360
            // px into thirds.
            rect1 = new Rect(0, -halfLineWidth + halfScreenSize, halfScreenSize, lineWidth);
            rect2 = new Rect(halfScreenSize, -halfLineWidth + halfScreenSize, halfScreenSize, lineWidth);
            rect3 = new Rect(-halfLineWidth + halfScreenSize, -halfLineWidth + halfScreenSize, +halfScreenSize + halfLineWidth, lineWidth);
            rect4 = new Rect(-halfLineWidth + halfScreenSize, 0, lineWidth, +halfScreenSize + halfLineWidth);

            rect5 = new Rect(-halfLineWidth + thirdScreenSize, halfScreenSize, lineWidth, thirdScreenSize);
            rect6 = new Rect(-halfLineWidth + thirdScreenSize * 2, halfScreenSize, lineWidth, thirdScreenSize);

        } else if (gridNum == 2) {

            // Grid 2: a line across at half height on the left half and at one-third and
            // two-thirds height on the right half, with a full-height divider at x = half.
            rect1 = new Rect(0, -halfLineWidth + halfScreenSize, halfScreenSize, lineWidth);
            rect2 = new Rect(halfScreenSize, -halfLineWidth + thirdScreenSize, halfScreenSize, lineWidth);
            rect3 = new Rect(-halfLineWidth + halfScreenSize, -halfLineWidth + thirdScreenSize * 2, halfScreenSize + halfLineWidth, lineWidth);

            rect4 = new Rect(-halfLineWidth + halfScreenSize, 0, lineWidth, halfLineWidth + screenWidth - thirdScreenSize);

            rect5 = new Rect(-halfLineWidth + halfScreenSize, halfScreenSize, lineWidth, halfScreenSize);
            rect6 = new Rect(-halfLineWidth + halfScreenSize, screenWidth - thirdScreenSize, lineWidth, thirdScreenSize);

        } else if (gridNum == 3) {

            rect1 = new Rect(0, -halfLineWidth + halfScreenSize, halfScreenSize, lineWidth);
            rect2 = new Rect(halfScreenSize, -halfLineWidth + halfScreenSize, halfScreenSize, lineWidth);
            rect3 = new Rect(-halfLineWidth + halfScreenSize, -halfLineWidth + halfScreenSize, +halfScreenSize + halfLineWidth, lineWidth);
            rect4 = new Rect(-halfLineWidth + halfScreenSize, 0, lineWidth, +halfScreenSize + halfLineWidth);

            rect5 = new Rect(-halfLineWidth + halfScreenSize, halfScreenSize, lineWidth, halfScreenSize);
            rect6 = new Rect(-halfLineWidth + halfScreenSize, halfScreenSize, lineWidth, halfScreenSize);

        } else if (gridNum == 4) {

            // Grids 4 and 8 park rect1 just above the top edge and build the layout around a
            // vertical divider at two-thirds of the width.
            rect1 = new Rect(0, -lineWidth, screenWidth - thirdScreenSize, lineWidth);
            rect2 = new Rect(screenWidth - thirdScreenSize, thirdScreenSize - halfLineWidth, thirdScreenSize, lineWidth);
            rect3 = new Rect(-halfLineWidth + screenWidth - thirdScreenSize, -halfLineWidth + thirdScreenSize * 2, thirdScreenSize + halfLineWidth, lineWidth);

            rect4 = new Rect(-halfLineWidth + screenWidth - thirdScreenSize, 0, lineWidth, halfLineWidth + screenWidth - thirdScreenSize);

            rect5 = new Rect(-halfLineWidth + screenWidth - thirdScreenSize, 0, lineWidth, screenWidth);
            rect6 = new Rect(-halfLineWidth + screenWidth - thirdScreenSize, screenWidth - thirdScreenSize, lineWidth, +thirdScreenSize);

        } else if (gridNum == 5) {

            rect1 = new Rect(0, screenWidth - thirdScreenSize - halfLineWidth, screenWidth, lineWidth);
            rect2 = new Rect(screenWidth, screenWidth - thirdScreenSize - halfLineWidth, 0, lineWidth);
            rect3 = new Rect(screenWidth - thirdScreenSize - halfLineWidth, screenWidth - thirdScreenSize - halfLineWidth, +thirdScreenSize + halfLineWidth, lineWidth);
            rect4 = new Rect(screenWidth, 0, lineWidth, halfLineWidth + screenWidth - thirdScreenSize);
            rect5 = new Rect(-halfLineWidth + thirdScreenSize, screenWidth - thirdScreenSize, lineWidth, thirdScreenSize);
            rect6 = new Rect(screenWidth - thirdScreenSize - halfLineWidth, screenWidth - thirdScreenSize, lineWidth, thirdScreenSize);

        } else if (gridNum == 6) {

            rect1 = new Rect(0, -halfLineWidth + halfScreenSize, screenWidth, lineWidth);
            rect2 = new Rect(screenWidth, -halfLineWidth + halfScreenSize, 0, lineWidth);
            rect3 = new Rect(-halfLineWidth + halfScreenSize, -halfLineWidth + halfScreenSize, +halfScreenSize + halfLineWidth, lineWidth);
            rect4 = new Rect(screenWidth, 0, lineWidth, halfScreenSize + halfLineWidth);
            rect5 = new Rect(-halfLineWidth + halfScreenSize, halfScreenSize, lineWidth, halfScreenSize);
            rect6 = new Rect(-halfLineWidth + halfScreenSize, halfScreenSize, lineWidth, halfScreenSize);

        } else if (gridNum == 7) {

            rect1 = new Rect(0, screenWidth - thirdScreenSize - halfLineWidth, screenWidth, lineWidth);
            rect2 = new Rect(screenWidth, screenWidth - thirdScreenSize - halfLineWidth, 0, lineWidth);
            rect3 = new Rect(-halfLineWidth + halfScreenSize, screenWidth - thirdScreenSize - halfLineWidth, halfScreenSize + halfLineWidth, lineWidth);
            rect4 = new Rect(screenWidth, 0, lineWidth, halfLineWidth + screenWidth - thirdScreenSize);
            rect5 = new Rect(-halfLineWidth + halfScreenSize, screenWidth - thirdScreenSize, lineWidth, thirdScreenSize);
            rect6 = new Rect(-halfLineWidth + halfScreenSize, screenWidth - thirdScreenSize, lineWidth, thirdScreenSize);

        } else if (gridNum == 8) {

            rect1 = new Rect(0, -lineWidth, screenWidth - thirdScreenSize, lineWidth);
            rect2 = new Rect(screenWidth - thirdScreenSize, -halfLineWidth + halfScreenSize, thirdScreenSize, lineWidth);
            rect3 = new Rect(-halfLineWidth + screenWidth - thirdScreenSize, -halfLineWidth + halfScreenSize, thirdScreenSize + halfLineWidth, lineWidth);
            rect4 = new Rect(-halfLineWidth + screenWidth - thirdScreenSize, 0, lineWidth, halfLineWidth + halfScreenSize);
            rect5 = new Rect(-halfLineWidth + screenWidth - thirdScreenSize, 0, lineWidth, screenWidth);
            rect6 = new Rect(-halfLineWidth + screenWidth - thirdScreenSize, halfScreenSize, lineWidth, halfScreenSize);

        } else if (gridNum == 9 || gridNum == 10) {

            // Grids 9 and 10 keep only a vertical divider at half the width; the horizontal pieces
            // move to y = screenWidth, below the square and below the 540 px strip of grid 9.
            rect1 = new Rect(0, -lineWidth, halfScreenSize, lineWidth);
            rect2 = new Rect(halfScreenSize, screenWidth, halfScreenSize, lineWidth);
            rect3 = new Rect(-halfLineWidth + halfScreenSize, screenWidth, +halfScreenSize + halfLineWidth, lineWidth);
            rect4 = new Rect(-halfLineWidth + halfScreenSize, 0, lineWidth, halfLineWidth + screenWidth);
            rect5 = new Rect(-halfLineWidth + halfScreenSize, 0, lineWidth, screenWidth);
            rect6 = new Rect(-halfLineWidth + halfScreenSize, screenWidth, lineWidth, 0);

        } else if (gridNum == 11) {

            // Grid 11 keeps a single full-width line at half height and parks the other five at x
            // = screenWidth.
            rect1 = new Rect(0, -halfLineWidth + halfScreenSize, screenWidth, lineWidth);
            rect2 = new Rect(screenWidth, -halfLineWidth + halfScreenSize, 0, lineWidth);
            rect3 = new Rect(screenWidth, -halfLineWidth + halfScreenSize, 0, lineWidth);
            rect4 = new Rect(screenWidth, 0, lineWidth, +halfScreenSize + halfLineWidth);
            rect5 = new Rect(screenWidth, halfScreenSize, lineWidth, halfScreenSize);
            rect6 = new Rect(screenWidth, halfScreenSize, lineWidth, halfScreenSize);

        }

        final Rect finalHorizontal1Rect = rect1;
        final Rect finalHorizontal2Rect = rect2;
        final Rect finalVerticalLine1Rect = rect3;
        final Rect finalVerticalLine2Rect = rect4;
        final Rect finalVerticalLine3Rect = rect5;
        final Rect finalVerticalLine4Rect = rect6;

        // The start state is read from each line's current position and layout size, so switching
        // grids during an animation starts from where each line is at that moment.
        final Rect currentHorizontal1Rect = new Rect((int) line1.getX(), (int) line1.getY(), line1.getLayoutParams().width, line1.getLayoutParams().height);
        final Rect currentHorizontal2Rect = new Rect((int) line2.getX(), (int) line2.getY(), line2.getLayoutParams().width, line2.getLayoutParams().height);
        final Rect currentVerticalLine1Rect = new Rect((int) line3.getX(), (int) line3.getY(), line3.getLayoutParams().width, line3.getLayoutParams().height);
        final Rect currentVerticalLine2Rect = new Rect((int) line4.getX(), (int) line4.getY(), line4.getLayoutParams().width, line4.getLayoutParams().height);
        final Rect currentVerticalLine3Rect = new Rect((int) line5.getX(), (int) line5.getY(), line5.getLayoutParams().width, line5.getLayoutParams().height);
        final Rect currentVerticalLine4Rect = new Rect((int) line6.getX(), (int) line6.getY(), line6.getLayoutParams().width, line6.getLayoutParams().height);
        Log.d("Test", "rect1" + screenWidth);
        if (animated) {

            // Over 500 ms every line's translation and size is interpolated together, in step with
            // the 500 ms container resize started by the same click.
            ValueAnimator va = ValueAnimator.ofFloat(0, 100).setDuration(500);
            va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {

                    // Turns the animated value from 0 to 100 into a fraction from 0 to 1.
                    float i = ((float) valueAnimator.getAnimatedValue()) / 100;
                    Rect horizontal1Rect = getFinalRect(currentHorizontal1Rect, finalHorizontal1Rect, i);
                    Rect horizontal2Rect = getFinalRect(currentHorizontal2Rect, finalHorizontal2Rect, i);
                    Rect verticalLine1Rect = getFinalRect(currentVerticalLine1Rect, finalVerticalLine1Rect, i);
                    Rect verticalLine2Rect = getFinalRect(currentVerticalLine2Rect, finalVerticalLine2Rect, i);
                    Rect verticalLine3Rect = getFinalRect(currentVerticalLine3Rect, finalVerticalLine3Rect, i);
                    Rect verticalLine4Rect = getFinalRect(currentVerticalLine4Rect, finalVerticalLine4Rect, i);

                    setLineTransform(line1, horizontal1Rect);
                    setLineTransform(line2, horizontal2Rect);
                    setLineTransform(line3, verticalLine1Rect);
                    setLineTransform(line4, verticalLine2Rect);
                    setLineTransform(line5, verticalLine3Rect);
                    setLineTransform(line6, verticalLine4Rect);

                }
            });

            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.play(va);
            animatorSet.start();
        } else {
            // Without animation the target rects are applied at once; onCreate and onPostExecute
            // use this path.
            setLineTransform(line1, finalHorizontal1Rect);
            setLineTransform(line2, finalHorizontal2Rect);
            setLineTransform(line3, finalVerticalLine1Rect);
            setLineTransform(line4, finalVerticalLine2Rect);
            setLineTransform(line5, finalVerticalLine3Rect);
            setLineTransform(line6, finalVerticalLine4Rect);

        }

    }

    /**
     * Interpolates each field on a straight line and truncates to int. Halfway (0.5) from left 0
     * to left 540 gives 270, and a fraction of 1 returns the target exactly.
     */
    private Rect getFinalRect(Rect currentRect, Rect finalRect, float interpolatedValue) {
        return new Rect((int) (currentRect.left + (finalRect.left - currentRect.left) * interpolatedValue),
                (int) (currentRect.top + (finalRect.top - currentRect.top) * interpolatedValue),
                (int) (currentRect.right + (finalRect.right - currentRect.right) * interpolatedValue),
                (int) (currentRect.bottom + (finalRect.bottom - currentRect.bottom) * interpolatedValue));
    }

    /**
     * Applies the rect in this class's own form: left and top become the translation, and right
     * and bottom become the layout width and height.
     */
    private void setLineTransform(FrameLayout line, Rect rect) {
        line.setTranslationX(rect.left);
        line.setTranslationY(rect.top);
        line.getLayoutParams().width = rect.right;
        line.getLayoutParams().height = rect.bottom;
        // requestLayout is needed because changing layout params alone does not resize the view.
        line.requestLayout();
    }


    /**
     * Animates only the container height, from startH to endH. Going from 1080 to 900, the
     * midpoint frame sets 990.
     */
    private void imageContainerRelLayAnim(final int startH, final int endH) {

        ValueAnimator va = ValueAnimator.ofFloat(0, 100).setDuration(500);
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {

                float i = ((float) valueAnimator.getAnimatedValue()) / 100;

                totalContainer.getLayoutParams().height = (int) (startH + (endH - startH) * i);
                totalContainer.requestLayout();

            }
        });
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(va);
        animatorSet.start();
    }

    /**
     * Runs on the save worker thread, so the disk write stays off the UI thread; it always writes
     * into the external storage root.
     */
    public void saveTempBitmapToSD(Bitmap bmp, String fileName) {
        String root = Environment.getExternalStorageDirectory().toString();

        File myDir = new File(root);

        String name = fileName + ".png";

        File file = new File(myDir, name);
        // Any earlier file of the same name is removed first. Write failures are only printed, so
        // the caller carries on even if nothing was saved; the stream is closed either way. The
        // quality value of 100 has no effect for PNG.
        if (file.exists()) file.delete();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Checked again on every resume, so a purchase made in the store screen hides the
        // on-screen watermark as soon as the user returns.
        if (SharedPrefsUtil.Companion.isAppPurchased(activity)) {
            waterMark.setVisibility(View.GONE);
        }

        // Puts the animator back at the play time saved by onPause.
        if (wmAnim) {
            resumeWatermarkAnimation();
        }
        // A new AutoRatingDialog is constructed on every resume.
        new AutoRatingDialog(CroppingActivity.this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The play time is saved only for users who have not purchased; for purchased users the
        // animator is never started.
        wmAnim = true;
        if (!SharedPrefsUtil.Companion.isAppPurchased(activity)) {
            pauseWatermarkAnimation();
        }
    }

    @Override
    public void onBackPressed() {
        closePage();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the zoom view's image resources once the screen is gone.
        mainImageView.recycle();
        // The flip restarts itself from its end listener, so the listener goes before the cancel.
        if (waterMarkAnimator != null) {
            waterMarkAnimator.removeAllListeners();
            waterMarkAnimator.cancel();
        }
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.animation_enter1, R.anim.animation_leave1);
        // Every way out of this screen, whether the discard dialog or a failed decode, goes
        // through here, so the shared edit parameters are always reset.
        EditParams.getInstance().reset();
    }

    /**
     * Both the back button and the system back key lead here, so leaving always needs a
     * confirmation.
     */
    private void closePage() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Discard Changes");
        builder.setMessage("Are you sure you want to discard your current changes?");

        final AlertDialog dialog = builder.setPositiveButton("Discard", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        finish();
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                }).create();

        // The dialog's buttons exist only once it is shown, so the Discard text turns red in the
        // show listener and not right after create().
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface arg0) {
                dialog.getButton(AlertDialog.BUTTON_POSITIVE)
                        .setTextColor(Color.RED);
            }
        });

        dialog.show();
    }

    /**
     * Only records the position; the animator keeps running, and the saved time is used when the
     * screen resumes.
     */
    private void pauseWatermarkAnimation() {
        if (waterMarkAnimator != null) {
            mCurrentPlayTime = waterMarkAnimator.getCurrentPlayTime();
        }
    }

    private void resumeWatermarkAnimation() {
        if (waterMarkAnimator != null) {
            waterMarkAnimator.setCurrentPlayTime(mCurrentPlayTime);
        }
    }

    /**
     * Draws the source into a new ARGB_8888 bitmap of the exact target size through a scale
     * matrix, with bitmap filtering for smoother results. A 400 x 100 source at 216 x 54 uses a
     * scale of 0.54 on both axes.
     */
    public Bitmap myScaleBitmap(Bitmap changingBitmap, int newWidth, int newHeight) {
        Bitmap dstBitmap = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.ARGB_8888);
        float ratioX = newWidth / (float) changingBitmap.getWidth();
        float ratioY = newHeight / (float) changingBitmap.getHeight();
        Matrix matrix = new Matrix();
        matrix.setScale(ratioX, ratioY, 0, 0);
        Canvas canvas = new Canvas(dstBitmap);
        canvas.setMatrix(matrix);
        canvas.drawBitmap(changingBitmap, 0, 0, new Paint(Paint.FILTER_BITMAP_FLAG));
        return dstBitmap;
    }

    /**
     * Gives two ways to remove the watermark: a permanent purchase in the store screen, or a
     * rewarded ad that clears it only for this screen; cancel just closes the dialog.
     */
    private void showPremiumDialog() {

        PremiumDialog premiumDialog = new PremiumDialog(activity, "Remove Watermark", "Purchase to remove for life time\nor watch ad to remove for this photo");
        premiumDialog.setButtonClickListener(new PremiumDialog.ButtonClickListener() {
            @Override
            public void onPurchaseButtonClicked() {
                Intent storeIntent = new Intent(activity, StoreActivity.class);
                startActivity(storeIntent);
            }

            @Override
            public void onWatchAdClicked() {
                // If no rewarded ad has loaded yet, the user gets a toast instead and the
                // watermark stays.
                if (rewardedAd != null && rewardedAd.isLoaded()) {
                    rewardedAd.show(activity, rewardedAdCallback);
                } else {
                    Toast.makeText(activity, getString(R.string.ad_not_available_message), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onCancelButtonClicked() {
            }
        });

        premiumDialog.create();
        premiumDialog.show();
    }

    /**
     * Decodes the photo at path in the background into mainImage; the return value is not used,
     * and onPostExecute decides only by whether mainImage was set.
     */
    private class LoadBitmap extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... strings) {
            Point screenSize;
            int loaderSize, chunkSize;
            InputStream in;

            try {
                screenSize = UtilityClass.getScreenSize(activity);
                // The largest decoded side is half the screen diagonal. On a 1080 x 1920 screen
                // the diagonal is about 2202, so chunkSize is 1101.
                loaderSize = (int) Math.sqrt(Math.pow(screenSize.x, 2) + Math.pow(screenSize.y, 2));
                chunkSize = (int) (loaderSize / 2f);

                in = new FileInputStream(path);
                BitmapFactory.Options options = new BitmapFactory.Options();
                // The first decode reads only the size, so the sample size can be chosen before
                // any pixels are loaded.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeStream(in, null, options);
                in.close();

                int imageHeight = options.outHeight;
                int imageWidth = options.outWidth;
                int scaledHeight = imageHeight, scaledWidth = imageWidth;

                // The target box keeps the aspect ratio, with the longer side set to chunkSize. A
                // 4000 x 3000 photo targets 1101 x 825, which gives a sample size of 2 and a
                // decode of 2000 x 1500.
                if (imageWidth > chunkSize || imageHeight > chunkSize) {
                    if (imageWidth > imageHeight) {
                        scaledWidth = chunkSize;
                        scaledHeight = getDstHeight(imageWidth, imageHeight, scaledWidth);
                    } else {
                        scaledHeight = chunkSize;
                        scaledWidth = getDstWidth(imageWidth, imageHeight, scaledHeight);
                    }
                }

                options.inSampleSize = calculateInSampleSize(options, scaledWidth, scaledHeight);

                options.inJustDecodeBounds = false;
                options.inPurgeable = true;

                try {
                    // An OutOfMemoryError from decoding or rotating ends the task at once. Whether
                    // the photo is then shown depends on whether mainImage had already been
                    // assigned.
                    mainImage = BitmapFactory.decodeFile(path, options);

                    if (mainImage != null) {
                        mainImage = ExifUtil.rotateBitmap(path, mainImage);
                    }
                } catch (OutOfMemoryError oome) {
                    return null;
                }

                // Sizes are read again from the bitmap returned after ExifUtil.rotateBitmap, not
                // taken from the bounds pass.
                if (mainImage != null) {
                    imageHeight = mainImage.getHeight();
                    imageWidth = mainImage.getWidth();
                    scaledHeight = imageHeight;
                    scaledWidth = imageWidth;

                    // Sampling only halves the size, so the decoded 2000 x 1500 from the example
                    // above is scaled exactly to 1101 x 825 here.
                    if (imageHeight > chunkSize || imageWidth > chunkSize) {
                        if (imageWidth > imageHeight) {
                            scaledWidth = chunkSize;
                            scaledHeight = (int) (scaledWidth * ((float) imageHeight / imageWidth));
                        } else {
                            scaledHeight = chunkSize;
                            scaledWidth = (int) (scaledHeight * ((float) imageWidth / imageHeight));
                        }

                        mainImage = myScaleBitmap(mainImage, scaledWidth, scaledHeight);

                    } else if (imageHeight < screenWidth && imageWidth < screenWidth) {

                        // A photo smaller than the screen width in both directions is scaled up
                        // until its shorter side equals screenWidth. With a 1080 px screen, 600 x
                        // 400 becomes 1620 x 1080, so center-crop can fill the square grid.
                        if (imageWidth > imageHeight) {
                            scaledHeight = screenWidth;
                            scaledWidth = (int) (screenWidth * ((float) imageWidth / imageHeight));
                        } else {
                            scaledWidth = screenWidth;
                            scaledHeight = (int) (screenWidth * ((float) imageHeight / imageWidth));
                        }

                        mainImage = myScaleBitmap(mainImage, scaledWidth, scaledHeight);
                    }
                }

            } catch (Exception e) {

            }

            // Exceptions such as a missing file are swallowed. mainImage then stays null, and
            // onPostExecute shows the failure toast.
            return null;
        }

        @Override
        protected void onPostExecute(String response) {
            // Runs on the UI thread. Success shows the photo, the save and edit buttons and the
            // watermark.
            if (mainImage != null) {
                finalImage = mainImage;
                save.setVisibility(View.VISIBLE);
                imageLoading.setVisibility(View.GONE);
                mainImageView.setImage(ImageSource.cachedBitmap(finalImage));

                // Grid 1 and its 900-px-on-1080 height are applied only if the view already
                // reports the image as loaded; otherwise the grid-2 square from onCreate stays,
                // and currentGrid keeps matching the lines in both cases.
                if (mainImageView.isImageLoaded()) {
                    totalContainer.getLayoutParams().height = gridType1Height;
                    totalContainer.requestLayout();
                    lineAnimation(1, false);
                    currentGrid = 1;
                }

                // The camera temp file is deleted once decoded, since from here on the bitmap in
                // memory is the only copy this screen needs.
                if (file != null) {
                    if (file.exists()) file.delete();
                }

                editPhotoButton.setVisibility(View.VISIBLE);

                if (SharedPrefsUtil.Companion.isAppPurchased(activity)) {
                    waterMark.setVisibility(View.GONE);
                } else {
                    waterMark.setVisibility(View.VISIBLE);
                }

                // The tag records which face the watermark shows: grido or tap, or their reverse
                // versions while the view is turned past 90 degrees.
                waterMark.setTag("grido");
                waterMark.getLayoutParams().width = waterMarkW;
                waterMark.getLayoutParams().height = waterMarkH;
                waterMark.setImageResource(R.drawable.grido_watermark);

                // Keyframes 0, 90, 90, 180 are spread evenly over 1200 ms, so the rotation holds
                // at exactly 90 degrees for the middle 400 ms. This is when the view is edge-on
                // and the image can be swapped unseen.
                waterMarkAnimator = ObjectAnimator.ofFloat(waterMark, "rotationY", new float[]{0, 90, 90, 180});
                waterMarkAnimator.setDuration(1200);
                waterMarkAnimator.setStartDelay(2000);
                waterMarkAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator arg0) {
                        // An exact float comparison works here because the hold keyframe produces
                        // exactly 90.0f. At 90 the front face switches to the reverse image of the
                        // other face.
                        if (waterMark.getRotationY() == 90.0f) {

                            if (waterMark.getTag().equals("grido")) {
                                waterMark.setImageResource(R.drawable.tap_to_remove_reverse);
                                waterMark.setTag("tap_rev");

                            } else if (waterMark.getTag().equals("tap")) {
                                waterMark.setImageResource(R.drawable.grido_watermark_reverse);
                                waterMark.setTag("grido_rev");
                            }
                        }
                        // The final frame lands exactly on 180, and the reverse image is replaced
                        // by its normal version. Each full cycle therefore alternates between the
                        // watermark and the tap-to-remove image.
                        if (waterMark.getRotationY() == 180.0f) {

                            if (waterMark.getTag().equals("tap_rev")) {
                                waterMark.setImageResource(R.drawable.tap_to_remove);
                                waterMark.setTag("tap");
                            } else if (waterMark.getTag().equals("grido_rev")) {
                                waterMark.setImageResource(R.drawable.grido_watermark);
                                waterMark.setTag("grido");
                            }
                        }
                    }
                });

                waterMarkAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        // Restarting from onAnimationEnd loops the flip until onDestroy cancels
                        // it. The 2000 ms start delay applies again on each start, so one cycle
                        // takes about 3200 ms.
                        waterMarkAnimator.start();
                    }
                });

                // Purchased users never start the flip, and their watermark view was hidden above.
                if (!SharedPrefsUtil.Companion.isAppPurchased(activity)) {
                    waterMarkAnimator.start();
                }
            } else {
                // The photo could not be opened or decoded: there is nothing to crop.
                Toast.makeText(activity, "This photo is corrupted or does not exist anymore. Try with another one.", Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    }
}
