/*
 * Static helpers for the photo picker: map keys for album and photo rows, a permission check, a
 * MediaStore count of images per album bucket, and conversions for timestamps and dp sizes.
 */
package com.mellarix.grido.PhotoSelcetion;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.DisplayMetrics;

import androidx.core.app.ActivityCompat;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

public class PhotoAlbumFunction {
    static final String KEY_ALBUM_ID = "album_id";
    static final String KEY_PATH = "path";
    static final String KEY_ALBUM_NAME = "album_name";
    static final String KEY_TIMESTAMP = "timestamp";
    static final String KEY_TIME = "date";
    static final String KEY_COUNT = "count";

    /**
     * Returns false at the first permission not granted; it returns true below API 23, with a null
     * context or permission list, or with none listed.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null && permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Packs one album's fields under the KEY_ constants that the adapters read; null values are
     * stored as given.
     */
    public static HashMap<String, String> mappingInbox(String album, String name, String path, String timestamp, String date, String count) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put(PhotoAlbumFunction.KEY_ALBUM_ID, album);
        map.put(PhotoAlbumFunction.KEY_ALBUM_NAME, name);
        map.put(PhotoAlbumFunction.KEY_PATH, path);
        map.put(PhotoAlbumFunction.KEY_TIMESTAMP, timestamp);
        map.put(PhotoAlbumFunction.KEY_TIME, date);
        map.put(PhotoAlbumFunction.KEY_COUNT, count);

        return map;
    }

    /**
     * Counts the rows of uri whose BUCKET_ID equals albumId; a null cursor or no match gives 0,
     * and try-with-resources closes the cursor.
     */
    public static int getCount(Context context, Uri uri, String albumId) {
        int result = 0;
        try (Cursor imageCursor = context.getContentResolver().query(uri, null, MediaStore.Images.ImageColumns.BUCKET_ID + "=?", new String[]{albumId}, null)) {
            if (imageCursor != null && imageCursor.moveToFirst()) {
                result = imageCursor.getCount();
            }
        }

        return result;
    }

    /**
     * Reads the string as epoch milliseconds and formats it in the default time zone, e.g. "0"
     * gives "01/01 00:00:00" in UTC; a non-numeric string throws NumberFormatException.
     */
    public static String convertToTime(String timestamp) {
        long timeStamp = Long.parseLong(timestamp);

        Date date = new Date(timeStamp);
        SimpleDateFormat format = new SimpleDateFormat("dd/MM HH:mm:ss");
        String mydate = format.format(date);

        return mydate;
    }

    public static float convertDpToPixel(float dp, Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // 160 dpi is the baseline, so 10 dp at 480 dpi gives 10 * 3 = 30 px.
        float px = dp * (metrics.densityDpi / 160f);
        return px;
    }
}
