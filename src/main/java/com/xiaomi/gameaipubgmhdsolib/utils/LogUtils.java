package com.xiaomi.gameaipubgmhdsolib.utils;

import android.util.Log;

/**
 * Log helper of the PUBG weapon model library.
 */
public class LogUtils {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void e(String tag, String msg, Exception e) {
        Log.e(tag, msg, e);
    }
}
