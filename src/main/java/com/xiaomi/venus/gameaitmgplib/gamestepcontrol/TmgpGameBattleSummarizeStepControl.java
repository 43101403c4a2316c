/*
 * Controls the battle-summary step by watching the playing toggle and playing cloud config from
 * the shared settings, and by starting or finishing the step as the scene ID changes.
 * canStartStepImmediately never starts the step. It only records the current scene, so the
 * scene-change callback can detect a move from scene "7" to scene "4", the only transition that
 * can start the step. Any other scene change except "103" and "106" updates the recorded scene and
 * finishes the step. It shares the playing toggle, cloud setting key and operate feature key with
 * TmgpGamePlayGamingStepControl.
 */
package com.xiaomi.venus.gameaitmgplib.gamestepcontrol;

import android.content.Context;
import android.text.TextUtils;

import androidx.lifecycle.Observer;

import com.xiaomi.venus.gameaibaselib.base.game.BaseGameStepAdapter;
import com.xiaomi.venus.gameaibaselib.base.game.BaseGameStepControl;
import com.xiaomi.venus.gameaibaselib.bean.SettingData;
import com.xiaomi.venus.gameaibaselib.settings.AiSettingsManager;
import com.xiaomi.venus.gameaibaselib.utils.LogUtils;
import com.xiaomi.venus.gameaibaselib.utils.SettingUtils;
import com.xiaomi.venus.gameaitmgplib.TmgpFloatManagerAdapter;
import com.xiaomi.venus.gameaitmgplib.gamestepadapter.TmgpGameBattleSummarizeStepAdapter;

import java.util.HashSet;

/**
 * 战斗总结操作控制类
 */
public class TmgpGameBattleSummarizeStepControl extends BaseGameStepControl<TmgpGameBattleSummarizeStepAdapter, TmgpFloatManagerAdapter> {

    private static final String TAG = "TmgpGameBattleSummarizeStepControl";

    /**
     * Last scene ID seen. It is null until canStartStepImmediately reads it, and it is compared
     * against "7" when scene "4" arrives.
     */
    private String currentSceneId;

    public TmgpGameBattleSummarizeStepControl(Context context, String packageName, TmgpFloatManagerAdapter floatManagerAdapter, BaseGameStepAdapter.OnActionListener actionListener) {
        super(context, packageName, floatManagerAdapter, actionListener);
    }

    @Override
    public void bindLiveData() {
        // Each new playing cloud config is parsed by SettingUtils.analyCloudExcReport and pushed
        // into the live adapter; nothing happens while the control is not running or before an
        // adapter exists.
        AiSettingsManager.getInstance().getTmgpSettingsConfig().getGameAiTmgpPlayingCloudConfigLiveData().observe(this, new Observer<String>() {
            @Override
            public void onChanged(String newConfig) {
                if (!isControlRunning()) {
                    return;
                }
                TmgpGameBattleSummarizeStepAdapter stepAdapter = getGameStepAdapter();
                if (stepAdapter == null) {
                    return;
                }
                stepAdapter.updateExcReportConfig(SettingUtils.analyCloudExcReport(newConfig));
            }
        });

        // A null value is ignored; true calls gameRun and false calls finishStep, both only while
        // the control is running.
        AiSettingsManager.getInstance().getTmgpSettingsConfig().getGameAiTmgpPlayingEnableLiveData().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean enable) {
                if (enable == null || !isControlRunning()) {
                    return;
                }
                if (enable) {
                    LogUtils.d(TAG, "开关触发开启");
                    gameRun();
                } else {
                    LogUtils.d(TAG, "开关触发关闭");
                    finishStep();
                }
            }
        });
    }

    @Override
    public synchronized void intoStep() {
        Boolean enable = AiSettingsManager.getInstance().getTmgpSettingsConfig().getGameAiTmgpPlayingEnableLiveData().getValue();
        // Only an explicit false blocks entry; a null toggle value still lets super.intoStep run.
        if (Boolean.FALSE.equals(enable)) {
            LogUtils.e(TAG, "开关关闭，启动失败");
            return;
        }
        super.intoStep();
    }

    @Override
    public SettingData getSettingData() {
        return AiSettingsManager.getInstance().getTmgpSettingsConfig().getSetting("venus_gameai_tmgp_playing_cloud");
    }

    @Override
    protected TmgpGameBattleSummarizeStepAdapter createNewGameStepAdapter() {
        // Parses the current cloud config value so a newly built adapter starts with the same
        // settings the observer would push.
        return new TmgpGameBattleSummarizeStepAdapter(context, packageName, floatManagerAdapter, actionListener,
                SettingUtils.analyCloudExcReport(AiSettingsManager.getInstance().getTmgpSettingsConfig().getGameAiTmgpPlayingCloudConfigLiveData().getValue()));
    }

    @Override
    public boolean canStartStepImmediately() {
        currentSceneId = getJoyoseGameStatus("sceneId");
        // Always false, so this class never starts the step at this point; it only seeds
        // currentSceneId.
        return false;
    }

    @Override
    public void onJoyoseGameStatusChange(String gameStatus, String gameStatusValue) {
        if (!TextUtils.equals(gameStatus, "sceneId")) {
            return;
        }
        switch (gameStatusValue) {
            // Scenes "103" and "106" leave both the step and currentSceneId untouched.
            case "103":
            case "106":
                break;

            case "4":
                // The step starts only when the previous scene was "7"; for example, "7" then "4"
                // with passing checks starts it, while "6" then "4" finishes it.
                if (TextUtils.equals(currentSceneId, "7")) {
                    // 仅在标准模式、非节能分辨率且画质不过低时启动
                    String gameType = getJoyoseGameStatus("40");
                    // Mode status "40" must not be a special mode, status "10" must not be "0" and
                    // status "8" must not be "4".
                    if (checkIsRegularMode(gameType) && !TextUtils.equals(getJoyoseGameStatus("10"), "0")
                            && !TextUtils.equals(getJoyoseGameStatus("8"), "4")) {
                        // The break below skips default; when any check fails, control falls
                        // through to default, which records "4" and finishes the step.
                        currentSceneId = gameStatusValue;
                        startStep();
                        break;
                    }
                }
            default:
                currentSceneId = gameStatusValue;
                finishStep();
                break;
        }

    }

    /**
     * 检查当前游戏模式是否为标准模式
     */
    public boolean checkIsRegularMode(String gameType) {
        // 模式均为 String 类型，为了实现方便，此处使用 HashSet<String>
        HashSet<String> specialModesSet = new HashSet<>();
        // A new set is built on each call. Any value outside these eight, null included, counts as
        // regular; for example, "5" gives false and "1" gives true.
        specialModesSet.add("2");
        specialModesSet.add("5");
        specialModesSet.add("7");
        specialModesSet.add("9");
        specialModesSet.add("10");
        specialModesSet.add("14");
        specialModesSet.add("15");
        specialModesSet.add("16");
        return !specialModesSet.contains(gameType);
    }

    @Override
    public String getOperateFeatureKey() {
        // Same key as TmgpGamePlayGamingStepControl, so both step controls report under one
        // operate feature.
        return "venus_gameai_tmgp_playing_operate";
    }

}
