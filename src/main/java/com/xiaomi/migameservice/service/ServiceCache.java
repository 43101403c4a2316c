/*
 * Static name-to-binder registry shared by BinderProvider and its fetcher. Adding an existing name
 * replaces its binder, and get or remove on an unknown name returns null.
 */
package com.xiaomi.migameservice.service;

import android.os.IBinder;

import java.util.HashMap;
import java.util.Map;

public class ServiceCache {
    private static final Map<String, IBinder> sCache = new HashMap(10 );

    public static void addService(String name, IBinder service) {
        sCache.put(name,service);
    }


    public static IBinder removeService(String name) {
        return sCache.remove(name);
    }

    public static IBinder getService(String name) {
        return sCache.get(name);
    }


}
