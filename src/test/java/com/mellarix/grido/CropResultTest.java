/*
 * Checks the screen shown after tiles are saved, which takes its preview from a fixed PNG on
 * external storage and its message from the current_grid extra. The preview file has to exist
 * before the activity is built, because the image is checked right after setup. Going back must
 * open the main menu with CLEAR_TOP and finish this screen.
 */
package com.mellarix.grido;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import com.mellarix.grido.Crop.CropResultActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/** The result screen after Save. */
@RunWith(RobolectricTestRunner.class)
public class CropResultTest {

    @Test
    public void showsPreviewAndCountThenGoesBackToMenu() throws Exception {
        Bitmap preview = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        // A uniform magenta fill lets any pixel, here the centre (20, 15), prove the shown bitmap
        // came from this file.
        preview.eraseColor(Color.MAGENTA);
        try (FileOutputStream out = new FileOutputStream(
                new File(Environment.getExternalStorageDirectory(), "andro_grido_temp_screenshot.png"))) {
            preview.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        CropResultActivity screen = open(7);
        Bitmap shown = ((BitmapDrawable) ((ImageView) screen.findViewById(R.id.result_image)).getDrawable()).getBitmap();
        assertEquals(40, shown.getWidth());
        assertEquals(Color.MAGENTA, shown.getPixel(20, 15));
        // Layout 7 falls in the 6-8 band, so the message must start with three.
        assertTrue(text(screen).startsWith("3 photos were saved"));

        screen.findViewById(R.id.back_to_menu_btn).performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(MainMenuActivity.class.getName(), next.getComponent().getClassName());
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(screen.isFinishing());
    }

    /** The count follows CropperClass: layouts 1-2 five tiles, 3-5 four, 6-8 three, 9-11 two. */
    @Test
    public void countFollowsTheLayout() {
        // Pairs of layout and expected count, taken at the edges of each band (2, 3, 5, 6, 8, 9)
        // so a shifted boundary changes some answer.
        int[][] cases = {{2, 5}, {3, 4}, {5, 4}, {6, 3}, {8, 3}, {9, 2}};
        for (int[] c : cases) {
            assertTrue("layout " + c[0], text(open(c[0])).startsWith(c[1] + " photos were saved"));
        }
    }

    private static CropResultActivity open(int grid) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CropResultActivity.class).putExtra("current_grid", grid);
        CropResultActivity screen = Robolectric.buildActivity(CropResultActivity.class, intent).setup().get();
        // Runs whatever setup posted to the main looper before the caller reads the views.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(screen);
        return screen;
    }

    private static String text(CropResultActivity screen) {
        return ((TextView) screen.findViewById(R.id.result_text)).getText().toString();
    }
}
