/*
 * Process-wide singleton that starts the service layer once a fixed companion package is found
 * installed. startup checks installation, caching the result after the first lookup. It returns if
 * the package is absent or startup already ran, requires the main thread, keeps the context
 * weakly, and calls ServiceManagerNative.startup before marking itself started. isI19tReady is
 * true only after a positive install check and a completed startup.
 */
package com.xiaomi.i19tsdk;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.xiaomi.i19tsdk.base.ServiceManagerNative;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Objects;

public class I19tCore {

    private static final String TAG = "I19tCore";

    private static I19tCore gCore = new I19tCore();
    private boolean mIsStartUp = false;
    /**
     * Null means not checked yet; startup and isInstalled fill it lazily, and
     * setInstallState(null) forces a fresh package scan on the next call.
     */
    private Boolean mIsInstalled = null;
    private WeakReference<Context> mReference;

    private I19tCore() {
    }

    public static I19tCore getCore() {
        return gCore;
    }

    public void startup(Context context) throws Throwable {
        if (mIsInstalled == null) {
            mIsInstalled = isI19tInstalled(context);
        }
        // The install check runs before the thread check, so without the package startup returns
        // quietly even off the main thread.
        if (!mIsInstalled) {
            return;
        }

        if (mIsStartUp) {
            return;
        }
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("I19tCore.startup() must called in main thread.");
        }

        mReference = new WeakReference<>(context);

        ServiceManagerNative.startup(context);

        // Set only after ServiceManagerNative.startup returns, so if that call throws the core
        // stays unstarted and a later call retries.
        mIsStartUp = true;
    }

    private boolean isI19tInstalled(Context context) {
        List<PackageInfo> packageInfoList = context.getPackageManager().getInstalledPackages(0);
        boolean is19tInstalled = false;

        for(PackageInfo info : packageInfoList) {
            if (Objects.equals(info.packageName, "com.xiaomi.migameservice")) {
                is19tInstalled = true;
                break;
            }
        }
        return is19tInstalled;
    }

    public boolean isStartup() {
        return mIsStartUp;
    }

    public void setStartUpState(boolean state){
        mIsStartUp = state;
    }

    public void setInstallState(Boolean state){ mIsInstalled = state; }

    public boolean isInstalled(Context context) {
        if(mIsInstalled == null){
            mIsInstalled = isI19tInstalled(context);
        }
        return mIsInstalled;
    }

    public boolean isI19tReady(){ return mIsInstalled != null
            && mIsInstalled
            && mIsStartUp; }


    /**
     * mReference is assigned only in startup, so call this only after startup succeeds; it returns
     * null once the context has been collected.
     */
    public Context getContext() {
        return mReference.get();
    }
}
