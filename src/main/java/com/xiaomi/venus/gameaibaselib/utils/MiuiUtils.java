/*
 * Reads the UI version code system property and compares it with fixed thresholds. Each helper
 * re-reads the property on every call. A missing or non-numeric value yields 0, so every
 * comparison then answers false.
 */
package com.xiaomi.venus.gameaibaselib.utils;

import android.os.SystemProperties;

public class MiuiUtils {
    public static final int MIUI_V8_VERSION_CODE  = 6;
    public static final int MIUI_V10_VERSION_CODE = 8;
    public static final int MIUI_V11_VERSION_CODE = 9;
    public static final int MIUI_V12_VERSION_CODE = 10;
    public static final int MIUI_V12_5_VERSION_CODE = 11;
    public static final int MIUI_V13_VERSION_CODE = 13;
    public static final int MIUI_V14_VERSION_CODE = 14;

    public static int getMiuiVersionCode() {
        try {
            return Integer.parseInt(SystemProperties.get("ro.miui.ui.version.code"));
        } catch (Exception e) {
            return 0;
        }
    }

    public static boolean isLastV10() {
        // This comparison is strictly greater, so a code of 8 gives false here but true from
        // isEqualOrLastV10.
        return getMiuiVersionCode() > MIUI_V10_VERSION_CODE ;
    }

    public static boolean isEqualOrLastV10() {
        return getMiuiVersionCode() >= MIUI_V10_VERSION_CODE;
    }

    public static boolean isOverMiui12() {
        return getMiuiVersionCode() >= MIUI_V12_VERSION_CODE;
    }
}
