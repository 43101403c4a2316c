/*
 * Content provider that, when created, builds the region recognizer and stores it in the shared
 * ServiceCache under "region". Its call method returns a Bundle carrying a ServiceFetcher binder,
 * except for the init method, which gets null. Through that binder, remote clients look up, add
 * and remove named binders in the same static cache that onCreate filled.
 */
package com.xiaomi.migameservice.service;

import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.xiaomi.i19tsdk.base.IServiceFetcher;
import com.xiaomi.migameservice.remote.RegionRecognizerService;

public class BinderProvider extends BaseContentProvider{
    private final ServiceFetcher mServiceFetcher = new ServiceFetcher();

    @Override
    public boolean onCreate() {
        // systemReady has to run first, because getService returns null before it and the map
        // would then store null under "region".
        RegionRecognizerService.systemReady(getContext());
        addService("region", RegionRecognizerService.getService());

        return true;
    }

    private void addService(String serviceName, IBinder service) {
        ServiceCache.addService(serviceName,service);
    }
    @Override
    public Bundle call(final String method, String arg, Bundle extras) {
        // method.equals throws NullPointerException if method is null; the init call gets no
        // binder back.
        if (method.equals("I19t_InitService")) {
            return null;
        }

        Bundle binderBundle =new Bundle();
        binderBundle.putBinder("I19t.Extra.Binder",mServiceFetcher);
        return binderBundle;
    }

    private class ServiceFetcher extends IServiceFetcher.Stub{

        @Override
        public IBinder getService(String serviceName) throws RemoteException {
            return null != serviceName ? ServiceCache.getService(serviceName) : null;
        }

        @Override
        public void addService(String serviceName,IBinder binder) throws RemoteException{
            // A null name or binder is ignored, so entries added by remote clients are never null.
            if (null != serviceName && binder != null) {
                ServiceCache.addService(serviceName,binder);
            }
        }

        @Override
        public void removeService(String serviceName) throws RemoteException{
            if (null != serviceName) {
                ServiceCache.removeService(serviceName);
            }
        }
    };

}
