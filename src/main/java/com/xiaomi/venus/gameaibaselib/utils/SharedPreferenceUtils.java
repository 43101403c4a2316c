/*
 * Thin wrappers over Android SharedPreferences. The getters read one typed value from a named
 * private preference file and fall back to the given default when the key is absent. The setters
 * write one value through a chainable Editor: the synchronous ones commit and report whether the
 * write succeeded, while the async one applies and returns at once.
 */
package com.xiaomi.venus.gameaibaselib.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Set;

public class SharedPreferenceUtils {

    /**
     * Reading a key that was stored with another type throws ClassCastException, as
     * SharedPreferences does for type mismatches.
     */
    public static String getSpString(Context context, String spFile, String key, String defaultValue) {
        return context.getSharedPreferences(spFile, Context.MODE_PRIVATE).getString(key, defaultValue);
    }

    public static int getSpInt(Context context, String spFile, String key, int defaultValue) {
        return context.getSharedPreferences(spFile, Context.MODE_PRIVATE).getInt(key, defaultValue);
    }

    public static boolean getSpBoolean(Context context, String spFile, String key, boolean defaultValue) {
        return context.getSharedPreferences(spFile, Context.MODE_PRIVATE).getBoolean(key, defaultValue);
    }

    public static long getSpLong(Context context, String spFile, String key, long defaultValue) {
        return context.getSharedPreferences(spFile, Context.MODE_PRIVATE).getLong(key, defaultValue);
    }

    /**
     * Each call opens its own editor and commits one key. To write several keys in one write,
     * chain them on a single Editor and save once.
     */
    public static boolean setSpString(Context context, String spFile, String key, String value) {
        return new Editor(context,spFile).putString(key, value).save();
    }

    /**
     * 异步存储
     */
    public static void setSpStringAsync(Context context, String spFile, String key, String value) {
        new Editor(context,spFile).putString(key, value).saveAsync();
    }

    public static boolean setSpInt(Context context, String spFile, String key, int value) {
        return new Editor(context,spFile).putInt(key, value).save();
    }

    public static boolean setSpBoolean(Context context, String spFile, String key, boolean value) {
        return new Editor(context,spFile).putBoolean(key, value).save();
    }

    public static boolean setSpLong(Context context, String spFile, String key, long value) {
        return new Editor(context,spFile).putLong(key, value).save();
    }

    /**
     * Collects edits on one SharedPreferences.Editor, and each put returns this for chaining;
     * nothing is stored until save or saveAsync runs.
     */
    public static class Editor {

        private SharedPreferences.Editor editor;

        public Editor(Context context, String spFile) {
            editor = context.getSharedPreferences(spFile, Context.MODE_PRIVATE).edit();
        }

        public Editor putString(String key, String value) {
            editor.putString(key, value);
            return this;
        }

        public Editor putLong(String key, long value) {
            editor.putLong(key, value);
            return this;
        }

        public Editor putInt(String key, int value) {
            editor.putInt(key, value);
            return this;
        }

        public Editor putFloat(String key, float value) {
            editor.putFloat(key, value);
            return this;
        }

        public Editor putBoolean(String key, boolean value) {
            editor.putBoolean(key, value);
            return this;
        }

        public Editor putStringSet(String key, Set<String> value) {
            editor.putStringSet(key, value);
            return this;
        }

        public Editor remove(String key) {
            editor.remove(key);
            return this;
        }

        /**
         * commit writes synchronously on the calling thread and returns false if the write failed.
         */
        public boolean save() {
            return editor.commit();
        }

        /**
         * apply updates memory at once and writes to disk in the background, with no result to
         * check.
         */
        public void saveAsync() {
            editor.apply();
        }
    }

}
