/*
 * Obtains ActivityOptions for launching a package in a small freeform window by calling hidden
 * MIUI static methods through ReflectUtil. The MIUI version code read from a system property
 * decides which overload is called. When the class or method is missing or the call throws, the
 * error is logged and null is returned.
 */
package com.xiaomi.venus.gameaibaselib.utils;

import android.app.ActivityOptions;
import android.content.Context;
import android.os.SystemProperties;
import android.hardware.display.DisplayManager;
import android.text.TextUtils;
import android.view.Display;

import java.lang.reflect.InvocationTargetException;

public class SmallWindowSecurityCenterUtils {
    private static final String TAG = "SmallWindowSecurityCenterUtils";

    private static final String CLASS_MIUI_MULTI_WINDOW_UTILS = "android.util.MiuiMultiWindowUtils";
    private static final String METHOD_GET_ACTIVITY_OPTIONS = "getActivityOptions";

    public static final int MIUI_V12_VERSION_CODE = 10;

    /**
     * For a version code of 10 or more, calls the three-argument getActivityOptions(Context,
     * String, boolean) with the package and true; otherwise calls the two-argument one with null
     * as the package. Only the four checked reflection exceptions are caught, so runtime ones such
     * as IllegalArgumentException reach the caller.
     */
    public static ActivityOptions getActivityOptions(Context context, String freeformPkg){
        ActivityOptions options = null;
        try {
            if (startFreeformAppWithoutQuickReplay()) {
                options = ReflectUtil.callStaticObjectMethod(Class.forName("android.util.MiuiMultiWindowUtils"), ActivityOptions.class, METHOD_GET_ACTIVITY_OPTIONS, new Class[]{Context.class, String.class, boolean.class}, context, freeformPkg, true);
            } else {
                options = ReflectUtil.callStaticObjectMethod(Class.forName("android.util.MiuiMultiWindowUtils"), ActivityOptions.class, METHOD_GET_ACTIVITY_OPTIONS, new Class[]{Context.class, String.class}, context, null);
            }
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException | ClassNotFoundException e) {
            LogUtils.e(TAG, e.toString());
        }
        return options;
    }

    /**
     * Builds a Context bound to the display with the given id, so the options are computed for
     * that display, then calls MiuiFreeFormManager's four-argument getActivityOptions with flags
     * true and false.
     */
    public static ActivityOptions getActivityOptions(Context context, String freeformPkg, int displayId) {
        ActivityOptions options = null;
        try {
            DisplayManager displayManager = context.getSystemService(DisplayManager.class);
            Display display = displayManager.getDisplay(displayId);
            Context displayContext = context.createDisplayContext(display);
            options = ReflectUtil.callStaticObjectMethod(Class.forName("miui.app.MiuiFreeFormManager"), ActivityOptions.class, METHOD_GET_ACTIVITY_OPTIONS, new Class[]{Context.class, String.class, boolean.class, boolean.class}, displayContext, freeformPkg, true, false);
        } catch (NoSuchMethodException | IllegalAccessException |
                InvocationTargetException | ClassNotFoundException e) {
            LogUtils.e(TAG, e.toString());
        }
        return options;
    }

    /**
     * Example: a version code of 12 gives true and 9 gives false; a missing or unparsable property
     * counts as 0 and gives false.
     */
    public static boolean startFreeformAppWithoutQuickReplay() {
        int miuiVersion = getMiuiVersion();
        return miuiVersion >= MIUI_V12_VERSION_CODE;
    }

    /**
     * Reads the property through the hidden SystemProperties API and parses it as a decimal int;
     * an empty value or a parse failure yields 0.
     */
    public static int getMiuiVersion() {
        String miuiVersion = SystemProperties.get("ro.miui.ui.version.code");
        if (!TextUtils.isEmpty(miuiVersion)) {
            try {
                return Integer.parseInt(miuiVersion);
            } catch (Exception ignored) {

            }
        }
        return 0;
    }
}
