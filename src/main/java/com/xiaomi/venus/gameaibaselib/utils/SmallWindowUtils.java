/*
 * Builds ActivityOptions that launch a given package in a freeform small window. On API 31 and up,
 * it drives hidden MIUI helpers through ReflectUtil to pick bounds, scale and pad-only flags from
 * the app's orientation and the device type. Below API 31, it computes fixed bounds from the
 * display size itself. Both paths set windowing mode 5 and catch any exception, logging it and
 * returning whatever options were built so far, or null if none were.
 */
package com.xiaomi.venus.gameaibaselib.utils;

import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Rect;
import android.os.Build;
import android.util.DisplayMetrics;

import java.util.List;

public class SmallWindowUtils {

    private static final String TAG = "FreeformUtil";

    /**
     * 类名：MIUI多窗类
     */
    private static final String CLASS_MIUI_MULTI_WINDOW_UTILS = "android.util.MiuiMultiWindowUtils";

    /**
     * 类名：ActivityOptionInjector工具类
     */
    private static final String CLASS_ACTIVITY_OPTIONS_INJECTOR = "android.app.ActivityOptions$ActivityOptionsInjector";

    /**
     * 反射方法：计算自由窗口区域
     */
    private static final String METHOD_GET_FREE_FORM_RECT = "getFreeformRect";
    /**
     * 反射方法：计算自由窗口缩放尺寸
     */
    private static final String METHOD_GET_ORI_FREE_FORM_SCALE = "getOriFreeformScale";

    private static final String METHOD_GET_FREE_FORM_ACCESSIBLE_AREA_ON_PAD = "getFreeFormAccessibleAreaOnPad";
    private static final String METHOD_SET_CUSTOM_LAUNCH_BOUNDS = "setUseCustomLaunchBounds";
    private static final String METHOD_SET_FREE_FORM_SCALE = "setFreeformScale";
    private static final String METHOD_GET_ACTIVITY_OPTIONS_INJECTOR = "getActivityOptionsInjector";
    private static final String METHOD_SAVE_START_FREE_FORM = "saveStartFreeform";
    private static final String METHOD_IS_PAD_SCREEN = "isPadScreen";
    private static final String METHOD_GET_CUSTOM_FREE_FORM_RECT = "getCustomFreeformRect";

    private static final String METHOD_SET_LAUNCH_WINDOW_MODE = "setLaunchWindowingMode";


    private static final String CLASS_MIUI_MULTI_WINDOW_ADAPTER = "android.util.MiuiMultiWindowAdapter";

    /**
     * Left and top of 10 are passed on for the pad rectangle; the path below API 31 ignores the
     * package.
     */
    public static ActivityOptions getActivityOptions(Context context, String freeformPkg) {
        if (Build.VERSION.SDK_INT >= 31) {
            return getActivityOptionsAboveS(context, freeformPkg, 10, 10);
        } else {
            return getActivityOptionsBelowS(context);
        }
    }

    /**
     * 获取小窗options
     *
     * @return options
     */
    private static ActivityOptions getActivityOptionsAboveS(Context context, String freeformPkg,
                                                            int launchBoundsLeft, int launchBoundsTop) {
        ActivityOptions options = null;
        try {
            options = ActivityOptions.makeBasic();
            // Stays false when the package has no launcher activity, so such a package is laid out
            // as portrait.
            boolean isLandOrientation = false;
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.setPackage(freeformPkg);
            ResolveInfo resolveInfo = context.getPackageManager().resolveActivity(intent, 0);
            if (resolveInfo != null) {
                // A package in this MIUI list counts as landscape even when its launcher activity
                // declares another orientation.
                List<String> list = ReflectUtil.getStaticObjectField(
                        Class.forName(CLASS_MIUI_MULTI_WINDOW_ADAPTER),
                        "FORCE_LANDSCAPE_APPLICATION",
                        List.class);
                isLandOrientation = isOrientationLandscape(resolveInfo.activityInfo.screenOrientation)
                        || list.contains(freeformPkg);
            }
            // 5 为自由窗口模式
            ReflectUtil.callObjectMethod(options, void.class,
                    METHOD_SET_LAUNCH_WINDOW_MODE, new Class[]{int.class}, 5);
            // The Boolean result is unboxed here; the device type then picks the custom pad
            // rectangle or the phone rectangle.
            boolean isPadScreen = ReflectUtil.callStaticObjectMethod(Class.forName(CLASS_MIUI_MULTI_WINDOW_UTILS),
                    boolean.class,
                    METHOD_IS_PAD_SCREEN,
                    new Class[]{Context.class}, context);
            Rect freeformRect;
            if (isPadScreen) {
                freeformRect = ReflectUtil.callStaticObjectMethod(Class.forName(CLASS_MIUI_MULTI_WINDOW_UTILS), Rect.class, "getCustomFreeformRect",
                        new Class[]{
                                Context.class, int.class, int.class, boolean.class, String.class
                        }, context, launchBoundsLeft, launchBoundsTop, isLandOrientation, freeformPkg);
            } else {
                freeformRect = ReflectUtil.callStaticObjectMethod(Class.forName(CLASS_MIUI_MULTI_WINDOW_UTILS),
                        Rect.class,
                        METHOD_GET_FREE_FORM_RECT,
                        new Class[]{Context.class, boolean.class, boolean.class, boolean.class, String.class},
                        context, false, false, isLandOrientation, freeformPkg);
            }
            options.setLaunchBounds(freeformRect);
            // The injector steps run only when ActivityOptions itself declares
            // getActivityOptionsInjector; with no extra arguments, the lookup is for the
            // no-argument form.
            if (ReflectUtil.isMethodExist(options, METHOD_GET_ACTIVITY_OPTIONS_INJECTOR) != null) {
                // Null parameter types and arguments call the no-argument getter.
                Object activityOptionsInjector = ReflectUtil.callObjectMethod(options,
                        Class.forName(CLASS_ACTIVITY_OPTIONS_INJECTOR),
                        METHOD_GET_ACTIVITY_OPTIONS_INJECTOR, null);

                // The scale is requested with the same orientation flag used for the rectangle,
                // then stored on the injector.
                float scale = ReflectUtil.callStaticObjectMethod(Class.forName(CLASS_MIUI_MULTI_WINDOW_UTILS),
                        float.class,
                        METHOD_GET_ORI_FREE_FORM_SCALE,
                        new Class[]{Context.class, boolean.class},
                        context, isLandOrientation);
                ReflectUtil.callObjectMethod(activityOptionsInjector, void.class, METHOD_SET_FREE_FORM_SCALE,
                        new Class[]{float.class},
                        scale);

                if (isPadScreen) {
                    Rect accessibleArea = ReflectUtil.callStaticObjectMethod(Class.forName(CLASS_MIUI_MULTI_WINDOW_UTILS),
                            Rect.class,
                            METHOD_GET_FREE_FORM_ACCESSIBLE_AREA_ON_PAD,
                            new Class[]{Context.class},
                            context);
                    ReflectUtil.callObjectMethod(activityOptionsInjector,
                            void.class,
                            METHOD_SET_CUSTOM_LAUNCH_BOUNDS,
                            new Class[]{boolean.class}, true);
                }
                // saveStartFreeform runs on a new thread so the caller does not wait for it. Its
                // failures are only printed and do not change the returned options.
                new Thread() {
                    @Override
                    public void run() {
                        try {
                            ReflectUtil.callStaticObjectMethod(Class.forName(CLASS_MIUI_MULTI_WINDOW_UTILS),
                                    void.class,
                                    METHOD_SAVE_START_FREE_FORM,
                                    new Class[]{Context.class, String.class},
                                    context, freeformPkg);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }.start();
            }

        } catch (Exception e) {
            // Any failure, including a missing MIUI class or method, ends here; options keeps
            // every setting applied before the failing step.
            LogUtils.d(TAG, "getActivityOptionsAboveS(Context context, String freeformPkg, int launchBoundsLeft, int launchBoundsTop) e=" + e.toString());
        }
        return options;
    }

    private static ActivityOptions getActivityOptionsBelowS(Context context) {
        ActivityOptions options = null;
        try {
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            // densityDpi is used as the density, and dividing it by 160 turns dp into pixels
            // below.
            float density = (float) dm.densityDpi;
            float deviceWidth = (float) dm.widthPixels;
            float deviceHeight = (float) dm.heightPixels;

            boolean isLandscape = deviceWidth > deviceHeight;
            final Rect freeformRect;
            // Orientation comes from the current display size, not from the app being launched.
            if (isLandscape) {
                // 屏幕边缘为 50dp,窗口大小为屏幕的一半
                final int margin = (int) (50 * density / 160.f + 0.5f);
                final int top = 0;
                final int right = (int) (deviceWidth / 2f);
                final int bottom = (int) (deviceHeight);
                freeformRect = new Rect(margin, top, right, bottom);
            } else {
                // 屏幕边缘为 20dp,窗口大小为屏幕的 85%
                final int margin = (int) (20 * density / 160.f + 0.5f);
                final int top = margin;
                final int right = (int) (deviceWidth * 0.85f);
                final int bottom = (int) (deviceHeight * 0.85f);
                freeformRect = new Rect(margin, top, right, bottom);
            }

            options = ActivityOptions.makeBasic();
            options.setLaunchBounds(freeformRect);
            // getMethod finds only public methods; the mode value 5 matches the API 31 path.
            ActivityOptions.class.getMethod(METHOD_SET_LAUNCH_WINDOW_MODE, int.class)
                    .invoke(options, 5);
        } catch (Exception e) {
            LogUtils.d(TAG, "getActivityOptionsBelowS(Context context) e=" + e.toString());
        }
        return options;
    }

    /**
     * Only these four constants count; sensor, full-sensor, unspecified and portrait values all
     * return false.
     */
    private static boolean isOrientationLandscape(int orientation) {
        return orientation == ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE
                || orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                || orientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                || orientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
    }

}
