/*
 * Reaches a platform touch-feature class by reflection and uses it to send a hero identifier
 * string. init looks up the class's singleton and its three-argument method once and caches both
 * in static fields. setModePackageName does nothing until init has succeeded, which checkCan
 * reports.
 */
package com.xiaomi.venus.gameaitmgplib.utils;

import android.text.TextUtils;

import com.xiaomi.venus.gameaibaselib.utils.LogUtils;

import java.lang.reflect.Method;

public class TmgpHighLightUtils {
    private static final String TAG="TmgpHighLightUtils";
    private static Object highLightInstance = null;
    private static Method highLightMethod = null;

    public static void init() {
        if (highLightInstance != null && highLightMethod != null) {
            return;
        }
        // Any lookup failure is silently ignored and leaves a field null. Because the early return
        // needs both fields set, a later init call retries the whole lookup.
        try {
            Class<?> aClass = Class.forName("miui.util.ITouchFeature");
            Method declaredMethod = aClass.getDeclaredMethod("getInstance");
            declaredMethod.setAccessible(true);
            highLightInstance = declaredMethod.invoke(null);
            highLightMethod = aClass.getDeclaredMethod("setModePackageName", int.class, int.class, String.class);
            highLightMethod.setAccessible(true);
        } catch (Exception e) {
        }
    }

    public static void setModePackageName(String heroId, String heroName) {
        if (!checkCan()) {
            LogUtils.e(TAG,"hightLightMethod is null");
            return;
        }
        if (TextUtils.isEmpty(heroId) || TextUtils.isEmpty(heroName)) {
            LogUtils.e(TAG,"heroId="+heroId+"  heroName="+heroName);
            return;
        }
        try {
            LogUtils.e(TAG,"hightLightMethod invoke heroId="+heroId+"  heroName="+heroName);
            // Joins id and name with an underscore, so "105" and "Name" send "105_Name". The two
            // int arguments are passed exactly as written.
            highLightMethod.invoke(highLightInstance, 0, 10601, heroId + "_" + heroName);
        } catch (Exception e) {
            LogUtils.e(TAG,"hightLightMethod invoke fail e="+e.toString(),e);
        }
    }

    public static boolean checkCan() {
        return highLightInstance != null && highLightMethod != null;
    }
}
