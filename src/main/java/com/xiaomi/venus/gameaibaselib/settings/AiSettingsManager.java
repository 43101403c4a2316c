/*
 * Keeps one shared registry of per-game AI setting configs, keyed by each config's id, and routes
 * lookups, user changes and cloud changes to the matching config. The inner engine pulls cloud
 * status for all games from the server and applies each entry through changeSettingCloudConfig. It
 * then caches the outcome by time: a success is reused for one hour and a failure for ten minutes
 * before another request is made. Callers run initSettingData before reading settings. Cloud
 * refreshes can run on the calling thread or on a new thread, and queued listeners are told the
 * result once it is known.
 */
package com.xiaomi.venus.gameaibaselib.settings;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.xiaomi.venus.gameaibaselib.GameAiEnvConstants;
import com.xiaomi.venus.gameaibaselib.base.BaseSettingConfig;
import com.xiaomi.venus.gameaibaselib.bean.SettingContentProviderPackageData;
import com.xiaomi.venus.gameaibaselib.bean.net.NetGameCenterResponse;
import com.xiaomi.venus.gameaibaselib.bean.net.SettingCloudPackageData;
import com.xiaomi.venus.gameaibaselib.utils.AiSettingServerModelUtils;
import com.xiaomi.venus.gameaibaselib.utils.LogUtils;
import com.xiaomi.venus.gameaibaselib.utils.MapUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class AiSettingsManager {
    private static final String TAG = "AiSettingsManager";
    /**
     * Chooses between two names by GameAiEnvConstants.NET_DEBUG_ENV, so data stored under this
     * name in the debug network environment stays apart from the normal one.
     */
    public final static String GAMEAI_SP_FILE = GameAiEnvConstants.NET_DEBUG_ENV ? "venus_gameai_setting_config_debug" : "venus_gameai_setting_config";

    /**
     * Maps a config's getId() to the config; every id-based method here looks configs up in this
     * map, and it is filled only in the constructor.
     */
    private final Map<String, BaseSettingConfig> settingConfigs = new HashMap<>();

    /**
     * Guarded by initSettingData's lock; once true, further init calls do nothing.
     */
    private boolean isFinishInitSettings = false;
    private YuanshenSettingsConfig yuanshenSettingsConfig = new YuanshenSettingsConfig();
    private TmgpSettingsConfig tmgpSettingsConfig;
    private MingChaoSettingsConfig mingChaoSettingsConfig;
    private NshmSettingsConfig nshmSettingsConfig;
    private HkrpgSettingsConfig hkrpgSettingsConfig;
    private MiniWorldSettingsConfig miniWorldSettingsConfig;
    private SkySettingsConfig skySettingsConfig;
    private TftSettingsConfig tftSettingsConfig;
    private PubgmhdSettingsConfig pubgmhdSettingsConfig;
    private AiSettingCloudConfigEngin aiSettingCloudConfigEngin;

    /**
     * Creates each game config and registers it under its own id. The typed fields and the map
     * hold the same instances, so a change made through an id reaches the object the typed getters
     * return. If two configs reported the same id, the later put would replace the earlier one in
     * the map.
     */
    private AiSettingsManager() {
        settingConfigs.put(yuanshenSettingsConfig.getId(), yuanshenSettingsConfig);
        tmgpSettingsConfig = new TmgpSettingsConfig();
        settingConfigs.put(tmgpSettingsConfig.getId(), tmgpSettingsConfig);
        mingChaoSettingsConfig = new MingChaoSettingsConfig();
        settingConfigs.put(mingChaoSettingsConfig.getId(), mingChaoSettingsConfig);
        nshmSettingsConfig = new NshmSettingsConfig();
        settingConfigs.put(nshmSettingsConfig.getId(), nshmSettingsConfig);
        hkrpgSettingsConfig = new HkrpgSettingsConfig();
        settingConfigs.put(hkrpgSettingsConfig.getId(), hkrpgSettingsConfig);
        miniWorldSettingsConfig = new MiniWorldSettingsConfig();
        settingConfigs.put(miniWorldSettingsConfig.getId(), miniWorldSettingsConfig);
        skySettingsConfig = new SkySettingsConfig();
        settingConfigs.put(skySettingsConfig.getId(), skySettingsConfig);
        tftSettingsConfig = new TftSettingsConfig();
        settingConfigs.put(tftSettingsConfig.getId(), tftSettingsConfig);
        pubgmhdSettingsConfig = new PubgmhdSettingsConfig();
        settingConfigs.put(pubgmhdSettingsConfig.getId(), pubgmhdSettingsConfig);
        aiSettingCloudConfigEngin = new AiSettingCloudConfigEngin();
    }

    /**
     * Holder class: the JVM builds the instance when getInstance first touches this class, and
     * class initialization runs once, so every caller gets the same manager.
     */
    private static final class InstanceHolder{
        static final AiSettingsManager instance = new AiSettingsManager();
    }

    public static AiSettingsManager getInstance() {
        return AiSettingsManager.InstanceHolder.instance;
    }

    /**
     * Runs each config's initSettingData once per process. The flag is set before the loop, so
     * only the first caller's context is used and later calls return at once; synchronized so two
     * threads cannot both see the flag as false.
     */
    public synchronized void initSettingData(final Context context) {
        if (!isFinishInitSettings) {
            isFinishInitSettings = true;
            MapUtils.<String, BaseSettingConfig>forEach(settingConfigs, new MapUtils.EachConsumer<String, BaseSettingConfig>() {
                @Override
                public void each(String key, BaseSettingConfig value) {
                    value.initSettingData(context);
                }
            });
        }
    }

    /**
     * With a null or empty id, returns one entry per registered config in HashMap iteration order,
     * which is not fixed; with an id, returns a single entry, or an empty list when the id is
     * unknown.
     */
    public List<SettingContentProviderPackageData> getSettings(String id) throws Exception {
        final List<SettingContentProviderPackageData> ret = new ArrayList<>();
        if (TextUtils.isEmpty(id)) {
            MapUtils.<String, BaseSettingConfig>forEach(settingConfigs, new MapUtils.EachConsumer<String, BaseSettingConfig>() {
                @Override
                public void each(String key, BaseSettingConfig value) {
                    ret.add(new SettingContentProviderPackageData(value.getId(), value.getSettings()));
                }
            });
        } else {
            if (settingConfigs.containsKey(id)) {
                BaseSettingConfig config = settingConfigs.get(id);
                ret.add(new SettingContentProviderPackageData(config.getId(), config.getSettings()));
            }
        }
        return ret;
    }

    /***
     * 设置用户功能选项
     * @param context
     * @param id
     * @param settingName
     * @param settingValue
     * @return
     * @throws Exception
     */
    public JSONObject changeSettingOperateConfig(Context context, String id, String settingName, int settingValue) throws Exception {
        // Integer.MIN_VALUE is rejected along with missing arguments, treated the same as an
        // absent value.
        if (context == null || TextUtils.isEmpty(id) || TextUtils.isEmpty(settingName) || settingValue == Integer.MIN_VALUE) {
            throw new Exception("id/settingName/settingValue maybe null");
        }
        // The result is {"settingName": name, "settingValue": v}, where v is whatever the config's
        // changeSettingOperate returns for this change.
        JSONObject ret = new JSONObject();
        ret.put("settingName", settingName);
        BaseSettingConfig settingConfig = settingConfigs.get(id);
        if (settingConfig != null) {
            ret.put("settingValue", settingConfig.changeSettingOperate(context, settingName, settingValue));
        } else {
            throw new Exception("id is not support");
        }
        return ret;
    }

    /***
     * 修改settingCloudConfig
     * @param context
     * @param id
     * @param settingName
     * @param settingValue
     * @param cloudConfig
     * @param cloudText
     */
    public void changeSettingCloudConfig(Context context, String id, String settingName, int settingValue, String cloudConfig, String cloudText) throws Exception {
        if (context == null || TextUtils.isEmpty(id) || TextUtils.isEmpty(settingName) || settingValue == Integer.MIN_VALUE) {
            throw new Exception("id/settingName/settingValue maybe null");
        }
        // The cloud sync calls this for each server entry and only logs the exception, so an
        // unknown game id skips just that one setting.
        BaseSettingConfig settingConfig = settingConfigs.get(id);
        if (settingConfig != null) {
            settingConfig.changeSettingCloud(context, settingName, settingValue, cloudConfig, cloudText);
        } else {
            throw new Exception("id is not support");
        }
    }

    /***
     * 通过packageName获取gameId
     * @param packageName
     * @return
     */
    public String checkGameIdByPackageName(Context context, String packageName) throws Exception {
        if (context == null || TextUtils.isEmpty(packageName)) {
            throw new Exception("context/packageName maybe null");
        }
        String gameId = null;
        // Returns the id of the first config whose support list contains the package; HashMap
        // order is not fixed, so if two configs listed the same package either id could come back.
        // Returns null when no config lists it.
        for (Map.Entry<String, BaseSettingConfig> entry : settingConfigs.entrySet()) {
            String tempId = entry.getKey();
            BaseSettingConfig config = entry.getValue();
            if (config != null && config.getSupportPackageNames().contains(packageName)) {
                gameId = tempId;
                break;
            }
        }
        return gameId;
    }

    /***
     * 同步检查缓存内存的云配置信息，是否需要从网络更新
     * 如果缓存数据不超过1小时且最后一次操作成功无需更新，不超过10分钟且最后一次操作失败无需更新
     * @return
     */
    public boolean syncCloudConfigUpdate(Context context) {
        // Runs on the calling thread and, when the cache is stale, waits for the network request
        // to finish.
        return aiSettingCloudConfigEngin.syncCloudConfigUpdate(context);
    }

    /***
     * 异步检查缓存内存的云配置信息，是否需要从网络更新
     * 如果缓存数据不超过1小时且最后一次操作成功无需更新，不超过10分钟且最后一次操作失败无需更新
     */
    public void asyncCloudConfigUpdate(final Context context, OnAiSettingCloudUpdateListener listener) {
        // Returns at once; the listener may be called on this thread from cache, or later on the
        // worker thread.
        aiSettingCloudConfigEngin.asyncCloudConfigUpdate(context, listener);
    }

    /**
     * 获取原神游戏配置
     *
     * @return
     */
    public YuanshenSettingsConfig getYuanshenSettingsConfig() {
        return yuanshenSettingsConfig;
    }

    public TmgpSettingsConfig getTmgpSettingsConfig() {
        return tmgpSettingsConfig;
    }

    public MingChaoSettingsConfig getMingChaoSettingsConfig() {
        return mingChaoSettingsConfig;
    }

    public NshmSettingsConfig getNshmSettingsConfig() {
        return nshmSettingsConfig;
    }

    public HkrpgSettingsConfig getHkrpgSettingsConfig() {
        return hkrpgSettingsConfig;
    }

    public MiniWorldSettingsConfig getMiniWorldSettingsConfig() {
        return miniWorldSettingsConfig;
    }

    public SkySettingsConfig getSkySettingsConfig() {
        return skySettingsConfig;
    }

    public TftSettingsConfig getTftSettingsConfig() {
        return tftSettingsConfig;
    }

    public PubgmhdSettingsConfig getPubgmhdSettingsConfig() {
        return pubgmhdSettingsConfig;
    }

    /**
     * Returns null, not an empty list, when the package maps to no game or when context or
     * packageName is missing, since the lookup's exception is swallowed.
     */
    public List<String> getOpenedAiFunctions(Context context, String packageName) {
        String gameId = null;
        try {
            gameId = checkGameIdByPackageName(context, packageName);
        } catch (Exception ignore) {
        }
        if (!TextUtils.isEmpty(gameId)) {
            BaseSettingConfig config = settingConfigs.get(gameId);
            if (config != null) {
                return config.getOpenedAiFunctions();
            }
        }
        return null;
    }

    /**
     * Each registered listener gets exactly one call per refresh, success or fail; queued
     * listeners are dropped after being told.
     */
    public interface OnAiSettingCloudUpdateListener {
        void success();
        void fail();
    }

    /**
     * Cache state for the cloud refresh: the timestamp and success flag of the last finished
     * request decide whether another request is sent, and listeners wait in a list until a request
     * ends.
     */
    private class AiSettingCloudConfigEngin {
        private static final long SUCCESS_MAX_VALID_DURATION = 1 * 60 * 60 * 1000;
        private static final long FAIL_MAX_VALID_DURATION = 10 * 60 * 1000;
        /**
         * Starts one success-window below zero (-3,600,100 ms); since elapsedRealtime is never
         * negative, the first difference exceeds 3,600,000 and the first check always fetches.
         */
        private long cloudUpdateTimestamp = -SUCCESS_MAX_VALID_DURATION - 100;
        /**
         * Starts true so the first check uses the one-hour window, which the initial timestamp
         * already misses.
         */
        private volatile boolean lastUpdateSuccess = true;
        /**
         * Set while a request is in flight; asyncCloudConfigUpdate reads it to queue listeners
         * instead of starting a second thread.
         */
        private volatile boolean isUpdating = false;
        private final Object listenLock = new Object();
        private final List<OnAiSettingCloudUpdateListener> listeners = new ArrayList<>();

        /**
         * Synchronized on the engine so only one request runs at a time; a second caller waits,
         * then usually finds a fresh timestamp and returns from cache.
         */
        public synchronized boolean syncCloudConfigUpdate(final Context context) {
            synchronized (listenLock) {
                isUpdating = true;
                // Example: a success recorded at 5,000,000 ms and a check at 7,000,000 ms give
                // 2,000,000 <= 3,600,000, so the cached true is returned; had that request failed,
                // 2,000,000 > 600,000 and a new request is made.
                long timeDiff = SystemClock.elapsedRealtime() - cloudUpdateTimestamp;
                if (lastUpdateSuccess && timeDiff <= SUCCESS_MAX_VALID_DURATION) {
                    // Queued listeners are told the cached result and cleared here too.
                    notifyResult(lastUpdateSuccess);
                    isUpdating = false;
                    return lastUpdateSuccess;
                } else if (!lastUpdateSuccess && timeDiff <= FAIL_MAX_VALID_DURATION) {
                    notifyResult(lastUpdateSuccess);
                    isUpdating = false;
                    return lastUpdateSuccess;
                }
            }
            LogUtils.d(TAG, "开始更新设置云配信息");
            // Blocking network call made outside listenLock, so async callers can still queue
            // listeners while it runs.
            NetGameCenterResponse<List<SettingCloudPackageData>> resultData = AiSettingServerModelUtils.synUpdateAiSettingCloudConfig();
            if (resultData.isSuccess()) {
                LogUtils.d(TAG, "设置云配信息更新成功");
                // Each game's statuses are pushed into the matching config via
                // changeSettingCloudConfig; a failure on one setting is logged and the loop goes
                // on.
                for (SettingCloudPackageData packageData : resultData.getData()) {
                    String gameId = packageData.getGameId();
                    LogUtils.d(TAG, "云配信息详情 "+gameId+":"+new Gson().toJson(packageData.getSettingStatusList()));
                    if (packageData.getSettingStatusList() != null) {
                        for (SettingCloudPackageData.SettingStatus status : packageData.getSettingStatusList()) {
                            try {
                                changeSettingCloudConfig(context, gameId, status.getSettingKey(), status.getStatus(), status.getJsonData(), status.getStatusText());
                            } catch (Exception e) {
                                LogUtils.d(TAG, "syncCloudConfigUpdate cache:" + e.toString());
                            }
                        }
                    }
                }
                // Records time and outcome under listenLock and wakes queued listeners before
                // clearing isUpdating, so a listener added during the request is notified by this
                // same run.
                synchronized (listenLock) {
                    lastUpdateSuccess = true;
                    cloudUpdateTimestamp = SystemClock.elapsedRealtime();
                    notifyResult(lastUpdateSuccess);
                    isUpdating = false;
                    return true;
                }
            } else {
                LogUtils.d(TAG, "设置云配信息更新失败" + "response code=" + resultData.getRetCode() + "  msg=" + resultData.getErrMsg());
                // A failed response still sets the timestamp, so further requests wait out the
                // ten-minute failure window.
                synchronized (listenLock) {
                    lastUpdateSuccess = false;
                    cloudUpdateTimestamp = SystemClock.elapsedRealtime();
                    notifyResult(lastUpdateSuccess);
                    isUpdating = false;
                    return false;
                }
            }
        }

        /**
         * Fast path: with no request running and the cached result still inside its window, the
         * listener is answered directly on the calling thread.
         */
        public void asyncCloudConfigUpdate(final Context context, OnAiSettingCloudUpdateListener listener) {
            if (!isUpdating) {
                long timeDiff = SystemClock.elapsedRealtime() - cloudUpdateTimestamp;
                if ((lastUpdateSuccess && timeDiff <= SUCCESS_MAX_VALID_DURATION) || (!lastUpdateSuccess && timeDiff <= FAIL_MAX_VALID_DURATION)) {
                    if (listener != null) {
                        if (lastUpdateSuccess) {
                            listener.success();
                        } else {
                            listener.fail();
                        }
                    }
                    return;
                }
            }
            // Otherwise the listener joins the queue; if a request is already running, it is
            // notified when that request ends, and no new thread is started.
            synchronized (listenLock) {
                if (listener != null) {
                    listeners.add(listener);
                }
                if (isUpdating) {
                    return;
                }
                isUpdating = true;
            }
            // Starts a worker thread that runs the blocking sync path; it may still answer from
            // cache if another update finished meanwhile.
            new Thread() {
                @Override
                public void run() {
                    syncCloudConfigUpdate(context);
                }
            }.start();
        }

        /**
         * Called only while listenLock is held; tells each queued listener the result, then
         * empties the queue so each is notified once.
         */
        private void notifyResult(boolean result) {
            for (OnAiSettingCloudUpdateListener listener : listeners) {
                if (result) {
                    listener.success();
                } else {
                    listener.fail();
                }
            }
            listeners.clear();
        }
    }
}
