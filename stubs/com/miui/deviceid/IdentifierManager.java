/*
 * Stand-in for the phone's device-identifier service (OAID). This machine has none, so it reports
 * itself unsupported and gives no id, as the real API does on a device without the service.
 */
package com.miui.deviceid;

import android.content.Context;

public class IdentifierManager {

    public static boolean isSupported() {
        return false;
    }

    public static String getOAID(Context context) {
        return null;
    }
}
