/*
 * Takes a bitmap of one package's layers on systems below API 36 by calling a
 * captureGameLayers(String) method on the WindowManager's runtime class through reflection. init
 * looks the Method up once and caches it in a static field. getScreenShort invokes it and returns
 * null on any failure. checkCanScreenShort reports whether the cache is filled, so init must
 * succeed before any capture works.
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
 * 通用截屏 反射 captureGameLayers
 * 36及以上版本不走这个流程
 */
public class CommonScreenShortUtils {

    private static final String TAG = "CommonScreenShortUtils";

    /**
     * Null until init finds the method, and null means this capture path is unavailable; nothing
     * shown here resets it.
     */
    private static Method captureGameLayersMethod = null;

    public static void init(Context context, WindowManager windowManager) {
        if (context == null || windowManager == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= 36) {
            return;
        }
        // Skips the lookup once an earlier call succeeded; a failed lookup leaves the field null,
        // so a later init tries again.
        if (checkCanScreenShort()) {
            return;
        }
        try {
            Class<?> WindowManagerClass = windowManager.getClass();
            // getDeclaredMethod searches only the concrete class itself, so the method must be
            // declared there and not inherited.
            captureGameLayersMethod = WindowManagerClass.getDeclaredMethod("captureGameLayers", String.class);
            captureGameLayersMethod.setAccessible(true);
        } catch (Exception e) {
            LogUtils.e(TAG, "init error =" + e.toString(), e);
        }
    }


    public static Bitmap getScreenShort(WindowManager windowManager, String packageName) {
        // Checked before the arguments, so an uninitialized state is logged as such even when the
        // arguments are also bad.
        if (!checkCanScreenShort()) {
            LogUtils.e(TAG, "gamescreen fail can not screenshort");
            return null;
        }
        if (windowManager == null || TextUtils.isEmpty(packageName)) {
            LogUtils.e(TAG, "gamescreen fail windowManager is null or packageName=" + packageName);
            return null;
        }
        try {
            Bitmap screenshotImage = (Bitmap) captureGameLayersMethod.invoke(windowManager, packageName);
            if (screenshotImage == null) {
                LogUtils.e(TAG, "gamescreen fail result is null");
            }
            return screenshotImage;
        } catch (Exception e) {
            LogUtils.e(TAG, "gamescreen fail e=" + e.toString());
        }
        return null;
    }

    public static boolean checkCanScreenShort() {
        return captureGameLayersMethod != null;
    }

}
