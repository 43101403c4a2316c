/*
 * Builds a TmgpSpLimitData from an integer meta-data value in the application info of the package
 * that PackageUtils.getGameAiPackageInfo returns. Returns null when that lookup gives no package
 * info.
 */
package com.xiaomi.venus.gameaitmgplib.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.xiaomi.venus.gameaibaselib.utils.PackageUtils;
import com.xiaomi.venus.gameaitmgplib.bean.TmgpSpLimitData;

public class TmgpPackageUtils {

    public static TmgpSpLimitData getTmgpSpLimitData(Context context){
        PackageInfo packageInfo = PackageUtils.getGameAiPackageInfo(context);
        if(packageInfo == null){
            return null;
        }
        TmgpSpLimitData tmgpSpLimitData =new TmgpSpLimitData();
        ApplicationInfo appInfo = packageInfo.applicationInfo;
        // Without application info or meta-data the setter is skipped and the bean keeps its
        // default. A missing key, or a value that is not an int, yields -1 through getInt's
        // default.
        if(appInfo != null && appInfo.metaData != null){
            int limitColdData = appInfo.metaData.getInt("venus_gameai_tmpg_joyose_limit_version_code", -1);
            tmgpSpLimitData.setJoyoseLimitVersionCode(limitColdData);
        }
        return  tmgpSpLimitData;
    }
}
