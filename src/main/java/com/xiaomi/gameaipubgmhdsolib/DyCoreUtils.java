/*
 * Lazily creates one shared instance that tracks device load and battery state and reports them as
 * a small JSON string. Construction captures the application context, a main-looper Handler and
 * Build.PRODUCT. It then takes one immediate load reading and one battery reading, registers a
 * battery-change receiver, and schedules a load check that reposts itself every 60 seconds on the
 * main thread. getDyCoreGson combines the lowercase product name with a scene code built from
 * those two readings. stopMonitor cancels the periodic check and unregisters the receiver, and
 * nothing shown starts them again.
 */
package com.xiaomi.gameaipubgmhdsolib;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;

import com.google.gson.Gson;
import com.xiaomi.gameaipubgmhdsolib.utils.LogUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DyCoreUtils {
    private static final String TAG = "DyCoreUtils";

    // 静态变量用于实现单例模式
    private static volatile DyCoreUtils instance;

    // 系统负载级别常量
    private static final int LOAD_LEVEL_LOW = 0;
    /**
     * The levels are ordered so that getDyCoreGson can split them with a single "<
     * LOAD_LEVEL_HIGH" test.
     */
    private static final int LOAD_LEVEL_MEDIUM = 1;
    private static final int LOAD_LEVEL_HIGH = 2;
    /**
     * The value is in milliseconds and serves both as the first delay and as every later repost
     * delay.
     */
    private static final long LOAD_CHECK_INTERVAL = 60 * 1000; // 60秒检查一次

    // 上下文和 Handler
    private final Context mContext;
    /**
     * It is bound to the main looper, so each periodic load check runs on the UI thread.
     */
    private final Handler mHandler;
    // 手机产品型号
    private String mPhoneProduct = "";
    // 记录当前负载级别
    private int currentLoadLevel = LOAD_LEVEL_MEDIUM;
    // 记录是否为低电量/低功耗模式的状态
    private boolean isLowBatteryStatus = false;

    /**
     * Non-null exactly while a receiver is registered, which prevents a second registration and a
     * second unregister.
     */
    private BatteryChangeReceiver batteryReceiver;

    // 系统负载检查任务
    private final Runnable mLoadCheckRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                // estimateSysLoad catches its own exceptions and falls back to MEDIUM, so a failed
                // reading shows up here as MEDIUM rather than as an exception.
                int newLoadLevel = estimateSysLoad();
                if (newLoadLevel != currentLoadLevel) {
                    currentLoadLevel = newLoadLevel;
                    LogUtils.d(TAG, "Load level CHANGED");
                } else {
                    LogUtils.d(TAG, "Load level unchanged");
                }
            } catch (Exception e) {
                LogUtils.e(TAG, "Error in load monitor", e);
            } finally {
                // The repost sits in finally so that the loop survives any exception and runs
                // until stopMonitor removes it.
                mHandler.postDelayed(this, LOAD_CHECK_INTERVAL);
            }
        }
    };

    /**
     * The application context is stored instead of the caller's context because the singleton
     * outlives whoever first asks for it.
     */
    private DyCoreUtils(Context context) {
        this.mContext = context.getApplicationContext();
        this.mHandler = new Handler(Looper.getMainLooper());
        // 获取手机产品型号
        mPhoneProduct = Build.PRODUCT;
        // Because init runs inside the constructor, the first getInstance call does the readings
        // and registers the receiver on the caller's thread.
        init();
    }

    /**
     * Uses double-checked locking on the volatile instance, and the context argument is ignored
     * once the instance exists.
     */
    public static DyCoreUtils getInstance(Context context) {
        if (instance == null) {
            synchronized (DyCoreUtils.class) {
                if (instance == null) {
                    instance = new DyCoreUtils(context);
                }
            }
        }
        return instance;
    }

    // 获取系统负载级别制json字符串
    public String getDyCoreGson() {
        Gson gson = new Gson();
        Map<String, String> dyCoreMap = new HashMap<>();
        dyCoreMap.put("device", mPhoneProduct.toLowerCase()); // 设备型号
        // 低电量时为场景0，否则按负载级别取场景1或2
        String scene = isLowBatteryStatus ? "0" : currentLoadLevel < LOAD_LEVEL_HIGH ? "1" : "2";
        dyCoreMap.put("scene", scene);
        // The map is a HashMap, so the order of "device" and "scene" in the JSON output is not
        // fixed.
        String dyCoreGson = gson.toJson(dyCoreMap);
        LogUtils.d(TAG, "DyCoreGson:" + dyCoreGson);
        return dyCoreGson;
    }

    //暂停检测
    public void stopMonitor() {
        LogUtils.d(TAG, "stopMonitor");
        //移除所有延迟任务
        mHandler.removeCallbacks(mLoadCheckRunnable);
        try {
            if (batteryReceiver != null && mContext != null) {
                mContext.unregisterReceiver(batteryReceiver);
                // Clearing the field lets registerBatteryReceiver register a fresh receiver later.
                // If unregistering throws, the field keeps its old value.
                batteryReceiver = null;
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "Error unregister", e);
        }
    }

    /**
     * Both readings are taken before monitoring starts, so getDyCoreGson has real values as soon
     * as the constructor returns.
     */
    private void init() {
        LogUtils.d(TAG, "init");
        // 初始化系统负载检测
        currentLoadLevel = estimateSysLoad();
        // 初始化电池状态
        isLowBatteryStatus = isLowBattery();
        // 开始监控
        startMonitor();
    }

    private void startMonitor() {
        LogUtils.d(TAG, "startMonitor");
        // 注册电池状态监听
        registerBatteryReceiver();
        // 启动系统负载监控
        startLoadMonitoring();
    }

    private void registerBatteryReceiver() {
        try {
            if (mContext != null && batteryReceiver == null) {
                batteryReceiver = new BatteryChangeReceiver();
                IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
                mContext.registerReceiver(batteryReceiver, filter);
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "Fail to register battery receiver", e);
        }
    }

    private class BatteryChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
                // Rather than reading the intent's extras, this re-queries BatteryManager and
                // PowerManager, so power-save mode also counts as low battery. It is only checked
                // when a battery broadcast arrives.
                boolean isLowBattery = isLowBattery();
                if (isLowBattery != isLowBatteryStatus) {
                    isLowBatteryStatus = isLowBattery;
                    LogUtils.d(TAG, "Battery status changed, isLowBatteryStatus: " + isLowBatteryStatus);
                } else {
                    LogUtils.d(TAG, "Battery status unchanged");
                }
            }
        }
    }

    private void startLoadMonitoring() {
        // The first check waits one full interval because init has already taken a reading.
        mHandler.postDelayed(mLoadCheckRunnable, LOAD_CHECK_INTERVAL);
    }

    private int estimateSysLoad() {
        try {
            if (mContext == null) return LOAD_LEVEL_MEDIUM;
            ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
            am.getMemoryInfo(memInfo);

            // 内存使用率计算
            float memUsageRatio = (float) (memInfo.totalMem - memInfo.availMem) / memInfo.totalMem;

            // 检测后台进程数，辅助判断负载
            int bgProcessCount = 0;
            List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
            if (processes != null) {
                for (ActivityManager.RunningAppProcessInfo process : processes) {
                    // Every process that is not in the foreground counts as background, including
                    // visible and service processes.
                    if (process.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                        bgProcessCount++;
                    }
                }
            }

            LogUtils.d(TAG, String.format("System load check - Memory usage: %.2f%%, Background processes: %d",
                    memUsageRatio * 100, bgProcessCount));

            // Example: a ratio of 0.75 gives HIGH; 0.65 with 5 processes gives MEDIUM; 0.50 with
            // 11 processes gives MEDIUM; 0.50 with 3 processes gives LOW.
            if (memUsageRatio > 0.70f || bgProcessCount > 15) {
                return LOAD_LEVEL_HIGH;
            } else if (memUsageRatio > 0.60f || bgProcessCount > 10) {
                return LOAD_LEVEL_MEDIUM;
            } else {
                return LOAD_LEVEL_LOW;
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "Error estimate system load", e);
            // A failed reading falls back to MEDIUM, the same value returned when there is no
            // context.
            return LOAD_LEVEL_MEDIUM;
        }
    }

    private boolean isLowBattery() {
        try {
            BatteryManager batteryManager = (BatteryManager) mContext.getSystemService(Context.BATTERY_SERVICE);
            // The capacity is a percentage, and anything below 20 counts as low.
            int batteryPct = batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
            PowerManager powerManager = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
            boolean isPowerSaveMode = powerManager.isPowerSaveMode();
            return batteryPct < 20 || isPowerSaveMode;
        } catch (Exception e) {
            LogUtils.e(TAG, "Error check battery status", e);
            // Errors count as "not low", so the scene then depends only on the load level.
            return false;
        }
    }
}
