/*
 * Tests the photo picker against a media content provider registered under the "media" authority
 * and fed with small real image files written under Robolectric's external storage. A photo's
 * place in the grid is expected to follow its file's last-modified time, newest first, and its
 * album to follow its folder name. The picker loads its grid and album list off the main thread
 * and slides panels in and out, so open and settle alternate real sleeps with main-looper time
 * until a condition holds. pickedPaths reads the grid order back by tapping each cell and
 * collecting the path handed to the cropping screen. setUp grants both storage permissions; the
 * permission test takes them away again.
 */
package com.mellarix.grido;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.mellarix.grido.Crop.CroppingActivity;
import com.mellarix.grido.PhotoSelcetion.AlbumActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import phone.MediaStoreProvider;

/** The photo picker's grid, its album list and picking a photo. */
@RunWith(RobolectricTestRunner.class)
public class PhotoPickerTest {
    /**
     * The tests expect image files written under this directory to show up as photos in the
     * picker.
     */
    private final File root = Environment.getExternalStorageDirectory();

    @Before
    public void setUp() throws Exception {
        // "media" is the authority MediaStore URIs use, so the picker's queries reach this
        // provider.
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Robolectric's native BitmapFactory sets itself up on its first file-descriptor decode;
        // done here on the main thread, Glide's loader threads do not race to do it and abort the JVM.
        File warm = photo("warm.png", 1);
        try (FileInputStream in = new FileInputStream(warm)) {
            BitmapFactory.decodeFileDescriptor(in.getFD());
        }
        // The warm-up image is removed so it never shows up among the photos.
        warm.delete();
    }

    @Test
    public void mainMenuOpensGridOfAllPhotosNewestFirst() throws Exception {
        // Written out of order at 1000, 3000 and 2000 s, so newest first is b, c, a.
        File old = photo("DCIM/Camera/a.jpg", 1000);
        File newest = photo("Pictures/b.png", 3000);
        File middle = photo("DCIM/Camera/c.jpg", 2000);
        // Built with no extras; the create button is expected to open the picker all the same.
        Activity menu = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
        menu.findViewById(R.id.create_post_btn).performClick();
        Intent open = shadowOf(menu).getNextStartedActivity();
        assertEquals(AlbumActivity.class.getName(), open.getComponent().getClassName());

        AlbumActivity picker = open(open);
        assertEquals(View.GONE, picker.findViewById(R.id.no_photos_text).getVisibility());
        assertEquals(List.of(newest.getPath(), middle.getPath(), old.getPath()), pickedPaths(picker));
    }

    @Test
    public void emptyStoreShowsNoPhotosText() throws Exception {
        AlbumActivity picker = open(new Intent(RuntimeEnvironment.getApplication(), AlbumActivity.class));
        assertEquals(0, grid(picker).getAdapter().getCount());
        assertTrue(picker.findViewById(R.id.no_photos_text).isShown());
        // With no photos the bottom buttons are hidden, not just left empty.
        assertEquals(View.GONE, picker.findViewById(R.id.bottom_button_holder).getVisibility());
    }

    @Test
    public void albumListSlidesUpAllPhotosFirstThenNewestAlbumAndFilters() throws Exception {
        // Five photos in three folders: Screenshots holds the newest (6000 s), Download 3000 s and
        // Camera 2000 s, which sets the expected album order after All Photos.
        photo("DCIM/Camera/a.jpg", 1000);
        photo("DCIM/Camera/b.jpg", 2000);
        File s1 = photo("Pictures/Screenshots/s1.png", 5000);
        File s2 = photo("Pictures/Screenshots/s2.png", 6000);
        photo("Download/d.jpg", 3000);
        AlbumActivity picker = open(new Intent(RuntimeEnvironment.getApplication(), AlbumActivity.class));

        picker.findViewById(R.id.album_name).performClick();
        ListView albums = picker.findViewById(R.id.album_list);
        // The album list slides up; wait until it shows with all four rows, All Photos plus the
        // three folders.
        settle(() -> albums.isShown() && albums.getChildCount() == 4);
        assertEquals(List.of("All Photos", "Screenshots", "Download", "Camera"), rowTitles(albums));
        // All Photos counts all five photos and Screenshots its two.
        assertEquals("5", albumMaps(picker).get(0).get("count"));
        assertEquals("2", albumMaps(picker).get(1).get("count"));

        // Row 1 is Screenshots; the id passed is the position, like the rows' own ids.
        albums.performItemClick(albums.getChildAt(1), 1, 1);
        // Checked at once, before any looper time passes, so the old grid of five must still be
        // there.
        assertEquals("the grid keeps its photos until the album's are in", 5, grid(picker).getAdapter().getCount());
        // Then the list must slide away and the grid hold just the two screenshots.
        settle(() -> !picker.findViewById(R.id.list_view_holder).isShown()
                && grid(picker).getAdapter() != null && grid(picker).getAdapter().getCount() == 2);
        assertEquals("Screenshots", ((TextView) picker.findViewById(R.id.album_name)).getText().toString());
        // s2 (6000 s) comes before s1 (5000 s).
        assertEquals(List.of(s2.getPath(), s1.getPath()), pickedPaths(picker));
    }

    @Test
    public void galleryWaitsForStoragePermissionAndAlbumButtonAsksEachTime() throws Exception {
        // Takes back the grants made in setUp, so this screen opens without storage access.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        photo("DCIM/Camera/a.jpg", 1000);
        // The controller is kept so the screen can be paused and resumed once access is granted.
        ActivityController<AlbumActivity> screen = Robolectric.buildActivity(AlbumActivity.class).setup();
        AlbumActivity picker = screen.get();
        // assertNotSame compares the recorded requests by identity, so a repeat request for the
        // same permissions still counts as a new ask.
        for (int tap = 0; tap < 2; tap++) {
            Object asked = shadowOf(picker).getLastRequestedPermission();
            picker.findViewById(R.id.album_name).performClick();
            assertNotSame("the album button asks each time", asked, shadowOf(picker).getLastRequestedPermission());
        }
        // A real pause gives any background load time to run, so the null adapter shows no query
        // was made, not that one was still running.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull("no media query before the grant", grid(picker).getAdapter());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Pausing and resuming with access granted is expected to load the grid, which then holds
        // the one photo.
        screen.pause().resume();
        settle(() -> grid(picker).getAdapter() != null && grid(picker).getAdapter().getCount() == 1);
    }

    @Test
    public void missingOrUnreadablePhotoGivesToastAndNoCropping() throws Exception {
        // gone is at 2000 s and broken at 1000 s, so gone sits in cell 0 and broken in cell 1.
        File gone = photo("DCIM/gone.jpg", 2000);
        File broken = new File(root, "DCIM/broken.jpg");
        try (FileWriter w = new FileWriter(broken)) {
            w.write("not an image");
        }
        // 1000_000 ms is 1000 s, the same unit photo() stores after multiplying by 1000.
        broken.setLastModified(1000_000);
        AlbumActivity picker = open(new Intent(RuntimeEnvironment.getApplication(), AlbumActivity.class));
        // Deleted only after the grid has listed it, so its cell exists while its file does not.
        assertTrue(gone.delete());

        for (int position = 0; position < 2; position++) {
            // Cleared each round so the toast checked is the one this tap raised.
            ShadowToast.reset();
            grid(picker).performItemClick(null, position, position);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("This photo is corrupted or does not exist anymore. Try with another one.",
                    ShadowToast.getTextOfLatestToast());
            // A failed photo must not reach the cropping screen.
            assertNull(shadowOf(picker).getNextStartedActivity());
        }
    }

    /** Writes a small real image under external storage, last modified at the given second. */
    private File photo(String name, long seconds) throws Exception {
        // The name is relative to storage root; its folder, created here, is what the picker shows
        // as the album.
        File file = new File(root, name);
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG or JPEG by the name's extension; the quality of 90 is ignored for PNG.
            bitmap.compress(name.endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
        }
        // setLastModified takes milliseconds, hence the factor of 1000.
        file.setLastModified(seconds * 1000);
        return file;
    }

    private AlbumActivity open(Intent intent) throws Exception {
        AlbumActivity picker = Robolectric.buildActivity(AlbumActivity.class, intent).setup().get();
        // Ready means an adapter is set and the album list panel is out of sight.
        settle(() -> grid(picker).getAdapter() != null && !picker.findViewById(R.id.list_view_holder).isShown());
        return picker;
    }

    private static GridView grid(Activity picker) {
        return picker.findViewById(R.id.galleryGridView);
    }

    /** Lets the background loads finish and the slide animations run, in small steps. */
    private static void settle(java.util.function.BooleanSupplier done) throws Exception {
        // At most 250 rounds: about 5 s of real sleep, which lets loader threads work, and 12.5 s
        // of looper time, which delivers their results and runs animations.
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        // A further 600 ms lets an animation that started in the last round finish before the
        // final check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertTrue("screen did not settle", done.getAsBoolean());
    }

    /** Taps each grid cell and collects the path each hands to the cropping screen. */
    private static List<String> pickedPaths(AlbumActivity picker) {
        List<String> paths = new ArrayList<>();
        GridView grid = grid(picker);
        for (int position = 0; position < grid.getAdapter().getCount(); position++) {
            // Each tap must start the cropping screen; its intent is popped at once so the next
            // tap's intent is the next one read.
            grid.performItemClick(null, position, position);
            Intent crop = shadowOf(picker).getNextStartedActivity();
            assertEquals(CroppingActivity.class.getName(), crop.getComponent().getClassName());
            paths.add(crop.getStringExtra("path"));
        }
        return paths;
    }

    private static List<String> rowTitles(ListView albums) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < albums.getChildCount(); i++) {
            // The row's image and title both take the position as id; the title is its second child.
            titles.add(((TextView) ((android.view.ViewGroup) albums.getChildAt(i)).getChildAt(1)).getText().toString());
        }
        return titles;
    }

    /** The album maps behind the list (the count is kept there, not shown). */
    @SuppressWarnings("unchecked")
    private static List<HashMap<String, String>> albumMaps(AlbumActivity picker) throws Exception {
        // Reads the private field by name, so renaming it breaks this helper.
        java.lang.reflect.Field field = AlbumActivity.class.getDeclaredField("albumList");
        field.setAccessible(true);
        return (List<HashMap<String, String>>) field.get(picker);
    }
}
