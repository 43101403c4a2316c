package com.xiaomi.migameservice;

import android.app.Application;
import android.os.Build;
import android.util.Log;

import com.xiaomi.migameservice.ml.MachineLearningManager;
import com.xiaomi.platform.BuildConfig;
import com.xiaomi.venus.gameaibaselib.VenusAiCore;

public class MainApplication extends Application {

    public static final String TAG = MainApplication.class.getSimpleName();
    public static final String PACKAGE_NAME = "com.xiaomi.migameservice";

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i(TAG, "onCreate " + dumpBuildInfo());
        MachineLearningManager.getInstance(this);
        VenusAiCore.init(this);
    }

    public static String dumpBuildInfo() {
        return "build: " + BuildConfig.BS_VERSION_NAME + " (" + BuildConfig.BS_VERSION_CODE + ")"
                + ", product: " + Build.PRODUCT + ", device: " + Build.DEVICE;
    }
}
