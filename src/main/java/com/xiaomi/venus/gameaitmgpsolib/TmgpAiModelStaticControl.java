/*
 * Wraps a native recognition library. It picks an asset folder for the device and copies it out,
 * loads the native library, and hands the model file paths plus a JSON settings string to native
 * initialisation. After that, synchronized entry points forward bitmaps to native handlers and
 * return their string results. A scene value, built from a battery flag and a load level, is
 * serialised into JSON by several of those calls. A broadcast receiver keeps the battery flag
 * current, and a main-looper runnable re-measures the load level every 30 seconds. Both monitors
 * are started inside handleNativeInit and stopped by handleNativeRelease, and each identify method
 * returns null when canRunModel() is false or the bitmap is null.
 */
package com.xiaomi.venus.gameaitmgpsolib;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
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
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Singleton reached through getInstance(); the private constructor means the load level, battery
 * flag, receiver and runnable below are shared by every caller.
 */
public class TmgpAiModelStaticControl extends BaseAiModelStaticControl {
    /**
     * Serves three roles: the asset folder copied out, the external files directory it is copied
     * into, and the fallback verName that handleResourceIo compares with equals to pick the
     * three-argument copy.
     */
    public static final String AI_RESOURCE_DIR = "tgpamodel";
    /**
     * File names expected inside the copied model directory; handleNativeInit joins each one to
     * modelPath and passes the results to initModel in a fixed order.
     */
    private static final String HOK_PA_GAMING_HERO_MINN = "gaming_hero.minn";
    private static final String HOK_PA_MONEY_MINN = "money.minn";
    private static final String HOK_PA_BP_MINN = "wzry.minn";
    private static final String HOK_PA_DIE_CD_MINN = "die_cd.minn";
    private static final String HOK_PA_KDA_NEW_MINN = "kda_new.minn";
    private static final String HOK_PA_SCORE_MINN = "score.minn";
    private static final String HOK_PA_SKILL_MINN = "skill.minn";
    private static final String HOK_PA_TIME_MINN = "time.minn";
    private static final String HOK_PA_MODEL_MINN = "model.minn";
    private static final String HOK_PA_DBS_MINN = "dbs.minn";
    private static final String HOK_PA_DBS_RECG_MINN = "dbs_recg.minn";
    private static final String HOK_PA_HERO_CLASS_MINN = "hero_class.minn";
    private static final String HOK_PA_HERO_DETECT_MINN = "hero_detect.minn";
    private static final String HOK_PA_MINI_WAVE_MINN = "mini_wave.minn";
    private static final String HOK_PA_TOWER_MINN = "tower.minn";
    private static final String HOK_PA_PLAYER_LOC = "player_loc.minn";
    private static final String HOK_PA_OUR_CIRCLE = "our_circle.minn";
    private static final String HOK_PA_HERO_ID = "hero_id.minn";
    private static final String HOK_PA_ENEMY_DIE = "enemy_die.minn";

    /**
     * Lower-case substrings matched against the lower-cased product string. The K60 product
     * constant is mixed case, which is why its check lower-cases it before matching.
     */
    private static final String K60_ULTRA_DEVICE_NAME = "corot";
    private static final String K60_ULTRA_PRODUCT_NAME = "K60 ultra";
    private static final String K70_ULTRA_DEVICE_NAME = "rothko";
    private static final String K70_ULTRA_PRODUCT_NAME = "k70 ultra";
    private static final String READMI_TURBO_4_PRO_DEVICE_NAME = "onyx";
    private static final String READMI_TURBO_4_PRO_PRODUCT_NAME = "redmi turbo 4 pro";

    private static TmgpAiModelStaticControl instance;

    /**
     * Bound to the main looper, so loadCheckRunnable runs on the UI thread. stopSystemMonitoring
     * cancels by passing the same runnable instance to removeCallbacks.
     */
    private static final Handler myHandler = new Handler(Looper.getMainLooper());

    /**
     * Levels returned by estimateSysLoad; createJson maps LOW and MEDIUM to scene 1 and HIGH to
     * scene 2.
     */
    private static final int LOAD_LEVEL_LOW = 0;
    private static final int LOAD_LEVEL_MEDIUM = 1;
    private static final int LOAD_LEVEL_HIGH = 2;

    // 30 seconds
    private static final long LOAD_CHECK_INTERVAL = 30000;
    /**
     * Stays MEDIUM until handleNativeInit measures it; after that it is written by
     * loadCheckRunnable and read by createJson.
     */
    private int currentLoadLevel = LOAD_LEVEL_MEDIUM;
    /**
     * True when the battery is below 20% or power save is on. It overrides the load level and
     * forces scene 0 in createJson.
     */
    private boolean isLowBatteryStatus = false;

    /**
     * Holds a value only while a receiver is registered. registerBatteryReceiver uses it to avoid
     * registering twice, and stopSystemMonitoring uses it to know whether to unregister.
     */
    private BatteryChangeReceiver batteryReceiver;

    private boolean isChanged = false;

    private boolean isFirstCall = true;

    // Runnable for continuous system load detection
    private Runnable loadCheckRunnable = new Runnable() {
        // Repeats every LOAD_CHECK_INTERVAL ms. The finally block reposts this runnable even when
        // estimateSysLoad throws, so checks keep going until stopSystemMonitoring removes the
        // callback.
        @Override
        public void run() {
            try {

                int oldLoadLevel = currentLoadLevel;
                // Re-estimate current system load
                int newLoadLevel = estimateSysLoad();

                // Update current load level if it has changed
                if (newLoadLevel != currentLoadLevel) {
                    currentLoadLevel = newLoadLevel;
                    isChanged = true;
                }
            } catch (Exception e) {
                Log.e(getTag(), "Error in load monitor", e);
            } finally {
                // Schedule next check
                myHandler.postDelayed(this, LOAD_CHECK_INTERVAL);
            }
        }
    };


    private TmgpAiModelStaticControl() {
    }

    /**
     * Double-checked locking on the class object: the outer check skips the lock once the instance
     * exists, and the inner check stops two threads that both saw null from each creating one.
     */
    public static TmgpAiModelStaticControl getInstance() {
        if (instance == null) {
            synchronized (TmgpAiModelStaticControl.class) {
                if (null == instance) {
                    instance = new TmgpAiModelStaticControl();
                }
            }
        }
        return instance;
    }

    /**
     * Chooses an asset version name from the product and the CPU, copies it to the app's external
     * files directory, and returns the path the copy utility reports. Device checks run in a fixed
     * order, so a product matching several entries takes the first. The CPU checks decide only
     * when no device matches, and if neither is true the plain resource directory name is used.
     */
    @Override
    public String handleResourceIo(Context appContext) throws Exception {
        String product = getPhoneProduct();
        // Lower-casing lets the lower-case constants match however the product is reported; a null
        // product throws here and the exception reaches the caller.
        product = product.toLowerCase();

        String verName = "";
        if (product.contains(READMI_TURBO_4_PRO_DEVICE_NAME) || product.contains(READMI_TURBO_4_PRO_PRODUCT_NAME)) {
            verName = "tgpamodel_2.2.9";
        } else if (product.contains(K70_ULTRA_DEVICE_NAME) || product.contains(K70_ULTRA_PRODUCT_NAME)) {
            verName = "tgpamodel_7.0.2";
        } else if (product.contains(K60_ULTRA_DEVICE_NAME) || product.contains(K60_ULTRA_PRODUCT_NAME.toLowerCase())) {
            verName = "tgpamodel_6.0.5";
        } else {
            if(isQualcommCpu()) {
                verName = "tgpamodel_2.1.3";
            } else if(isMtkCpu()) {
                verName = "tgpamodel_8.0.2";
            } else {
                verName = AI_RESOURCE_DIR;
            }
        }

        // getExternalFilesDir returns null when shared storage is unavailable; getAbsolutePath
        // below then throws and the exception propagates out of this method.
        File cacheDir = appContext.getExternalFilesDir(AI_RESOURCE_DIR);
        AssetsHelperUtils.CopyResult copyResult;
        // The fallback name selects the three-argument copy of the base folder; any other chosen
        // name is passed as an extra argument to the four-argument overload.
        if (verName.equals(AI_RESOURCE_DIR)) {
            copyResult = AssetsHelperUtils.copyAssetToInternalStorage(appContext, cacheDir.getAbsolutePath(),
                    AI_RESOURCE_DIR);
        } else {
            copyResult = AssetsHelperUtils.copyAssetToInternalStorage(appContext, cacheDir.getAbsolutePath(),
                    AI_RESOURCE_DIR,
                    verName);
        }
        return copyResult.getCopyPath();
    }

    /**
     * Loads the library that implements every native method below. It must run before
     * handleNativeInit calls initModel, or that call fails with UnsatisfiedLinkError.
     */
    @Override
    public void handleLoadLibrary(String modelPath) throws Exception {
        System.loadLibrary("tgpaailib");
    }

    /**
     * Builds one path per model file, takes initial load and battery readings, builds the JSON,
     * starts monitoring, then calls initModel. Each path is followed by its char length. For
     * example, modelPath "/x/tgpamodel" gives "/x/tgpamodel/money.minn", passed with length 23.
     * modelPath itself fills the slot named orc_res_path.
     */
    @Override
    public boolean handleNativeInit(String modelPath) throws Exception {
        String pathSeparator = File.separator;

        // Function models
        String gaming_hero = modelPath + pathSeparator + HOK_PA_GAMING_HERO_MINN;
        String ending_money = modelPath + pathSeparator + HOK_PA_MONEY_MINN;
        String ending_bp = modelPath + pathSeparator + HOK_PA_BP_MINN;
        String ending_die_cd = modelPath + pathSeparator + HOK_PA_DIE_CD_MINN;
        String ending_kda = modelPath + pathSeparator + HOK_PA_KDA_NEW_MINN;
        String ending_score = modelPath + pathSeparator + HOK_PA_SCORE_MINN;
        String ending_skill = modelPath + pathSeparator + HOK_PA_SKILL_MINN;
        String ending_time = modelPath + pathSeparator + HOK_PA_TIME_MINN;
        String gaming_model = modelPath + pathSeparator + HOK_PA_MODEL_MINN;
        String gaming_dbs = modelPath + pathSeparator + HOK_PA_DBS_MINN;
        String gaming_dbs_recg = modelPath + pathSeparator + HOK_PA_DBS_RECG_MINN;
        String gaming_hero_class = modelPath + pathSeparator + HOK_PA_HERO_CLASS_MINN;
        String gaming_hero_detect = modelPath + pathSeparator + HOK_PA_HERO_DETECT_MINN;
        String gaming_mini_wave = modelPath + pathSeparator + HOK_PA_MINI_WAVE_MINN;
        String gaming_tower = modelPath + pathSeparator + HOK_PA_TOWER_MINN;
        String gaming_hero_id = modelPath + pathSeparator + HOK_PA_HERO_ID;
        String gaming_enemy_die = modelPath + pathSeparator + HOK_PA_ENEMY_DIE;
        String gaming_our_circle = modelPath + pathSeparator + HOK_PA_OUR_CIRCLE;
        String gaming_hero_loc = modelPath + pathSeparator + HOK_PA_PLAYER_LOC;

        // Readings are taken before createJson so the first JSON reflects the device at init time
        // rather than the field defaults of MEDIUM and not-low.
        currentLoadLevel = estimateSysLoad();
        isLowBatteryStatus = isLowBattery();
        String jsonStr = createJson();

        // Start monitoring after initialization
        startSystemMonitoring();

        // Monitoring is already running when this executes, so it stays active even if initModel
        // returns false, until handleNativeRelease stops it. The first argument is 1 when native
        // logging is enabled, otherwise 0.
        boolean initResult = initModel(isShowNativeLog() ? 1 : 0,
                gaming_hero, gaming_hero.length(),
                ending_money, ending_money.length(),
                ending_bp, ending_bp.length(),
                ending_die_cd, ending_die_cd.length(),
                ending_kda, ending_kda.length(),
                ending_score, ending_score.length(),
                ending_skill, ending_skill.length(),
                ending_time, ending_time.length(),
                gaming_model, gaming_model.length(),
                modelPath, modelPath.length(),
                gaming_dbs, gaming_dbs.length(),
                gaming_dbs_recg, gaming_dbs_recg.length(),
                gaming_hero_class, gaming_hero_class.length(),
                gaming_hero_detect, gaming_hero_detect.length(),
                gaming_mini_wave, gaming_mini_wave.length(),
                gaming_tower, gaming_tower.length(),
                gaming_hero_id, gaming_hero_id.length(),
                gaming_enemy_die, gaming_enemy_die.length(),
                gaming_our_circle, gaming_our_circle.length(),
                gaming_hero_loc, gaming_hero_loc.length(),
                jsonStr);

        return initResult;
    }

    /**
     * Cancels the pending load check and unregisters the battery receiver. Because the receiver
     * field is cleared, a later handleNativeInit can register a new one.
     */
    @Override
    public void handleNativeRelease() throws Exception {
        // Stop monitoring before release
        stopSystemMonitoring();
    }

    @Override
    public synchronized void release() {
    }

    /**
     * Serialises a two-key map of string values: scene and the lower-cased product. Battery at 15%
     * gives scene "0" whatever the load. Battery at 80% with load HIGH gives "2", and with LOW or
     * MEDIUM gives "1". HashMap does not fix key order, so the keys may appear in either order.
     */
    private String createJson() {
        Gson gson = new Gson();
        Map<String, String> map = new HashMap<>();
        map.put("scene", String.valueOf(isLowBatteryStatus ? 0 : currentLoadLevel < LOAD_LEVEL_HIGH ? 1 : 2));
         map.put("device", getPhoneProduct().toLowerCase());

        return gson.toJson(map);
    }


    /**
     * Start all system monitoring components
     */
    private void startSystemMonitoring() {
        // Register battery receiver first
        registerBatteryReceiver();

        // Start load monitoring with initial delay
        startLoadMonitoring();
    }

    /**
     * Registers only when a context exists and no receiver is held. ACTION_BATTERY_CHANGED is a
     * sticky broadcast, so onReceive is typically invoked soon after registration with the current
     * state. Exceptions are logged, not rethrown.
     */
    private void registerBatteryReceiver() {
        try {
            Context appContext = getApplicationContext();
            if (appContext != null && batteryReceiver == null) {
                batteryReceiver = new BatteryChangeReceiver();
                IntentFilter batteryFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
                appContext.registerReceiver(batteryReceiver, batteryFilter);
            }
        } catch (Exception e) {
            Log.e(getTag(), "Fail to register battery receiver", e);
        }
    }

    /**
     * Start continuous system load monitoring
     */
    private void startLoadMonitoring() {
        // load monitoring to start after initial delay
        myHandler.postDelayed(loadCheckRunnable, LOAD_CHECK_INTERVAL);
    }

    // Broadcast receiver for battery state changes
    private class BatteryChangeReceiver extends BroadcastReceiver {
        /**
         * Ignores the intent's extras and re-reads the state through isLowBattery(). A receiver
         * registered without a handler runs on the main thread, the same thread as
         * loadCheckRunnable.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
                boolean oldLowBatteryStatus = isLowBatteryStatus;
                boolean newLowBatteryStatus = isLowBattery();

                // Update battery status if it has changed
                if (newLowBatteryStatus != isLowBatteryStatus) {
                    isLowBatteryStatus = newLowBatteryStatus;
                    isChanged = true;
                    Log.d(getTag(), "*** BATTERY STATUS CHANGED! ***");
                } else {
                    Log.d(getTag(), "Battery status unchanged");
                }
            }
        }
    }

    /**
     * Estimate current system load
     *
     * @return Load level: LOAD_LEVEL_LOW, LOAD_LEVEL_MEDIUM, or LOAD_LEVEL_HIGH
     */
    private int estimateSysLoad() {
        // Combines memory use with the count of non-foreground processes, and either threshold
        // alone can raise the level. At 65% memory with 8 processes the result is MEDIUM, since
        // 0.65 > 0.6. At 50% with 16 it is HIGH, since 16 > 15. At 50% with 10 it is LOW, because
        // both checks are strict. No context or any exception yields MEDIUM.
        try {
            Context appContext = getApplicationContext();
            if (appContext == null) {
                return LOAD_LEVEL_MEDIUM;
            }
            ActivityManager am = (ActivityManager) appContext.getSystemService(Context.ACTIVITY_SERVICE);

            // Get memory usage
            ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
            am.getMemoryInfo(memInfo);
            // Fraction of memory in use, from 0 to 1; totalMem 8 GB with availMem 2 GB gives 0.75.
            // The cast applies to the difference before dividing, so this is float division rather
            // than long division.
            float memUsage = (float) (memInfo.totalMem - memInfo.availMem) / memInfo.totalMem;

            // Get running app count (approximation)
            List<ActivityManager.RunningAppProcessInfo> runningProcesses = am.getRunningAppProcesses();
            int runningAppCount = 0;
            if (runningProcesses != null) {
                for (ActivityManager.RunningAppProcessInfo processInfo : runningProcesses) {
                    // Count processes that are not in the foreground
                    if (processInfo.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                        runningAppCount++;
                    }
                }
            }

            // The fraction is multiplied by 100 for display, and %% prints a literal percent sign.
            Log.d(getTag(), String.format("System load check - Memory usage: %.2f%%, Background processes: %d",
                    memUsage * 100, runningAppCount));

            // Determine load level based on memory usage and running app count
            if (memUsage > 0.7f || runningAppCount > 15) {
                return LOAD_LEVEL_HIGH;
            } else if (memUsage > 0.6f || runningAppCount > 10) {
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
     * Check if device is in low battery mode
     */
    private boolean isLowBattery() {
        // The capacity property is a percentage: 19 counts as low and 20 does not. Power save mode
        // counts as low at any level. No context or any exception gives false, so a failed read
        // never forces scene 0.
        try {
            Context appContext = getApplicationContext();
            if (appContext == null) {
                return false;
            }
            BatteryManager batteryManager = (BatteryManager) appContext.getSystemService(Context.BATTERY_SERVICE);
            int batteryLevel = batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);

            // Check if device is in power save mode
            PowerManager powerManager = (PowerManager) appContext.getSystemService(Context.POWER_SERVICE);
            boolean isPowerSaveMode = powerManager.isPowerSaveMode();

            // Consider low battery if battery level < 20% or power save mode is enabled
            return batteryLevel < 20 || isPowerSaveMode;
        } catch (Exception e) {
            Log.e(getTag(), "Error check battery status", e);
            return false;
        }
    }

    /**
     * Stop all system monitoring components
     */
    private void stopSystemMonitoring() {
        // Stop load monitoring
        myHandler.removeCallbacks(loadCheckRunnable);

        // Unregister battery receiver
        try {
            // The field is cleared only after a successful unregister. If unregister fails the
            // field stays set, and registerBatteryReceiver will then not register a new receiver.
            if (batteryReceiver != null) {
                Context appContext = getApplicationContext();
                if (appContext != null) {
                    appContext.unregisterReceiver(batteryReceiver);
                    batteryReceiver = null;
                }
            }
        } catch (Exception e) {
            Log.e(getTag(), "Error unregister", e);
        }
    }

    /**
     * Synchronized on the instance like every identify method, so calls into the native handlers
     * through these methods never overlap. Refreshes the scene JSON and takes the dimensions from
     * BitmapData rather than from the Bitmap.
     */
    public synchronized String identifyTMGPBp(BitmapData bitmapData) {
        if (!canRunModel()) {
            return null;
        }

        if (null == bitmapData) {
            return null;
        }

        int width = bitmapData.getWidth();
        int height = bitmapData.getHeight();
        String jsonStr = "";
        jsonStr = createJson();

        String result = aiBpHandle(bitmapData.getBitmap(), width, height, jsonStr);
        return result;
    }

    /**
     * Same flow as identifyTMGPBp, routed to aiLoadingHandle.
     */
    public synchronized String identifyTMGPLoading(BitmapData bitmapData) {
        if (!canRunModel()) {
            return null;
        }

        if (null == bitmapData) {
            return null;
        }

        int width = bitmapData.getWidth();
        int height = bitmapData.getHeight();

        String jsonStr = "";
        jsonStr = createJson();

        String result = aiLoadingHandle(bitmapData.getBitmap(), width, height, jsonStr);
        return result;
    }

    /**
     * Passes empty strings for both JSON arguments, so unlike identifyTMGPBp no scene or device
     * values are sent; remove_ice is false.
     */
    public synchronized String identifyTMGPGaming(BitmapData bitmapData, int camp) {
        if (!canRunModel()) {
            return null;
        }

        if (null == bitmapData) {
            return null;
        }

        int width = bitmapData.getWidth();
        int height = bitmapData.getHeight();

        String jsonStr = "";

        String result = aiGamingHandle(bitmapData.getBitmap(), width, height, camp, false, "", jsonStr);
        return result;
    }

    /**
     * Sends the caller's JSON in the strategy position and a freshly built scene JSON as
     * normalJsonStr; otherwise it matches identifyTMGPGaming.
     */
    public synchronized String identifyTMGPGamingWithStrategy(BitmapData bitmapData, int camp, String jsonStr) {
        if (!canRunModel()) {
            return null;
        }

        if (null == bitmapData) {
            return null;
        }

        int width = bitmapData.getWidth();
        int height = bitmapData.getHeight();

        String normalJsonStr = createJson();

        String result = aiGamingHandle(bitmapData.getBitmap(), width, height, camp, false, jsonStr, normalJsonStr);
        return result;
    }

    /**
     * Differs from identifyTMGPGaming only by passing true for remove_ice.
     */
    public synchronized String identifyTMGPGamingRemoveICE(BitmapData bitmapData, int camp) {
        if (!canRunModel()) {
            return null;
        }

        if (null == bitmapData) {
            return null;
        }

        int width = bitmapData.getWidth();
        int height = bitmapData.getHeight();

        String jsonStr = "";

        String result = aiGamingHandle(bitmapData.getBitmap(), width, height, camp, true, "", jsonStr);
        return result;
    }

    /**
     * Same flow as identifyTMGPBp, routed to aiEndingHandle.
     */
    public synchronized String identifyTMGPEnding(BitmapData bitmapData) {
        if (!canRunModel()) {
            return null;
        }

        if (null == bitmapData) {
            return null;
        }

        int width = bitmapData.getWidth();
        int height = bitmapData.getHeight();

        String jsonStr = "";
        jsonStr = createJson();

        String result = aiEndingHandle(bitmapData.getBitmap(), width, height, jsonStr);
        return result;
    }

    /**
     * jsonStr is sent with its char length and no scene JSON is added. A null jsonStr throws
     * NullPointerException once the earlier checks pass.
     */
    public synchronized String identifyTMGPLoadingOCR(BitmapData bitmapData, String jsonStr) {
        if (!canRunModel()) {
            return null;
        }

        if (null == bitmapData) {
            return null;
        }

        int width = bitmapData.getWidth();
        int height = bitmapData.getHeight();

        String result = ocrLoadingHandle(bitmapData.getBitmap(), width, height, jsonStr, jsonStr.length());
        return result;
    }

    /**
     * Checks canRunModel under the lock, then delegates with an empty parameter string and region
     * type 0. Java monitors are reentrant, so entering the synchronized overload while holding
     * this lock does not block, and a null bitmap still yields null there.
     */
    public String identifyTMGPEndingOCR(BitmapData bitmapData) {
        synchronized (this) {
            if (canRunModel()) {
                return identifyTMGPEndingOCR(bitmapData, "",0);
            }
        }

        return null;
    }

    /**
     * Forwards ocrParam unchanged as the JSON argument and passes region_type through as given,
     * without building a scene JSON.
     */
    public synchronized String identifyTMGPEndingOCR(BitmapData bitmapData, String ocrParam, int region_type) {
        if (!canRunModel()) {
            return null;
        }

        if (null == bitmapData) {
            return null;
        }

        int width = bitmapData.getWidth();
        int height = bitmapData.getHeight();

        String jsonStr = ocrParam;

        String result = ocrEndingHandle(bitmapData.getBitmap(), width, height, jsonStr, region_type);
        return result;
    }

    /**
     * Sends a packed RGBA byte array instead of the Bitmap, so the native side receives
     * width*height*4 bytes.
     */
    public synchronized String identifyTMGPTest(BitmapData bitmapData) {
        if (!canRunModel()) {
            return null;
        }

        if (null == bitmapData) {
            return null;
        }

        int width = bitmapData.getWidth();
        int height = bitmapData.getHeight();

        String result = aiTest1(argb8888BitmapToRgbaBytes(bitmapData.getBitmap()), width, height);
        return result;
    }

    /**
     * The blue-side and red-side methods differ only in the camp value passed to aiIce, 1 here and
     * -1 on the red side.
     */
    public synchronized String identifyTMGPIceBlueSide(BitmapData bitmapData) {
        if (!canRunModel()) {
            return null;
        }

        if (null == bitmapData) {
            return null;
        }

        int width = bitmapData.getWidth();
        int height = bitmapData.getHeight();

        String result = aiIce(bitmapData.getBitmap(), width, height, 1);
        return result;
    }

    public synchronized String identifyTMGPIceRedSide(BitmapData bitmapData) {
        if (!canRunModel()) {
            return null;
        }

        if (null == bitmapData) {
            return null;
        }

        int width = bitmapData.getWidth();
        int height = bitmapData.getHeight();

        String result = aiIce(bitmapData.getBitmap(), width, height, -1);
        return result;
    }

    /**
     * Redraws src onto a new ARGB_8888 bitmap so any source config ends up at 4 bytes per pixel.
     * copyPixelsToBuffer then writes each pixel as bytes in R, G, B, A order. A 100x50 source
     * gives a 20000-byte array.
     */
    private static byte[] argb8888BitmapToRgbaBytes(Bitmap src) {
        int w = src.getWidth();
        int h = src.getHeight();
        // 直接分配 byte 数组
        byte[] rgba = new byte[w * h * 4];

        // 创建临时 Bitmap
        Bitmap tmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        new Canvas(tmp).drawBitmap(src, 0, 0, new Paint());

        // 直接从 Bitmap 拷贝到 byte 数组
        ByteBuffer buffer = ByteBuffer.wrap(rgba);
        tmp.copyPixelsToBuffer(buffer);
        // Recycled right after the copy because only the byte array leaves this method.
        tmp.recycle();

        return rgba;
    }

    /**
     * Implemented in the library loaded by handleLoadLibrary. JNI binds by name and parameter
     * types, so reordering these same-typed pairs would still link but hand files to the wrong
     * slots; the call order in handleNativeInit must match this list.
     */
    private native boolean initModel(int logLevel,
                                     String hok_kt_gaming_hero_minn_path, int hok_kt_gaming_hero_minn_path_len,
                                     String hok_kt_ending_money_minn_path, int hok_kt_ending_money_minn_path_len,
                                     String hok_kt_ending_bp_minn_path, int hok_kt_ending_bp_minn_path_len,
                                     String hok_kt_ending_die_cd_minn_path, int hok_kt_ending_die_cd_minn_path_len,
                                     String hok_kt_ending_kda_minn_path, int hok_kt_ending_kda_minn_path_len,
                                     String hok_kt_ending_score_minn_path, int hok_kt_ending_score_minn_path_len,
                                     String hok_kt_ending_skill_minn_path, int hok_kt_ending_skill_minn_path_len,
                                     String hok_kt_ending_time_minn_path, int hok_kt_ending_time_minn_path_len,

                                     String hok_kt_gaming_model_minn_path, int hok_kt_gaming_model_minn_path_len,

                                     String orc_res_path, int orc_res_len,

                                     String hok_kt_gaming_dbs_minn_path, int hok_kt_gaming_dbs_minn_path_len,
                                     String hok_kt_gaming_dbs_recg_minn_path, int hok_kt_gaming_dbs_recg_minn_path_len,
                                     String hok_kt_gaming_hero_class_minn_path, int hok_kt_gaming_hero_class_minn_path_len,
                                     String hok_kt_gaming_hero_detect_minn_path, int hok_kt_gaming_hero_detect_minn_path_len,
                                     String hok_kt_gaming_mini_wave_minn_path, int hok_kt_gaming_mini_wave_minn_path_len,
                                     String hok_kt_gaming_tower_minn_path, int hok_kt_gaming_tower_minn_path_len,
                                     String hok_kt_gaming_hero_id_minn_path, int hok_kt_gaming_hero_id_minn_path_len,
                                     String hok_kt_gaming_enemy_die_path, int hok_kt_gaming_enemy_die_len,
                                     String hok_kt_gaming_our_circle_path, int hok_kt_gaming_our_circle_len,
                                     String hok_kt_gaming_hero_loc_path, int hok_kt_gaming_hero_loc_len,

                                     String jsonStr);
    private native void setNativeLogLevel(int logLevel);

    private native String getVersion();

    private native String aiBpHandle(Bitmap bitmap, int width, int height,String jsonStr);

    private native String aiEndingHandle(Bitmap bitmap, int width, int height,String jsonStr);

    /**
     * normalJsonStr is either empty or the createJson output, depending on which identify method
     * calls it.
     */
    private native String aiGamingHandle(Bitmap bitmap, int width, int height, int camp, boolean remove_ice, String jsonStr, String normalJsonStr);

    private native String ocrLoadingHandle(Bitmap bitmap, int width, int height, String jsonStr, int jsonStrLen);

    private native String ocrEndingHandle(Bitmap bitmap, int width, int height, String jsonStr, int region_type);

    private native String aiLoadingHandle(Bitmap bitmap, int width, int height,String jsonStr);

    private native String aiTest(Bitmap bitmap, int width, int height);

    private native String aiIce(Bitmap bitmap, int width, int height, int camp);

    /**
     * Receives the array built by argb8888BitmapToRgbaBytes in place of a Bitmap.
     */
    private native String aiTest1(byte[] rgbaBytes, int width, int height);

}
