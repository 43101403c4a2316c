/*
 * Describes the AI settings for one game, matched by a single package name, and registers three
 * items with the shared base. They are an auto-running switch with both a cloud key and a user
 * operate key plus a default cloud JSON, a direction-follow switch, and a sensitivity value. The
 * sensitivity item is built as AutoRunningSensitivitySettingData so its value can be observed as
 * an Integer. Getters expose LiveData from the base for each item, and getId supplies the key
 * under which AiSettingsManager registers this config.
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

public class HkrpgSettingsConfig extends BaseSettingConfig {
    private static final String TAG = "HkrpgSettingsConfig";
    /**
     * Package list checked by AiSettingsManager.checkGameIdByPackageName to map a running package
     * to this config's id.
     */
    private static final List<String> SUPPORT_PACKAGE = new ArrayList<>();
    static {
        SUPPORT_PACKAGE.add("com.miHoYo.hkrpg");
    }

    public static final String KEY_GAMEAI_AUTORUNNING_CLOUD = "venus_gameai_hkrpg_autorunning_cloud";
    private static final SettingCommonCloudState GAMEAI_AUTORUNNING_CLOUD_DEFAULT = SettingCommonCloudState.DISABLE;
    /**
     * Default cloud config for the auto-running item, passed to addItemSetting in initSetting; it
     * holds a relativePosition block and three resolution blocks, each with named coordinate
     * arrays.
     */
    public static final String KEY_GAMEAI_AUTORUNNING_CLOUD_JSON_DEFAULT = "{\n" +
            "    \"relativePosition\": {       \n" +
            "        \"handler\": [0.1916, 0.7777, 0.1667], \n" +
            "        \"visionPoint\": [0.6875, 0.3368, 0.1],  \n" +
            "        \"button\": [0.1969, 0.5213]        \n" +
            "    },\n" +
            "    \"resolution2k\": {                  \n" +
            "        \"handlerStart\": [613, 1120],  \n" +
            "        \"handlerEnd\": [613, 900],      \n" +
            "        \"visionPoint\": [2200, 485],  \n" +
            "        \"visionBar\": 144,     \n" +
            "        \"button\":[630, 750]    \n" +
            "    },\n" +
            "    \"resolution1k\": {                    \n" +
            "        \"handlerStart\": [460, 840],   \n" +
            "        \"handlerEnd\": [460, 675],      \n" +
            "        \"visionPoint\": [1650, 364],   \n" +
            "        \"visionBar\": 108,     \n" +
            "        \"button\":[473, 563]    \n" +
            "    },\n" +
            "    \"resolution15k\":{                  \n" +
            "        \"handlerStart\": [512,933],   \n" +
            "        \"handlerEnd\": [512,733],      \n" +
            "        \"visionPoint\": [1837,404],   \n" +
            "        \"visionBar\": 120,     \n" +
            "        \"button\":[526,626]    \n" +
            "    }\n" +
            "}";


    public static final String KEY_GAMEAI_AUTORUNNING_OPERATE = "venus_gameai_hkrpg_autorunning_operate";
    private static final SettingCommonOperateState GAMEAI_AUTORUNNING_OPERATE_DEFAULT = SettingCommonOperateState.DISABLE;


    public static final String KEY_GAMEAI_AUTORUNNING_DIRECTION_OPERATE = "venus_gameai_hkrpg_autorunning_direction_operate";
    private static final SettingCommonOperateState GAMEAI_AUTORUNNING_DIRECTION_OPERATE_DEFAULT = SettingCommonOperateState.DISABLE;

    public static final String KEY_GAMEAI_AUTORUNNING_SENSITIVITY_OPERATE = "venus_gameai_hkrpg_autorunning_sensitivity_operate";
    /**
     * Sensitivity starts at 50; the same value backs the fallback LiveData when the setting is
     * missing.
     */
    private static final int GAMEAI_AUTORUNNING_SENSITIVITY_OPERATE_DEFAULT = 50;
    @Override
    public List<String> getSupportPackageNames() {
        return SUPPORT_PACKAGE;
    }
    @Override
    public List<String> getOpenedAiFunctions() {
        List<String> result = super.getOpenedAiFunctions();
        result.remove(KEY_GAMEAI_AUTORUNNING_DIRECTION_OPERATE);
        result.remove(KEY_GAMEAI_AUTORUNNING_SENSITIVITY_OPERATE);
        return result;
    }

    /**
     * The second and third items pass a null cloud key with 1 in the cloud-value slot, so only the
     * first item carries a cloud key and default cloud JSON.
     */
    @Override
    public void initSetting(Context context) {
        //自动跑图开关
        addItemSetting(context, KEY_GAMEAI_AUTORUNNING_CLOUD, GAMEAI_AUTORUNNING_CLOUD_DEFAULT.getData(), KEY_GAMEAI_AUTORUNNING_OPERATE, GAMEAI_AUTORUNNING_OPERATE_DEFAULT.getData(), KEY_GAMEAI_AUTORUNNING_CLOUD_JSON_DEFAULT);
        //方向自动跟随开关(默认关闭)
        addItemSetting(context, null, 1,  KEY_GAMEAI_AUTORUNNING_DIRECTION_OPERATE, GAMEAI_AUTORUNNING_DIRECTION_OPERATE_DEFAULT.getData());
        //自动跑图灵敏度设置
        addItemSetting(context, null, 1, KEY_GAMEAI_AUTORUNNING_SENSITIVITY_OPERATE, GAMEAI_AUTORUNNING_SENSITIVITY_OPERATE_DEFAULT);
    }
    /**
     * Builds the sensitivity item as AutoRunningSensitivitySettingData;
     * getGameAiAutoRunningSensitivityLiveData casts to that type, so this override must stay in
     * step with it.
     */
    @Override
    public SettingData createSetting(String id, int settingType, String settingName, int settingValue, String settingCloudConfig, String settingText, String settingClickText) {
        if (TextUtils.equals(settingName, KEY_GAMEAI_AUTORUNNING_SENSITIVITY_OPERATE)) {
            return new AutoRunningSensitivitySettingData(settingType, settingValue, settingText, settingClickText);
        }
        return super.createSetting(id, settingType, settingName, settingValue, settingCloudConfig, settingText, settingClickText);
    }
    /***
     * 自动跑图开关的观察者
     * @return
     */
    public LiveData<Boolean> getGameAiAutoRunningEnableLiveData() {
        // Both auto-running observers are looked up by the cloud key, not the operate key.
        return getSettingEnableLiveData(KEY_GAMEAI_AUTORUNNING_CLOUD);
    }
    /***
     * 获取云配置情况的观察者
     * @return
     */
    public LiveData<String> getGameAiAutoRunningCloudConfigLiveData() {
        return getSettingCloudConfigLiveData(KEY_GAMEAI_AUTORUNNING_CLOUD);
    }

    /***
     * 自动跑图方向开关的观察者
     * @return
     */
    public LiveData<Boolean> getGameAiAutoRunningDirectionEnableLiveData() {
        return getSettingEnableLiveData(KEY_GAMEAI_AUTORUNNING_DIRECTION_OPERATE);
    }

    /***
     * 自动跑图灵敏度的观察者
     * @return
     */
    public LiveData<Integer> getGameAiAutoRunningSensitivityLiveData() {
        // When the setting is missing, a new LiveData holding the default 50 is returned; it is
        // not tied to any stored setting, so it never changes.
        SettingData data = getSetting(KEY_GAMEAI_AUTORUNNING_SENSITIVITY_OPERATE);
        if (data != null) {
            return ((AutoRunningSensitivitySettingData) data).getSensitivityLiveData();
        } else {
            LogUtils.e(getTag(), KEY_GAMEAI_AUTORUNNING_SENSITIVITY_OPERATE + " has no liveData");
            return new MutableLiveData<>(GAMEAI_AUTORUNNING_SENSITIVITY_OPERATE_DEFAULT);
        }
    }

    @Override
    public String getId() {
        // Key for this config in AiSettingsManager's map and the game id matched against cloud
        // responses.
        return "62348627";
    }

    @Override
    public String getTag() {
        return TAG;
    }
}
