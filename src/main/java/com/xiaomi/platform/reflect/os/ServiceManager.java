package com.xiaomi.platform.reflect.os;

import android.os.IBinder;

/**
 * System services by name through the hidden android.os.ServiceManager; null when not there.
 */
public class ServiceManager {

    public static IBinder getService(String name) {
        return android.os.ServiceManager.getService(name);
    }
}
