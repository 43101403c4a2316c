/*
 * Controls a pick-prompt step so that it runs only while all of these hold: the window is full
 * screen, the total switch and the pick-prompt switch are not explicitly off, a lineup with a
 * non-empty id is selected, and the auto-pick running flag is not true. The base class drives the
 * lifecycle. This subclass provides the adapter and starts or finishes the step as the sceneId
 * game status changes. It also reacts to changes in the two switches, the lineup and the auto-pick
 * flag. No mode selection is required.
 */
package com.xiaomi.venus.gameaitftlib.gamestepcontrol;

import android.content.Context;
import android.text.TextUtils;

import androidx.lifecycle.Observer;

import com.xiaomi.venus.gameaibaselib.base.game.BaseGameStepAdapter;
import com.xiaomi.venus.gameaibaselib.base.game.BaseGameStepControl;
import com.xiaomi.venus.gameaibaselib.bean.SettingData;
import com.xiaomi.venus.gameaibaselib.settings.AiSettingsManager;
import com.xiaomi.venus.gameaibaselib.utils.LogUtils;
import com.xiaomi.venus.gameaitftlib.TftFloatManagerAdapter;
import com.xiaomi.venus.gameaitftlib.TftTempDataManager;
import com.xiaomi.venus.gameaitftlib.bean.TftGameLineupDetail;
import com.xiaomi.venus.gameaitftlib.gamestepadapter.TftPickpromptStepAdapter;

public class TftPickpromptStepControl extends BaseGameStepControl<TftPickpromptStepAdapter, TftFloatManagerAdapter> {

    private static final String TAG = "TftPickpromptStepControl";

    public TftPickpromptStepControl(Context context,
                                   String packageName,
                                   TftFloatManagerAdapter floatManagerAdapter,
                                   BaseGameStepAdapter.OnActionListener actionListener) {
        super(context, packageName, floatManagerAdapter, actionListener);
    }

    /**
     * Four observers share this control's lifecycle. Each returns early while isControlRunning()
     * is false, so the step is only restarted or finished once the control is active.
     */
    @Override
    public void bindLiveData() {
        AiSettingsManager.getInstance().getTftSettingsConfig().getGameAiTftTotalEnableLiveData().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean enable) {
                // A null switch value is ignored; true asks the step to run and false finishes it.
                if (enable == null || !isControlRunning()) return;
                if (enable) {
                    LogUtils.d(TAG, "Total开关触发开启");
                    gameRun();
                } else {
                    LogUtils.d(TAG, "Total开关触发关闭");
                    finishStep();
                }
            }
        });
        TftTempDataManager.getInstance().getTftLineupLiveData().observe(this, new Observer<TftGameLineupDetail>() {
            @Override
            public void onChanged(TftGameLineupDetail lineupDetail) {
                // A null lineup, or one whose id is null or empty, counts as no selection and
                // finishes the step.
                if (!isControlRunning()) return;
                if (lineupDetail != null && !TextUtils.isEmpty(lineupDetail.getLineupId())) {
                    LogUtils.d(TAG, "已选择阵容");
                    gameRun();
                } else {
                    LogUtils.d(TAG, "未选择阵容或阵容id为空");
                    finishStep();
                }
            }
        });
        AiSettingsManager.getInstance().getTftSettingsConfig().getGameAiTftPickPromptEnableLiveData().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                if (aBoolean == null || !isControlRunning()) return;
                if (aBoolean) {
                    LogUtils.d(TAG, "抓牌提示开关触发开启");
                    gameRun();
                } else {
                    LogUtils.d(TAG, "抓牌提示开关触发关闭");
                    finishStep();
                }
            }
        });
        TftTempDataManager.getInstance().getTftAutoPickRunningLiveData().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean running) {
                // The mapping is inverted compared with the switches. Auto-pick stopping (false)
                // asks the step to run, and auto-pick starting (true) finishes it, so the prompt
                // gives way whenever auto-pick is reported running.
                if (running == null || !isControlRunning()) return;
                if (!running) {
                    LogUtils.d(TAG, "自动D牌关闭运行,触发开启");
                    gameRun();
                } else {
                    LogUtils.d(TAG, "自动D牌开启运行,触发关闭");
                    finishStep();
                }
            }
        });
    }

    /**
     * Full screen asks the step to run and any other freeform state finishes it; the base class
     * handles the change first.
     */
    @Override
    public void onMiuiFreeformStateusChange(boolean isFullScreen) {
        super.onMiuiFreeformStateusChange(isFullScreen);
        if (isFullScreen) {
            gameRun();
        } else {
            finishStep();
        }
    }

    /**
     * Runs the guards in order and stops at the first one that fails, logging why. Only when all
     * pass does it reach super.intoStep(). It is synchronized with other synchronized methods of
     * this instance.
     */
    @Override
    public synchronized void intoStep() {
        if (!checkMiuiFreeformFullScreen()) {
            LogUtils.e(TAG, "非全屏状态，启动失败");
            return;
        }
        // Boolean.FALSE.equals is false for null, so an unset switch does not block the start.
        if (Boolean.FALSE.equals(AiSettingsManager.getInstance().getTftSettingsConfig().getGameAiTftTotalEnableLiveData().getValue())) {
            LogUtils.e(TAG, "Total开关关闭，启动失败");
            return;
        }
        TftGameLineupDetail lineupDetail = TftTempDataManager.getInstance().getTftLineupLiveData().getValue();
        if (lineupDetail == null || TextUtils.isEmpty(lineupDetail.getLineupId())) {
            LogUtils.e(TAG, "未选择阵容或阵容id为空，启动失败");
            return;
        }
        if (Boolean.FALSE.equals(AiSettingsManager.getInstance().getTftSettingsConfig().getGameAiTftPickPromptEnableLiveData().getValue())) {
            LogUtils.e(TAG, "抓牌提示开关关闭，启动失败");
            return;
        }
        // Boolean.TRUE.equals is false for null, so an unset auto-pick flag lets the step start;
        // only an explicit true blocks it.
        if (Boolean.TRUE.equals(TftTempDataManager.getInstance().getTftAutoPickRunningLiveData().getValue())) {
            LogUtils.e(TAG, "自动D牌正在运行，启动失败");
            return;
        }
        super.intoStep();
    }

    @Override
    protected TftPickpromptStepAdapter createNewGameStepAdapter() {
        return new TftPickpromptStepAdapter(context, packageName, floatManagerAdapter, actionListener);
    }

    /**
     * True only when the sceneId game status is exactly "7"; a null status gives false.
     */
    @Override
    public boolean canStartStepImmediately() {
        String sceneId = getJoyoseGameStatus("sceneId");
        if (TextUtils.equals(sceneId, "7")) {
            return true;
        }
        return false;
    }

    /**
     * Reacts only to the sceneId key: "7" starts the step and every other value finishes it.
     */
    @Override
    public void onJoyoseGameStatusChange(String key, String value) {
        if (TextUtils.equals(key, "sceneId")) {
            if (TextUtils.equals(value, "7")) {
                startStep();
            } else {
                finishStep();
            }
        }
    }

    /**
     * Returns null as the feature key and, below, null setting data.
     */
    @Override
    public String getOperateFeatureKey() {
        return null;
    }

    @Override
    public SettingData getSettingData() {
        return null;
    }
}
