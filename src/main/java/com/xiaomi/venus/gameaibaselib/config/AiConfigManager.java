/*
 * Holds the app-wide set of AI configs and refreshes them from the server. A lazily created
 * singleton registers each config under its key, and initConfigData loads persisted values once.
 * The inner engine fetches the cloud JSON, hands each config its element by key, and caches the
 * outcome for a window that depends on success or failure. Callers can refresh blocking on their
 * own thread, or in the background with a listener; all listeners queued while a fetch runs are
 * told its result when it ends.
 */
package com.xiaomi.venus.gameaibaselib.config;

import android.content.Context;
import android.os.SystemClock;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.xiaomi.venus.gameaibaselib.GameAiEnvConstants;
import com.xiaomi.venus.gameaibaselib.bean.NetResponse;
import com.xiaomi.venus.gameaibaselib.utils.AiConfigServerModelUtils;
import com.xiaomi.venus.gameaibaselib.utils.LogUtils;
import com.xiaomi.venus.gameaibaselib.utils.MapUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AiConfigManager {

    private static final String TAG = "AiConfigManager";

    /**
     * Initialization-on-demand holder: the instance is created on the first getInstance call, and
     * class loading guarantees a single construction across threads.
     */
    private static final class InstanceHolder {
        static final AiConfigManager instance = new AiConfigManager();
    }

    public static AiConfigManager getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Debug network builds use a separate SharedPreferences file, so debug and release persisted
     * configs do not mix.
     */
    public static final String GAMEAI_CONFIG_SP_FILE = GameAiEnvConstants.NET_DEBUG_ENV ? "venus_gameai_config_debug" : "venus_gameai_config";

    private boolean isFinishInitSettings = false;

    private Map<String, BaseConfig> configs = new HashMap<>();

    /**
     * Every config must be put into configs here, keyed by getKey, because both init and cloud
     * updates only reach configs found in this map.
     */
    private AiConfigManager() {
        guideConfig = new GuideConfig(GAMEAI_CONFIG_SP_FILE);
        configs.put(guideConfig.getKey(),guideConfig);
        tftConfig = new TftConfig(GAMEAI_CONFIG_SP_FILE);
        configs.put(tftConfig.getKey(),tftConfig);
    }

    public synchronized void initConfigData(Context context) {
        if (isFinishInitSettings) {
            return;
        }
        isFinishInitSettings = true;

        // Each config reads its persisted JSON and pushes it to memory with forceSync, so even
        // configs that defer cloud updates get their stored value at startup.
        MapUtils.<String, BaseConfig>forEach(configs, (key, config) -> {
            config.init(context);
        });
    }

    private GuideConfig guideConfig;

    public GuideConfig getGuideConfig(){
        return guideConfig;
    }

    private TftConfig tftConfig;

    public TftConfig getTftConfig(){
        return tftConfig;
    }


    //--------------- 与服务器交互更新配置 ------

    private AiCloudConfigEngin aiSettingCloudConfigEngin = new AiCloudConfigEngin();

    public boolean syncCloudConfigUpdate(final Context context) {
        return aiSettingCloudConfigEngin.syncCloudConfigUpdate(context);

    }

    public void asyncCloudConfigUpdate(final Context context, OnAiSettingCloudUpdateListener listener) {
        aiSettingCloudConfigEngin.asyncCloudConfigUpdate(context, listener);
    }

    private class AiCloudConfigEngin {

        //缓存有效期，成功一小时
        private static final long SUCCESS_MAX_VALID_DURATION = 60 * 60 * 1000;
        //缓存有效期，失败10分钟
        private static final long FAIL_MAX_VALID_DURATION = 60 * 10 * 1000;

        // 最后一次更新的时间戳
        private long cloudUpdateTimestamp = -SUCCESS_MAX_VALID_DURATION - 100;
        //是否成功 true 成功  false 失败
        private volatile boolean lastUpdateSuccess = true;

        //标识当前是否正在刷新
        private volatile boolean isUpdating = false;

        //监听者队列
        private final Object listenLock = new Object();
        private final List<OnAiSettingCloudUpdateListener> listeners = new ArrayList<>();


        /**
         * Synchronized on the engine, so at most one blocking fetch runs at a time. Returns the
         * cached result without a request while it is still valid; otherwise it fetches, applies
         * configs, records the outcome and time, and notifies every queued listener.
         */
        public synchronized boolean syncCloudConfigUpdate(final Context context) {

            synchronized (listenLock) {
                isUpdating = true;
                // Example: if the last fetch failed 300000 ms ago, that is inside the ten-minute
                // window, so false is returned with no request; after 600001 ms a new request is
                // made.
                long now = SystemClock.elapsedRealtime();
                //上次更新的结果尚在缓存有效期内，直接返回
                if ((lastUpdateSuccess && (now - cloudUpdateTimestamp) <= SUCCESS_MAX_VALID_DURATION)
                        || (!lastUpdateSuccess && (now - cloudUpdateTimestamp) <= FAIL_MAX_VALID_DURATION)) {
                    notifyResult(lastUpdateSuccess);
                    isUpdating = false;
                    return lastUpdateSuccess;
                }
            }
            LogUtils.d(TAG, "开始更新云配信息");
            NetResponse<JsonObject> cloudResultDes = AiConfigServerModelUtils.synUpdateAiCloudConfig();
            // 有接口返回数据
            if (cloudResultDes.isSuccess()) {
                LogUtils.d(TAG, "云配信息更新成功: result=" + (cloudResultDes.getData() == null ? null : cloudResultDes.getData().toString()));
                // Configs are updated before listeners hear success, so their callbacks run after
                // the new JSON is persisted.
                updateConfigs(context, cloudResultDes.getData());
                synchronized (listenLock) {
                    lastUpdateSuccess = true;
                    cloudUpdateTimestamp = SystemClock.elapsedRealtime();
                    notifyResult(lastUpdateSuccess);
                    isUpdating = false;
                    return true;
                }
            } else {
                LogUtils.d(TAG, "云配信息更新失败response code=" + cloudResultDes.getCode() + "  msg=" + cloudResultDes.getMsg());
            }
            // Reached only on a failed response; a failure also restarts the timestamp, so retries
            // wait ten minutes.
            synchronized (listenLock) {
                lastUpdateSuccess = false;
                cloudUpdateTimestamp = SystemClock.elapsedRealtime();
                notifyResult(lastUpdateSuccess);
                isUpdating = false;
                return false;
            }
        }

        /**
         * Fast path: when no fetch is running and the cached result is valid, the listener is
         * called directly on the caller's thread and nothing is queued.
         */
        public void asyncCloudConfigUpdate(final Context context, OnAiSettingCloudUpdateListener listener) {

            if (!isUpdating) {
                long now = SystemClock.elapsedRealtime();
                if ((lastUpdateSuccess && (now - cloudUpdateTimestamp) <= SUCCESS_MAX_VALID_DURATION)
                        || (!lastUpdateSuccess && (now - cloudUpdateTimestamp) <= FAIL_MAX_VALID_DURATION)) {
                    if (listener != null) {
                        if (lastUpdateSuccess)
                            listener.success();
                        else
                            listener.fail();
                    }
                    return;
                }
            }
            // The listener is queued under listenLock so the next notifyResult includes it; if a
            // fetch is already running, that fetch notifies it and no new thread starts.
            synchronized (listenLock) {
                if (listener != null) {
                    listeners.add(listener);
                }
                if (isUpdating) {
                    return;
                }
                isUpdating = true;
            }
            new Thread() {
                @Override
                public void run() {
                    syncCloudConfigUpdate(context);
                }
            }.start();
        }

        /**
         * Callers hold listenLock; clearing after the loop makes each registered listener fire at
         * most once.
         */
        private void notifyResult(boolean success) {
            for (OnAiSettingCloudUpdateListener listener : listeners) {
                if (success) {
                    listener.success();
                } else {
                    listener.fail();
                }
            }
            listeners.clear();
        }
    }

    public interface OnAiSettingCloudUpdateListener {
        void success();

        void fail();
    }

    /**
     * Called with persist true and forceSync false, so each config stores its element, or null
     * when the response or its key is missing, and only configs with immediateSyncMemory true
     * change in memory now, with null falling back to the default.
     */
    private void updateConfigs(Context context, JsonObject response) {
        if(response==null){
            // 没有获得配置，直接使用缺省配置
            MapUtils.<String, BaseConfig>forEach(configs, (key, config) -> {
                config.updateConfig(context, null, true,false);
            });
        }else{
            // 获得了配置，解析每个配置并保存
            MapUtils.<String, BaseConfig>forEach(configs, (key, config) -> {
                JsonElement element = response.get(key);
                if(element==null){
                    // 配置中没有当前的配置，使用缺省配置
                    config.updateConfig(context,null,true,false);
                }else{
                    config.updateConfig(context,element.toString(),true,false);
                }
            });
        }
    }


}
