/*
 * Wraps android.util.Log so messages go out under one shared tag, suffixed with a caller-supplied
 * sub-tag when one is given. A static initializer checks once, at class load, for two marker files
 * in external storage and records whether each exists as a flag that the getters expose. Info and
 * debug calls flagged forceToFile are dropped unless the whole-log marker was found; all other
 * calls log unconditionally.
 */
package com.xiaomi.venus.gameaibaselib.utils;

import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;

public class LogUtils {
    private static final String TAG = "VENUS_GAMEAI_SERVICE";
    private static boolean showWholeLog = false;
    private static boolean showNativeLog = false;


    static {
        // Each marker has its own try, so a failure checking the first still lets the second run.
        // A failed check leaves its flag false.
        try {
            File logFile = new File(Environment.getExternalStorageDirectory(), "venus_ai_whole_log_open");
            if (logFile.exists()) {
                showWholeLog = true;
            } else {
                showWholeLog = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            File logFile = new File(Environment.getExternalStorageDirectory(), "venus_ai_native_log_open");
            if (logFile.exists()) {
                showNativeLog = true;
            } else {
                showNativeLog = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public static void i(String functionTag, String msg) {
        i(functionTag, msg, false);
    }

    public static void i(String functionTag, String msg, boolean forceToFile) {
        if (forceToFile && !showWholeLog) return;
        // A null or empty functionTag logs under the bare tag, while "net" gives the tag
        // VENUS_GAMEAI_SERVICE_net.
        Log.i(TextUtils.isEmpty(functionTag) ? TAG : TAG + "_" + functionTag, msg);
    }

    public static void d(String functionTag, String msg) {
        d(functionTag, msg, false);
    }

    public static void d(String functionTag, String msg, boolean forceToFile) {
        if (forceToFile && !showWholeLog) return;
        Log.d(TextUtils.isEmpty(functionTag) ? TAG : TAG + "_" + functionTag, msg);
    }

    public static void e(String functionTag, String msg) {
        Log.e(TextUtils.isEmpty(functionTag) ? TAG : TAG + "_" + functionTag, msg);
    }

    public static void e(String functionTag, String msg, Exception e) {
        // A null exception falls back to the two-argument form.
        if (e == null) {
            e(functionTag, msg);
        } else {
            Log.e(TextUtils.isEmpty(functionTag) ? TAG : TAG + "_" + functionTag, msg, e);
        }
    }

    public static boolean isShowWholeLog() {
        return showWholeLog;
    }

    public static boolean isShowNativeLog() {
        return showNativeLog;
    }

}
