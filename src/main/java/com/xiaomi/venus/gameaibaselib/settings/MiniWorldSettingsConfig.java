/*
 * Declares the auto-running AI-assist settings for one game package: an enable pair of cloud and
 * operate keys with a default JSON layout, plus direction and sensitivity settings that have only
 * operate keys. It follows the same flow as MingChaoSettingsConfig, without the boss and
 * game-instance settings. initSetting registers the three settings through addItemSetting,
 * createSetting returns AutoRunningSensitivitySettingData for the sensitivity key, and the
 * LiveData getters read state back by the same keys.
 */
package com.xiaomi.venus.gameaibaselib.settings;

import android.content.Context;
import android.text.TextUtils;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.xiaomi.venus.gameaibaselib.base.BaseSettingConfig;
import com.xiaomi.venus.gameaibaselib.bean.AutoRunningSensitivitySettingData;
import com.xiaomi.venus.gameaibaselib.bean.SettingCommonCloudState;
import com.xiaomi.venus.gameaibaselib.bean.SettingCommonOperateState;
import com.xiaomi.venus.gameaibaselib.bean.SettingData;
import com.xiaomi.venus.gameaibaselib.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class MiniWorldSettingsConfig extends BaseSettingConfig {
    private static final String TAG = "MiniWorldSettingsConfig";

    /**
     * Holds one supported package name; getSupportPackageNames returns this same list object on
     * every call.
     */
    private static final List<String> SUPPORT_PACKAGE = new ArrayList<>();
    static {
        SUPPORT_PACKAGE.add("com.minitech.miniworld.TMobile.mi");
    }
    @Override
    public List<String> getSupportPackageNames() {
        return SUPPORT_PACKAGE;
    }


    public static final String KEY_GAMEAI_AUTORUNNING_CLOUD = "venus_gameai_miniworld_autorunning_cloud";
    public static final String KEY_GAMEAI_AUTORUNNING_OPERATE = "venus_gameai_miniworld_autorunning_operate";

    /**
     * Same layout as the MingChaoSettingsConfig default, but with no resolution2772 block, no
     * mainScene list and no inline notes. The handler values differ, while visionPoint, visionBar
     * and button match. Example: in resolution1k, handlerStart [277, 666] to handlerEnd [277, 530]
     * is a vertical span of 136 pixels.
     */
    public static final String KEY_GAMEAI_AUTORUNNING_CLOUD_JSON_DEFAULT = "{\n" +
            "    \"relativePosition\": {       \n" +
            "        \"handler\": [0.1153, 0.6167, 0.1257],  \n" +
            "        \"visionPoint\": [0.6875, 0.3368, 0.1],   \n" +
            "        \"button\": [0.1856, 0.3854]        \n" +
            "    },\n" +
            "    \"resolution2k\": {                 \n" +
            "        \"handlerStart\": [369, 888],   \n" +
            "        \"handlerEnd\": [369, 707],      \n" +
            "        \"visionPoint\": [2200, 485],   \n" +
            "        \"visionBar\": 144,     \n" +
            "        \"button\":[594, 555]    \n" +
            "    },\n" +
            "    \"resolution1k\": {                     \n" +
            "        \"handlerStart\": [277, 666],  \n" +
            "        \"handlerEnd\": [277, 530],      \n" +
            "        \"visionPoint\": [1650, 364],   \n" +
            "        \"visionBar\": 108,     \n" +
            "        \"button\":[445, 416]    \n" +
            "    },\n" +
            "    \"resolution15k\":{                  \n" +
            "        \"handlerStart\": [308, 740],   \n" +
            "        \"handlerEnd\": [308, 590],      \n" +
            "        \"visionPoint\": [1837,404],   \n" +
            "        \"visionBar\": 120,    \n" +
            "        \"button\":[496, 462]    \n" +
            "    }\n" +
            "}";
    private static final SettingCommonCloudState GAMEAI_AUTORUNNING_CLOUD_DEFAULT = SettingCommonCloudState.DISABLE;
    private static final SettingCommonOperateState GAMEAI_AUTORUNNING_OPERATE_DEFAULT = SettingCommonOperateState.DISABLE;

    public static final String KEY_GAMEAI_AUTORUNNING_DIRECTION_OPERATE = "venus_gameai_miniworld_autorunning_direction_operate";
    private static final SettingCommonOperateState GAMEAI_AUTORUNNING_DIRECTION_OPERATE_DEFAULT = SettingCommonOperateState.DISABLE;


    public static final String KEY_GAMEAI_AUTORUNNING_SENSITIVITY_OPERATE = "venus_gameai_miniworld_autorunning_sensitivity_operate";
    private static final int GAMEAI_AUTORUNNING_SENSITIVITY_OPERATE_DEFAULT = 50;
    @Override
    public void initSetting(Context context) {
        addItemSetting(context, KEY_GAMEAI_AUTORUNNING_CLOUD, GAMEAI_AUTORUNNING_CLOUD_DEFAULT.getData(), KEY_GAMEAI_AUTORUNNING_OPERATE, GAMEAI_AUTORUNNING_OPERATE_DEFAULT.getData(), KEY_GAMEAI_AUTORUNNING_CLOUD_JSON_DEFAULT);
        // Direction and sensitivity pass a null cloud key and a cloud default of 1. Sensitivity's
        // local default is the raw int 50 rather than an enum value.
        addItemSetting(context, null, 1,KEY_GAMEAI_AUTORUNNING_DIRECTION_OPERATE, GAMEAI_AUTORUNNING_DIRECTION_OPERATE_DEFAULT.getData());
        addItemSetting(context, null, 1,KEY_GAMEAI_AUTORUNNING_SENSITIVITY_OPERATE, GAMEAI_AUTORUNNING_SENSITIVITY_OPERATE_DEFAULT);
    }

    @Override
    public String getId() {
        return "62233113";
    }

    @Override
    public List<String> getOpenedAiFunctions() {
        // Keep the auto-running direction and sensitivity settings out of the opened AI functions
        List<String> ret = super.getOpenedAiFunctions();
        // Removes the two tuning keys in place from the list super returned; remove(Object) takes
        // only the first match and ignores absent keys.
        ret.remove(KEY_GAMEAI_AUTORUNNING_DIRECTION_OPERATE);
        ret.remove(KEY_GAMEAI_AUTORUNNING_SENSITIVITY_OPERATE);
        return ret;
    }

    @Override
    public SettingData createSetting(String onKey, int cloudDefault, String offKey, int localDefault,
                                     String configDefaultPath, String title, String summary) {
        // Only the sensitivity key is built as AutoRunningSensitivitySettingData, without onKey or
        // configDefaultPath; every other key uses the base implementation.
        if (TextUtils.equals(offKey, KEY_GAMEAI_AUTORUNNING_SENSITIVITY_OPERATE)) {
            return new  AutoRunningSensitivitySettingData(cloudDefault, localDefault,title, summary);
        }
        return super.createSetting(onKey, cloudDefault, offKey, localDefault, configDefaultPath, title, summary);
    }

    /**
     * The enable state is read by the cloud key. The direction getter below uses its operate key
     * instead, since direction has no cloud key.
     */
    public LiveData<Boolean> getGameAiAutoRunningEnableLiveData() {
        return getSettingEnableLiveData(KEY_GAMEAI_AUTORUNNING_CLOUD);
    }

    public LiveData<String> getGameAiAutoRunningCloudConfigLiveData() {
        return getSettingCloudConfigLiveData(KEY_GAMEAI_AUTORUNNING_CLOUD);
    }

    public LiveData<Boolean> getGameAiAutoRunningDirectionEnableLiveData() {
        return getSettingEnableLiveData(KEY_GAMEAI_AUTORUNNING_DIRECTION_OPERATE);
    }

    public LiveData<Integer> getGameAiAutoRunningSensitivityLiveData() {
        // The cast assumes the setting under this key came from the sensitivity branch of
        // createSetting; any other type would throw ClassCastException.
        SettingData setting = getSetting(KEY_GAMEAI_AUTORUNNING_SENSITIVITY_OPERATE);
        if (setting != null) {
            return ((AutoRunningSensitivitySettingData) setting).getSensitivityLiveData();
        }
        // If no setting is found, each call builds a fresh MutableLiveData holding 50 and stores
        // it nowhere, so it never reflects later changes.
        LogUtils.e(getTag(), KEY_GAMEAI_AUTORUNNING_SENSITIVITY_OPERATE +" has no liveData");
        return new MutableLiveData<>(GAMEAI_AUTORUNNING_SENSITIVITY_OPERATE_DEFAULT);
    }

    @Override
    public String getTag() {
        return TAG;
    }
}
