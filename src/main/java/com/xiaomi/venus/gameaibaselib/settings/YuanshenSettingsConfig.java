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

/**
 * Settings of Yuanshen: abyss, auto-pick, auto-running, boss, map and task, each with a cloud and
 * an operate switch, plus the auto-running direction and sensitivity options.
 */
public class YuanshenSettingsConfig extends BaseSettingConfig {
    private static final String TAG = "YuanshenSettingsConfig";

    private static final List<String> SUPPORT_PACKAGE = new ArrayList<>();
    static {
        SUPPORT_PACKAGE.add("com.miHoYo.Yuanshen");
        SUPPORT_PACKAGE.add("com.miHoYo.ys.mi");
    }

    public static final String KEY_GAMEAI_ABYSS_CLOUD = "venus_gameai_yuanshen_abyss_cloud";
    public static final String KEY_GAMEAI_ABYSS_OPERATE = "venus_gameai_yuanshen_abyss_operate";
    public static final String KEY_GAMEAI_AUTOPICK_CLOUD = "venus_gameai_yuanshen_autopick_cloud";
    public static final String KEY_GAMEAI_AUTOPICK_OPERATE = "venus_gameai_yuanshen_autopick_operate";
    public static final String KEY_GAMEAI_AUTORUNNING_CLOUD = "venus_gameai_yuanshen_autorunning_cloud";
    public static final String KEY_GAMEAI_AUTORUNNING_OPERATE = "venus_gameai_yuanshen_autorunning_operate";
    public static final String KEY_GAMEAI_BOSS_CLOUD = "venus_gameai_yuanshen_boss_cloud";
    public static final String KEY_GAMEAI_BOSS_OPERATE = "venus_gameai_yuanshen_boss_operate";
    public static final String KEY_GAMEAI_MAP_CLOUD = "venus_gameai_yuanshen_map_cloud";
    public static final String KEY_GAMEAI_MAP_OPERATE = "venus_gameai_yuanshen_map_operate";
    public static final String KEY_GAMEAI_TASK_CLOUD = "venus_gameai_yuanshen_task_cloud";
    public static final String KEY_GAMEAI_TASK_OPERATE = "venus_gameai_yuanshen_task_operate";
    public static final String KEY_GAMEAI_AUTORUNNING_DIRECTION_OPERATE = "venus_gameai_yuanshen_autorunning_direction_operate";
    public static final String KEY_GAMEAI_AUTORUNNING_SENSITIVITY_OPERATE = "venus_gameai_yuanshen_autorunning_sensitivity_operate";

    private static final SettingCommonCloudState GAMEAI_CLOUD_DEFAULT = SettingCommonCloudState.DISABLE;
    private static final SettingCommonOperateState GAMEAI_OPERATE_DEFAULT = SettingCommonOperateState.DISABLE;
    private static final int GAMEAI_AUTORUNNING_SENSITIVITY_OPERATE_DEFAULT = 50;

    @Override
    public List<String> getSupportPackageNames() {
        return SUPPORT_PACKAGE;
    }

    @Override
    public void initSetting(Context context) {
        addItemSetting(context, KEY_GAMEAI_ABYSS_CLOUD, GAMEAI_CLOUD_DEFAULT.getData(), KEY_GAMEAI_ABYSS_OPERATE, GAMEAI_OPERATE_DEFAULT.getData());
        addItemSetting(context, KEY_GAMEAI_AUTOPICK_CLOUD, GAMEAI_CLOUD_DEFAULT.getData(), KEY_GAMEAI_AUTOPICK_OPERATE, GAMEAI_OPERATE_DEFAULT.getData());
        addItemSetting(context, KEY_GAMEAI_AUTORUNNING_CLOUD, GAMEAI_CLOUD_DEFAULT.getData(), KEY_GAMEAI_AUTORUNNING_OPERATE, GAMEAI_OPERATE_DEFAULT.getData(),
                HkrpgSettingsConfig.KEY_GAMEAI_AUTORUNNING_CLOUD_JSON_DEFAULT);
        addItemSetting(context, KEY_GAMEAI_BOSS_CLOUD, GAMEAI_CLOUD_DEFAULT.getData(), KEY_GAMEAI_BOSS_OPERATE, GAMEAI_OPERATE_DEFAULT.getData());
        addItemSetting(context, KEY_GAMEAI_MAP_CLOUD, GAMEAI_CLOUD_DEFAULT.getData(), KEY_GAMEAI_MAP_OPERATE, GAMEAI_OPERATE_DEFAULT.getData());
        addItemSetting(context, KEY_GAMEAI_TASK_CLOUD, GAMEAI_CLOUD_DEFAULT.getData(), KEY_GAMEAI_TASK_OPERATE, GAMEAI_OPERATE_DEFAULT.getData());
        addItemSetting(context, null, 1, KEY_GAMEAI_AUTORUNNING_DIRECTION_OPERATE, GAMEAI_OPERATE_DEFAULT.getData());
        addItemSetting(context, null, 1, KEY_GAMEAI_AUTORUNNING_SENSITIVITY_OPERATE, GAMEAI_AUTORUNNING_SENSITIVITY_OPERATE_DEFAULT);
    }

    @Override
    public SettingData createSetting(String cloudKey, int cloudValue, String operateKey, int operateValue,
                                     String cloudConfigKey, String cloudConfigValue, String cloudStateText) {
        if (TextUtils.equals(operateKey, KEY_GAMEAI_AUTORUNNING_SENSITIVITY_OPERATE)) {
            return new AutoRunningSensitivitySettingData(cloudValue, operateValue, cloudConfigValue, cloudStateText);
        }
        return super.createSetting(cloudKey, cloudValue, operateKey, operateValue, cloudConfigKey, cloudConfigValue, cloudStateText);
    }

    @Override
    public List<String> getOpenedAiFunctions() {
        // Direction and sensitivity are options of auto-running, not features of their own.
        List<String> result = super.getOpenedAiFunctions();
        result.remove(KEY_GAMEAI_AUTORUNNING_DIRECTION_OPERATE);
        result.remove(KEY_GAMEAI_AUTORUNNING_SENSITIVITY_OPERATE);
        return result;
    }

    public LiveData<Boolean> getGameAiYuanshenAbyssEnableLiveData() {
        return getSettingEnableLiveData(KEY_GAMEAI_ABYSS_CLOUD);
    }

    public LiveData<Boolean> getGameAiYuanshenAutoPickEnableLiveData() {
        return getSettingEnableLiveData(KEY_GAMEAI_AUTOPICK_CLOUD);
    }

    public LiveData<Boolean> getGameAiYuanshenAutoRunningEnableLiveData() {
        return getSettingEnableLiveData(KEY_GAMEAI_AUTORUNNING_CLOUD);
    }

    public LiveData<Boolean> getGameAiYuanshenBossEnableLiveData() {
        return getSettingEnableLiveData(KEY_GAMEAI_BOSS_CLOUD);
    }

    public LiveData<Boolean> getGameAiYuanshenMapEnableLiveData() {
        return getSettingEnableLiveData(KEY_GAMEAI_MAP_CLOUD);
    }

    public LiveData<Boolean> getGameAiYuanshenTaskEnableLiveData() {
        return getSettingEnableLiveData(KEY_GAMEAI_TASK_CLOUD);
    }

    public LiveData<String> getGameAiYuanshenAutoRunningCloudConfigLiveData() {
        return getSettingCloudConfigLiveData(KEY_GAMEAI_AUTORUNNING_CLOUD);
    }

    public LiveData<Boolean> getGameAiYuanshenAutoRunningDirectionEnableLiveData() {
        return getSettingEnableLiveData(KEY_GAMEAI_AUTORUNNING_DIRECTION_OPERATE);
    }

    public LiveData<Integer> getGameAiYuanshenAutoRunningSensitivityLiveData() {
        SettingData setting = getSetting(KEY_GAMEAI_AUTORUNNING_SENSITIVITY_OPERATE);
        if (setting != null) {
            return ((AutoRunningSensitivitySettingData) setting).getSensitivityLiveData();
        }
        LogUtils.e(getTag(), KEY_GAMEAI_AUTORUNNING_SENSITIVITY_OPERATE + " has no liveData");
        return new MutableLiveData<>(GAMEAI_AUTORUNNING_SENSITIVITY_OPERATE_DEFAULT);
    }

    @Override
    public String getId() {
        return "62237061";
    }

    @Override
    public String getTag() {
        return TAG;
    }
}
