package com.xiaomi.venus.gameaicommonlib.gamestepcontrol;

import android.content.Context;
import android.text.TextUtils;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import com.xiaomi.venus.gameaibaselib.base.BaseSettingConfig;
import com.xiaomi.venus.gameaibaselib.base.game.BaseGameStepAdapter;
import com.xiaomi.venus.gameaibaselib.base.game.BaseGameStepControl;
import com.xiaomi.venus.gameaibaselib.bean.SettingData;
import com.xiaomi.venus.gameaibaselib.utils.LogUtils;
import com.xiaomi.venus.gameaicommonlib.gamefloatmanageradapter.CommonFloatManagerAdapter;
import com.xiaomi.venus.gameaicommonlib.gamestepadapter.BaseAutoRunningStepAdapter;
import com.xiaomi.venus.gameaicommonlib.gamestepadapter.CommonAutoRunningStepAdapter;
import com.xiaomi.venus.gameaicommonlib.input.GameAssistInputManager;

/**
 * Auto-running step of a game: starts in full screen, with the switch not off and input injection
 * available, and follows the live setting changes while the control runs. Each game's class gives
 * its settings config, its keys (switch, operate, steering) and its sensitivity.
 */
public abstract class BaseAutoRunningStepControl extends
        BaseGameStepControl<CommonAutoRunningStepAdapter, CommonFloatManagerAdapter> {

    private final String mTag;
    private final BaseSettingConfig mSettingsConfig;
    private final String mCloudKey;
    private final String mOperateKey;
    private final String mDirectionOperateKey;

    public BaseAutoRunningStepControl(Context context, String gamePackageName, CommonFloatManagerAdapter floatManagerAdapter,
                                      BaseGameStepAdapter.OnActionListener gameAssistActionListener, String tag,
                                      BaseSettingConfig settingsConfig, String cloudKey, String operateKey, String directionOperateKey) {
        super(context, gamePackageName, floatManagerAdapter, gameAssistActionListener);
        mTag = tag;
        mSettingsConfig = settingsConfig;
        mCloudKey = cloudKey;
        mOperateKey = operateKey;
        mDirectionOperateKey = directionOperateKey;
    }

    /** The game's auto-running sensitivity setting. */
    protected abstract LiveData<Integer> getSensitivityLiveData();

    private LiveData<Boolean> getEnableLiveData() {
        return mSettingsConfig.getSettingEnableLiveData(mCloudKey);
    }

    private LiveData<Boolean> getDirectionEnableLiveData() {
        return mSettingsConfig.getSettingEnableLiveData(mDirectionOperateKey);
    }

    private LiveData<String> getCloudConfigLiveData() {
        return mSettingsConfig.getSettingCloudConfigLiveData(mCloudKey);
    }

    @Override
    public void bindLiveData() {
        getEnableLiveData().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean enable) {
                if (enable == null) return;
                if (!isControlRunning()) return;
                if (enable) {
                    LogUtils.d(mTag, "开关触发开启");
                    gameRun();
                } else {
                    LogUtils.d(mTag, "开关触发关闭");
                    finishStep();
                }
            }
        });
        getDirectionEnableLiveData().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean autoEnable) {
                if (autoEnable == null) return;
                if (!isControlRunning()) return;
                CommonAutoRunningStepAdapter step = getGameStepAdapter();
                if (step == null) return;
                step.handleUpdateDirectionEnable(autoEnable);
            }
        });
        getSensitivityLiveData().observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(Integer sensitivity) {
                if (sensitivity == null) return;
                if (!isControlRunning()) return;
                CommonAutoRunningStepAdapter step = getGameStepAdapter();
                if (step == null) return;
                step.handleUpdateSensitivity(sensitivity / 10);
            }
        });
        getCloudConfigLiveData().observe(this, new Observer<String>() {
            @Override
            public void onChanged(String cloudConfig) {
                if (TextUtils.isEmpty(cloudConfig)) return;
                if (!isControlRunning()) return;
                CommonAutoRunningStepAdapter step = getGameStepAdapter();
                if (step == null) return;
                step.handleUpdateConfigData(cloudConfig);
            }
        });
    }

    @Override
    public void onMiuiFreeformStateusChange(boolean isFullScreen) {
        super.onMiuiFreeformStateusChange(isFullScreen);
        if (isFullScreen) {
            gameRun();
        } else {
            finishStep();
        }
    }

    @Override
    public synchronized void intoStep() {
        if (!checkMiuiFreeformFullScreen()) {
            LogUtils.e(mTag, "非全屏状态，启动失败");
            return;
        }
        if (Boolean.FALSE.equals(getEnableLiveData().getValue())) {
            LogUtils.e(mTag, "开关关闭，启动失败");
            return;
        }
        if (!GameAssistInputManager.INSTANCE.isInjectAvailable()) {
            LogUtils.e(mTag, "framework不支持自动操作，启动失败");
            return;
        }
        super.intoStep();
    }

    @Override
    public boolean canStartStepImmediately() {
        return true;
    }

    @Override
    public SettingData getSettingData() {
        return mSettingsConfig.getSetting(mCloudKey);
    }

    @Override
    public String getOperateFeatureKey() {
        return mOperateKey;
    }

    @Override
    public void onJoyoseGameStatusChange(String pkgName, String status) {
    }

    @Override
    protected CommonAutoRunningStepAdapter createNewGameStepAdapter() {
        boolean autoDirectionEnable = Boolean.TRUE.equals(getDirectionEnableLiveData().getValue());
        Integer sensitivity = getSensitivityLiveData().getValue();
        int sensitivityLevel = sensitivity == null ? 0 : sensitivity / 10;
        String cloudConfig = getCloudConfigLiveData().getValue();
        return new CommonAutoRunningStepAdapter(context, packageName, getOperateFeatureKey(), floatManagerAdapter, actionListener,
                new BaseAutoRunningStepAdapter.OnAutoRunningCallback() {
                    @Override
                    public void changeAutoRunningDirectionEnable(int prior) {
                        try {
                            mSettingsConfig.changeSettingOperate(getContext(), mDirectionOperateKey, prior);
                        } catch (Exception e) {
                            LogUtils.d(mTag, "changeAutoRunningDirectionEnable fail e=" + e.toString());
                        }
                    }
                }, autoDirectionEnable, sensitivityLevel, cloudConfig);
    }
}
