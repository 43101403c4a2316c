package com.xiaomi.venus.gameaicommonlib.gamestepcontrol;

import android.content.Context;
import android.text.TextUtils;

import androidx.lifecycle.Observer;

import com.xiaomi.venus.gameaibaselib.base.game.BaseGameStepAdapter;
import com.xiaomi.venus.gameaibaselib.base.game.BaseGameStepControl;
import com.xiaomi.venus.gameaibaselib.bean.SettingData;
import com.xiaomi.venus.gameaibaselib.settings.AiSettingsManager;
import com.xiaomi.venus.gameaibaselib.settings.NshmSettingsConfig;
import com.xiaomi.venus.gameaibaselib.utils.LogUtils;
import com.xiaomi.venus.gameaicommonlib.gamefloatmanageradapter.CommonFloatManagerAdapter;
import com.xiaomi.venus.gameaicommonlib.gamestepadapter.BaseAutoRunningStepAdapter;
import com.xiaomi.venus.gameaicommonlib.gamestepadapter.CommonAutoRunningStepAdapter;
import com.xiaomi.venus.gameaicommonlib.input.GameAssistInputManager;

/**
 * Nshm auto-running step: starts in full screen, with the switch not off and input injection
 * available, and follows the live setting changes while the control runs.
 */
public class NshmAutoRunningStepControl extends
        BaseGameStepControl<CommonAutoRunningStepAdapter, CommonFloatManagerAdapter> {

    private static final String TAG = "NshmAutoRunningStepControl";

    public NshmAutoRunningStepControl(Context context, String gamePackageName, CommonFloatManagerAdapter floatManagerAdapter, BaseGameStepAdapter.OnActionListener gameAssistActionListener) {
        super(context, gamePackageName, floatManagerAdapter, gameAssistActionListener);
    }

    private NshmSettingsConfig getSettingsConfig() {
        return AiSettingsManager.getInstance().getNshmSettingsConfig();
    }

    @Override
    public void bindLiveData() {
        getSettingsConfig().getGameAiAutoRunningEnableLiveData().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean enable) {
                if (enable == null) return;
                if (!isControlRunning()) return;
                if (enable) {
                    LogUtils.d(TAG, "开关触发开启");
                    gameRun();
                } else {
                    LogUtils.d(TAG, "开关触发关闭");
                    finishStep();
                }
            }
        });
        getSettingsConfig().getGameAiAutoRunningDirectionEnableLiveData().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean autoEnable) {
                if (autoEnable == null) return;
                if (!isControlRunning()) return;
                CommonAutoRunningStepAdapter step = getGameStepAdapter();
                if (step == null) return;
                step.handleUpdateDirectionEnable(autoEnable);
            }
        });
        getSettingsConfig().getGameAiAutoRunningSensitivityLiveData().observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(Integer sensitivity) {
                if (sensitivity == null) return;
                if (!isControlRunning()) return;
                CommonAutoRunningStepAdapter step = getGameStepAdapter();
                if (step == null) return;
                step.handleUpdateSensitivity(sensitivity / 10);
            }
        });
        getSettingsConfig().getGameAiAutoRunningCloudConfigLiveData().observe(this, new Observer<String>() {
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
            LogUtils.e(TAG, "非全屏状态，启动失败");
            return;
        }
        if (Boolean.FALSE.equals(getSettingsConfig().getGameAiAutoRunningEnableLiveData().getValue())) {
            LogUtils.e(TAG, "开关关闭，启动失败");
            return;
        }
        if (!GameAssistInputManager.INSTANCE.isInjectAvailable()) {
            LogUtils.e(TAG, "framework不支持自动操作，启动失败");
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
        return getSettingsConfig().getSetting(NshmSettingsConfig.KEY_GAMEAI_AUTORUNNING_CLOUD);
    }

    @Override
    public String getOperateFeatureKey() {
        return NshmSettingsConfig.KEY_GAMEAI_AUTORUNNING_OPERATE;
    }

    @Override
    public void onJoyoseGameStatusChange(String pkgName, String status) {
    }

    @Override
    protected CommonAutoRunningStepAdapter createNewGameStepAdapter() {
        boolean autoDirectionEnable = Boolean.TRUE.equals(getSettingsConfig().getGameAiAutoRunningDirectionEnableLiveData().getValue());
        Integer sensitivity = getSettingsConfig().getGameAiAutoRunningSensitivityLiveData().getValue();
        int sensitivityLevel = sensitivity == null ? 0 : sensitivity / 10;
        String cloudConfig = getSettingsConfig().getGameAiAutoRunningCloudConfigLiveData().getValue();
        return new CommonAutoRunningStepAdapter(context, packageName, getOperateFeatureKey(), floatManagerAdapter, actionListener,
                new BaseAutoRunningStepAdapter.OnAutoRunningCallback() {
                    @Override
                    public void changeAutoRunningDirectionEnable(int prior) {
                        try {
                            getSettingsConfig().changeSettingOperate(getContext(), NshmSettingsConfig.KEY_GAMEAI_AUTORUNNING_DIRECTION_OPERATE, prior);
                        } catch (Exception e) {
                            LogUtils.d(TAG, "changeAutoRunningDirectionEnable fail e=" + e.toString());
                        }
                    }
                }, autoDirectionEnable, sensitivityLevel, cloudConfig);
    }
}
