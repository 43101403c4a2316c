/*
 * Reads a limit version code from the game AI package's manifest meta-data into a TftSpLimitData.
 * It returns null only when that package's info cannot be obtained.
 */
package com.xiaomi.venus.gameaitftlib.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import com.xiaomi.venus.gameaibaselib.utils.PackageUtils;
import com.xiaomi.venus.gameaitftlib.bean.TftSpLimitData;

public class TftPackageUtils {

    /**
     * The result is non-null whenever the package info exists, even if the meta-data is absent.
     */
    public static TftSpLimitData getTftSpLimitData(Context context){
        PackageInfo packageInfo = PackageUtils.getGameAiPackageInfo(context);
        if(packageInfo == null){
            return null;
        }
        TftSpLimitData tftSpLimitData = new TftSpLimitData();
        // With no application info or meta-data, the object keeps whatever default TftSpLimitData
        // has for the version code.
        if(packageInfo.applicationInfo != null && packageInfo.applicationInfo.metaData != null) {
            Bundle metaData = packageInfo.applicationInfo.metaData;
            // Bundle.getInt returns -1 when the key is absent or holds a non-int value.
            int versionCode = metaData.getInt("venus_gameai_tft_joyose_limit_version_code", -1);
            tftSpLimitData.setJoyoseLimitVersionCode(versionCode);
        }
        return tftSpLimitData;
    }
}
