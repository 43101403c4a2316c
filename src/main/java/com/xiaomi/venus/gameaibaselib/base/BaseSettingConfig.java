/*
 * Holds the per-feature settings of one game entry, each backed by int states in a
 * shared-preferences file. The cloud-controlled key and the user-operated key can point at the
 * same SettingData. Subclasses implement initSetting by calling addItemSetting, and
 * initSettingData runs that once per instance. addItemSetting loads saved values, falling back to
 * defaults. changeSettingOperate and changeSettingCloud persist first and then update the
 * in-memory object. Lookups try the cloud map before the operate map. An unknown key yields null,
 * -1, or a LiveData holding false or null.
 */
package com.xiaomi.venus.gameaibaselib.base;

import android.content.Context;
import android.text.TextUtils;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.xiaomi.venus.gameaibaselib.bean.SettingData;
import com.xiaomi.venus.gameaibaselib.manager.GameUsageGuideDataManager;
import com.xiaomi.venus.gameaibaselib.settings.AiSettingsManager;
import com.xiaomi.venus.gameaibaselib.utils.LogUtils;
import com.xiaomi.venus.gameaibaselib.utils.SharedPreferenceUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class BaseSettingConfig {
  private static final String SUFFIX_CLOUD_CONFIG = "_config";
  private static final String SUFFIX_CLOUD_STATE_TEXT = "_state_text";
  /**
   * Keyed by cloud key; when addItemSetting got both keys, the same SettingData object is also
   * stored in operateSettings under the operate key.
   */
  private final Map<String, SettingData> cloudSettings = new HashMap<>();
  private final Map<String, SettingData> operateSettings = new HashMap<>();
  private boolean isFinishInitSettings = false;
  /**
   * Records that the guide-data insert already ran for this instance; it is never reset.
   */
  private boolean isOpened = false;

  public abstract String getId();

  public abstract String getTag();

  public abstract List<String> getSupportPackageNames();

  /**
   * 在添加细项设置时，通过这个方法确定此细项是否对外暴露
   * @param settingKey 细项设置的key
   * @return true：对外暴露，false：不对外暴露
   */
  public boolean isExposed(String settingKey) {
    return true;
  }

  /**
   * Collects operate keys whose enable LiveData currently holds true; a null setting, LiveData or
   * value is skipped, and order follows HashMap iteration.
   */
  public List<String> getOpenedAiFunctions() {
    List<String> openedAiFunctions = new ArrayList<>();
    for (Map.Entry<String, SettingData> entry : operateSettings.entrySet()) {
      if (entry.getValue() == null) {
        continue;
      }
      if (entry.getValue().getEnableLiveData() == null) {
        continue;
      }
      if (entry.getValue().getEnableLiveData().getValue() == null) {
        continue;
      }
      if (entry.getValue().getEnableLiveData().getValue()) {
        openedAiFunctions.add(entry.getKey());
      }
    }
    return openedAiFunctions;
  }

  public final synchronized void initSettingData(Context context) {
    if (!isFinishInitSettings) {
      // The flag is set before initSetting runs, so an initSetting that throws is not retried.
      isFinishInitSettings = true;
      initSetting(context);
    }
  }

  public abstract void initSetting(Context context);

  public final void addItemSetting(Context mContext, String cloudKey, int cloudDefault,
      String operateKey, int operateDefault) {
    addItemSetting(mContext, cloudKey, cloudDefault, operateKey, operateDefault, null);
  }

  public final void addItemSetting(Context mContext, String cloudKey, int cloudDefault,
      String operateKey, int operateDefault, String cloudConfigDefault) {
    // A setting needs at least one key; with neither, nothing is added.
    if (TextUtils.isEmpty(cloudKey) && TextUtils.isEmpty(operateKey)) {
      return;
    }
    String cloudConfigKey = null;
    String cloudConfigValue = null;
    // A side without a key keeps state 1.
    int cloudValue = 1;
    if (!TextUtils.isEmpty(cloudKey)) {
      cloudValue = getSpInt(mContext, cloudKey, cloudDefault);
      cloudConfigKey = cloudKey + SUFFIX_CLOUD_CONFIG;
      cloudConfigValue = cloudConfigDefault;
      String savedConfigValue = getSpString(mContext, cloudConfigKey, cloudConfigDefault);
      // A saved empty string counts as unset, so cloudConfigDefault is kept.
      if (!TextUtils.isEmpty(savedConfigValue)) {
        cloudConfigValue = savedConfigValue;
      }
    }
    int operateValue = 1;
    if (!TextUtils.isEmpty(operateKey)) {
      operateValue = getSpInt(mContext, operateKey, operateDefault);
    }
    SettingData settingData = createSetting(cloudKey, cloudValue, operateKey, operateValue,
        cloudConfigKey,
        cloudConfigValue, getSpString(mContext, cloudKey + SUFFIX_CLOUD_STATE_TEXT, ""));
    // Adding a key again replaces the earlier entry in that map.
    if (!TextUtils.isEmpty(cloudKey)) {
      cloudSettings.put(cloudKey, settingData);
    }
    if (!TextUtils.isEmpty(operateKey)) {
      operateSettings.put(operateKey, settingData);
    }
  }

  /**
   * Hook for subclasses to build their own SettingData; this base version ignores the keys and
   * cloudConfigKey.
   */
  public SettingData createSetting(String cloudKey, int cloudValue, String operateKey,
      int operateValue, String cloudConfigKey, String cloudConfigValue, String cloudStateText) {
    return new SettingData(cloudValue, operateValue, cloudConfigValue, cloudStateText);
  }

  public final synchronized Map<String, Integer> getSettings() {
    Map<String, Integer> settings = new HashMap<>();
    // Hidden keys are left out. The operate loop runs second, so it wins on a key present in both
    // maps. Example: key "a" with cloud 0 and operate 1 yields 1.
    for (Map.Entry<String, SettingData> entry : cloudSettings.entrySet()) {
      if (isExposed(entry.getKey())) {
        settings.put(entry.getKey(), entry.getValue().getCloudState());
      }
    }
    for (Map.Entry<String, SettingData> entry : operateSettings.entrySet()) {
      if (isExposed(entry.getKey())) {
        settings.put(entry.getKey(), entry.getValue().getOperateState());
      }
    }
    return settings;
  }

  public final synchronized int changeSettingOperate(Context context, String settingKey,
      int settingValue) throws Exception {
    // Integer.MIN_VALUE is rejected the same way as an empty key.
    if (TextUtils.isEmpty(settingKey) || settingValue == Integer.MIN_VALUE) {
      throw new Exception("settingKey or settingValue is null");
    }
    SettingData setting = this.operateSettings.get(settingKey);
    if (setting == null) {
      throw new Exception("settingKey not support");
    }
    // Persists and returns the value the setting holds after setOperateState, not the raw
    // argument.
    boolean oldOpen = setting.getOperateState() > 0;
    setting.setOperateState(settingValue);
    setSpInt(context, settingKey, setting.getOperateState());
    boolean newOpen = setting.getOperateState() > 0;
    // Guide data is inserted only on a closed-to-open change, and once per instance. Example: 0→1
    // inserts, and a later 0→2 does not.
    if (!isOpened && newOpen && !oldOpen) {
      GameUsageGuideDataManager.getInstance().insertOpenedGameUsageGuideDataSpByGameId(context, getId());
      isOpened = true;
    }
    return setting.getOperateState();
  }

  public final synchronized void changeSettingCloud(Context context, String settingKey,
      int settingValue, String cloudConfig, String stateText) throws Exception {
    if (TextUtils.isEmpty(settingKey) || settingValue == Integer.MIN_VALUE) {
      throw new Exception("settingKey or settingValue is null");
    }
    SettingData setting = this.cloudSettings.get(settingKey);
    if (setting == null) {
      throw new Exception("settingKey not support :" + settingKey);
    }
    // Preferences are written before memory. An empty cloudConfig is stored as "" but keeps the
    // previous in-memory config. On the next load that "" falls back to the default.
    setSpInt(context, settingKey, settingValue);
    setSpString(context, settingKey + SUFFIX_CLOUD_CONFIG, cloudConfig);
    setSpString(context, settingKey + SUFFIX_CLOUD_STATE_TEXT, stateText);
    setting.setCloud(settingValue, TextUtils.isEmpty(cloudConfig) ? setting.getCloudConfigLiveData()
        .getValue() : cloudConfig, stateText);
  }

  public SettingData getSetting(String settingKey) {
    synchronized (this) {
      // The cloud map is searched first, so a key in both maps returns the cloud-map entry.
      SettingData setting = this.cloudSettings.get(settingKey);
      if (setting == null) {
        setting = this.operateSettings.get(settingKey);
        if (setting == null) {
          return null;
        }
        return setting;
      }
      return setting;
    }
  }

  public synchronized LiveData<Boolean> getSettingEnableLiveData(String settingKey) {
    SettingData setting = getSetting(settingKey);
    if (setting != null) {
      return setting.getEnableLiveData();
    }
    LogUtils.e(getTag(), settingKey + " has no enableLiveData");
    // A fresh LiveData tied to no setting, so its observers never see later changes.
    return new MutableLiveData<>(false);
  }

  public synchronized LiveData<String> getSettingCloudConfigLiveData(String settingKey) {
    SettingData setting = getSetting(settingKey);
    if (setting != null) {
      return setting.getCloudConfigLiveData();
    }
    LogUtils.e(getTag(), settingKey + " has no cloudConfigLiveData");
    // A fresh LiveData holding null, tied to no setting.
    return new MutableLiveData<>(null);
  }

  public int getSettingCloudState(String settingKey) {
    synchronized (this) {
      SettingData setting = getSetting(settingKey);
      if (setting != null) {
        return setting.getCloudState();
      }
      LogUtils.e(getTag(), settingKey + " has no cloudState");
      return -1;
    }
  }

  public int getSettingOperateState(String settingKey) {
    synchronized (this) {
      SettingData setting = getSetting(settingKey);
      if (setting != null) {
        return setting.getOperateState();
      }
      LogUtils.e(getTag(), settingKey + " has no operateState");
      return -1;
    }
  }

  private int getSpInt(Context context, String key, int defaultValue) {
    // All settings share the one preferences file named by AiSettingsManager.GAMEAI_SP_FILE.
    return SharedPreferenceUtils.getSpInt(context, AiSettingsManager.GAMEAI_SP_FILE, key, defaultValue);
  }

  private void setSpInt(Context context, String key, int value) {
    SharedPreferenceUtils.setSpInt(context, AiSettingsManager.GAMEAI_SP_FILE, key, value);
  }

  private String getSpString(Context context, String key, String defaultValue) {
    // A null default is passed on as an empty string.
    return SharedPreferenceUtils.getSpString(context, AiSettingsManager.GAMEAI_SP_FILE, key,
        defaultValue == null ? "" : defaultValue);
  }

  private void setSpString(Context context, String key, String value) {
    // A null value is stored as an empty string.
    SharedPreferenceUtils.setSpString(context, AiSettingsManager.GAMEAI_SP_FILE, key,
        value == null ? "" : value);
  }
}
