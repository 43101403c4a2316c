/*
 * Declares a settings config that registers seven feature items for one supported package name,
 * each a pair of a cloud key and an operate key with DISABLE defaults. initSetting hands every
 * pair to the inherited addItemSetting. The getters then read items back by key through inherited
 * lookups: the total switch is read by its cloud key, while the six sub-features are read by their
 * operate keys. The setters write an operate state through changeSettingOperate and swallow any
 * exception, so callers get no signal when a write fails. isExposed limits exposure to the two
 * total-switch keys.
 */
package com.xiaomi.venus.gameaibaselib.settings;

import android.content.Context;
import android.text.TextUtils;

import androidx.lifecycle.LiveData;

import com.xiaomi.venus.gameaibaselib.base.BaseSettingConfig;
import com.xiaomi.venus.gameaibaselib.bean.SettingCommonCloudState;
import com.xiaomi.venus.gameaibaselib.bean.SettingCommonOperateState;
import com.xiaomi.venus.gameaibaselib.bean.SettingData;

import java.util.ArrayList;
import java.util.List;

public class TftSettingsConfig extends BaseSettingConfig {
    private static final String TAG = "TftSettingsConfig";

    /**
     * Keys come in cloud/operate pairs per feature. Every getter and setter passes these exact
     * strings to the inherited lookups, so the key a getter reads must match one of the keys
     * registered in initSetting, or the lookup finds nothing.
     */
    public static final String KEY_GAMEAI_TFT_TOTAL_CLOUD = "venus_gameai_tft_total_cloud";
    public static final String KEY_GAMEAI_TFT_TOTAL_OPERATE = "venus_gameai_tft_total_operate";

    public static final String KEY_GAMEAI_TFT_AUTOPICK_CLOUD = "venus_gameai_tft_autopick_cloud";
    public static final String KEY_GAMEAI_TFT_AUTOPICK_OPERATE = "venus_gameai_tft_autopick_operate";

    public static final String KEY_GAMEAI_TFT_PICKPROMPT_CLOUD = "venus_gameai_tft_pickprompt_cloud";
    public static final String KEY_GAMEAI_TFT_PICKPROMPT_OPERATE = "venus_gameai_tft_pickprompt_operate";

    public static final String KEY_GAMEAI_TFT_AUTOLEVEL_CLOUD = "venus_gameai_tft_autolevel_cloud";
    public static final String KEY_GAMEAI_TFT_AUTOLEVEL_OPERATE = "venus_gameai_tft_autolevel_operate";

    public static final String KEY_GAMEAI_TFT_GUIDANCE_CLOUD = "venus_gameai_tft_guidance_cloud";
    public static final String KEY_GAMEAI_TFT_GUIDANCE_OPERATE = "venus_gameai_tft_guidance_operate";

    public static final String KEY_GAMEAI_TFT_RUNESRECOMMEND_CLOUD = "venus_gameai_tft_runesrecommend_cloud";
    public static final String KEY_GAMEAI_TFT_RUNESRECOMMEND_OPERATE = "venus_gameai_tft_runesrecommend_operate";

    public static final String KEY_GAMEAI_TFT_FORGESPROMPT_CLOUD = "venus_gameai_tft_forgesprompt_cloud";
    public static final String KEY_GAMEAI_TFT_FORGESPROMPT_OPERATE = "venus_gameai_tft_forgesprompt_operate";
    /**
     * 总配置默认值-云端状态
     */
    private final static SettingCommonCloudState GAMEAI_TFT_TOTAL_CLOUD_DEFAULT =
            SettingCommonCloudState.DISABLE;
    /**
     * 总配置默认值-操作状态
     */
    private final static SettingCommonOperateState GAMEAI_TFT_TOTAL_OPERATE_DEFAULT =
            SettingCommonOperateState.DISABLE;
    /**
     * 自动拿牌默认值-云端状态
     */
    private final static SettingCommonOperateState GAMEAI_TFT_AUTOPICK_CLOUD_DEFAULT =
            SettingCommonOperateState.DISABLE;
    /**
     * 自动拿牌默认值-操作状态
     */
    private final static SettingCommonOperateState GAMEAI_TFT_AUTOPICK_OPERATE_DEFAULT =
            SettingCommonOperateState.DISABLE;
    /**
     * 拿牌提示默认值-云端状态
     */
    private final static SettingCommonOperateState GAMEAI_TFT_PICKPROMPT_CLOUD_DEFAULT =
            SettingCommonOperateState.DISABLE;
    /**
     * 拿牌提示默认值-操作状态
     */
    private final static SettingCommonOperateState GAMEAI_TFT_PICKPROMPT_OPERATE_DEFAULT =
            SettingCommonOperateState.DISABLE;
    /**
     * 自动升级默认值-云端状态
     */
    private final static SettingCommonOperateState GAMEAI_TFT_AUTOLEVEL_CLOUD_DEFAULT =
            SettingCommonOperateState.DISABLE;
    /**
     * 自动升级默认值-操作状态
     */
    private final static SettingCommonOperateState GAMEAI_TFT_AUTOLEVEL_OPERATE_DEFAULT =
            SettingCommonOperateState.DISABLE;
    /**
     * 引导功能默认值-云端状态
     */
    private final static SettingCommonOperateState GAMEAI_TFT_GUIDANCE_CLOUD_DEFAULT =
            SettingCommonOperateState.DISABLE;
    /**
     * 引导功能默认值-操作状态
     */
    private final static SettingCommonOperateState GAMEAI_TFT_GUIDANCE_OPERATE_DEFAULT =
            SettingCommonOperateState.DISABLE;
    /**
     * 符文推荐默认值-云端状态
     */
    private final static SettingCommonOperateState GAMEAI_TFT_RUNESRECOMMEND_CLOUD_DEFAULT =
            SettingCommonOperateState.DISABLE;
    /**
     * 符文推荐默认值-操作状态
     */
    private final static SettingCommonOperateState GAMEAI_TFT_RUNESRECOMMEND_OPERATE_DEFAULT =
            SettingCommonOperateState.DISABLE;
    /**
     * 锻造锤提示默认值-云端状态
     */
    private final static SettingCommonOperateState GAMEAI_TFT_FORGESPROMPT_CLOUD_DEFAULT =
            SettingCommonOperateState.DISABLE;
    /**
     * 锻造锤提示默认值-操作状态
     */
    private final static SettingCommonOperateState GAMEAI_TFT_FORGESPROMPT_OPERATE_DEFAULT =
            SettingCommonOperateState.DISABLE;

    // 支持的包名
    private static final List<String> SUPPORT_PACKAGE = new ArrayList<>();

    static {
        // Filled once when the class loads. getSupportPackageNames hands out this same static list
        // object, so a caller that modifies the returned list changes it for every instance.
        SUPPORT_PACKAGE.add("com.tencent.jkchess");
    }

    @Override
    public List<String> getSupportPackageNames() {
        return SUPPORT_PACKAGE;
    }

    /**
     * Registers each feature with cloud key and cloud default first, then operate key and operate
     * default. Each default is turned into the int the base class expects through getData, and
     * every default here is a DISABLE constant.
     */
    @Override
    public void initSetting(Context context) {
        // 总开关
        addItemSetting(context, KEY_GAMEAI_TFT_TOTAL_CLOUD, GAMEAI_TFT_TOTAL_CLOUD_DEFAULT.getData(), KEY_GAMEAI_TFT_TOTAL_OPERATE, GAMEAI_TFT_TOTAL_OPERATE_DEFAULT.getData());
        // 自动拿牌
        addItemSetting(context, KEY_GAMEAI_TFT_AUTOPICK_CLOUD, GAMEAI_TFT_AUTOPICK_CLOUD_DEFAULT.getData(), KEY_GAMEAI_TFT_AUTOPICK_OPERATE, GAMEAI_TFT_AUTOPICK_OPERATE_DEFAULT.getData());
        // 拿牌提示
        addItemSetting(context, KEY_GAMEAI_TFT_PICKPROMPT_CLOUD, GAMEAI_TFT_PICKPROMPT_CLOUD_DEFAULT.getData(), KEY_GAMEAI_TFT_PICKPROMPT_OPERATE, GAMEAI_TFT_PICKPROMPT_OPERATE_DEFAULT.getData());
        // 自动升级
        addItemSetting(context, KEY_GAMEAI_TFT_AUTOLEVEL_CLOUD, GAMEAI_TFT_AUTOLEVEL_CLOUD_DEFAULT.getData(), KEY_GAMEAI_TFT_AUTOLEVEL_OPERATE, GAMEAI_TFT_AUTOLEVEL_OPERATE_DEFAULT.getData());
        // 引导功能
        addItemSetting(context, KEY_GAMEAI_TFT_GUIDANCE_CLOUD, GAMEAI_TFT_GUIDANCE_CLOUD_DEFAULT.getData(), KEY_GAMEAI_TFT_GUIDANCE_OPERATE, GAMEAI_TFT_GUIDANCE_OPERATE_DEFAULT.getData());
        // 符文推荐
        addItemSetting(context, KEY_GAMEAI_TFT_RUNESRECOMMEND_CLOUD, GAMEAI_TFT_RUNESRECOMMEND_CLOUD_DEFAULT.getData(), KEY_GAMEAI_TFT_RUNESRECOMMEND_OPERATE, GAMEAI_TFT_RUNESRECOMMEND_OPERATE_DEFAULT.getData());
        // 锻造锤提示
        addItemSetting(context, KEY_GAMEAI_TFT_FORGESPROMPT_CLOUD, GAMEAI_TFT_FORGESPROMPT_CLOUD_DEFAULT.getData(), KEY_GAMEAI_TFT_FORGESPROMPT_OPERATE, GAMEAI_TFT_FORGESPROMPT_OPERATE_DEFAULT.getData());
    }

    /**
     * Works for any key, cloud or operate. When getSetting returns null, for example for a key
     * never passed to addItemSetting, the result falls back to the DISABLE cloud value's data
     * instead of throwing.
     */
    public int getGameAiTftSettingCloudState(String key) {
        SettingData data = getSetting(key);
        if (data != null) {
            return data.getCloudState();
        }
        return SettingCommonCloudState.DISABLE.getData();
    }

    /**
     * The total switch is observed through its cloud key, whereas the sub-feature getters below
     * observe their operate keys. The two kinds of key are therefore not interchangeable when
     * adding a new getter.
     */
    public LiveData<Boolean> getGameAiTftTotalEnableLiveData() {
        return getSettingEnableLiveData(KEY_GAMEAI_TFT_TOTAL_CLOUD);
    }

    /**
     * Exposes the cloud config string attached to the total switch's cloud key. No sub-feature has
     * a config getter here.
     */
    public LiveData<String> getGameAiTftTotalCloudConfigLiveData() {
        return getSettingCloudConfigLiveData(KEY_GAMEAI_TFT_TOTAL_CLOUD);
    }

    /**
     * Reads the operate key, so the observed value tracks the state written by
     * setGameAiTftAutoPickEnableOperateState.
     */
    public LiveData<Boolean> getGameAiTftAutoPickEnableLiveData() {
        return getSettingEnableLiveData(KEY_GAMEAI_TFT_AUTOPICK_OPERATE);
    }

    /**
     * Reads the operate key. No setter for this key appears in this class.
     */
    public LiveData<Boolean> getGameAiTftPickPromptEnableLiveData() {
        return getSettingEnableLiveData(KEY_GAMEAI_TFT_PICKPROMPT_OPERATE);
    }

    /**
     * Reads the operate key written by setGameAiTftAutoLevelEnableOperateState.
     */
    public LiveData<Boolean> getGameAiTftAutoLevelEnableLiveData() {
        return getSettingEnableLiveData(KEY_GAMEAI_TFT_AUTOLEVEL_OPERATE);
    }

    /**
     * Reads the operate key written by setGameAiTftGuidanceEnableOperateState.
     */
    public LiveData<Boolean> getGameAiTftGuidanceEnableLiveData() {
        return getSettingEnableLiveData(KEY_GAMEAI_TFT_GUIDANCE_OPERATE);
    }

    /**
     * Reads the operate key written by setGameAiTftRunesRecommendEnableOperateState.
     */
    public LiveData<Boolean> getGameAiTftRunesRecommendEnableLiveData() {
        return getSettingEnableLiveData(KEY_GAMEAI_TFT_RUNESRECOMMEND_OPERATE);
    }

    /**
     * Reads the operate key written by setGameAiTftForgesPromptEnableOperateState.
     */
    public LiveData<Boolean> getGameAiTftForgesPromptEnableLiveData() {
        return getSettingEnableLiveData(KEY_GAMEAI_TFT_FORGESPROMPT_OPERATE);
    }

    /**
     * Stores state.getData() under the operate key. A null state also throws inside the try, so it
     * is silently ignored along with any failure from changeSettingOperate.
     */
    public void setGameAiTftRunesRecommendEnableOperateState(Context context, SettingCommonCloudState state) {
        try {
            changeSettingOperate(context, KEY_GAMEAI_TFT_RUNESRECOMMEND_OPERATE, state.getData());
        } catch (Exception ignored) {
        }
    }

    /**
     * Same pattern as the runes setter: the int from getData goes to the forges-prompt operate
     * key, and every exception is dropped.
     */
    public void setGameAiTftForgesPromptEnableOperateState(Context context, SettingCommonCloudState state) {
        try {
            changeSettingOperate(context, KEY_GAMEAI_TFT_FORGESPROMPT_OPERATE, state.getData());
        } catch (Exception ignored) {
        }
    }

    /**
     * A null or empty key returns false before any comparison. Of the keys this class defines,
     * only the total switch's cloud and operate keys count as exposed, and every sub-feature key
     * returns false.
     */
    @Override
    public boolean isExposed(String key) {
        if (TextUtils.isEmpty(key)) {
            return false;
        }
        return key.equals(KEY_GAMEAI_TFT_TOTAL_CLOUD) || key.equals(KEY_GAMEAI_TFT_TOTAL_OPERATE);
    }

    @Override
    public String getTag() {
        return TAG;
    }

    /**
     * Writes the guidance operate key; exceptions are caught and discarded, so the caller cannot
     * tell whether the value changed.
     */
    public void setGameAiTftGuidanceEnableOperateState(Context context, SettingCommonCloudState enable) {
        try {
            changeSettingOperate(context, KEY_GAMEAI_TFT_GUIDANCE_OPERATE, enable.getData());
        } catch (Exception ignored) {
        }
    }

    /**
     * Writes the auto-pick operate key; exceptions are caught and discarded.
     */
    public void setGameAiTftAutoPickEnableOperateState(Context context, SettingCommonCloudState enable) {
        try {
            changeSettingOperate(context, KEY_GAMEAI_TFT_AUTOPICK_OPERATE, enable.getData());
        } catch (Exception ignored) {
        }
    }

    /**
     * Writes the auto-level operate key; exceptions are caught and discarded.
     */
    public void setGameAiTftAutoLevelEnableOperateState(Context context, SettingCommonCloudState enable) {
        try {
            changeSettingOperate(context, KEY_GAMEAI_TFT_AUTOLEVEL_OPERATE, enable.getData());
        } catch (Exception ignored) {
        }
    }

    /**
     * Returns a fixed identifier string for this config.
     */
    @Override
    public String getId() {
        return "62338779";
    }
}
