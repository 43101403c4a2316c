/*
 * Builds a YuanshenSpLimitData from the meta-data of the package info that
 * PackageUtils.getGameAiPackageInfo returns.
 */
package com.xiaomi.venus.gameaiyuanshenlib.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.xiaomi.venus.gameaibaselib.utils.PackageUtils;
import com.xiaomi.venus.gameaiyuanshenlib.bean.YuanshenSpLimitData;

public class YuanshenPackageUtils {

    /**
     * 获取原神sp的参数限制信息
     */
    public static YuanshenSpLimitData getYuanshenSpLimitData(Context context) {
        PackageInfo gameAiPackageInfo = PackageUtils.getGameAiPackageInfo(context);
        // With no package info there is no limit data at all, so callers must handle null.
        if (gameAiPackageInfo == null) {
            return null;
        }
        YuanshenSpLimitData limitData = new YuanshenSpLimitData();
        ApplicationInfo applicationInfo = gameAiPackageInfo.applicationInfo;
        if (applicationInfo != null && applicationInfo.metaData != null) {
            // If the meta-data key is absent, the version code is set to -1; if there is no
            // meta-data at all, the setter is skipped and the object keeps its default.
            limitData.setJoyoseLimitVersionCode(applicationInfo.metaData.getInt("venus_gameai_yuanshen_joyose_limit_version_code", -1));
        }
        return limitData;
    }

}
