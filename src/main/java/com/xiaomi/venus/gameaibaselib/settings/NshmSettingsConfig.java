/*
 * Defines the settings for one group of game packages around a single auto-running feature. That
 * feature has a main item with cloud and operate switches plus a default JSON layout, and two
 * operate-only items for direction and sensitivity. initSetting registers the three items through
 * the base class, and createSetting lets the sensitivity item be built as its own data type. The
 * public LiveData getters then look items up by key, and the sensitivity getter relies on that
 * type choice. getOpenedAiFunctions hides the two sub-items from the base list of opened
 * functions.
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

public class NshmSettingsConfig extends BaseSettingConfig {
    /**
     * Returned by getTag, so it also tags the error logged when the sensitivity item is missing.
     */
    private static final String TAG = "NshmSettingsConfig";

    /**
     * Cloud key of the main item; both the enable LiveData and the cloud-config LiveData are
     * looked up by this key.
     */
    public static final String KEY_GAMEAI_AUTORUNNING_CLOUD = "venus_gameai_nshm_autorunning_cloud";
    public static final String KEY_GAMEAI_AUTORUNNING_OPERATE = "venus_gameai_nshm_autorunning_operate";
    /**
     * Operate-only key: registered with a null cloud key and removed from getOpenedAiFunctions,
     * like the sensitivity key below.
     */
    public static final String KEY_GAMEAI_AUTORUNNING_DIRECTION_OPERATE = "venus_gameai_nshm_autorunning_direction_operate";
    public static final String KEY_GAMEAI_AUTORUNNING_SENSITIVITY_OPERATE = "venus_gameai_nshm_autorunning_sensitivity_operate";

    private static final SettingCommonCloudState GAMEAI_AUTORUNNING_CLOUD_DEFAULT = SettingCommonCloudState.DISABLE;
    private static final SettingCommonOperateState GAMEAI_AUTORUNNING_OPERATE_DEFAULT = SettingCommonOperateState.DISABLE;
    private static final SettingCommonOperateState GAMEAI_AUTORUNNING_DIRECTION_OPERATE_DEFAULT = SettingCommonOperateState.DISABLE;
    /**
     * A plain int rather than a state's getData result; it is also the fallback value of the
     * sensitivity LiveData when that item is missing.
     */
    private static final int GAMEAI_AUTORUNNING_SENSITIVITY_OPERATE_DEFAULT = 50;

    /**
     * Default cloud config passed as the extra argument of the main item's addItemSetting call; it
     * has one block of fractional relative positions and three blocks of pixel coordinates, one
     * per resolution key.
     */
    public static final String KEY_GAMEAI_AUTORUNNING_CLOUD_JSON_DEFAULT = "{\n" +
            "    \"relativePosition\": {       \n" +
            "        \"handler\": [0.15, 0.7204, 0.1407],  \n" +
            "        \"visionPoint\": [0.6875, 0.3368, 0.1],   \n" +
            "        \"button\": [0.1856, 0.5208]        \n" +
            "    },\n" +
            "    \"resolution2k\": {                  \n" +
            "        \"handlerStart\": [480, 1037],   \n" +
            "        \"handlerEnd\": [480, 835],      \n" +
            "        \"visionPoint\": [2200, 485],   \n" +
            "        \"visionBar\": 144,     \n" +
            "        \"button\":[594, 750]    \n" +
            "    },\n" +
            "    \"resolution1k\": {                     \n" +
            "        \"handlerStart\": [360, 778],   \n" +
            "        \"handlerEnd\": [360, 626],      \n" +
            "        \"visionPoint\": [1650, 364],   \n" +
            "        \"visionBar\": 108,     \n" +
            "        \"button\":[445, 563]    \n" +
            "    },\n" +
            "    \"resolution15k\":{                  \n" +
            "        \"handlerStart\": [400,864],   \n" +
            "        \"handlerEnd\": [400,696],      \n" +
            "        \"visionPoint\": [1837,404],   \n" +
            "        \"visionBar\": 120,     \n" +
            "        \"button\":[496, 625]    \n" +
            "    }\n" +
            "}";

    /**
     * Filled once by the static block and returned as is by getSupportPackageNames, so a caller
     * that edits the returned list changes it for every instance.
     */
    private static final List<String> SUPPORT_PACKAGE = new ArrayList<>();

    static {
        SUPPORT_PACKAGE.add("com.netease.nshm");
        SUPPORT_PACKAGE.add("com.netease.nshm.mi");
    }

    @Override
    public String getTag() {
        return TAG;
    }

    @Override
    public List<String> getSupportPackageNames() {
        return SUPPORT_PACKAGE;
    }

    @Override
    public List<String> getOpenedAiFunctions() {
        // The base list is edited in place and returned; List.remove drops only the first match
        // and does nothing when a key is absent.
        List<String> map = super.getOpenedAiFunctions();
        // 关闭oneway项
        map.remove(KEY_GAMEAI_AUTORUNNING_DIRECTION_OPERATE);
        map.remove(KEY_GAMEAI_AUTORUNNING_SENSITIVITY_OPERATE);

        return map;
    }

    @Override
    public void initSetting(Context context) {
        // The main item takes both a cloud key and an operate key, with the JSON default as its
        // extra config.
        addItemSetting(context, KEY_GAMEAI_AUTORUNNING_CLOUD, GAMEAI_AUTORUNNING_CLOUD_DEFAULT.getData(), KEY_GAMEAI_AUTORUNNING_OPERATE, GAMEAI_AUTORUNNING_OPERATE_DEFAULT.getData(), KEY_GAMEAI_AUTORUNNING_CLOUD_JSON_DEFAULT);

        // A null cloud key with a cloud default of 1 registers an item driven only by its operate
        // key.
        addItemSetting(context, null, 1, KEY_GAMEAI_AUTORUNNING_DIRECTION_OPERATE, GAMEAI_AUTORUNNING_DIRECTION_OPERATE_DEFAULT.getData());

        // Same operate-only form, but the default is the raw int 50 instead of a state's getData
        // value.
        addItemSetting(context, null, 1, KEY_GAMEAI_AUTORUNNING_SENSITIVITY_OPERATE, GAMEAI_AUTORUNNING_SENSITIVITY_OPERATE_DEFAULT);
    }

    @Override
    public SettingData createSetting(String packageName, int type,
                                     String cloudKey, int cloudDefaultData, String operateKey, String extra, String ext) {
        // Only a cloudKey equal to the sensitivity key gets AutoRunningSensitivitySettingData, the
        // type the sensitivity getter casts to; every other key, null included, goes to the base
        // factory.
        if (TextUtils.equals(cloudKey, KEY_GAMEAI_AUTORUNNING_SENSITIVITY_OPERATE)) {
            return new AutoRunningSensitivitySettingData(type, cloudDefaultData, extra, ext);
        }

        return super.createSetting(packageName, type, cloudKey, cloudDefaultData, operateKey, extra, ext);
    }

    @Override
    public String getId() {
        return "62331773";
    }

    public LiveData<Boolean> getGameAiAutoRunningEnableLiveData() {
        // Enable state is keyed on the cloud key, so it follows the main item.
        return getSettingEnableLiveData(KEY_GAMEAI_AUTORUNNING_CLOUD);
    }

    public LiveData<String> getGameAiAutoRunningCloudConfigLiveData() {
        // Carries the main item's cloud config string, whose default is
        // KEY_GAMEAI_AUTORUNNING_CLOUD_JSON_DEFAULT.
        return getSettingCloudConfigLiveData(KEY_GAMEAI_AUTORUNNING_CLOUD);
    }

    public LiveData<Boolean> getGameAiAutoRunningDirectionEnableLiveData() {
        return getSettingEnableLiveData(KEY_GAMEAI_AUTORUNNING_DIRECTION_OPERATE);
    }

    public LiveData<Integer> getGameAiAutoRunningSensitivityLiveData() {
        // The cast below only works if createSetting built this item as
        // AutoRunningSensitivitySettingData; any other SettingData type throws ClassCastException.
        SettingData settingData = getSetting(KEY_GAMEAI_AUTORUNNING_SENSITIVITY_OPERATE);
        if (settingData != null) {
            return ((AutoRunningSensitivitySettingData)settingData).getSensitivityLiveData();
        } else {
            // When the item is missing, this logs an error and returns a new LiveData holding 50
            // that no setting writes to, so observers see only that default.
            LogUtils.e(getTag(), KEY_GAMEAI_AUTORUNNING_SENSITIVITY_OPERATE + " has no liveData");
            return new MutableLiveData<>(GAMEAI_AUTORUNNING_SENSITIVITY_OPERATE_DEFAULT);
        }
    }
}
