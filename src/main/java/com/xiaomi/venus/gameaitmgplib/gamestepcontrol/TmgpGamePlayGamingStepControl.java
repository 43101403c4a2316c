/*
 * Controls the in-game playing step, starting it when the scene ID becomes "5", "6" or "7" and the
 * game passes the mode, resolution and picture-quality checks. It finishes the step on other scene
 * changes except "103" and "106". bindLiveData ties the playing toggle to gameRun or finishStep
 * and pushes the parsed playing cloud config into the live adapter, and intoStep refuses entry
 * when that toggle is explicitly off. canStartStepImmediately and the scene-change callback share
 * one check chain; when the resolution or quality check fails, a warning toast is shown if the
 * toggle is on and TmgpTempStateDataManager allows it. It uses the same toggle, cloud key and
 * operate key as TmgpGameBattleSummarizeStepControl.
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
import com.xiaomi.venus.gameaitmgplib.TmgpTempStateDataManager;
import com.xiaomi.venus.gameaitmgplib.gamestepadapter.TmgpGamePlayGamingStepAdapter;

import java.util.HashSet;

/**
 * 游戏中操作控制类
 */
public class TmgpGamePlayGamingStepControl extends BaseGameStepControl<TmgpGamePlayGamingStepAdapter, TmgpFloatManagerAdapter> {

    private static final String TAG = "TmgpGamePlayGamingStepControl";

    public TmgpGamePlayGamingStepControl(Context context, String packageName, TmgpFloatManagerAdapter floatManagerAdapter, BaseGameStepAdapter.OnActionListener actionListener) {
        super(context, packageName, floatManagerAdapter, actionListener);
    }

    @Override
    public void bindLiveData() {
        // Playing config changes are parsed with SettingUtils.analyCloudExcReport and applied to
        // the current adapter; nothing happens while the control is stopped or before an adapter
        // exists.
        AiSettingsManager.getInstance().getTmgpSettingsConfig().getGameAiTmgpPlayingCloudConfigLiveData().observe(this, new Observer<String>() {
            @Override
            public void onChanged(String newConfig) {
                if (!isControlRunning()) {
                    return;
                }
                TmgpGamePlayGamingStepAdapter stepAdapter = getGameStepAdapter();
                if (stepAdapter == null) {
                    return;
                }
                stepAdapter.updateExcReportConfig(SettingUtils.analyCloudExcReport(newConfig));
            }
        });

        AiSettingsManager.getInstance().getTmgpSettingsConfig().getGameAiTmgpPlayingEnableLiveData().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean enable) {
                // Null is ignored; true calls gameRun and false calls finishStep, only while
                // running. The same toggle also drives TmgpGameBattleSummarizeStepControl.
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
        // Only an explicit false blocks entry; a null toggle value lets super.intoStep proceed.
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
    protected TmgpGamePlayGamingStepAdapter createNewGameStepAdapter() {
        // Seeds the new adapter with the parsed current cloud value, using the same parsing the
        // observer applies to later updates.
        return new TmgpGamePlayGamingStepAdapter(context, packageName, floatManagerAdapter, actionListener,
                SettingUtils.analyCloudExcReport(AiSettingsManager.getInstance().getTmgpSettingsConfig().getGameAiTmgpPlayingCloudConfigLiveData().getValue()));
    }

    @Override
    public boolean canStartStepImmediately() {
        String sceneId = getJoyoseGameStatus("sceneId");
        // Unlike the BP control, entering these scenes does not release TmgpTempDataManager data.
        if (TextUtils.equals(sceneId, "5")
                || TextUtils.equals(sceneId, "6")
                || TextUtils.equals(sceneId, "7")) {

            // 仅在标准模式、非节能分辨率且画质不过低时启动，否则提示
            String gameType = getJoyoseGameStatus("40");
            // Returning true needs a regular mode, status "10" not "0" and status "8" not "4"; a
            // special mode returns false without a toast.
            if (checkIsRegularMode(gameType)) {
                if (!TextUtils.equals(getJoyoseGameStatus("10"), "0")) {
                    if (!TextUtils.equals(getJoyoseGameStatus("8"), "4")) {
                        return true;
                    } else {
                        // Status "8" equal to "4" lands here. The quality toast needs the toggle
                        // to be exactly true and TmgpTempStateDataManager to allow the warning.
                        if (Boolean.TRUE.equals(AiSettingsManager.getInstance().getTmgpSettingsConfig().getGameAiTmgpPlayingEnableLiveData().getValue())
                                && TmgpTempStateDataManager.getInstance().ifNeedShowEnergySaveWarnToast()) {
                            floatManagerAdapter.showToast("当前游戏画质设置过低，游戏AI功能暂停服务",
                                    3000L,
                                    "", getOperateFeatureKey());
                        }
                    }
                } else {
                    // Status "10" equal to "0" lands here, showing the energy-saving resolution
                    // toast under the same conditions.
                    if (Boolean.TRUE.equals(AiSettingsManager.getInstance().getTmgpSettingsConfig().getGameAiTmgpPlayingEnableLiveData().getValue())
                            && TmgpTempStateDataManager.getInstance().ifNeedShowEnergySaveWarnToast()) {
                        floatManagerAdapter.showToast("当前游戏分辨率为“节能”，游戏AI功能暂停服务",
                                3000L,
                                "", getOperateFeatureKey());
                    }
                }
            }
        }
        // Other scenes and all failed checks return false.
        return false;
    }

    @Override
    public void onJoyoseGameStatusChange(String gameStatus, String gameStatusValue) {
        if (!TextUtils.equals(gameStatus, "sceneId")) {
            return;
        }
        switch (gameStatusValue) {
            case "5":
            case "6":
            case "7":
                String gameType = getJoyoseGameStatus("40");
                if (checkIsRegularMode(gameType)) {
                    if (!TextUtils.equals(getJoyoseGameStatus("10"), "0")) {
                        if (!TextUtils.equals(getJoyoseGameStatus("8"), "4")) {
                            // Breaking here skips finishStep. For example, scene "6" in mode "1"
                            // with passing checks starts the step, while mode "7" finishes it.
                            startStep();
                            break;
                        } else {
                            // Toast rules match canStartStepImmediately: the toggle must be
                            // exactly true and the warning must be allowed.
                            if (Boolean.TRUE.equals(AiSettingsManager.getInstance().getTmgpSettingsConfig().getGameAiTmgpPlayingEnableLiveData().getValue())
                                    && TmgpTempStateDataManager.getInstance().ifNeedShowEnergySaveWarnToast()) {
                                floatManagerAdapter.showToast("当前游戏画质设置过低，游戏AI功能暂停服务",
                                        3000L,
                                        "", getOperateFeatureKey());
                            }
                        }
                    } else {
                        if (Boolean.TRUE.equals(AiSettingsManager.getInstance().getTmgpSettingsConfig().getGameAiTmgpPlayingEnableLiveData().getValue())
                                && TmgpTempStateDataManager.getInstance().ifNeedShowEnergySaveWarnToast()) {
                            floatManagerAdapter.showToast("当前游戏分辨率为“节能”，游戏AI功能暂停服务",
                                    3000L,
                                    "", getOperateFeatureKey());
                        }
                    }
                }
                // Every failed check reaches this, so a running step ends when a start scene
                // arrives under unsupported settings.
                finishStep();
                break;
            case "103":
            case "106":
                // These two scenes keep the step as it is.
                break;

            default:
                // Any other scene, for example "4", finishes the step. Scene "7" followed by "4"
                // is also the transition that lets TmgpGameBattleSummarizeStepControl start.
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
        // A new set is built per call. Anything outside these eight, null included, is regular;
        // for example, "7" gives false and "1" gives true.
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
        // Shared with TmgpGameBattleSummarizeStepControl and passed with the warning toasts.
        return "venus_gameai_tmgp_playing_operate";
    }

}
