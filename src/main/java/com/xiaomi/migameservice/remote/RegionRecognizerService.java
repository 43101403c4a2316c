/*
 * Creates one region-recognizer binder and publishes it through a static atomic reference once
 * systemReady runs. getService hands that instance to other code, and recoginze logs its input
 * Bundle and returns null.
 */
package com.xiaomi.migameservice.remote;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.xiaomi.i19tsdk.base.IRegionRecognizer;

import java.util.concurrent.atomic.AtomicReference;

public class RegionRecognizerService extends IRegionRecognizer.Stub{

    private final String TAG ="RegionRecognizerService";
    /**
     * Holds the instance last passed to onCreate; getService returns null until systemReady has
     * run.
     */
    private static final AtomicReference<RegionRecognizerService> sService = new AtomicReference<>();
    public static RegionRecognizerService getService(){
        return sService.get();
    }

    public static void systemReady(Context ctx) {
        final RegionRecognizerService service = new RegionRecognizerService();
        service.onCreate(ctx);
    }

    public void onCreate(Context ctx) {
        sService.set(this);
    }

    @Override
    public Bundle recoginze(Bundle inParams) {
        Log.d(TAG,"inParams : "+inParams);

        return null;
    }
}
