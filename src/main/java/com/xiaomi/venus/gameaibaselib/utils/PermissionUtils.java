/*
 * Checks the overlay permission through Settings.canDrawOverlays and logs an error when it is off.
 * Any exception is logged and reported as false, so callers only ever receive a boolean.
 */
package com.xiaomi.venus.gameaibaselib.utils;

import android.content.Context;
import android.provider.Settings;

public class PermissionUtils {
    private static final String TAG = "PermissionUtils";

    /**
     * 悬浮窗权限检查.
     * <p>
     * true: 悬浮窗权限已打开
     * false: 悬浮窗权限未打开
     */
    public static boolean checkSystemAlertWindowPermission(Context context) {
        boolean result = false;
        try {
            result = Settings.canDrawOverlays(context);
            if (!result) {
                LogUtils.e(TAG,"检查悬浮窗权限 result=" + result);
            }
        } catch (Exception e) {
            LogUtils.e(TAG,"检查悬浮窗权限异常 e=" + e.toString());
            result = false;
        }
        return result;
    }
}
