/*
 * Runs the native scene, coin, experience and hero recognition models and passes each call a small
 * JSON hint about device and system conditions. handleResourceIo copies model assets to external
 * storage, and handleLoadLibrary loads the native library. handleNativeInit measures memory load
 * and battery state, starts monitoring, then initialises the native side. While running, a
 * main-thread timer re-estimates load every 30 seconds and a battery broadcast receiver tracks
 * low-power state. createJson turns those two fields into a "scene" value for every recognition
 * call. handleNativeRelease stops both monitors before releasing the native side.
 */
package com.xiaomi.venus.gameaitftsolib;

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
import java.util.List;
import java.util.Map;

/**
 * Process-wide singleton. Its monitoring fields are shared by every recognition call.
 */
public class TftAiModelStaticControl extends BaseAiModelStaticControl {

    /**
     * Asset folder names, reused as directory names under the app's external files directory.
     */
    public static final String AI_RESOURCE_DIR = "tftmodel";
    public static final String AI_RESOURCE_OTHER_DIR = "other";

    public static final String AI_RESOURCE_EXP_DIR = "exp_template";
    public static final String AI_RESOURCE_GOLD_DIR = "gold_template";
    public static final String AI_RESOURCE_LEVEL_DIR = "level_template";

    /**
     * Milliseconds between load checks, which is 30 seconds.
     */
    private static final long LOAD_CHECK_INTERVAL = 30000;
    private static final int LOAD_LEVEL_LOW = 0;
    private static final int LOAD_LEVEL_MEDIUM = 1;
    /**
     * Public and used as the threshold in createJson: any level below it maps to scene 1.
     */
    public static final int LOAD_LEVEL_HIGH = 2;

    /**
     * Bound to the main looper, so each load check runs on the main thread.
     */
    private static final Handler myHandler = new Handler(Looper.getMainLooper());

    /**
     * Stays MEDIUM until handleNativeInit measures the real load.
     */
    private int currentLoadLevel = LOAD_LEVEL_MEDIUM;
    private boolean isLowBatteryStatus = false;

    private static TftAiModelStaticControl instance;
    private boolean isChanged = false;
    private boolean isFirstCall = true;

    // 电池状态变化广播接收器
    private BatteryChangeReceiver batteryReceiver;

    private TftAiModelStaticControl() {

    }

    /**
     * Double-checked creation under the class lock, so concurrent first calls get one instance.
     */
    public static TftAiModelStaticControl getInstance() {
        if (instance == null) {
            synchronized (TftAiModelStaticControl.class) {
                if (instance == null) {
                    instance = new TftAiModelStaticControl();
                }
            }
        }
        return instance;
    }

    /**
     * Self-rescheduling check that stores a new load level only when it differs from the current
     * one.
     */
    private Runnable loadCheckRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                int oldLevel = currentLoadLevel;
                int newLevel = estimateSysLoad();
                // 只有当级别变化时才处理
                if (newLevel != currentLoadLevel) {
                    currentLoadLevel = newLevel;
                    isChanged = true;
                }
            } catch (Exception e) {
                Log.e(getTag(), "Error in load monitor", e);
            } finally {
                // 无论是否出错都继续下一次检查
                myHandler.postDelayed(this, LOAD_CHECK_INTERVAL);
            }
        }
    };

    @Override
    public String handleResourceIo(Context context) throws Exception {
        // 1. copy model resources from assets to the app's external files dir
        File internalFile = context.getExternalFilesDir(AI_RESOURCE_DIR);
        String assetName = AI_RESOURCE_DIR + File.separator + AI_RESOURCE_OTHER_DIR;

        String assetName_exp1 = AI_RESOURCE_DIR + File.separator + AI_RESOURCE_EXP_DIR;
        String assetName_exp2 = AI_RESOURCE_DIR + File.separator + AI_RESOURCE_GOLD_DIR;
        String assetName_exp3 = AI_RESOURCE_DIR + File.separator + AI_RESOURCE_LEVEL_DIR;

        //EXP,GOLD,LEVEL
        File internalFile_exp1 = context.getExternalFilesDir(assetName_exp1);
        File internalFile_exp2 = context.getExternalFilesDir(assetName_exp2);
        File internalFile_exp3 = context.getExternalFilesDir(assetName_exp3);

        // other,EXP,GOLD,LEVEL
        AssetsHelperUtils.copyAssetToInternalStorage(context, internalFile.getAbsolutePath(), assetName);
        AssetsHelperUtils.copyAssetToInternalStorage(context, internalFile_exp1.getAbsolutePath(), assetName_exp1);
        AssetsHelperUtils.copyAssetToInternalStorage(context, internalFile_exp2.getAbsolutePath(), assetName_exp2);
        AssetsHelperUtils.copyAssetToInternalStorage(context, internalFile_exp3.getAbsolutePath(), assetName_exp3);

        return internalFile.getAbsolutePath();
    }

    @Override
    public void handleLoadLibrary(String modelFilePath) throws Exception {
        // Must succeed before any native method below is called, or those calls throw
        // UnsatisfiedLinkError.
        System.loadLibrary("tftsolib");
    }

    @Override
    public synchronized void release() {

    }

    @Override
    public boolean handleNativeInit(String modelFilePath) throws Exception {
        // 评估当时系统负载
        currentLoadLevel = estimateSysLoad();
        // 初始化电池状态
        isLowBatteryStatus = isLowBattery();

        // 启动监听
        startSystemMonitoring();

        return nativeInit(isShowNativeLog(), modelFilePath);
    }

    public int getCurrentLoadLevel() {
        return currentLoadLevel;
    }

    @Override
    public void handleNativeRelease() throws Exception {
        // 停止监听
        stopSystemMonitoring();

        // Monitoring is stopped first, so no timer keeps running once the native side is gone.
        nativeRelease();
    }

    private String createJson() {
        Gson gson = new Gson();
        Map<String, String> map = new HashMap<>();
        map.put("device", getPhoneProduct().toLowerCase());
        // Low battery wins: a phone at 15% charge gets scene "0" whatever the load. Otherwise LOW
        // or MEDIUM gives "1" and HIGH gives "2".
        map.put("scene", String.valueOf(isLowBatteryStatus ? 0 : (currentLoadLevel < LOAD_LEVEL_HIGH ? 1: 2)));
        return gson.toJson(map);
    }

    /**
     * 启动系统监控（负载+电池）
     */
    private void startSystemMonitoring() {
        // 注册电池广播接收器
        registerBatteryReceiver();

        // 启动负载监控
        startLoadMonitoring();
    }


    /**
     * 注册电池状态变化广播接收器
     */
    private void registerBatteryReceiver() {
        try {
            Context context = getApplicationContext();
            // The null check on batteryReceiver prevents a second registration when initialisation
            // runs again.
            if (context != null && batteryReceiver == null) {
                batteryReceiver = new BatteryChangeReceiver();
                IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
                // ACTION_BATTERY_CHANGED is a sticky broadcast, so the receiver gets the current
                // state right after registering.
                context.registerReceiver(batteryReceiver, filter);
            }
        } catch (Exception e) {
            Log.e(getTag(), "Fail to register battery receiver", e);
        }
    }

    /**
     * 电池状态变化广播接收器
     */
    private class BatteryChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {

                boolean oldLowBatteryStatus = isLowBatteryStatus;
                // The state is re-read from BatteryManager and PowerManager rather than from the
                // intent extras, so power-save mode is included too.
                boolean newLowBatteryStatus = isLowBattery();


                if (newLowBatteryStatus != isLowBatteryStatus) {
                    isLowBatteryStatus = newLowBatteryStatus;
                    isChanged = true;
                    Log.d(getTag(), "*** BATTERY STATUS CHANGED! ***");
                } else {
                    Log.d(getTag(), "Battery status unchanged");
                }

            }
        };
    }

    /**
     * 启动负载监控
     */
    private void startLoadMonitoring() {
        // The first check is delayed by a full interval, because handleNativeInit has just
        // measured the load.
        myHandler.postDelayed(loadCheckRunnable, LOAD_CHECK_INTERVAL);
    }

    /**
     * 评估当时系统负载
     */
    private int estimateSysLoad() {
        try {
            Context context = getApplicationContext();
            if (context == null) {
                // MEDIUM is the neutral answer whenever the load cannot be measured, including
                // when an exception is thrown below.
                return LOAD_LEVEL_MEDIUM;
            }

            // 获取系统服务
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

            // 1. 检查内存使用情况
            ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
            am.getMemoryInfo(memInfo);
            // Fraction of memory in use. For example, 8 GB total with 2 GB available gives 0.75.
            float memoryUsage = (float)(memInfo.totalMem - memInfo.availMem) / memInfo.totalMem;

            // 2. 检查运行中的应用数量
            List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
            int runningAppCount = 0;
            if (processes != null) {
                for (ActivityManager.RunningAppProcessInfo process : processes) {
                    // Every process not in the foreground counts toward the background total.
                    if (process.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                        runningAppCount++;
                    }
                }
            }

            Log.d(getTag(), String.format("System load check - Memory usage: %.2f%%, Background processes: %d",
                    memoryUsage * 100, runningAppCount));

            // 3. 综合判断负载级别
            if (memoryUsage > 0.7f || runningAppCount > 15) {
                return LOAD_LEVEL_HIGH;
            } else if (memoryUsage > 0.6f || runningAppCount > 10) {
                return LOAD_LEVEL_MEDIUM;
            } else {
                return LOAD_LEVEL_LOW;
            }
        } catch (Exception e) {
            Log.e(getTag(), "Error estimate system load", e);
            return LOAD_LEVEL_MEDIUM;
        }
    }

    /**
     * 检查电池状态
     */
    private boolean isLowBattery() {
        try {
            Context context = getApplicationContext();
            if (context == null) {
                return false;
            }

            // 使用BatteryManager检查电池状态
            BatteryManager bm = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
            int batteryLevel = bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
            boolean powerSaveMode = ((PowerManager) context.getSystemService(Context.POWER_SERVICE)).isPowerSaveMode();
            // Below 20% charge, or power-save mode at any charge, counts as low battery.
            return batteryLevel < 20 || powerSaveMode;

        } catch (Exception e) {
            Log.e(getTag(), "Error check battery status", e);
            return false;
        }
    }


    /**
     * 停止系统监控
     */
    private void stopSystemMonitoring() {
        // 停止handler回调
        myHandler.removeCallbacks(loadCheckRunnable);

        // 注销电池广播接收器
        try {
            if (batteryReceiver != null) {
                Context context = getApplicationContext();
                if (context != null) {
                    context.unregisterReceiver(batteryReceiver);
                    // Cleared only after a successful unregister, so a later
                    // registerBatteryReceiver can register again.
                    batteryReceiver = null;
                }
            }
        } catch (Exception e) {
            Log.e(getTag(), "Error unregister", e);
        }


    }


    /**
     * The four recognition entry points share the same guards: a null bitmap, a null path or a
     * refusal from canRunModel all return null without any native call.
     */
    public synchronized String identifyTFTScene(final BitmapData bitmapData, final String modelFilePath) {
        if (bitmapData == null) {
            return null;
        }
        if (modelFilePath == null) {
            return null;
        }
        if (!canRunModel()) {
            return null;
        }

        // The JSON is rebuilt on each call, so the native model sees the latest battery and load
        // state.
        String json = createJson();
        final String modelResult = nativeSceneDetect(
                bitmapData.getBitmap(), bitmapData.getWidth(), bitmapData.getHeight(),
                bitmapData.getChannels(), modelFilePath, json);
        return modelResult;
    }

    public synchronized String identifyTFTCoins(final BitmapData bitmapData, final String modelFilePath) {
        if (bitmapData == null) {
            return null;
        }
        if (modelFilePath == null) {
            return null;
        }
        if (!canRunModel()) {
            return null;
        }

        String json = createJson();
        final String modelResult = nativeCoinsDetect(
                bitmapData.getBitmap(), bitmapData.getWidth(), bitmapData.getHeight(),
                bitmapData.getChannels(), modelFilePath, json);
        return modelResult;
    }

    public synchronized String identifyTFTExp(final BitmapData bitmapData) {
        // Delegates with the fixed string "left" in the modelFilePath position.
        return identifyTFTExp(bitmapData, "left");
    }

    public synchronized String identifyTFTExp(final BitmapData bitmapData, final String modelFilePath) {
        if (bitmapData == null) {
            return null;
        }
        if (modelFilePath == null) {
            return null;
        }
        if (!canRunModel()) {
            return null;
        }

        String json = createJson();

        final String modelResult = nativeExpDetect(
                bitmapData.getBitmap(), bitmapData.getWidth(), bitmapData.getHeight(),
                bitmapData.getChannels(), modelFilePath, json);
        return modelResult;
    }

    public synchronized String identifyTFTHeroes(final BitmapData bitmapData, final String modelFilePath,
            final boolean withCost, final boolean withSE) {
        if (bitmapData == null) {
            return null;
        }
        if (modelFilePath == null) {
            return null;
        }
        if (!canRunModel()) {
            return null;
        }

        String json = createJson();
        final String modelResult = nativeHeroesDetect(
                bitmapData.getBitmap(), bitmapData.getWidth(), bitmapData.getHeight(),
                bitmapData.getChannels(), modelFilePath, withCost, withSE, json);
        return modelResult;
    }


    /**
     * These are resolved from the library loaded in handleLoadLibrary. nativeInit receives the
     * native-log flag and the model path.
     */
    public static native boolean nativeInit(boolean debug, String modelFilePath);

    public static native void nativeRelease();

    public static native String nativeSceneDetect(final Bitmap bitmap, final int w, final int h, final int channels,
            final String modelFilePath, String jsonInput);

    public static native String nativeCoinsDetect(final Bitmap bitmap, final int w, final int h, final int channels,
            final String modelFilePath, String jsonInput);

    public static native String nativeExpDetect(final Bitmap bitmap, final int w, final int h, final int channels,
            final String modelFilePath, String jsonInput);

    public static native String nativeHeroesDetect(final Bitmap bitmap, final int w, final int h, final int channels,
            final String modelFilePath, boolean withCost, boolean withSE, String jsonInput);
}
