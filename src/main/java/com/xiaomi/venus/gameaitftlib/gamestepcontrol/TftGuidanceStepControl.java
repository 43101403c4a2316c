/*
 * Gates a guidance step so that it runs only while all of these hold: the window is full screen,
 * the total switch and the guidance switch are not explicitly off, and both a lineup and a mode
 * with non-empty ids are selected. The base class drives the step's lifecycle. This subclass
 * supplies the adapter and starts or finishes the step when the sceneId game status changes. It
 * also reacts to changes in the two switches, the two selections and the freeform window state.
 * The same conditions are checked twice: once as start guards in intoStep, and again as reactions
 * in the observers.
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
import com.xiaomi.venus.gameaitftlib.bean.TftGameModelDetail;
import com.xiaomi.venus.gameaitftlib.gamestepadapter.TftGuidanceStepAdapter;

public class TftGuidanceStepControl extends BaseGameStepControl<TftGuidanceStepAdapter, TftFloatManagerAdapter> {

    private static final String TAG = "TftGuidanceStepControl";

    public TftGuidanceStepControl(Context context,
                                  String packageName,
                                  TftFloatManagerAdapter floatManagerAdapter,
                                  BaseGameStepAdapter.OnActionListener actionListener) {
        super(context, packageName, floatManagerAdapter, actionListener);
    }

    /**
     * Registers four observers bound to this control as lifecycle owner. Each one does nothing
     * while isControlRunning() is false, so changes made before the control runs leave the step
     * alone. Otherwise a positive value calls gameRun and a negative one calls finishStep.
     */
    @Override
    public void bindLiveData() {
        AiSettingsManager.getInstance().getTftSettingsConfig().getGameAiTftTotalEnableLiveData().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean enable) {
                // A null switch value is skipped rather than treated as off, which matches
                // intoStep, where only an explicit FALSE blocks the start.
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
        TftTempDataManager.getInstance().getTftModelLiveData().observe(this, new Observer<TftGameModelDetail>() {
            @Override
            public void onChanged(TftGameModelDetail modelDetail) {
                if (!isControlRunning()) return;
                // Unlike the switches, a null detail counts as "nothing selected" and finishes the
                // step. A detail whose model id is null or empty does the same.
                if (modelDetail != null && !TextUtils.isEmpty(modelDetail.getModel_id())) {
                    LogUtils.d(TAG, "已选择模式");
                    gameRun();
                } else {
                    LogUtils.d(TAG, "未选择模式或模式id为空");
                    finishStep();
                }
            }
        });
        TftTempDataManager.getInstance().getTftLineupLiveData().observe(this, new Observer<TftGameLineupDetail>() {
            @Override
            public void onChanged(TftGameLineupDetail lineupDetail) {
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
        AiSettingsManager.getInstance().getTftSettingsConfig().getGameAiTftGuidanceEnableLiveData().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean enable) {
                if (enable == null || !isControlRunning()) return;
                if (enable) {
                    LogUtils.d(TAG, "游戏指导开关触发开启");
                    gameRun();
                } else {
                    LogUtils.d(TAG, "游戏指导开关触发关闭");
                    finishStep();
                }
            }
        });
    }

    /**
     * Follows every freeform state change after the base class has handled it: full screen asks
     * for the step to run, and any other state finishes it.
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
     * Checks each precondition in turn and returns after logging the first one that fails, so
     * super.intoStep() is reached only when every check passes. Because the method is
     * synchronized, it cannot overlap another synchronized call on the same instance.
     */
    @Override
    public synchronized void intoStep() {
        if (!checkMiuiFreeformFullScreen()) {
            LogUtils.e(TAG, "非全屏状态，启动失败");
            return;
        }
        // Boolean.FALSE.equals returns false for null, so a switch whose value was never set does
        // not block the start; only an explicit false does.
        if (Boolean.FALSE.equals(AiSettingsManager.getInstance().getTftSettingsConfig().getGameAiTftTotalEnableLiveData().getValue())) {
            LogUtils.e(TAG, "Total开关关闭，启动失败");
            return;
        }
        // The lineup is checked before the mode, so when both are missing only the lineup failure
        // is logged.
        TftGameLineupDetail lineupDetail = TftTempDataManager.getInstance().getTftLineupLiveData().getValue();
        if (lineupDetail == null || TextUtils.isEmpty(lineupDetail.getLineupId())) {
            LogUtils.e(TAG, "未选择阵容或阵容id为空，启动失败");
            return;
        }
        TftGameModelDetail modelDetail = TftTempDataManager.getInstance().getTftModelLiveData().getValue();
        if (modelDetail == null || TextUtils.isEmpty(modelDetail.getModel_id())) {
            LogUtils.e(TAG, "未选择模式或模式id为空，启动失败");
            return;
        }
        // Like the total switch, the guidance switch blocks the start only when it is explicitly
        // false.
        if (Boolean.FALSE.equals(AiSettingsManager.getInstance().getTftSettingsConfig().getGameAiTftGuidanceEnableLiveData().getValue())) {
            LogUtils.e(TAG, "游戏指导开关关闭，启动失败");
            return;
        }
        super.intoStep();
    }

    /**
     * Builds a fresh adapter from the inherited context getter, package name, float manager
     * adapter and action listener.
     */
    @Override
    protected TftGuidanceStepAdapter createNewGameStepAdapter() {
        return new TftGuidanceStepAdapter(getContext(), packageName, floatManagerAdapter, actionListener);
    }

    /**
     * Returns true only when the sceneId game status equals the string "7". TextUtils.equals
     * returns false when that status is null.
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
     * Handles only sceneId changes: the value "7" starts the step, and any other value, including
     * null, finishes it. Changes to other keys are ignored.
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
     * Reports an empty string, not null, as the feature key.
     */
    @Override
    public String getOperateFeatureKey() {
        return "";
    }

    /**
     * Supplies no setting data for this step.
     */
    @Override
    public SettingData getSettingData() {
        return null;
    }
}
