/*
 * Takes a bitmap of a package's layers on API 36 and above by calling a miCaptureLayers(int,
 * String) method on the WindowManager's runtime class. init finds the method once by reflection
 * and caches it in a static field. getScreenShort invokes it with a fixed first argument of 3,
 * turns a hardware bitmap into ARGB_8888 and returns null on any failure. checkCanScreenShort
 * reports whether the method was found.
 */
package com.xiaomi.venus.gameaibaselib.utils.screenshort;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;
import android.view.WindowManager;

import com.xiaomi.venus.gameaibaselib.utils.LogUtils;

import java.lang.reflect.Method;

/**
 * W版本 36对应的模型3 截屏工具类
 */
public class WModel3ScreenShortUtils {

    private static final String TAG = "WModel3ScreenShortUtils";
    /**
     * Null until init finds the method; null makes both checkCanScreenShort and getScreenShort
     * report failure.
     */
    private static Method miCaptureLayers;

    public static void init(Context context, WindowManager windowManager) {
        if (context == null || windowManager == null) {
            return;
        }
        // 36及以上才走这个流程
        if (Build.VERSION.SDK_INT < 36) {
            return;
        }
        // Skips the lookup once it has succeeded; after a failure the field stays null and a later
        // init retries.
        if (checkCanScreenShort()) {
            return;
        }
        try {
            Class<?> WindowManagerClass = windowManager.getClass();
            // getDeclaredMethod searches only the concrete class, so the method must be declared
            // there, taking an int and a String.
            miCaptureLayers = WindowManagerClass.getDeclaredMethod("miCaptureLayers", int.class, String.class);
            miCaptureLayers.setAccessible(true);
        } catch (Exception e) {
            LogUtils.e(TAG, "init error =" + e.toString(), e);
        }
    }


    public static Bitmap getScreenShort(WindowManager windowManager, String packageName) {
        if (!checkCanScreenShort()) {
            LogUtils.e(TAG, "gamescreen fail can not screenshort");
            return null;
        }
        if (windowManager == null || TextUtils.isEmpty(packageName)) {
            LogUtils.e(TAG, "gamescreen fail windowManager is null or packageName=" + packageName);
            return null;
        }
        try {
            Bitmap screenshotImage = (Bitmap) miCaptureLayers.invoke(windowManager, 3, packageName);
            // Pixels of a HARDWARE bitmap cannot be read directly, so it is copied to ARGB_8888
            // and the original is recycled to free its buffer. A null copy falls through to the
            // log below.
            if (screenshotImage != null && screenshotImage.getConfig() == Bitmap.Config.HARDWARE) {
                Bitmap tempBitmap = screenshotImage.copy(Bitmap.Config.ARGB_8888, screenshotImage.isMutable());
                screenshotImage.recycle();
                screenshotImage = tempBitmap;
            }
            if (screenshotImage == null) {
                LogUtils.e(TAG, "gamescreen fail result is null");
            }
            return screenshotImage;
        } catch (Exception e) {
            // Reflection and invocation failures are logged and turned into a null result instead
            // of being thrown.
            LogUtils.e(TAG, "gamescreen fail e=" + e.toString());
        }
        return null;
    }


    public static boolean checkCanScreenShort() {
        return miCaptureLayers != null;
    }

}
