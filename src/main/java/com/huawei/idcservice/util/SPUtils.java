/*
 * Holds one process-wide default SharedPreferences instance, set by the first initPreferences or
 * init call; later calls keep it. getString and putString read from it and commit to it, so one of
 * those init calls must come first.
 */
package com.huawei.idcservice.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class SPUtils {
    private static SharedPreferences preferences;
    private static SharedPreferences.Editor editor;

    public static void initPreferences(Context context) {
        if (preferences == null) {
            preferences = PreferenceManager.getDefaultSharedPreferences(context);
        }
    }

    /** Same as {@link #initPreferences(Context)}. */
    public static void init(Context context) {
        initPreferences(context);
    }

    public static String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public static void putString(String key, String value) {
        // Each call takes a fresh editor, and commit writes to disk synchronously before
        // returning.
        editor = preferences.edit();
        editor.putString(key, value);
        editor.commit();
    }
}
