/*
 * Wraps the app's default SharedPreferences to check, remove, read and write boolean keys. Each
 * call looks up the default preferences again. Writes use commit(), which stores synchronously and
 * returns a success flag that is ignored here.
 */
package com.xiaomi.migameservice.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PreferenceUtils {
    public static boolean isKeyExists(Context context, String key) {
        return PreferenceManager.getDefaultSharedPreferences(context).contains(key);
    }

    public static void removeValue(Context context, String key) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().remove(key).commit();
    }

    public static boolean getBooleanValue(Context context, String key,
                                          boolean defaultValue) {
        // defaultValue is returned when the key is missing; a non-boolean value under the key
        // makes getBoolean throw ClassCastException.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, defaultValue);
    }

    public static void setBooleanValue(Context c, String k, boolean v) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(c).edit();
        editor.putBoolean(k, v);
        editor.commit();
    }
}
