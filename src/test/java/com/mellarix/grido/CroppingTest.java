/*
 * Exercises the crop screen end to end under Robolectric, plus the tiling and EXIF helpers it
 * relies on. Photos are solid-colour JPEGs written to external storage, optionally tagged with an
 * EXIF orientation, and handed over in the path extra; open waits until Save shows, which marks
 * the photo as loaded. setUp pauses the Choreographer so frames advance only as the helpers step
 * the main looper by 100 ms, while await also sleeps in real time because some work finishes off
 * the main thread. Saved tiles are found both on disk in GridoImages and through the media
 * provider, and media-scan broadcasts are counted to tell when a save is complete.
 */
package com.mellarix.grido;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.mellarix.grido.Crop.CropResultActivity;
import com.mellarix.grido.Crop.CropperClass;
import com.mellarix.grido.Crop.CroppingActivity;
import com.mellarix.grido.Utils.ExifUtil;
import com.mellarix.grido.Utils.SharedPrefsUtil;
import com.mellarix.photo.photo_edit.EditParams;
import com.mellarix.photo.photo_edit.EditPhotoActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import phone.MediaStoreProvider;

/** The cropping screen, and the rules of CropperClass and ExifUtil. */
@RunWith(RobolectricTestRunner.class)
public class CroppingTest {
    /**
     * The one colour of every test photo; compared through near() because JPEG encoding shifts
     * channels a little.
     */
    private static final int PHOTO = Color.rgb(40, 120, 200);
    private final File root = Environment.getExternalStorageDirectory();
    /**
     * Folder the tiles are read from; it is emptied before each save so counts and tile(1) refer
     * to that save only.
     */
    private final File tilesDir = new File(root, "GridoImages");

    @Before
    public void setUp() {
        // With frames paused, frame callbacks run only when idle() advances the looper clock, so
        // layout and animation steps happen at known points.
        ShadowChoreographer.setPaused(true);
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
    }

    @After
    public void tearDown() {
        // EditParams is a shared singleton whose bar values outlive an edit, so without this reset
        // one test's adjustments would reach the next.
        EditParams.getInstance().reset();
    }

    @Test
    public void layoutButtonsMoveLinesAndSetFrameHeight() throws Exception {
        // ROTATE_90 turns the 400x200 photo upright: the checks allow the decoded source to be
        // smaller (height under 400) but require the 1:2 portrait shape.
        CroppingActivity a = open(photo(ExifInterface.ORIENTATION_ROTATE_90));
        SubsamplingScaleImageView image = a.findViewById(R.id.zooming_image_view);
        assertTrue(image.getSHeight() < 400);
        assertEquals(image.getSHeight(), image.getSWidth() * 2);
        View line1 = a.findViewById(R.id.line1);
        assertEquals(View.VISIBLE, line1.getVisibility());
        assertTrue(line1.getWidth() > 4);

        int w = a.getResources().getDisplayMetrics().widthPixels;
        View frame = a.findViewById(R.id.total_container);
        // Layout 1, the default, gives half plus a third of the screen width; with w = 1080 that
        // is 540 + 360 = 900.
        assertEquals(w / 2 + w / 3, frame.getLayoutParams().height);
        // Every layout is visited once, ending back at 1 so the default is also checked after a
        // change.
        int[] order = {2, 3, 4, 5, 6, 7, 8, 9, 11, 10, 1};
        String lines = lines(a);
        for (int grid : order) {
            int id = a.getResources().getIdentifier("grid_btn_" + grid, "id", a.getPackageName());
            a.findViewById(id).performClick();
            frames(10);
            // Layout 1 is w/2 + w/3, layout 9 is w/2, the rest are square at w; for w = 1080 that
            // gives 900, 540 and 1080.
            int expected = grid == 1 ? w / 2 + w / 3 : grid == 9 ? w / 2 : w;
            assertEquals("layout " + grid, expected, frame.getLayoutParams().height);
            // Checking the measured height as well as the params proves a layout pass ran during
            // the frames.
            assertEquals("layout " + grid, expected, frame.getHeight());
            // The assignment inside the assertion stores the new positions, so each layout is
            // compared with the one clicked just before it.
            assertNotEquals("layout " + grid, lines, lines = lines(a));
        }
    }

    @Test
    public void saveCutsTilesOpensResultShowsAdAndLogs() throws Exception {
        CroppingActivity a = open(photo(0));
        // The ad counter is a running total, so it is compared with its value now rather than with
        // zero.
        int ads = InterstitialAd.shows;
        a.findViewById(R.id.grid_btn_2).performClick();
        frames(10);
        Intent result = save(a, 5);
        assertEquals(CropResultActivity.class.getName(), result.getComponent().getClassName());
        assertEquals(2, result.getIntExtra("current_grid", 0));
        // save() emptied the folder first and mediaStoreTiles drops entries whose file is gone, so
        // only this save's five tiles remain.
        List<String> tiles = mediaStoreTiles();
        assertEquals(5, tiles.size());
        for (String tile : tiles) {
            assertTrue(tile, tile.startsWith(tilesDir.getPath()) && tile.endsWith(".png"));
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(tile, o);
            assertEquals("image/png", o.outMimeType);
        }
        Bitmap preview = BitmapFactory.decodeFile(new File(root, "andro_grido_temp_screenshot.png").getPath());
        assertNotNull(preview);
        int w = preview.getWidth();
        // A pixel a quarter of the width in from the top-left that is not near the photo colour
        // shows the preview holds more than the bare photo there.
        assertFalse(near(PHOTO, preview.getPixel(w / 4, w / 4)));
        assertEquals(ads + 1, InterstitialAd.shows);
        assertTrue(AppEventsLogger.events.contains("Photo created"));
    }

    @Test
    public void watermarkIsStampedUntilTheRewardRemovesIt() throws Exception {
        CroppingActivity a = open(photo(0));
        View mark = a.findViewById(R.id.grido_watermark);
        assertEquals(View.VISIBLE, mark.getVisibility());
        a.findViewById(R.id.grid_btn_2).performClick();
        frames(10);
        save(a, 5);
        // Before the reward the pixel near tile 1's bottom-right corner differs from the photo
        // colour; after it the same pixel must match.
        assertFalse(near(PHOTO, corner(tile1())));

        // Compared with its value now, as with the interstitial count.
        int rewards = RewardedAd.shows;
        mark.performClick();
        idle();
        Dialog premium = ShadowDialog.getLatestDialog();
        assertTrue(premium.isShowing());
        premium.findViewById(R.id.watch_ad_button).performClick();
        idle();
        assertEquals(rewards + 1, RewardedAd.shows);
        assertFalse(premium.isShowing());
        assertEquals(View.GONE, mark.getVisibility());
        save(a, 5);
        assertTrue(near(PHOTO, corner(tile1())));
    }

    /** The flip loops while the screen lives and stops with it. */
    @Test
    public void watermarkFlipStopsWhenTheScreenCloses() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CroppingActivity.class).putExtra("path", photo(0));
        ActivityController<CroppingActivity> screen = Robolectric.buildActivity(CroppingActivity.class, intent).setup();
        View mark = screen.get().findViewById(R.id.grido_watermark);
        // Waits until the flip has turned the mark at all, so the loop is known to run before the
        // screen is torn down.
        await(() -> mark.getRotationY() > 0);
        screen.pause().stop().destroy();
        // The angle after destroy is the reference; sixty more 100 ms steps, six seconds of looper
        // time, must leave it exactly unchanged.
        float at = mark.getRotationY();
        frames(60);
        assertEquals(at, mark.getRotationY(), 0f);
    }

    @Test
    public void missingPhotoIsToldAndTheScreenCloses() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CroppingActivity.class)
                .putExtra("path", new File(root, "missing.jpg").getPath());
        CroppingActivity a = Robolectric.buildActivity(CroppingActivity.class, intent).setup().get();
        // Polls instead of checking right after setup, since the close may follow work that
        // completes later.
        await(a::isFinishing);
        assertEquals("This photo is corrupted or does not exist anymore. Try with another one.",
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void premiumDialogPurchaseOpensStoreAndCancelOnlyCloses() throws Exception {
        CroppingActivity a = open(photo(0));
        View mark = a.findViewById(R.id.grido_watermark);
        mark.performClick();
        idle();
        Dialog premium = ShadowDialog.getLatestDialog();
        premium.findViewById(R.id.cancel_button).performClick();
        idle();
        assertFalse(premium.isShowing());
        assertEquals(View.VISIBLE, mark.getVisibility());
        // Cancel must neither hide the mark nor start any screen.
        assertNull(shadowOf(a).getNextStartedActivity());

        // The same dialog also opens from the remove-watermark button; here its purchase button
        // must lead to StoreActivity.
        a.findViewById(R.id.grid_btn_remove_water_mark).performClick();
        idle();
        premium = ShadowDialog.getLatestDialog();
        premium.findViewById(R.id.purchase_button).performClick();
        idle();
        assertEquals(StoreActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void purchaserSavesWithoutWatermarkOrInterstitialAndSeesNoBanner() throws Exception {
        // The purchase flag is stored before the screen is built, so the checks right after
        // opening already see it.
        SharedPrefsUtil.Companion.setAppPurchased(RuntimeEnvironment.getApplication());
        CroppingActivity a = open(photo(0));
        assertEquals(View.GONE, a.findViewById(R.id.ad_view).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.grido_watermark).getVisibility());
        int ads = InterstitialAd.shows;
        a.findViewById(R.id.grid_btn_2).performClick();
        frames(10);
        save(a, 5);
        assertTrue(near(PHOTO, corner(tile1())));
        // An unchanged count means a purchaser gets no interstitial on Save.
        assertEquals(ads, InterstitialAd.shows);
    }

    @Test
    public void bannerShownToNonPurchaser() throws Exception {
        CroppingActivity a = open(photo(0));
        assertEquals(View.VISIBLE, a.findViewById(R.id.ad_view).getVisibility());
    }

    @Test
    public void editDoneTurnsAndAdjustsThePhoto() throws Exception {
        CroppingActivity a = open(photo(0));
        SubsamplingScaleImageView image = a.findViewById(R.id.zooming_image_view);
        int w = image.getSWidth(), h = image.getSHeight();
        a.findViewById(R.id.edit_photo_button).performClick();
        // Recorded by startActivityForResult; its intent builds the editor, so the editor receives
        // exactly what the crop screen passed.
        ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(EditPhotoActivity.class.getName(), started.intent.getComponent().getClassName());
        EditPhotoActivity edit = Robolectric.buildActivity(EditPhotoActivity.class, started.intent).setup().get();
        ImageView shown = edit.findViewById(R.id.edit_image_view);
        int before = shownPixel(shown);
        edit.findViewById(R.id.edit_rotate_button).performClick();
        ((SeekBar) edit.findViewById(R.id.edit_brightness_seekbar)).setProgress(160);
        Bitmap edited = ((BitmapDrawable) shown.getDrawable()).getBitmap();
        // Rotating swaps the sides: a w x h source is shown as h x w.
        assertEquals(h, edited.getWidth());
        assertEquals(w, edited.getHeight());
        assertTrue(Color.blue(shownPixel(shown)) > Color.blue(before) + 40);
        edit.findViewById(R.id.edit_done_button).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        assertTrue(edit.isFinishing());

        // The result is delivered by hand because the editor was built as a separate activity; a
        // few frames later the crop image must carry the swapped size.
        shadowOf(a).receiveResult(started.intent, Activity.RESULT_OK, null);
        frames(5);
        assertEquals(h, image.getSWidth());
        assertEquals(w, image.getSHeight());
    }

    @Test
    public void editCancelLeavesThePhotoAsItWas() throws Exception {
        CroppingActivity a = open(photo(0));
        SubsamplingScaleImageView image = a.findViewById(R.id.zooming_image_view);
        int w = image.getSWidth(), h = image.getSHeight();
        a.findViewById(R.id.edit_photo_button).performClick();
        ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
        EditPhotoActivity edit = Robolectric.buildActivity(EditPhotoActivity.class, started.intent).setup().get();
        edit.findViewById(R.id.edit_rotate_button).performClick();
        ((SeekBar) edit.findViewById(R.id.edit_contrast_seekbar)).setProgress(30);
        edit.findViewById(R.id.edit_cancel_button).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(edit).getResultCode());
        shadowOf(a).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        frames(5);
        assertEquals(w, image.getSWidth());
        assertEquals(h, image.getSHeight());
        // Cancel must also leave the shared contrast at its neutral 1, so the abandoned bar value
        // does not reach the next edit.
        assertEquals(1f, EditParams.getInstance().contrast, 0f);
    }

    /** Saturation 0 greys the photo, contrast 2 spreads it about mid-grey; Done keeps the bars for the next edit. */
    @Test
    public void editorBarsAdjustAndAreKeptForTheNextEdit() throws Exception {
        CroppingActivity a = open(photo(0));
        a.findViewById(R.id.edit_photo_button).performClick();
        EditPhotoActivity edit = Robolectric.buildActivity(EditPhotoActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        ImageView shown = edit.findViewById(R.id.edit_image_view);
        SeekBar saturation = edit.findViewById(R.id.edit_saturation_seekbar);
        SeekBar contrast = edit.findViewById(R.id.edit_contrast_seekbar);
        saturation.setProgress(0);
        int grey = shownPixel(shown);
        // Grey means every channel lies within 12 of green, so red, green and blue are about
        // equal.
        assertTrue(near(grey, Color.rgb(Color.green(grey), Color.green(grey), Color.green(grey))));
        saturation.setProgress(100);
        contrast.setProgress(200);
        // Doubling each channel's distance from 128 on the photo (40, 120, 200) gives 40 to -48,
        // clamped to 0, 120 to 112, and 200 to 272, clamped to 255.
        assertTrue(near(Color.rgb(0, 112, 255), shownPixel(shown)));
        edit.findViewById(R.id.edit_done_button).performClick();
        shadowOf(a).receiveResult(new Intent(a, EditPhotoActivity.class), Activity.RESULT_OK, null);

        a.findViewById(R.id.edit_photo_button).performClick();
        edit = Robolectric.buildActivity(EditPhotoActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        // The second editor opens with what Done kept: contrast 200, saturation back at 100,
        // brightness untouched at 100.
        assertEquals(200, ((SeekBar) edit.findViewById(R.id.edit_contrast_seekbar)).getProgress());
        assertEquals(100, ((SeekBar) edit.findViewById(R.id.edit_saturation_seekbar)).getProgress());
        assertEquals(100, ((SeekBar) edit.findViewById(R.id.edit_brightness_seekbar)).getProgress());
    }

    @Test
    public void backAsksToDiscard() throws Exception {
        CroppingActivity a = open(photo(0));
        a.findViewById(R.id.back_from_crop_act_btn).performClick();
        idle();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        assertTrue(hasText(ask.getWindow().getDecorView(), "Discard Changes"));
        // Negative keeps editing: the dialog closes and the screen stays.
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(ask.isShowing());
        assertFalse(a.isFinishing());

        // The system back key must raise the same dialog; its positive button discards and
        // finishes the screen.
        a.onBackPressed();
        idle();
        ask = (AlertDialog) ShadowDialog.getLatestDialog();
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(a.isFinishing());
    }

    /** Layouts 1-2 give five tiles, 3-5 four, 6-8 three, 9-11 two, from a capture as the screen makes it. */
    @Test
    public void cropperCutsEachLayoutIntoItsTiles() throws Exception {
        int w = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().widthPixels;
        List<String> faults = new ArrayList<>();
        for (int grid = 1; grid <= 11; grid++) {
            // Same height rule as the layout test, so each capture has the size the screen would
            // hand over.
            int h = grid == 1 ? w / 2 + w / 3 : grid == 9 ? w / 2 : w;
            // For example layout 4 expects four tiles and layout 10 two.
            int expected = grid <= 2 ? 5 : grid <= 5 ? 4 : grid <= 8 ? 3 : 2;
            deleteTiles();
            Bitmap capture = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            int scans = scans(), n = expected;
            try {
                // Exceptions are collected per layout instead of ending the loop, so one run
                // reports every failing layout.
                new CropperClass(RuntimeEnvironment.getApplication(), capture, capture.copy(Bitmap.Config.ARGB_8888, true), w, grid, 4).cropImage();
            } catch (RuntimeException e) {
                faults.add("layout " + grid + ": " + e);
                continue;
            }
            // Saving is taken as done once one scan broadcast per tile has been sent; the extra
            // 100 ms lets the last files settle before they are counted.
            await(() -> scans() - scans >= n);
            Thread.sleep(100);
            String[] files = tilesDir.list();
            // Disk, media provider and scan count must all match; comparing the list with "[]"
            // makes the message show every mismatch at once.
            if (files.length != expected || mediaStoreTiles().size() != expected || scans() - scans != expected) {
                faults.add("layout " + grid + ": " + files.length + " tiles");
            }
        }
        assertEquals("[]", faults.toString());
    }

    /** Each EXIF orientation turns or mirrors the photo; the top-left red quarter lands where it says. */
    @Test
    public void exifOrientationTurnsThePhoto() throws Exception {
        // orientation, then where the red quarter ends (0 top-left, 1 top-right, 2 bottom-left, 3 bottom-right), then portrait
        int[][] cases = {{ExifInterface.ORIENTATION_NORMAL, 0, 0}, {ExifInterface.ORIENTATION_FLIP_HORIZONTAL, 1, 0},
                {ExifInterface.ORIENTATION_ROTATE_180, 3, 0}, {ExifInterface.ORIENTATION_FLIP_VERTICAL, 2, 0},
                {ExifInterface.ORIENTATION_TRANSPOSE, 0, 1}, {ExifInterface.ORIENTATION_ROTATE_90, 1, 1},
                {ExifInterface.ORIENTATION_TRANSVERSE, 3, 1}, {ExifInterface.ORIENTATION_ROTATE_270, 2, 1}};
        // An 80x40 blue image with a red 40x20 top-left quarter, so where that quarter lands
        // identifies the transform.
        Bitmap src = Bitmap.createBitmap(80, 40, Bitmap.Config.ARGB_8888);
        src.eraseColor(Color.BLUE);
        for (int x = 0; x < 40; x++) for (int y = 0; y < 20; y++) src.setPixel(x, y, Color.RED);
        File file = new File(root, "exif.jpg");
        for (int[] c : cases) {
            write(src, file, c[0]);
            Bitmap out = ExifUtil.rotateBitmap(file.getPath(), src);
            // Orientations 5 to 8 swap the axes, giving a 40x80 portrait.
            assertEquals("orientation " + c[0], c[2] == 1, out.getHeight() > out.getWidth());
            int qx = out.getWidth() / 4, qy = out.getHeight() / 4;
            // The probe is the centre of the expected quarter: code 1, top-right, in a 40x80
            // result reads (30, 20).
            int x = c[1] % 2 == 0 ? qx : 3 * qx, y = c[1] < 2 ? qy : 3 * qy;
            assertTrue("orientation " + c[0], near(Color.RED, out.getPixel(x, y)));
        }
        // A file that does not exist leaves the bitmap untouched, and the same instance comes
        // back.
        assertSame(src, ExifUtil.rotateBitmap(new File(root, "missing.jpg").getPath(), src));
    }

    // ---- helpers

    private String photo(int orientation) throws Exception {
        // A 400x200 landscape in one colour; orientation 0 writes no EXIF tag at all.
        Bitmap b = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);
        b.eraseColor(PHOTO);
        File file = new File(root, "photo.jpg");
        write(b, file, orientation);
        return file.getPath();
    }

    private static void write(Bitmap b, File file, int orientation) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            b.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        // The tag is added after compressing because Bitmap.compress writes no EXIF;
        // saveAttributes rewrites the file in place.
        if (orientation != 0) {
            ExifInterface exif = new ExifInterface(file.getPath());
            exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));
            exif.saveAttributes();
        }
    }

    private CroppingActivity open(String path) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CroppingActivity.class).putExtra("path", path);
        CroppingActivity a = Robolectric.buildActivity(CroppingActivity.class, intent).setup().get();
        View save = a.findViewById(R.id.save_btn);
        // Save becoming visible is the sign that the photo has loaded; ten more frames let layout
        // and line placement settle.
        await(() -> save.getVisibility() == View.VISIBLE);
        frames(10);
        return a;
    }

    /** Presses Save and waits for the result screen and the media scan of all its tiles. */
    private Intent save(CroppingActivity a, int tiles) {
        // Emptying the folder and counting scans first make both the tile lookups and the wait
        // below specific to this press.
        deleteTiles();
        int scans = scans();
        a.findViewById(R.id.save_btn).performClick();
        // Both conditions are needed, since the result screen may start before every tile is
        // scanned; peek leaves the intent queued for the return below.
        await(() -> shadowOf(a).peekNextStartedActivity() != null && scans() - scans >= tiles);
        return shadowOf(a).getNextStartedActivity();
    }

    private static int scans() {
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // The count holds the list's lock, as another thread may be adding broadcasts while it is
        // read.
        synchronized (sent) {
            return (int) sent.stream().filter(i -> Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(i.getAction())).count();
        }
    }

    private File tile(int n) {
        // Tiles are matched by a name ending in _n.png; with several matches the first listed
        // wins, and null means none.
        File[] files = tilesDir.listFiles((d, name) -> name.endsWith("_" + n + ".png"));
        return files == null || files.length == 0 ? null : files[0];
    }

    private Bitmap tile1() {
        return BitmapFactory.decodeFile(tile(1).getPath());
    }

    private void deleteTiles() {
        File[] files = tilesDir.listFiles();
        if (files != null) for (File f : files) f.delete();
    }

    /** The tiles the app gave to the media store that are still on disk. */
    private List<String> mediaStoreTiles() {
        List<String> paths = new ArrayList<>();
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.MediaColumns.DATA}, MediaStore.MediaColumns.MIME_TYPE + " = ?", new String[]{"image/png"}, null)) {
            while (c.moveToNext()) if (new File(c.getString(0)).exists()) paths.add(c.getString(0));
        }
        return paths;
    }

    private static int corner(Bitmap b) {
        // Reads 10 px in from the bottom-right corner, the spot the watermark checks use.
        return b.getPixel(b.getWidth() - 10, b.getHeight() - 10);
    }

    private static int shownPixel(ImageView v) {
        Bitmap b = ((BitmapDrawable) v.getDrawable()).getBitmap();
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
    }

    /**
     * A tolerance under 12 per channel absorbs JPEG and filter rounding; alpha is ignored.
     */
    private static boolean near(int a, int b) {
        return Math.abs(Color.red(a) - Color.red(b)) < 12 && Math.abs(Color.green(a) - Color.green(b)) < 12
                && Math.abs(Color.blue(a) - Color.blue(b)) < 12;
    }

    private static String lines(Activity a) {
        StringBuilder s = new StringBuilder();
        for (int i = 1; i <= 6; i++) {
            View l = a.findViewById(a.getResources().getIdentifier("line" + i, "id", a.getPackageName()));
            s.append(l.getTranslationX()).append(',').append(l.getTranslationY()).append(',')
                    .append(l.getLayoutParams().width).append(',').append(l.getLayoutParams().height).append(' ');
        }
        return s.toString();
    }

    private static boolean hasText(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return true;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (hasText(((ViewGroup) v).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    private static void idle() {
        // Advances the main looper clock by 100 ms and runs every task due in that span; with
        // frames paused this is also one frame step.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static void frames(int n) {
        for (int i = 0; i < n; i++) idle();
    }

    private static void await(BooleanSupplier done) {
        // Up to 200 rounds of a 50 ms real sleep then one idle step, about 10 s: real time lets
        // background threads progress and idling delivers what they posted.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            idle();
        }
        assertTrue("timed out", done.getAsBoolean());
    }
}
