/*
 * Splits one picture into the tiles of a chosen grid layout and saves each tile as a PNG in a
 * GridoImages folder, registering it with the media store. The constructor takes a preview bitmap
 * to draw on, screen-space grid sizes and the line width, and works out their equivalents for a
 * 1000-pixel-wide output. cropImage first stamps a numbered round marker at the centre of every
 * tile on the preview. It then rescales the source to width 1000, switches the shared size fields
 * to output units and cuts the tiles. A background thread passes each tile to saveImage,
 * highest-numbered tile first, all under one timestamped name.
 */
package com.mellarix.grido.Crop;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import com.mellarix.grido.R;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Holds all layout geometry in mutable fields. cropImage rewrites bitmap, largeGrid, smallGrid,
 * thickness and halfThickness to output-space values, so after a call they no longer describe the
 * preview.
 */
public class CropperClass {
    /**
     * Tiles cut by the latest cropImage call. They are fields rather than locals so the anonymous
     * save thread can read them after cropImage returns; layouts with fewer tiles leave the
     * higher-numbered fields as they were.
     */
    Bitmap bmp1, bmp2, bmp3, bmp4, bmp5;
    Context context;
    /**
     * Source picture, later replaced by its 1000-wide rescaled copy; several layouts read its
     * width or height to place markers before that replacement.
     */
    Bitmap bitmap;
    /**
     * Preview surface that the markers are painted onto; its width also sets the text size (a
     * fifteenth) and the icon side (a tenth).
     */
    Bitmap drawableBitmap;
    /**
     * screenWidth is the preview width in pixels that the screen-space grid sizes come from;
     * currentGrid picks one of the layouts 1 to 11, and any other value makes cropImage do
     * nothing.
     */
    int screenWidth, currentGrid;
    Paint paint;
    Canvas canvas;
    Bitmap roundIcon;
    /**
     * Half of the working width: the side of the large square tiles and the position of the middle
     * divider, first in screen pixels and later in output pixels.
     */
    int largeGrid;
    /**
     * A third of the working width, used for rows or columns of three.
     */
    int smallGrid;
    int lineWidth;
    int thickness;
    /**
     * Each tile stops halfThickness short of a divider and the next one starts halfThickness past
     * it, leaving a gap of 2 * halfThickness; integer division drops an odd pixel, so a line width
     * of 9 leaves a gap of 8.
     */
    int halfThickness;
    /**
     * Output-space counterparts of the width and divider sizes, swapped in once cropImage works on
     * the rescaled bitmap.
     */
    int outputWidth, outputThickness, outputHalfThickness;
    /**
     * Top-left corner of the next marker icon, written by setDrawXAndDrawY and read straight after
     * each call.
     */
    int drawX, drawY;

    public CropperClass(Context context, Bitmap bitmap, Bitmap drawableBitmap, int screenWidth, int currentGrid, int lineWidth) {
        this.context = context;
        this.bitmap = bitmap;
        this.screenWidth = screenWidth;
        this.currentGrid = currentGrid;
        this.drawableBitmap = drawableBitmap;
        paint = new Paint();
        // Text size follows the preview width; for example, a 1080-px preview gives 72.
        paint.setTextSize(drawableBitmap.getWidth() / 15);
        paint.setColor(Color.WHITE);
        // Centre alignment makes the x given to drawText the middle of the digit, which is how
        // each number lands centred on its icon.
        paint.setTextAlign(Paint.Align.CENTER);
        // Markers are drawn straight into drawableBitmap, which Canvas requires to be mutable.
        canvas = new Canvas(drawableBitmap);
        roundIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.round_icon);
        // Square icon a tenth of the preview width, for example 108 px for a 1080-px preview;
        // filter false means nearest-neighbour scaling.
        roundIcon = Bitmap.createScaledBitmap(roundIcon,
                drawableBitmap.getWidth() / 10,
                drawableBitmap.getWidth() / 10,
                false);

        // Screen-space sizes: screenWidth 1080 gives largeGrid 540 and smallGrid 360.
        largeGrid = screenWidth / 2;
        smallGrid = screenWidth / 3;
        this.lineWidth = lineWidth;
        thickness = lineWidth;
        // With lineWidth 10 the half is 5, so neighbouring preview tiles sit 10 px apart.
        halfThickness = lineWidth / 2;
        // Every saved tile comes from a picture rescaled to this width.
        outputWidth = 1000;
        // Divider width rescaled to the 1000-px output: lineWidth 10 on a 1080 screen gives 10 /
        // 1080 * 1000 = 9.26, truncated to 9, with a half of 4. The float cast keeps the integer
        // division from giving 0.
        outputThickness = (int) ((float) lineWidth / screenWidth * outputWidth);
        outputHalfThickness = outputThickness / 2;

        // Tiles go to GridoImages under the external storage root. mkdirs also creates missing
        // parent folders; if it fails, the problem shows up later as an exception caught in
        // saveImage.
        root = Environment.getExternalStorageDirectory().toString();
        myDir = new File(root + "/GridoImages");
        if (!myDir.exists()) {
            myDir.mkdirs();
        }
    }


    /**
     * Centres the icon in the tile whose top-left corner is (x, y) and whose size is width by
     * height, storing the icon's top-left corner in drawX and drawY. For example, tile (0, 0, 535,
     * 535) and a 108-px icon give 0 + 267 - 54 = 213 for both.
     */
    private void setDrawXAndDrawY(int x, int y, int width, int height) {
        drawX = (x) + (width / 2) - (roundIcon.getWidth() / 2);
        drawY = (y) + (height / 2) - (roundIcon.getHeight() / 2);
    }

    /**
     * Runs the selected layout in three phases that must stay in this order: markers on the
     * preview using the screen-space fields, then rescaling and switching those fields to output
     * space, then cutting and saving. Bitmap.createBitmap with a rectangle throws
     * IllegalArgumentException if the rectangle leaves the source, so every tile must fit the
     * rescaled size. The save thread is started and, except in layout 11, not waited on.
     */
    public void cropImage() {
        // Layout 1: two large squares on top, three small squares beneath.
        if (currentGrid == 1) {
            setDrawXAndDrawY(0, 0, largeGrid - halfThickness, largeGrid - halfThickness);
            canvas.drawBitmap(roundIcon, drawX, drawY, paint);
            // The digit's x is the icon's centre, and its baseline sits three quarters of the way
            // down the icon: an icon at y 213 with side 108 gives 213 + 108 - 27 = 294.
            canvas.drawText("1", drawX + roundIcon.getWidth() / 2, drawY + roundIcon.getHeight() - (roundIcon.getHeight() / 4), paint);
            setDrawXAndDrawY(largeGrid + halfThickness, 0, largeGrid - halfThickness, largeGrid - halfThickness);
            canvas.drawBitmap(roundIcon, drawX, drawY, paint);
            canvas.drawText("2", drawX + roundIcon.getWidth() / 2, drawY + roundIcon.getHeight() - (roundIcon.getHeight() / 4), paint);
            setDrawXAndDrawY(0, largeGrid + halfThickness, smallGrid - halfThickness, smallGrid - halfThickness);
            canvas.drawBitmap(roundIcon, drawX, drawY, paint);
            canvas.drawText("3", drawX + roundIcon.getWidth() / 2, drawY + roundIcon.getHeight() - (roundIcon.getHeight() / 4), paint);
            // The middle lower tile is 2 * halfThickness narrower because it has dividers on both
            // sides.
            setDrawXAndDrawY(smallGrid + halfThickness, largeGrid + halfThickness, smallGrid - (2 * halfThickness), smallGrid - halfThickness);
            canvas.drawBitmap(roundIcon, drawX, drawY, paint);
            canvas.drawText("4", drawX + roundIcon.getWidth() / 2, drawY + roundIcon.getHeight() - (roundIcon.getHeight() / 4), paint);
            setDrawXAndDrawY(2 * smallGrid + halfThickness, largeGrid + halfThickness, smallGrid - halfThickness, smallGrid - halfThickness);
            canvas.drawBitmap(roundIcon, drawX, drawY, paint);
            canvas.drawText("5", drawX + roundIcon.getWidth() / 2, drawY + roundIcon.getHeight() - (roundIcon.getHeight() / 4), paint);

            // The output height keeps the source aspect ratio at width 1000, so 1080 x 1350 gives
            // 1250; the cast truncates.
            int heightRatio = (int) ((float) bitmap.getHeight() / bitmap.getWidth() * outputWidth);
            // A frame whose half and third round down (320 px: 160 + 106) would scale to 831, short
            // of the 832 that the lower row needs.
            heightRatio = Math.max(heightRatio, outputWidth / 2 + outputWidth / 3 - 1);
            // From here on, bitmap is the rescaled copy, so the remaining geometry must use output
            // units.
            bitmap = myScaleBitmap(bitmap, outputWidth, heightRatio);
            thickness = outputThickness;
            halfThickness = outputHalfThickness;
            // In output units largeGrid is 500 for the 1000-px width.
            largeGrid = bitmap.getWidth() / 2;
            // This layout alone subtracts 1: 1000 / 3 - 1 = 332. The lower row then spans y
            // 504..832 and the right tile ends at x 996, within the scaled height of at least 832.
            smallGrid = bitmap.getWidth() / 3 - 1;
            // Top-left square; with halfThickness 4 it spans 0..496 in both directions.
            bmp1 = Bitmap.createBitmap(bitmap, 0, 0,
                    largeGrid - halfThickness, largeGrid - halfThickness);

            // The top-right square starts past the divider at 504 and has the same side, ending at
            // 1000.
            bmp2 = Bitmap.createBitmap(bitmap, largeGrid + halfThickness, 0,
                    largeGrid - halfThickness, largeGrid - halfThickness);

            Log.d("Bmpppppp", " " + bitmap.getWidth() + " " + (largeGrid + halfThickness + smallGrid - halfThickness) + "   " + bitmap.getHeight());
            // The lower row starts below the top squares, at largeGrid + halfThickness.
            bmp3 = Bitmap.createBitmap(bitmap, 0, largeGrid + halfThickness,
                    smallGrid - halfThickness, smallGrid - halfThickness);

            // The middle lower tile starts at x 336 and is 324 wide with a half of 4, leaving an
            // 8-px gap on each side.
            bmp4 = Bitmap.createBitmap(bitmap, smallGrid + halfThickness, largeGrid + halfThickness,
                    smallGrid - (2 * halfThickness), smallGrid - halfThickness);
            bmp5 = Bitmap.createBitmap(bitmap, 2 * smallGrid + halfThickness, largeGrid + halfThickness,
                    smallGrid - halfThickness, smallGrid - halfThickness);

            // A timestamp to the second, shared by every tile of this run; two runs in the same
            // second produce the same names, and FileOutputStream overwrites the earlier files.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd'_'HHmmss");
            fileName = sdf.format(new Date());

            // The Runnable reads the bmp fields and fileName when it runs, keeping PNG encoding
            // and file writes off the calling thread.
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // Suffixes run opposite to the marker digits: the tile marked 5 is saved first
                    // as _1 and the tile marked 1 last as _5.
                    saveImage(bmp5, "Grido_" + fileName + "_1");
                    saveImage(bmp4, "Grido_" + fileName + "_2");
                    saveImage(bmp3, "Grido_" + fileName + "_3");
                    saveImage(bmp2, "Grido_" + fileName + "_4");
                    saveImage(bmp1, "Grido_" + fileName + "_5");
                }
            });
            thread.start();

        } else if (currentGrid == 2) {
            // Layout 2 is layout 1 turned sideways: two large squares stacked on the left and
            // three small tiles stacked on the right.
            setDrawXAndDrawY(0, 0, largeGrid - halfThickness, largeGrid - halfThickness);
            canvas.drawBitmap(roundIcon, drawX, drawY, paint);
            canvas.drawText("1", drawX + roundIcon.getWidth() / 2, drawY + roundIcon.getHeight() - (roundIcon.getHeight() / 4), paint);
            // The second large square sits below the first, under the horizontal divider.
            setDrawXAndDrawY(0, largeGrid + halfThickness, largeGrid - halfThickness, largeGrid - halfThickness);
            canvas.drawBitmap(roundIcon, drawX, drawY, paint);
            canvas.drawText("2", drawX + roundIcon.getWidth() / 2, drawY + roundIcon.getHeight() - (roundIcon.getHeight() / 4), paint);
            setDrawXAndDrawY(largeGrid + halfThickness, 0, largeGrid - halfThickness, smallGrid - halfThickness);
            canvas.drawBitmap(roundIcon, drawX, drawY, paint);
            canvas.drawText("3", drawX + roundIcon.getWidth() / 2, drawY + roundIcon.getHeight() - (roundIcon.getHeight() / 4), paint);
            // The middle right tile is 2 * halfThickness shorter because it has dividers above and
            // below.
            setDrawXAndDrawY(largeGrid + halfThickness, smallGrid + halfThickness, largeGrid - halfThickness, smallGrid - (2 * halfThickness));
            canvas.drawBitmap(roundIcon, drawX, drawY, paint);
            canvas.drawText("4", drawX + roundIcon.getWidth() / 2, drawY + roundIcon.getHeight() - (roundIcon.getHeight() / 4), paint);
            setDrawXAndDrawY(largeGrid + halfThickness, 2 * smallGrid + halfThickness, largeGrid - halfThickness, smallGrid - halfThickness);
            canvas.drawBitmap(roundIcon, drawX, drawY, paint);
            canvas.drawText("5", drawX + roundIcon.getWidth() / 2, drawY + roundIcon.getHeight() - (roundIcon.getHeight() / 4), paint);

            // With a half of 4 the left pair ends at y 1000 and the right column at 999, so the
            // rescaled height must reach 1000 for these crops to fit.
            int heightRatio = (int) ((float) bitmap.getHeight() / bitmap.getWidth() * outputWidth);
            bitmap = myScaleBitmap(bitmap, outputWidth, heightRatio);
            thickness = outputThickness;
            halfThickness = outputHalfThickness;
            largeGrid = bitmap.getWidth() / 2;
            // A plain third here, 333 for width 1000.
            smallGrid = bitmap.getWidth() / 3;
            bmp1 = Bitmap.createBitmap(bitmap, 0, 0,
                    largeGrid - halfThickness, largeGrid - halfThickness);

            bmp2 = Bitmap.createBitmap(bitmap, 0, largeGrid + halfThickness,
                    largeGrid - halfThickness, largeGrid - halfThickness);

            bmp3 = Bitmap.createBitmap(bitmap, largeGrid + halfThickness, 0,
                    largeGrid - halfThickness, smallGrid - halfThickness);

            bmp4 = Bitmap.createBitmap(bitmap, largeGrid + halfThickness, smallGrid + halfThickness,
                    largeGrid - halfThickness, smallGrid - (2 * halfThickness));
            // The bottom right tile starts at 2 * 333 + 4 = 670 and is 329 high, ending at 999.
            bmp5 = Bitmap.createBitmap(bitmap, largeGrid + halfThickness, 2 * smallGrid + halfThickness,
                    largeGrid - halfThickness, smallGrid - halfThickness);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd'_'HHmmss");
            fileName = sdf.format(new Date());
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    saveImage(bmp5, "Grido_" + fileName + "_1");
                    saveImage(bmp4, "Grido_" + fileName + "_2");
                    saveImage(bmp3, "Grido_" + fileName + "_3");
                    saveImage(bmp2, "Grido_" + fileName + "_4");
                    saveImage(bmp1, "Grido_" + fileName + "_5");
                }
            });
            thread.start();

        } else if (currentGrid == 3) {
            // Layout 3: a two-by-two grid of equal squares, each largeGrid - halfThickness on a
            // side.
            setDrawXAndDrawY(0, 0, largeGrid - halfThickness, largeGrid - halfThickness);
            canvas.drawBitmap(roundIcon, drawX, drawY, paint);
            canvas.drawText("1", drawX + roundIcon.getWidth() / 2, drawY + roundIcon.getHeight() - (roundIcon.getHeight() / 4), paint);
            setDrawXAndDrawY(largeGrid + halfThickness, 0, largeGrid - halfThickness, largeGrid - halfThickness);
            canvas.drawBitmap(roundIcon, drawX, drawY, paint);
            canvas.drawText("2", drawX + roundIcon.getWidth() / 2, drawY + roundIcon.getHeight() - (roundIcon.getHeight() / 4), paint);
            setDrawXAndDrawY(0, largeGrid + halfThickness, largeGrid - halfThickness, largeGrid - halfThickness);
            canvas.drawBitmap(roundIcon, drawX, drawY, paint);
            canvas.drawText("3", drawX + roundIcon.getWidth() / 2, drawY + roundIcon.getHeight() - (roundIcon.getHeight() / 4), paint);
            setDrawXAndDrawY(largeGrid + halfThickness, largeGrid + halfThickness, largeGrid - halfThickness, largeGrid - halfThickness);
            canvas.drawBitmap(roundIcon, drawX, drawY, paint);
            canvas.drawText("4", drawX + roundIcon.getWidth() / 2, drawY + roundIcon.getHeight() - (roundIcon.getHeight() / 4), paint);

            // The lower squares end at 2 * largeGrid = 1000 whatever the half thickness, so the
            // rescaled height must be at least 1000.
            int heightRatio = (int) ((float) bitmap.getHeight() / bitmap.getWidth() * outputWidth);
            bitmap = myScaleBitmap(bitmap, outputWidth, heightRatio);
            thickness = outputThickness;
            halfThickness = outputHalfThickness;
            largeGrid = bitmap.getWidth() / 2;
            smallGrid = bitmap.getWidth() / 3;
            bmp1 = Bitmap.createBitmap(bitmap, 0, 0, largeGrid - halfThickness, largeGrid - halfThickness);
            bmp2 = Bitmap.createBitmap(bitmap, largeGrid + halfThickness, 0, largeGrid - halfThickness, largeGrid - halfThickness);
            bmp3 = Bitmap.createBitmap(bitmap, 0, largeGrid + halfThickness, largeGrid - halfThickness, largeGrid - halfThickness);
            bmp4 = Bitmap.createBitmap(bitmap, largeGrid + halfThickness, largeGrid + halfThickness, largeGrid - halfThickness, largeGrid - halfThickness);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd'_'HHmmss");
            fileName = sdf.format(new Date());
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // Four tiles, again saved in reverse order, with the bottom-right square first
                    // as _1.
                    saveImage(bmp4, "Grido_" + fileName + "_1");
                    saveImage(bmp3, "Grido_" + fileName + "_2");
                    saveImage(bmp2, "Grido_" + fileName + "_3");
                    saveImage(bmp1, "Grido_" + fileName + "_4");
                }
            });
            thread.start();

        } else if (currentGrid == 4) {
            // Layout 4: a tall tile filling the left side beside a column of three small squares.
            // The left tile's width and the column's edge come from the source bitmap's own size.
            setDrawXAndDrawY(0, 0, bitmap.getWidth() - smallGrid - halfThickness, bitmap.getHeight());
            canvas.drawBitmap(roundIcon, drawX, drawY, paint);
            canvas.drawText("1", drawX + roundIcon.getWidth() / 2, drawY + roundIcon.getHeight() - (roundIcon.getHeight() / 4), paint);
            // The right column starts at width - smallGrid + halfThickness, so its tiles reach the
            // right edge exactly: 1000 - 333 + 4 = 671, plus 329, is 1000.
            setDrawXAndDrawY(bitmap.getWidth() - smallGrid + halfThickness, 0, smallGrid - halfThickness, smallGrid - halfThickness);
            canvas.drawBitmap(roundIcon, drawX, drawY, paint);
            canvas.drawText("2", drawX + roundIcon.getWidth() / 2, drawY + roundIcon.getHeight() - (roundIcon.getHeight() / 4), paint);
            setDrawXAndDrawY(bitmap.getWidth() - smallGrid + halfThickness, smallGrid + halfThickness, smallGrid - halfThickness, smallGrid - (2 * halfThickness));
            canvas.drawBitmap(roundIcon, drawX, drawY, paint);
            canvas.drawText("3", drawX + roundIcon.getWidth() / 2, drawY + roundIcon.getHeight() - (roundIcon.getHeight() / 4), paint);
            setDrawXAndDrawY(bitmap.getWidth() - smallGrid + halfThickness, 2 * smallGrid + halfThickness, smallGrid - halfThickness, smallGrid - halfThickness);
            canvas.drawBitmap(roundIcon, drawX, drawY, paint);
            canvas.drawText("4", drawX + roundIcon.getWidth() / 2, drawY + roundIcon.getHeight() - (roundIcon.getHeight() / 4), paint);

            int heightRatio = (int) ((float) bitmap.getHeight() / bitmap.getWidth() * outputWidth);
            bitmap = myScaleBitmap(bitmap, outputWidth, heightRatio);
            thickness = outputThickness;
            halfThickness = outputHalfThickness;
            largeGrid = bitmap.getWidth() / 2;
            smallGrid = bitmap.getWidth() / 3;
            // The left tile takes the full scaled height and is 1000 - 333 - 4 = 663 wide, leaving
            // an 8-px gap before the column at 671.
            bmp1 = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth() - smallGrid - halfThickness, bitmap.getHeight());
            bmp2 = Bitmap.createBitmap(bitmap, bitmap.getWidth() - smallGrid + halfThickness, 0, smallGrid - halfThickness, smallGrid - halfThickness);
            bmp3 = Bitmap.createBitmap(bitmap, bitmap.getWidth() - smallGrid + halfThickness, smallGrid + halfThickness, smallGrid - halfThickness, smallGrid - (2 * halfThickness));
            // The bottom square ends at 2 * 333 + 4 + 329 = 999 on the y axis.
            bmp4 = Bitmap.createBitmap(bitmap, bitmap.getWidth() - smallGrid + halfThickness, 2 * smallGrid + halfThickness, smallGrid - halfThickness, smallGrid - halfThickness);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd'_'HHmmss");
            fileName = sdf.format(new Date());
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    saveImage(bmp4, "Grido_" + fileName + "_1");
                    saveImage(bmp3, "Grido_" + fileName + "_2");
                    saveImage(bmp2, "Grido_" + fileName + "_3");
                    saveImage(bmp1, "Grido_" + fileName + "_4");
                }
            });
            thread.start();

        } else if (currentGrid == 5) {
            // Layout 5 is layout 4 rotated: a wide top tile above a row of three small squares
            // anchored to the bottom edge.
            setDrawXAndDrawY(0, 0, bitmap.getWidth(), bitmap.getHeight() - smallGrid - halfThickness);
            canvas.drawBitmap(roundIcon, drawX, drawY, paint);
            canvas.drawText("1", drawX + roundIcon.getWidth() / 2, drawY + roundIcon.getHeight() - (roundIcon.getHeight() / 4), paint);
            // The bottom row starts smallGrid - halfThickness above the bottom, so it ends exactly
            // at the bitmap height.
            setDrawXAndDrawY(0, bitmap.getHeight() - smallGrid + halfThickness, smallGrid - halfThickness, smallGrid - halfThickness);
            canvas.drawBitmap(roundIcon, drawX, drawY, paint);
            canvas.drawText("2", drawX + roundIcon.getWidth() / 2, drawY + roundIcon.getHeight() - (roundIcon.getHeight() / 4), paint);
            setDrawXAndDrawY(smallGrid + halfThickness, bitmap.getHeight() - smallGrid + halfThickness, smallGrid - (2 * halfThickness), smallGrid - halfThickness);
            canvas.drawBitmap(roundIcon, drawX, drawY, paint);
            canvas.drawText("3", drawX + roundIcon.getWidth() / 2, drawY + roundIcon.getHeight() - (roundIcon.getHeight() / 4), paint);
            setDrawXAndDrawY(2 * smallGrid + halfThickness, bitmap.getHeight() - smallGrid + halfThickness, smallGrid - halfThickness, smallGrid - halfThickness);
            canvas.drawBitmap(roundIcon, drawX, drawY, paint);
            canvas.drawText("4", drawX + roundIcon.getWidth() / 2, drawY + roundIcon.getHeight() - (roundIcon.getHeight() / 4), paint);

            int heightRatio = (int) ((float) bitmap.getHeight() / bitmap.getWidth() * outputWidth);
            bitmap = myScaleBitmap(bitmap, outputWidth, heightRatio);
            thickness = outputThickness;
            halfThickness = outputHalfThickness;
            largeGrid = bitmap.getWidth() / 2;
            smallGrid = bitmap.getWidth() / 3;
            // The top tile takes whatever height remains above the row: a scaled height of 1250
            // gives 1250 - 333 - 4 = 913. A height at or below smallGrid + halfThickness would
            // make this non-positive, and createBitmap would throw.
            bmp1 = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight() - smallGrid - halfThickness);
            bmp2 = Bitmap.createBitmap(bitmap, 0, bitmap.getHeight() - smallGrid + halfThickness, smallGrid - halfThickness, smallGrid - halfThickness);
            bmp3 = Bitmap.createBitmap(bitmap, smallGrid + halfThickness, bitmap.getHeight() - smallGrid + halfThickness, smallGrid - (2 * halfThickness), smallGrid - halfThickness);
            bmp4 = Bitmap.createBitmap(bitmap, 2 * smallGrid + halfThickness, bitmap.getHeight() - smallGrid + halfThickness, smallGrid - halfThickness, smallGrid - halfThickness);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd'_'HHmmss");
            fileName = sdf.format(new Date());
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    saveImage(bmp4, "Grido_" + fileName + "_1");
                    saveImage(bmp3, "Grido_" + fileName + "_2");
                    saveImage(bmp2, "Grido_" + fileName + "_3");
                    saveImage(bmp1, "Grido_" + fileName + "_4");
                }
            });
            thread.start();

        } else if (currentGrid == 6) {
            // Layout 6: a full-width band above two equal squares.
            setDrawXAndDrawY(0, 0, bitmap.getWidth(), largeGrid - halfThickness);
            canvas.drawBitmap(roundIcon, drawX, drawY, paint);
            canvas.drawText("1", drawX + roundIcon.getWidth() / 2, drawY + roundIcon.getHeight() - (roundIcon.getHeight() / 4), paint);
            setDrawXAndDrawY(0, largeGrid + halfThickness, largeGrid - halfThickness, largeGrid - halfThickness);
            canvas.drawBitmap(roundIcon, drawX, drawY, paint);
            canvas.drawText("2", drawX + roundIcon.getWidth() / 2, drawY + roundIcon.getHeight() - (roundIcon.getHeight() / 4), paint);
            setDrawXAndDrawY(largeGrid + halfThickness, largeGrid + halfThickness, largeGrid - halfThickness, largeGrid - halfThickness);
            canvas.drawBitmap(roundIcon, drawX, drawY, paint);
            canvas.drawText("3", drawX + roundIcon.getWidth() / 2, drawY + roundIcon.getHeight() - (roundIcon.getHeight() / 4), paint);

            int heightRatio = (int) ((float) bitmap.getHeight() / bitmap.getWidth() * outputWidth);
            bitmap = myScaleBitmap(bitmap, outputWidth, heightRatio);
            thickness = outputThickness;
            halfThickness = outputHalfThickness;
            largeGrid = bitmap.getWidth() / 2;
            smallGrid = bitmap.getWidth() / 3;
            // The band is largeGrid - halfThickness high, 496 with a half of 4; the squares below
            // end at 1000, so the scaled height has to reach that.
            bmp1 = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), largeGrid - halfThickness);
            bmp2 = Bitmap.createBitmap(bitmap, 0, largeGrid + halfThickness, largeGrid - halfThickness, largeGrid - halfThickness);
            bmp3 = Bitmap.createBitmap(bitmap, largeGrid + halfThickness, largeGrid + halfThickness, largeGrid - halfThickness, largeGrid - halfThickness);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd'_'HHmmss");
            fileName = sdf.format(new Date());
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    saveImage(bmp3, "Grido_" + fileName + "_1");
                    saveImage(bmp2, "Grido_" + fileName + "_2");
                    saveImage(bmp1, "Grido_" + fileName + "_3");
                }
            });
            thread.start();

        } else if (currentGrid == 7) {
            // Layout 7: a wide top tile as in layout 5, but the bottom row holds two tiles, each
            // half the width and smallGrid - halfThickness high.
            setDrawXAndDrawY(0, 0, bitmap.getWidth(), bitmap.getHeight() - smallGrid - halfThickness);
            canvas.drawBitmap(roundIcon, drawX, drawY, paint);
            canvas.drawText("1", drawX + roundIcon.getWidth() / 2, drawY + roundIcon.getHeight() - (roundIcon.getHeight() / 4), paint);
            setDrawXAndDrawY(0, bitmap.getHeight() - smallGrid + halfThickness, largeGrid - halfThickness, smallGrid - halfThickness);
            canvas.drawBitmap(roundIcon, drawX, drawY, paint);
            canvas.drawText("2", drawX + roundIcon.getWidth() / 2, drawY + roundIcon.getHeight() - (roundIcon.getHeight() / 4), paint);
            setDrawXAndDrawY(largeGrid + halfThickness, bitmap.getHeight() - smallGrid + halfThickness, largeGrid - halfThickness, smallGrid - halfThickness);
            canvas.drawBitmap(roundIcon, drawX, drawY, paint);
            canvas.drawText("3", drawX + roundIcon.getWidth() / 2, drawY + roundIcon.getHeight() - (roundIcon.getHeight() / 4), paint);

            int heightRatio = (int) ((float) bitmap.getHeight() / bitmap.getWidth() * outputWidth);
            bitmap = myScaleBitmap(bitmap, outputWidth, heightRatio);
            thickness = outputThickness;
            halfThickness = outputHalfThickness;
            largeGrid = bitmap.getWidth() / 2;
            smallGrid = bitmap.getWidth() / 3;
            bmp1 = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight() - smallGrid - halfThickness);
            // These bottom tiles are wider than tall: 496 x 329 with a half of 4.
            bmp2 = Bitmap.createBitmap(bitmap, 0, bitmap.getHeight() - smallGrid + halfThickness, largeGrid - halfThickness, smallGrid - halfThickness);
            bmp3 = Bitmap.createBitmap(bitmap, largeGrid + halfThickness, bitmap.getHeight() - smallGrid + halfThickness, largeGrid - halfThickness, smallGrid - halfThickness);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd'_'HHmmss");
            fileName = sdf.format(new Date());
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    saveImage(bmp3, "Grido_" + fileName + "_1");
                    saveImage(bmp2, "Grido_" + fileName + "_2");
                    saveImage(bmp1, "Grido_" + fileName + "_3");
                }
            });
            thread.start();

        } else if (currentGrid == 8) {
            // Layout 8: a tall left tile beside two stacked tiles in a column a third of the width
            // wide.
            setDrawXAndDrawY(0, 0, bitmap.getWidth() - smallGrid - halfThickness, bitmap.getHeight());
            canvas.drawBitmap(roundIcon, drawX, drawY, paint);
            canvas.drawText("1", drawX + roundIcon.getWidth() / 2, drawY + roundIcon.getHeight() - (roundIcon.getHeight() / 4), paint);
            setDrawXAndDrawY(bitmap.getWidth() - smallGrid + halfThickness, 0, smallGrid - halfThickness, largeGrid - halfThickness);
            canvas.drawBitmap(roundIcon, drawX, drawY, paint);
            canvas.drawText("2", drawX + roundIcon.getWidth() / 2, drawY + roundIcon.getHeight() - (roundIcon.getHeight() / 4), paint);
            setDrawXAndDrawY(bitmap.getWidth() - smallGrid + halfThickness, largeGrid + halfThickness, smallGrid - halfThickness, largeGrid - halfThickness);
            canvas.drawBitmap(roundIcon, drawX, drawY, paint);
            canvas.drawText("3", drawX + roundIcon.getWidth() / 2, drawY + roundIcon.getHeight() - (roundIcon.getHeight() / 4), paint);

            int heightRatio = (int) ((float) bitmap.getHeight() / bitmap.getWidth() * outputWidth);
            bitmap = myScaleBitmap(bitmap, outputWidth, heightRatio);
            thickness = outputThickness;
            halfThickness = outputHalfThickness;
            largeGrid = bitmap.getWidth() / 2;
            smallGrid = bitmap.getWidth() / 3;
            bmp1 = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth() - smallGrid - halfThickness, bitmap.getHeight());
            // The right tiles are 329 wide and 496 high with a half of 4, and the lower one ends
            // at 1000 vertically.
            bmp2 = Bitmap.createBitmap(bitmap, bitmap.getWidth() - smallGrid + halfThickness, 0, smallGrid - halfThickness, largeGrid - halfThickness);
            bmp3 = Bitmap.createBitmap(bitmap, bitmap.getWidth() - smallGrid + halfThickness, largeGrid + halfThickness, smallGrid - halfThickness, largeGrid - halfThickness);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd'_'HHmmss");
            fileName = sdf.format(new Date());
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    saveImage(bmp3, "Grido_" + fileName + "_1");
                    saveImage(bmp2, "Grido_" + fileName + "_2");
                    saveImage(bmp1, "Grido_" + fileName + "_3");
                }
            });
            thread.start();

        } else if (currentGrid == 9) {
            // Layout 9: two squares side by side; heights use largeGrid with nothing subtracted
            // because there is no horizontal divider.
            setDrawXAndDrawY(0, 0, largeGrid - halfThickness, largeGrid);
            canvas.drawBitmap(roundIcon, drawX, drawY, paint);
            canvas.drawText("1", drawX + roundIcon.getWidth() / 2, drawY + roundIcon.getHeight() - (roundIcon.getHeight() / 4), paint);
            setDrawXAndDrawY(largeGrid + halfThickness, 0, largeGrid - halfThickness, largeGrid);
            canvas.drawBitmap(roundIcon, drawX, drawY, paint);
            canvas.drawText("2", drawX + roundIcon.getWidth() / 2, drawY + roundIcon.getHeight() - (roundIcon.getHeight() / 4), paint);

            int heightRatio = (int) ((float) bitmap.getHeight() / bitmap.getWidth() * outputWidth);
            bitmap = myScaleBitmap(bitmap, outputWidth, heightRatio);
            thickness = outputThickness;
            halfThickness = outputHalfThickness;
            largeGrid = bitmap.getWidth() / 2;
            smallGrid = bitmap.getWidth() / 3;
            // Both tiles span y 0..500, so the rescaled height must be at least 500.
            bmp1 = Bitmap.createBitmap(bitmap, 0, 0, largeGrid - halfThickness, largeGrid);
            bmp2 = Bitmap.createBitmap(bitmap, largeGrid + halfThickness, 0, largeGrid - halfThickness, largeGrid);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd'_'HHmmss");
            fileName = sdf.format(new Date());
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    saveImage(bmp2, "Grido_" + fileName + "_1");
                    saveImage(bmp1, "Grido_" + fileName + "_2");
                }
            });
            thread.start();

        } else if (currentGrid == 10) {
            // Layout 10: left and right halves, each the full height of the picture.
            setDrawXAndDrawY(0, 0, largeGrid - halfThickness, bitmap.getHeight());
            canvas.drawBitmap(roundIcon, drawX, drawY, paint);
            canvas.drawText("1", drawX + roundIcon.getWidth() / 2, drawY + roundIcon.getHeight() - (roundIcon.getHeight() / 4), paint);
            setDrawXAndDrawY(largeGrid + halfThickness, 0, largeGrid - halfThickness, bitmap.getHeight());
            canvas.drawBitmap(roundIcon, drawX, drawY, paint);
            canvas.drawText("2", drawX + roundIcon.getWidth() / 2, drawY + roundIcon.getHeight() - (roundIcon.getHeight() / 4), paint);

            int heightRatio = (int) ((float) bitmap.getHeight() / bitmap.getWidth() * outputWidth);
            bitmap = myScaleBitmap(bitmap, outputWidth, heightRatio);
            thickness = outputThickness;
            halfThickness = outputHalfThickness;
            largeGrid = bitmap.getWidth() / 2;
            smallGrid = bitmap.getWidth() / 3;
            // The height follows the scaled bitmap, so any aspect ratio fits: 1000 x 1250 gives
            // two tiles of 496 x 1250 with a half of 4.
            bmp1 = Bitmap.createBitmap(bitmap, 0, 0, largeGrid - halfThickness, bitmap.getHeight());
            bmp2 = Bitmap.createBitmap(bitmap, largeGrid + halfThickness, 0, largeGrid - halfThickness, bitmap.getHeight());
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd'_'HHmmss");
            fileName = sdf.format(new Date());
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    saveImage(bmp2, "Grido_" + fileName + "_1");
                    saveImage(bmp1, "Grido_" + fileName + "_2");
                }
            });
            thread.start();

        } else if (currentGrid == 11) {
            // Layout 11: two full-width bands stacked, each largeGrid - halfThickness high, so
            // both lie within the top 1000 rows.
            setDrawXAndDrawY(0, 0, bitmap.getWidth(), largeGrid - halfThickness);
            canvas.drawBitmap(roundIcon, drawX, drawY, paint);
            canvas.drawText("1", drawX + roundIcon.getWidth() / 2, drawY + roundIcon.getHeight() - (roundIcon.getHeight() / 4), paint);
            setDrawXAndDrawY(0, largeGrid + halfThickness, bitmap.getWidth(), largeGrid - halfThickness);
            canvas.drawBitmap(roundIcon, drawX, drawY, paint);
            canvas.drawText("2", drawX + roundIcon.getWidth() / 2, drawY + roundIcon.getHeight() - (roundIcon.getHeight() / 4), paint);

            int heightRatio = (int) ((float) bitmap.getHeight() / bitmap.getWidth() * outputWidth);
            bitmap = myScaleBitmap(bitmap, outputWidth, heightRatio);
            thickness = outputThickness;
            halfThickness = outputHalfThickness;
            largeGrid = bitmap.getWidth() / 2;
            smallGrid = bitmap.getWidth() / 3;
            bmp1 = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), largeGrid - halfThickness);
            bmp2 = Bitmap.createBitmap(bitmap, 0, largeGrid + halfThickness, bitmap.getWidth(), largeGrid - halfThickness);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd'_'HHmmss");
            fileName = sdf.format(new Date());
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    saveImage(bmp2, "Grido_" + fileName + "_1");
                    saveImage(bmp1, "Grido_" + fileName + "_2");
                }
            });
            thread.start();

            // Only this layout makes the caller wait until both PNGs are written; an interrupt
            // ends the wait early and is discarded, while saving goes on in the worker.
            try {
                thread.join();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Set in the constructor: root is the external storage path and myDir the target folder.
     */
    String root;
    File myDir;
    /**
     * Timestamp of the latest cropImage run, read by the save thread; saveImage's parameter of the
     * same name shadows it.
     */
    String fileName;

    /**
     * Writes one tile as name.png into myDir, then registers it with MediaStore and asks the media
     * scanner to index the file. It runs on the save thread, not the caller's. Any exception,
     * including a missing folder or a failing content resolver, is printed, and the later steps
     * are skipped.
     */
    public void saveImage(Bitmap currentBitmap, String fileName) {
        //here I am going to save image to gallery
        fileName += ".png";
        File file = new File(myDir, fileName);
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            currentBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            out.close();
            // The new row points at the written file through the DATA column path, with the
            // current time as its capture date.
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
            values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
            context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            // The scanner broadcast lets the system index the new file from its file URI.
            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri contentUri = Uri.fromFile(file);
            mediaScanIntent.setData(contentUri);
            context.sendBroadcast(mediaScanIntent);
        } catch (Exception e) {
            e.printStackTrace();
            // A failed write still releases the file.
            if (out != null) try { out.close(); } catch (Exception ignored) { }
        }

    }


    /**
     * Stretches image to exactly newWidth x newHeight by drawing it through a scale matrix into a
     * new ARGB_8888 bitmap; the caller keeps the aspect ratio by passing matching sizes. Both
     * sizes must be positive, or Bitmap.createBitmap throws. The source bitmap is not modified.
     */
    public static Bitmap myScaleBitmap(Bitmap image, int newWidth, int newHeight) {
        Bitmap scaledBitmap = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.ARGB_8888);
        float ratioX = (float) newWidth / image.getWidth();
        float ratioY = (float) newHeight / image.getHeight();
        Matrix scaleMatrix = new Matrix();
        // Scaling about the origin keeps the top-left corner fixed, so the drawn image exactly
        // fills the target: 1080 x 1350 into 1000 x 1250 uses a ratio of about 0.926 on both axes.
        scaleMatrix.setScale(ratioX, ratioY, 0, 0);
        Canvas canvas = new Canvas(scaledBitmap);
        canvas.setMatrix(scaleMatrix);
        // FILTER_BITMAP_FLAG turns on bilinear filtering, which smooths the downscale.
        canvas.drawBitmap(image, 0, 0, new Paint(Paint.FILTER_BITMAP_FLAG));
        return scaledBitmap;
    }
}
