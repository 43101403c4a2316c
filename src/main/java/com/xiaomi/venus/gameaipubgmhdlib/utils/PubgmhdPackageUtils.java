/*
 * Builds a PubgmhdSpLimitData from the manifest meta-data of the package that
 * PackageUtils.getGameAiPackageInfo returns, filling in one integer limit version code.
 */
package com.xiaomi.venus.gameaipubgmhdlib.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.xiaomi.venus.gameaibaselib.utils.PackageUtils;
import com.xiaomi.venus.gameaipubgmhdlib.bean.PubgmhdSpLimitData;

public class PubgmhdPackageUtils {

    /**
     * 获取pubgmhd游戏限制数据
     */
    public static PubgmhdSpLimitData getPubgmhdSpLimitData(Context context) {
        PackageInfo packageInfo = PackageUtils.getGameAiPackageInfo(context);
        // Returns null rather than an empty object when package info is unavailable, so callers
        // must check for null.
        if (packageInfo == null) {
            return null;
        }
        PubgmhdSpLimitData pubgmhdSpLimitData = new PubgmhdSpLimitData();
        ApplicationInfo applicationInfo = packageInfo.applicationInfo;
        // Without application info or meta-data the version code is never set; if only the key is
        // missing, it becomes -1.
        if (applicationInfo != null && applicationInfo.metaData != null) {
            pubgmhdSpLimitData.setJoyoseLimitVersionCode(applicationInfo.metaData
                    .getInt("venus_gameai_pubgmhd_joyose_limit_version_code", -1));
        }
        return pubgmhdSpLimitData;
    }
}
