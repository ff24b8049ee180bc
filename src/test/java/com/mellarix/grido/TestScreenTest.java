package com.mellarix.grido;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The test screen shows its line's layout height (4dp, 4 px at mdpi). */
@RunWith(RobolectricTestRunner.class)
public class TestScreenTest {
    @Test
    public void showsLineHeight() {
        TestActivity screen = Robolectric.buildActivity(TestActivity.class).setup().get();
        assertEquals("Line height: 4", ((TextView) screen.findViewById(R.id.test_tv)).getText().toString());
    }
}
