package com.mellarix.photo.photo_edit.Utils;

import android.app.Activity;
import android.graphics.Point;

public class UtilityClass {

    /**
     * The size of the default display in pixels, e.g. 1080x1920.
     */
    public static Point getScreenSize(Activity activity) {
        Point size = new Point();
        activity.getWindowManager().getDefaultDisplay().getSize(size);
        return size;
    }
}
