/*
 * Tracks which app is in the foreground through MIUI's ProcessManager, reached entirely by
 * reflection so failed calls are logged instead of thrown. One shared instance keeps a list of
 * PackageObserver objects; a Binder listener stub created in the constructor is registered with
 * ProcessManager when the first observer is added and unregistered when the list becomes empty.
 * Each foreground change the listener receives is handed to every observer in list order.
 * getForegroundPackageName queries the current foreground package on demand and returns an empty
 * string on any failure.
 */
package com.xiaomi.migameservice.foregroundmonitor;

import android.content.Context;
import android.os.RemoteException;
import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import miui.process.ForegroundInfo;
import miui.process.IForegroundInfoListener;

/**
 * 用来监听前台包名变更的类
 */
public class ForegroundPackageMonitor {
    private static final String TAG = "ForegroundPackageMonitor";
    private Context mContext;
    private IForegroundInfoListener.Stub mForegroundInfoListener;
    private static ForegroundPackageMonitor mInstance;
    private static String mForegroundPackageName;
    /**
     * Registration of the system listener follows this list: it is active only while the list is
     * non-empty.
     */
    private List<PackageObserver> mObservers = new ArrayList<>();
    private ForegroundPackageMonitor(Context context) {
        // The application context is kept because the instance lives for the whole process in a
        // static field.
        mContext = context.getApplicationContext();
        mForegroundInfoListener = new IForegroundInfoListener.Stub() {
            @Override
            public void onForegroundInfoChanged(ForegroundInfo foregroundInfo) throws RemoteException {
                notifyPkgStatus(foregroundInfo);
            }
        };
    }

    /**
     * Lazily creates the single instance; the context passed on later calls is ignored.
     */
    public static ForegroundPackageMonitor getInstance(Context context) {
        if(mInstance == null) {
            mInstance = new ForegroundPackageMonitor(context);
        }
        return mInstance;
    }


    public void registerProcessChangeReceiver() {
        Log.d(TAG, "registerProcessChangeReceiver");
        try  {
            Class ProcessManagerClazz = Class.forName("miui.process.ProcessManager");
            // miui.process.ProcessManager --> registerForegroundInfoListener(IForegroundInfoListener listener)
            Method registerForegroundInfoListener = ProcessManagerClazz.getMethod("registerForegroundInfoListener",
                    Class.forName("miui.process.IForegroundInfoListener"));
            // The method is static on ProcessManager, hence the null receiver.
            registerForegroundInfoListener.invoke(null, mForegroundInfoListener);
        } catch (Exception e) {
            Log.e(TAG, "registerProcessChangeReceiver e", e);
        }
    }

    public void unregisterProcessChangeReceiver() {
        Log.d(TAG, "unregisterProcessChangeReceiver");
        try  {
            Class ProcessManagerClazz = Class.forName("miui.process.ProcessManager");
            // miui.process.ProcessManager --> unregisterForegroundInfoListener(IForegroundInfoListener listener)
            Method unregisterForegroundInfoListener = ProcessManagerClazz.getMethod("unregisterForegroundInfoListener",
                    Class.forName("miui.process.IForegroundInfoListener"));
            unregisterForegroundInfoListener.invoke(null, mForegroundInfoListener);
        } catch (Exception e) {
            Log.e(TAG, "unregisterProcessChangeReceiver e", e);
        }
    }

    /**
     * Runs whenever the system reports a change and passes the same ForegroundInfo object to each
     * observer.
     */
    private void notifyPkgStatus(ForegroundInfo foregroundInfo) {
        for(PackageObserver observer : mObservers) {
            observer.updateForegroundPackage(foregroundInfo);
        }
    }

    /**
     * Returns an empty string when the class, method or field is missing or any reflective call
     * throws.
     */
    public String getForegroundPackageName() {
        String foregroundPackageName = "";
        try {
            Class ProcessManagerClazz = Class.forName("miui.process.ProcessManager");
            // miui.process.ProcessManager --> getForegroundInfo()
            Method getForegroundInfo = ProcessManagerClazz.getMethod("getForegroundInfo");
            Object foregroundInfo = getForegroundInfo.invoke(null);

            // miui.process.ForegroundInfo --> foregroundInfo --> mForegroundPackageName
            Class ForegroundInfoClazz = Class.forName("miui.process.ForegroundInfo");
            Field mForegroundPackageNameField = ForegroundInfoClazz.getField("mForegroundPackageName");
            mForegroundPackageNameField.setAccessible(true);
            foregroundPackageName  = (String) mForegroundPackageNameField.get(foregroundInfo);
        } catch (Exception e) {
            Log.e(TAG, "getForegroundPackageName e : " + e.getMessage());
            foregroundPackageName = "";
        }
        return foregroundPackageName;
    }

    /**
     * Returns the static field directly; unlike getForegroundPackageName it does no reflection and
     * asks the system nothing.
     */
    public String getForegroundPkgName() {
        return mForegroundPackageName;
    }

    public void registerObserver(PackageObserver observer) {
        // The system listener is registered before the first observer is stored; adding an
        // observer already present changes nothing.
        if(mObservers.size() == 0) {
            registerProcessChangeReceiver();
        }
        if(!mObservers.contains(observer)) {
            mObservers.add(observer);
        }
    }

    public void removeObserver(PackageObserver observer) {
        mObservers.remove(observer);
        // Unregistering happens whenever the list is empty after removal, including when the
        // removed observer was not in the list.
        if(mObservers.isEmpty()) {
            unregisterProcessChangeReceiver();
        }
    }
}
