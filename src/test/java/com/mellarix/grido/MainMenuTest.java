/*
 * Builds the main menu as a returning user reaches it, with from_where "starting", then checks
 * that each button starts its screen and that Back finishes the menu. After each click the main
 * looper is drained before the started intent is popped, so the Settings check sees only the
 * second intent.
 */
package com.mellarix.grido;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.mellarix.grido.PhotoSelcetion.AlbumActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The main menu opens the photo picker and Settings; Back leaves the app. */
@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {
    @Test
    public void buttonsOpenPickerAndSettings() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainMenuActivity.class)
                .putExtra("from_where", "starting");
        // setup takes the menu to resumed before any button is pressed.
        MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class, intent).setup().get();
        Looper looper = Looper.getMainLooper();

        menu.findViewById(R.id.create_post_btn).performClick();
        shadowOf(looper).idle();
        assertEquals(AlbumActivity.class.getName(),
                shadowOf(menu).getNextStartedActivity().getComponent().getClassName());

        menu.findViewById(R.id.settings_btn).performClick();
        shadowOf(looper).idle();
        assertEquals(SettingsActivity.class.getName(),
                shadowOf(menu).getNextStartedActivity().getComponent().getClassName());

        // onBackPressed is called directly; the menu is expected to finish rather than start
        // another screen.
        menu.onBackPressed();
        assertTrue(menu.isFinishing());
    }
}
