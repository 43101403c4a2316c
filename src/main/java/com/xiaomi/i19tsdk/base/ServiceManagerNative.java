package com.xiaomi.i19tsdk.base;

import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

/**
 * Client side of the app's BinderProvider: fetches its service fetcher once and looks services up
 * through it.
 */
public class ServiceManagerNative {
    public static final String AUTHORITY = "com.xiaomi.migameservice.binder";
    public static final String METHOD_INIT_SERVICE = "I19t_InitService";
    public static final String METHOD_GET_FETCHER = "I19t_GetServiceFetcher";
    public static final String EXTRA_BINDER = "I19t.Extra.Binder";

    private static IServiceFetcher sServiceFetcher;

    public static void startup(Context context) {
        ProviderCaller.call(AUTHORITY, context, METHOD_INIT_SERVICE, null, null);
        Bundle bundle = ProviderCaller.call(AUTHORITY, context, METHOD_GET_FETCHER, null, null);
        sServiceFetcher = IServiceFetcher.Stub.asInterface(bundle.getBinder(EXTRA_BINDER));
    }

    public static IBinder getService(String name) throws RemoteException {
        return sServiceFetcher == null ? null : sServiceFetcher.getService(name);
    }
}
