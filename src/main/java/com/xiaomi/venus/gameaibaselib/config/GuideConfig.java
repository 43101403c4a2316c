/*
 * Config for a list of per-game guide settings parsed from a JSON array with Gson. It has no
 * default, applies cloud updates to memory immediately, and offers a lookup of one entry by game
 * id.
 */
package com.xiaomi.venus.gameaibaselib.config;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.xiaomi.venus.gameaibaselib.bean.GuideSettingConfig;

import java.util.List;

public class GuideConfig extends BaseConfig<List<GuideSettingConfig>> {

    public GuideConfig(String spName) {
        super(spName);
    }

    /**
     * 子类返回配置的文件key
     *
     * @return 配置的key
     */
    @Override
    public String getKey() {
        return "guideConfig";
    }

    @Override
    public String getDefaultConfig() {
        return null;
    }

    /**
     * 子类返回配置的json字符串中解析对象
     *
     * @param configJson 字符串配置
     * @return 解析后的对象
     * @throws Exception
     */
    @Override
    public List<GuideSettingConfig> analyConfig(String configJson) throws Exception {
        if(TextUtils.isEmpty(configJson)){
            return null;
        }
        // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
        // GuideSettingConfig objects.
        return new Gson().fromJson(configJson, new TypeToken<List<GuideSettingConfig>>() {
        });
    }

    /**
     * 返回是否要配置修改后立即应用到内存
     * 以确保进程重启前，配置读取的一致性。
     *
     * @return 是否立即生效
     */
    @Override
    public boolean immediateSyncMemory() {
        return true;
    }

    /**
     * Reads the list from the manager singleton's GuideConfig, not from this instance, and returns
     * the first entry whose id equals gameId, or null; TextUtils.equals treats two nulls as equal.
     */
    public GuideSettingConfig getConfigByGameId(String gameId) {
        List<GuideSettingConfig> configs = AiConfigManager.getInstance().getGuideConfig().getConfig();
        if (configs == null || configs.isEmpty()) {
            return null;
        }
        for (GuideSettingConfig config : configs) {
            if (TextUtils.equals(config.getGameId(), gameId)) {
                return config;
            }
        }
        return null;
    }
}
