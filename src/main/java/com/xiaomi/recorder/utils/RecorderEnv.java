/*
 * Lazily creates a single shared instance that resolves two storage paths under the public DCIM
 * directory: a folder named mitime and a file mitime.gson placed next to that folder rather than
 * inside it. init must run before either getter, because both throw IllegalStateException while
 * their path is still null.
 */
package com.xiaomi.recorder.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class RecorderEnv {
    private static RecorderEnv mInstance = null;
    private String mSharkTimeFolderPath = null;
    private String mSharkTimeGSONPath = null;
    private final String PREFIX_SHOWTIME = "mitime";
    private final String GSON_RESULT_FILE = "mitime.gson";
    private RecorderEnv() {
    }

    public static final RecorderEnv getInstance() {
        if (mInstance == null) {
            mInstance = new RecorderEnv();
        }
        return mInstance;
    }

    /**
     * Calling init again recomputes the same paths and creates the folder only if it is missing.
     * The Context argument is not used.
     */
    public void init(Context context) {
        File sharkTimeFolderFile;
        String strSystemFolder = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DCIM).getAbsolutePath()
                + File.separator;
        mSharkTimeFolderPath = strSystemFolder + PREFIX_SHOWTIME;
        sharkTimeFolderFile = new File(mSharkTimeFolderPath);
        if (!sharkTimeFolderFile.exists()) {
            sharkTimeFolderFile.mkdir();
        }
        // The JSON file path is built from the DCIM root, so the file sits beside the mitime
        // folder, not inside it.
        mSharkTimeGSONPath = strSystemFolder + GSON_RESULT_FILE;
    }

    /**
     * Uses the null path as the "not initialized" marker, so this getter fails before init instead
     * of returning null.
     */
    public String getSharkTimeFolderPath() {
        if (mSharkTimeFolderPath == null) {
            throw new IllegalStateException("the RecorderEnv is not init before usage");
        }
        return mSharkTimeFolderPath;
    }

    public String getSharkTimeGSONPath() {
        if (mSharkTimeGSONPath == null) {
            throw new IllegalStateException("the RecorderEnv is not init before usage");
        }
        return mSharkTimeGSONPath;
    }
}
