/*
 * Looks up an installed package's uid through PackageManager, returning -1 when the package is not
 * found.
 */
package com.xiaomi.migameservice.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class ProcessUtils {

    public static int getUid(Context context, String packageName) {
        int uid = -1;
        try {
            uid = context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA).uid;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return uid;
    }
}
