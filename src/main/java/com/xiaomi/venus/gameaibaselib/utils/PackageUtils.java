/*
 * Reads package information through PackageManager and copies selected fields into bean objects.
 * This app's own PackageInfo is fetched once and cached in a volatile field using double-checked
 * locking, while lookups for other packages go to PackageManager on every call. The builder
 * methods return null when the package is not found. They fill the meta-data fields only when the
 * manifest supplies a meta-data bundle, so callers must handle both a null result and bean fields
 * left at their defaults.
 */
package com.xiaomi.venus.gameaibaselib.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.xiaomi.venus.gameaibaselib.bean.GameAiPackageData;
import com.xiaomi.venus.gameaibaselib.bean.GameCenterPackageData;

public class PackageUtils {
    /**
     * Stays null when the lookup finds nothing, so the next call tries the lookup again.
     */
    private volatile static PackageInfo gameAiPackageInfo;

    public static PackageInfo getGameAiPackageInfo(Context context) {
        if (gameAiPackageInfo == null) {
            synchronized (PackageUtils.class) {
                // This second null check inside the lock stops two threads that both passed the
                // outer check from each running the lookup.
                if (gameAiPackageInfo == null) {
                    gameAiPackageInfo = getPackageInfo(context, context.getPackageName());
                }
            }
        }
        return gameAiPackageInfo;
    }

    public static PackageInfo getPackageInfo(Context context, String packageName) {
        PackageInfo packageInfo = null;
        PackageManager packageManager = context.getPackageManager();
        if (packageManager != null) {
            try {
                // GET_META_DATA is needed so that applicationInfo.metaData is populated for the
                // builder methods. A missing package is swallowed and null is returned.
                packageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_META_DATA);
            } catch (PackageManager.NameNotFoundException ignored) {}
        }
        return packageInfo;
    }

    public static GameAiPackageData getGameAiPackageData(Context context) {
        GameAiPackageData gameAiPackageData = null;
        PackageInfo packageInfo = getGameAiPackageInfo(context);
        if (packageInfo != null) {
            gameAiPackageData = new GameAiPackageData();
            gameAiPackageData.setPackageName(context.getPackageName());
            gameAiPackageData.setVersionCode(packageInfo.versionCode);
            gameAiPackageData.setVersionName(packageInfo.versionName);
            ApplicationInfo applicationInfo = packageInfo.applicationInfo;
            if (applicationInfo != null && applicationInfo.metaData != null) {
                // Each key falls back to a default when absent: false, -1, or null.
                gameAiPackageData.setVenusGameAiEnable(applicationInfo.metaData.getBoolean("venus_gameai_is_enable", false));
                gameAiPackageData.setVenusGameAiVersionCode(applicationInfo.metaData.getInt("venus_gameai_version_code", -1));
                gameAiPackageData.setVenusGameAiVersionName(applicationInfo.metaData.getString("venus_gameai_version_name", null));
                gameAiPackageData.setVenusGameAiSupportApps(applicationInfo.metaData.getString("venus_gameai_support_apps", null));
                gameAiPackageData.setVenusGameAiCpuProduct(applicationInfo.metaData.getString("venus_gameai_cpu_product", null));
            }
        }
        return gameAiPackageData;
    }

    public static GameCenterPackageData getGameCenterPackageData(Context context) {
        GameCenterPackageData gameCenterPackageData = null;
        PackageInfo packageInfo = getPackageInfo(context, "com.xiaomi.gamecenter");
        if (packageInfo != null) {
            gameCenterPackageData = new GameCenterPackageData();
            gameCenterPackageData.setPackageName("com.xiaomi.gamecenter");
            gameCenterPackageData.setVersionCode(packageInfo.versionCode);
            gameCenterPackageData.setVersionName(packageInfo.versionName);
            ApplicationInfo applicationInfo = packageInfo.applicationInfo;
            if (applicationInfo != null && applicationInfo.metaData != null) {
                // An absent key reads as false.
                gameCenterPackageData.setAiSupport(applicationInfo.metaData.getBoolean("com.xiaomi.gamecenter.ai.support", false));
            }
        }
        return gameCenterPackageData;
    }

    /**
     * Passes flag 0 because only versionCode is read. Returns -1 when the package is not
     * installed.
     */
    public static int getVersionCode(Context context, String  packageName) {
        PackageManager packageManager = context.getPackageManager();
        int version = -1;
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
            version = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return version;
    }
}
