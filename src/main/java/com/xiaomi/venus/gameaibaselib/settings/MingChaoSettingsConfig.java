/*
 * Declares the AI-assist settings for one game package: a boss feature, a game-instance feature
 * and an auto-running feature, each with a cloud key and an operate key, plus auto-running
 * direction and sensitivity settings that have only an operate key. initSetting hands each key
 * pair and its default to the base class through addItemSetting, and the auto-running pair also
 * gets a default JSON layout. createSetting builds AutoRunningSensitivitySettingData for the
 * sensitivity key. The LiveData getters read state back by the same keys, and the sensitivity
 * getter falls back to a default when no setting is found. getOpenedAiFunctions strips the two
 * auto-running tuning keys from the base list.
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

public class MingChaoSettingsConfig extends BaseSettingConfig {
    private static final String TAG = "MingChaoSettingsConfig";

    /**
     * Holds the single supported package name, added once by the static block;
     * getSupportPackageNames returns this same list object on every call.
     */
    private static final List<String> SUPPORT_PACKAGE = new ArrayList<>();
    static {
        SUPPORT_PACKAGE.add("com.kurogame.mingchao");
    }
    @Override
    public List<String> getSupportPackageNames() {
        return SUPPORT_PACKAGE;
    }


    /**
     * Boss feature keys; like the game-instance and auto-running pairs below, both the cloud state
     * and the operate state default to DISABLE.
     */
    public static final String KEY_GAMEAI_BOSS_CLOUD = "venus_gameai_mingchao_boss_cloud";
    public static final String KEY_GAMEAI_BOSS_OPERATE = "venus_gameai_mingchao_boss_operate";
    private static final SettingCommonCloudState GAMEAI_BOSS_CLOUD_DEFAULT = SettingCommonCloudState.DISABLE;
    private static final SettingCommonOperateState GAMEAI_BOSS_OPERATE_DEFAULT = SettingCommonOperateState.DISABLE;

    public static final String KEY_GAMEAI_GAMEINSTANCE_CLOUD = "venus_gameai_mingchao_gameinstance_cloud";
    public static final String KEY_GAMEAI_GAMEINSTANCE_OPERATE = "venus_gameai_mingchao_gameinstance_operate";
    private static final SettingCommonCloudState GAMEAI_GAMEINSTANCE_CLOUD_DEFAULT = SettingCommonCloudState.DISABLE;
    private static final SettingCommonOperateState GAMEAI_GAMEINSTANCE_OPERATE_DEFAULT = SettingCommonOperateState.DISABLE;

    public static final String KEY_GAMEAI_AUTORUNNING_CLOUD = "venus_gameai_mingchao_autorunning_cloud";
    public static final String KEY_GAMEAI_AUTORUNNING_OPERATE = "venus_gameai_mingchao_autorunning_operate";
    /**
     * Default auto-running config, registered with the auto-running key pair. relativePosition
     * holds fractions of the screen size (per its inline notes, scaled by [W, H, H] or [W, H]).
     * The resolution blocks hold pixel positions for specific screen sizes. mainScene lists, per
     * resolution string, one or two strings of seven x,y points joined by '-'. Example: in
     * resolution1k (2400*1080), handlerStart [373, 790] and handlerEnd [373, 540] share x, so the
     * stick path is vertical and 250 pixels long.
     */
    public static final String KEY_GAMEAI_AUTORUNNING_CLOUD_JSON_DEFAULT = "{\n" +
            "    //mingchao\n" +
            "    \"relativePosition\": {       //相对坐标\n" +
            "        \"handler\": [0.1563, 0.7472, 0.1674],  //摇杆触控起始点（x,y）与终点的高度差h, 点乘分辨率的[W, H, H]\n" +
            "        \"visionPoint\": [0.6875, 0.3368, 0.1],   //视野旋转中心点坐标与旋转范围宽度w, 点乘分辨率的[W, H, H]\n" +
            "        \"button\": [0.1856, 0.3854]        //跑动锁定按键坐标,点乘分辨率[W, H]\n" +
            "    },\n" +
            "    \"resolution2k\": {                  // 3200*1440\n" +
            "        \"handlerStart\": [498, 1060],   //摇杆触控起始点\n" +
            "        \"handlerEnd\": [498, 610],      //摇杆触控终点\n" +
            "        \"visionPoint\": [2200, 485],   //视野旋转中心点\n" +
            "        \"visionBar\": 144,     //视野旋转范围宽度（左右）,单位：像素\n" +
            "        \"button\":[594, 555]    //跑动锁定按键坐标\n" +
            "    },\n" +
            "    \"resolution1k\": {                     // 2400*1080\n" +
            "        \"handlerStart\": [373, 790], \n" +
            "        \"handlerEnd\": [373, 540],   \n" +
            "        \"visionPoint\": [1650, 364], \n" +
            "        \"visionBar\": 108, \n" +
            "        \"button\":[445, 416]    \n" +
            "    },\n" +
            "    \"resolution15k\":{                  // 2670*1200\n" +
            "        \"handlerStart\": [418,897],   \n" +
            "        \"handlerEnd\": [418,696],     \n" +
            "        \"visionPoint\": [1837,404],   \n" +
            "        \"visionBar\": 120,    \n" +
            "        \"button\":[496, 462]    \n" +
            "    },\n" +
            "\"resolution2772\": {                     // 2772*1280\n" +
            "        \"handlerStart\": [442,953],  \n" +
            "        \"handlerEnd\": [442,600],   \n" +
            "        \"visionPoint\": [1650, 364],  \n" +
            "        \"visionBar\": 105,   \n" +
            "        \"button\":[565,700]    \n" +
            "    },\n" +
            "\"mainScene\": [\n" +
            "        {\n" +
            "            \"resolution\": \"1848*848\",\n" +
            "            \"points\": [\n" +
            "                \"1702,50-1682,50-1702,69-1702,31-1687,63-1688,36-1714,64\"\n" +
            "            ]\n" +
            "        },\n" +
            "        {\n" +
            "            \"resolution\": \"2400*1080\",\n" +
            "            \"points\": [\n" +
            "                \"2212,65-2188,65-2212,88-2212,39-2194,80-2197,45-2229,81\",\n" +
            "                \"2212,82-2188,82-2212,105-2212,57-2194,98-2197,63-2229,99\"\n" +
            "            ]\n" +
            "        },\n" +
            "        {\n" +
            "            \"resolution\": \"2408*1080\",\n" +
            "            \"points\": [\n" +
            "                \"2220,65-2196,65-2220,88-2220,40-2204,82-2205,45-2237,81\",\n" +
            "                \"2220,82-2196,82-2220,105-2220,57-2204,99-2205,63-2237,99\"\n" +
            "            ]\n" +
            "        }\n" +
            "    ]\n" +
            "}\n";
    private static final SettingCommonCloudState GAMEAI_AUTORUNNING_CLOUD_DEFAULT = SettingCommonCloudState.DISABLE;
    private static final SettingCommonOperateState GAMEAI_AUTORUNNING_OPERATE_DEFAULT = SettingCommonOperateState.DISABLE;

    public static final String KEY_GAMEAI_AUTORUNNING_DIRECTION_OPERATE = "venus_gameai_mingchao_autorunning_direction_operate";
    private static final SettingCommonOperateState GAMEAI_AUTORUNNING_DIRECTION_OPERATE_DEFAULT = SettingCommonOperateState.DISABLE;

    public static final String KEY_GAMEAI_AUTORUNNING_SENSITIVITY_OPERATE = "venus_gameai_mingchao_autorunning_sensitivity_operate";
    /**
     * Default sensitivity. It is passed to addItemSetting as a raw int, where the other settings
     * pass an enum's getData(), and the sensitivity getter also returns it when no setting is
     * found.
     */
    private static final int GAMEAI_AUTORUNNING_SENSITIVITY_OPERATE_DEFAULT = 50;


    @Override
    public void initSetting(Context context) {
        addItemSetting(context, KEY_GAMEAI_BOSS_CLOUD, GAMEAI_BOSS_CLOUD_DEFAULT.getData(), KEY_GAMEAI_BOSS_OPERATE, GAMEAI_BOSS_OPERATE_DEFAULT.getData());
        addItemSetting(context, KEY_GAMEAI_GAMEINSTANCE_CLOUD, GAMEAI_GAMEINSTANCE_CLOUD_DEFAULT.getData(), KEY_GAMEAI_GAMEINSTANCE_OPERATE, GAMEAI_GAMEINSTANCE_OPERATE_DEFAULT.getData());
        addItemSetting(context, KEY_GAMEAI_AUTORUNNING_CLOUD, GAMEAI_AUTORUNNING_CLOUD_DEFAULT.getData(), KEY_GAMEAI_AUTORUNNING_OPERATE, GAMEAI_AUTORUNNING_OPERATE_DEFAULT.getData(), KEY_GAMEAI_AUTORUNNING_CLOUD_JSON_DEFAULT);
        // Direction and sensitivity are registered with a null cloud key and a cloud default of 1,
        // so they are addressed by their operate keys alone, as the getters below do.
        addItemSetting(context, null, 1,KEY_GAMEAI_AUTORUNNING_DIRECTION_OPERATE, GAMEAI_AUTORUNNING_DIRECTION_OPERATE_DEFAULT.getData());
        addItemSetting(context, null, 1,KEY_GAMEAI_AUTORUNNING_SENSITIVITY_OPERATE, GAMEAI_AUTORUNNING_SENSITIVITY_OPERATE_DEFAULT);
    }

    @Override
    public String getId() {
        return "62358231";
    }

    @Override
    public List<String> getOpenedAiFunctions() {
        // Keep the auto-running direction and sensitivity settings out of the opened AI functions
        List<String> ret = super.getOpenedAiFunctions();
        // This removes entries in place from the list super returned; remove(Object) drops only
        // the first match and does nothing when the key is absent.
        ret.remove(KEY_GAMEAI_AUTORUNNING_DIRECTION_OPERATE);
        ret.remove(KEY_GAMEAI_AUTORUNNING_SENSITIVITY_OPERATE);
        return ret;
    }

    @Override
    public SettingData createSetting(String onKey, int cloudDefault, String offKey, int localDefault,
                                     String configDefaultPath, String title, String summary) {
        // Only the sensitivity key gets AutoRunningSensitivitySettingData, built from the two
        // defaults, the title and the summary; onKey and configDefaultPath are not passed to it.
        // Every other key falls through to the base implementation.
        if (TextUtils.equals(offKey, KEY_GAMEAI_AUTORUNNING_SENSITIVITY_OPERATE)) {
            return new  AutoRunningSensitivitySettingData(cloudDefault, localDefault,title, summary);
        }
        return super.createSetting(onKey, cloudDefault, offKey, localDefault, configDefaultPath, title, summary);
    }

    /**
     * The boss, game-instance and auto-running enable states are looked up by their cloud keys.
     * The direction enable state uses its operate key because it was registered without a cloud
     * key.
     */
    public LiveData<Boolean> getGameAiBossEnableLiveData() {
        return getSettingEnableLiveData(KEY_GAMEAI_BOSS_CLOUD);
    }

    public LiveData<Boolean> getGameAiGameinstanceEnableLiveData() {
        return getSettingEnableLiveData(KEY_GAMEAI_GAMEINSTANCE_CLOUD);
    }

    public LiveData<Boolean> getGameAiAutoRunningEnableLiveData() {
        return getSettingEnableLiveData(KEY_GAMEAI_AUTORUNNING_CLOUD);
    }

    /**
     * Cloud JSON config for auto-running, looked up by the cloud key that was registered together
     * with KEY_GAMEAI_AUTORUNNING_CLOUD_JSON_DEFAULT.
     */
    public LiveData<String> getGameAiAutoRunningCloudConfigLiveData() {
        return getSettingCloudConfigLiveData(KEY_GAMEAI_AUTORUNNING_CLOUD);
    }

    public LiveData<Boolean> getGameAiAutoRunningDirectionEnableLiveData() {
        return getSettingEnableLiveData(KEY_GAMEAI_AUTORUNNING_DIRECTION_OPERATE);
    }

    public LiveData<Integer> getGameAiAutoRunningSensitivityLiveData() {
        // The cast relies on the stored setting being the AutoRunningSensitivitySettingData that
        // createSetting builds for this key; any other type stored under this key would throw
        // ClassCastException.
        SettingData setting = getSetting(KEY_GAMEAI_AUTORUNNING_SENSITIVITY_OPERATE);
        if (setting != null) {
            return ((AutoRunningSensitivitySettingData) setting).getSensitivityLiveData();
        }
        // Fallback when no setting is found: each call creates a new MutableLiveData holding 50
        // and stores it nowhere, so its observers only ever see that default.
        LogUtils.e(getTag(), KEY_GAMEAI_AUTORUNNING_SENSITIVITY_OPERATE +" has no liveData");
        return new MutableLiveData<>(GAMEAI_AUTORUNNING_SENSITIVITY_OPERATE_DEFAULT);
    }

    @Override
    public String getTag() {
        // Used as the log tag, for example by the error log in the sensitivity getter.
        return TAG;
    }
}
