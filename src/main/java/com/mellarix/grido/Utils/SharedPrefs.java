package com.mellarix.grido.Utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * One named preferences file of the app.
 */
public class SharedPrefs {
    SharedPreferences settings;

    public SharedPrefs(Context context, String name) {
        settings = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * commit() writes before returning.
     */
    public void putBoolean(String key, boolean value) {
        settings.edit().putBoolean(key, value).commit();
    }
}
