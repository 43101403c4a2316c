/*
 * Sets up and runs a native scene-recognition model as a lazily created singleton.
 * handleResourceIo copies a device-specific model folder out of the assets, handleLoadLibrary
 * loads the native library, and handleNativeInit starts the native model on the copied folder.
 * handleNativeInit also registers a battery receiver and starts a repeating load check on the main
 * thread. These keep currentLoadLevel and isLowBatteryStatus current, and
 * identifyYuanshenMainScene reads both on every call, through createJson, to tell the native code
 * the device and a scene code. handleNativeRelease stops both monitors.
 */
package com.xiaomi.venus.gameaiyuanshensolib;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.BatteryManager;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.util.Log;

import com.google.gson.Gson;
import com.xiaomi.venus.gameaibasesolib.bean.BitmapData;
import com.xiaomi.venus.gameaibasesolib.utils.AssetsHelperUtils;
import com.xiaomi.venus.gameaibasesolib.utils.BaseAiModelStaticControl;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class YuanshenAiModelStaticControl extends BaseAiModelStaticControl {

    /**
     * Used both as the external-files subfolder name and as the asset folder; a version suffix
     * added to it selects a device-specific model variant.
     */
    public static final String AI_RESOURCE_DIR = "yuanshenmodel";
    /**
     * Model file name that handleNativeInit joins onto the copied directory.
     */
    private static final String HOK_PA_GAMING_GROUND_MINN = "ground.minn";
    /**
     * Matched with contains() against the lowercased product string, so these constants must be
     * lowercase; the K60 product name is lowercased where it is used.
     */
    private static final String READMI_TURBO_4_PRO_PRODUCT_NAME = "redmi turbo 4 pro";
    private static final String READMI_TURBO_4_PRO_DEVICE_NAME = "onyx";
    private static final String K70_ULTRA_PRODUCT_NAME = "k70 ultra";
    private static final String K70_ULTRA_DEVICE_NAME = "rothko";
    private static final String K60_ULTRA_PRODUCT_NAME = "K60 ultra";
    private static final String K60_ULTRA_DEVICE_NAME = "corot";
    private static YuanshenAiModelStaticControl instance;


    //系统负载监测相关变量
    private static final long LOAD_CHECK_INTERVAL = 30 * 1000;
    /**
     * createJson maps LOW and MEDIUM to scene "1" and HIGH to scene "2".
     */
    private static final int LOAD_LEVEL_LOW = 0;
    private static final int LOAD_LEVEL_MEDIUM = 1;
    private static final int LOAD_LEVEL_HIGH = 2;
    /**
     * Overwritten with a fresh estimate in handleNativeInit; MEDIUM also stands in whenever the
     * estimate cannot be made.
     */
    private int currentLoadLevel = LOAD_LEVEL_MEDIUM;  // 默认中等负载
    /**
     * True when the battery is below 20% or power-save mode is on; createJson then sends scene "0"
     * whatever the load level.
     */
    private boolean isLowBatteryStatus = false;
    private BatteryChangeReceiver batteryReceiver;
    private boolean isChanged = false;
    private boolean isFirstCall = true;
    /**
     * Static and bound to the main looper, so the load check always runs on the main thread.
     */
    private static final Handler myHandler = new Handler(Looper.getMainLooper());
    /**
     * Re-estimates the load and stores it only when the level differs from the current one.
     */
    private Runnable loadCheckRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                int lastLoadLevel = currentLoadLevel;
                int newLoadLevel = estimateSysLoad();
                if (newLoadLevel != currentLoadLevel) {
                    currentLoadLevel = newLoadLevel;
                    isChanged = true;
                    Log.d(getTag(), "*** Load level CHANGED! ***");
                } else {
                    Log.d(getTag(), "Load level unchanged");
                }
            } catch (Exception e) {
                Log.e(getTag(), "Error in load monitor", e);
            } finally {
                // Rescheduling in finally keeps the loop alive after an exception; only
                // removeCallbacks in stopSystemMonitoring ends it.
                myHandler.postDelayed(this, LOAD_CHECK_INTERVAL);
            }
        }
    };


    /**
     * Double-checked locking, so the lock is taken only while instance is still null.
     */
    public static YuanshenAiModelStaticControl getInstance() {
        if (instance == null) {
            synchronized (YuanshenAiModelStaticControl.class) {
                if (instance == null) {
                    instance = new YuanshenAiModelStaticControl();
                }
            }
        }
        return instance;
    }

    private YuanshenAiModelStaticControl() {

    }

    /**
     * Checks run in order, so the named devices win over the generic CPU checks: a product "redmi
     * turbo 4 pro" yields yuanshenmodel_2.2.9 even on a Qualcomm chip. A device that matches
     * nothing keeps the plain folder and is copied with the three-argument overload.
     */
    @Override
    public String handleResourceIo(Context context) throws Exception {
        String modelParentName = AI_RESOURCE_DIR;
        final String productName = getPhoneProduct().toLowerCase();
        if (productName.contains(READMI_TURBO_4_PRO_DEVICE_NAME) || productName.contains(READMI_TURBO_4_PRO_PRODUCT_NAME)) {
            modelParentName = AI_RESOURCE_DIR + "_2.2.9";
        } else if (productName.contains(K70_ULTRA_DEVICE_NAME) || productName.contains(K70_ULTRA_PRODUCT_NAME)) {
            modelParentName = AI_RESOURCE_DIR + "_7.0.2";
        } else if (productName.contains(K60_ULTRA_DEVICE_NAME) || productName.contains(K60_ULTRA_PRODUCT_NAME.toLowerCase())) {
            modelParentName = AI_RESOURCE_DIR + "_6.0.5";
        } else if (isQualcommCpu()) {
            modelParentName = AI_RESOURCE_DIR + "_2.1.3";
        } else if (isMtkCpu()){
            modelParentName = AI_RESOURCE_DIR + "_8.0.2";
        }
        // The copy destination is the app's external files subfolder named after AI_RESOURCE_DIR.
        File parentDir = context.getExternalFilesDir(AI_RESOURCE_DIR);
        // 根据手机机型匹配不同的模型文件
        AssetsHelperUtils.CopyResult copyResult = (modelParentName.equals(AI_RESOURCE_DIR)) ? AssetsHelperUtils.copyAssetToInternalStorage(context, parentDir.getAbsolutePath(), AI_RESOURCE_DIR)
                : AssetsHelperUtils.copyAssetToInternalStorage(context, parentDir.getAbsolutePath(), AI_RESOURCE_DIR, modelParentName);
        // The path returned here is the folder where the model files were copied.
        return copyResult.getCopyPath();
    }

    @Override
    public void handleLoadLibrary(String dirPath) throws Exception {
        // Must run before any native method below is called.
        System.loadLibrary("yuanshensolib");
    }

    @Override
    public boolean handleNativeInit(String dirPath) throws Exception {
        // The load level and battery state are read up front because the first timed check only
        // comes LOAD_CHECK_INTERVAL (30 s) later.
        final String filePath = dirPath + File.separator + HOK_PA_GAMING_GROUND_MINN;
        currentLoadLevel = estimateSysLoad();
        isLowBatteryStatus = isLowBattery();
        startSystemMonitoring();
        // Each string goes in with its length; the log flag goes in as 1 or 0.
        return initModel(isShowNativeLog() ? 1 : 0, filePath, filePath.length(), dirPath, dirPath.length(), getPhoneProduct(), getPhoneProduct().length());
    }

    @Override
    public void handleNativeRelease() throws Exception {
        stopSystemMonitoring();
    }


    /**
     * Example: low battery gives {"device":"<product>","scene":"0"}; otherwise HIGH load gives "2"
     * and LOW or MEDIUM gives "1".
     */
    private String createJson() {
        Gson gson = new Gson();
        HashMap<String, Object> jsonObj = new HashMap<>();
        jsonObj.put("device", getPhoneProduct().toLowerCase());
        String loadStr = "1";
        if (isLowBatteryStatus) {
            loadStr = "0";
        } else {
            loadStr = currentLoadLevel < LOAD_LEVEL_HIGH ? "1" : "2";
        }
        jsonObj.put("scene", loadStr);
        return gson.toJson(jsonObj);
    }

    /**
     * ACTION_BATTERY_CHANGED is a sticky broadcast, so the receiver gets the current state soon
     * after it is registered.
     */
    private void startSystemMonitoring() {
        registerBatteryReceiver();
        // 负载定时器会自动执行第一次检测
        startLoadMonitoring();
    }

    /**
     * The null check stops a second registration if init runs again.
     */
    private void registerBatteryReceiver() {
        try {
            Context context = getApplicationContext();
            if (context != null && batteryReceiver == null) {
                batteryReceiver = new BatteryChangeReceiver();
                IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
                context.registerReceiver(batteryReceiver, filter);
            }
        } catch (Exception e) {
            Log.e(getTag(), "Fail to register battery receiver", e);
        }
    }

    /**
     * Delayed by one interval because handleNativeInit has just taken a reading.
     */
    private void startLoadMonitoring() {
        // 延时启动
        myHandler.postDelayed(loadCheckRunnable, LOAD_CHECK_INTERVAL);
    }

    /**
     * Ignores the intent's extras and calls isLowBattery again, so it also picks up power-save
     * mode.
     */
    private class BatteryChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
                boolean lastLowBattery = isLowBatteryStatus;
                boolean currentLowBatter = isLowBattery();
                if (currentLowBatter != isLowBatteryStatus) {
                    isLowBatteryStatus = currentLowBatter;
                    isChanged = true;
                } else {
                    Log.d(getTag(), "Battery status unchanged");
                }
            }
        }
    }
    /**
     * 计算当前系统的负载情况
     * @return 0:低负载 1:中负载 2:高负载
     */
    private int estimateSysLoad() {
        try {
            Context context = getApplicationContext();
            // With no context, the load is taken to be MEDIUM.
            if (context == null) return LOAD_LEVEL_MEDIUM;
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
            am.getMemoryInfo(memInfo);
            // 内存使用率
            float memoryUsageRate = (float)(memInfo.totalMem - memInfo.availMem) / memInfo.totalMem;
            // 后台进程数
            int backgroundProcessCount = 0;
            List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
            if (processes != null) {
                for (ActivityManager.RunningAppProcessInfo process : processes) {
                    if (process.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                        backgroundProcessCount++;
                    }
                }
            }
            Log.d(getTag(), String.format("System load check - Memory usage: %.2f%%, Background processes: %d",
                    memoryUsageRate * 100, backgroundProcessCount));
            // Example: 75% memory in use gives HIGH; 65% with 8 background processes gives MEDIUM;
            // 50% with 12 background processes also gives MEDIUM; 50% with 5 gives LOW.
            if (memoryUsageRate > 0.7F || backgroundProcessCount > 15) {
                return LOAD_LEVEL_HIGH;  // 高负载
            } else if (memoryUsageRate > 0.6F || backgroundProcessCount > 10) {
                return LOAD_LEVEL_MEDIUM;  // 中负载
            } else {
                return LOAD_LEVEL_LOW;  // 低负载
            }
        } catch (Exception e) {
            Log.e(getTag(), "Error estimate system load", e);
            // Any failure, such as a failed system service call, gives MEDIUM.
            return LOAD_LEVEL_MEDIUM;  // 出错时默认中等负载
        }
    }

    /**
     * Example: 15% charge gives true; 50% with power-save on gives true; 50% with it off gives
     * false.
     */
    private boolean isLowBattery() {
        try {
            Context context = getApplicationContext();
            if (context == null) return false;
            BatteryManager bm = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
            int batteryLevel = bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
            // 获取是否处于省电模式
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            boolean isPowerSaveMode = pm.isPowerSaveMode();
            // 低电量(电量低于20%) || 开启省电模式
            return batteryLevel < 20 || isPowerSaveMode;
        } catch (Exception e) {
            Log.e(getTag(), "Error check battery status", e);
            // A failed query counts as not low, so the scene falls back to the load level.
            return false;
        }
    }

    /**
     * Removing the callback drops any pending check. The receiver reference is cleared only after
     * a successful unregister, so a later call can try again.
     */
    private void stopSystemMonitoring() {
        myHandler.removeCallbacks(loadCheckRunnable);
        try {
            if (batteryReceiver != null) {
                Context context = getApplicationContext();
                if (context != null) {
                    context.unregisterReceiver(batteryReceiver);
                    batteryReceiver = null;
                }
            }
        } catch (Exception e) {
            Log.e(getTag(), "Error unregister", e);
        }
    }

    /**
     * Synchronized so that native inference calls never overlap. It returns null when the base
     * class refuses with canRunModel or when no bitmap is given, and it builds the JSON anew on
     * each call.
     */
    public synchronized String identifyYuanshenMainScene(BitmapData bitmapData, boolean forceAiComputing) {
        if (!canRunModel()) return null;
        if (bitmapData == null) {
            return null;
        }
        final String json = createJson();
        return aiGroundHandle(bitmapData.getBitmap(), bitmapData.getWidth(), bitmapData.getHeight(), json, forceAiComputing);
    }

    @Override
    public synchronized void release() {
    }

    /**
     * Returns whether native initialization succeeded; that result is what handleNativeInit
     * returns.
     */
    private native boolean initModel(int isShowNativeLog, String modelFileName, int modelFileNameLength, String dirPath, int dirPathLength, String product, int productLength);

    private native String aiGroundHandle(Bitmap srcBitmap, int width, int height, String json, boolean forceAiComputing);

    private native String getVersion();
}
