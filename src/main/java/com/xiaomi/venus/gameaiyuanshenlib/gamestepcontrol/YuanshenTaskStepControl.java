/*
 * Drives a task-related game step from its enable switch and the E_PlayerSceneInfo status. While
 * the control is running, turning the switch on calls gameRun and turning it off calls finishStep;
 * intoStep aborts only when the switch is explicitly false. Unlike the map and boss controls, any
 * non-empty scene info qualifies. canStartStepImmediately returns true for it, and a change to a
 * non-empty value calls startStep.
 */
package com.xiaomi.venus.gameaiyuanshenlib.gamestepcontrol;

import android.content.Context;
import android.text.TextUtils;

import androidx.lifecycle.Observer;

import com.xiaomi.venus.gameaibaselib.base.game.BaseGameStepAdapter;
import com.xiaomi.venus.gameaibaselib.base.game.BaseGameStepControl;
import com.xiaomi.venus.gameaibaselib.bean.SettingData;
import com.xiaomi.venus.gameaibaselib.settings.AiSettingsManager;
import com.xiaomi.venus.gameaibaselib.utils.LogUtils;
import com.xiaomi.venus.gameaiyuanshenlib.YuanshenFloatManagerAdapter;
import com.xiaomi.venus.gameaiyuanshenlib.gamestepadapter.YuanshenTaskStepAdapter;

/**
 * 原神任务开关触发的动作
 */
public class YuanshenTaskStepControl extends BaseGameStepControl<YuanshenTaskStepAdapter, YuanshenFloatManagerAdapter> {
    private static final String TAG = "YuanshenTaskStepControl";

    public YuanshenTaskStepControl(Context context, String packageName,
                                   YuanshenFloatManagerAdapter floatManagerAdapter, BaseGameStepAdapter.OnActionListener actionListener) {
        super(context, packageName, floatManagerAdapter, actionListener);
    }

    @Override
    public void bindLiveData() {
        // Observation is tied to this control's lifecycle. Null values, and changes that arrive
        // while the control isn't running, are dropped.
        AiSettingsManager.getInstance().getYuanshenSettingsConfig().getGameAiYuanshenTaskEnableLiveData().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean open) {
                if (open == null || !isControlRunning()) {
                    return;
                }
                //开关触发开启或关闭
                if (open) {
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
        // A null switch value passes through to super.intoStep; only Boolean.FALSE stops it.
        if (Boolean.FALSE.equals(AiSettingsManager.getInstance().getYuanshenSettingsConfig().getGameAiYuanshenTaskEnableLiveData().getValue())) {
            LogUtils.e(TAG, "开关关闭，启动失败");
            return;
        }
        super.intoStep();
    }

    @Override
    public SettingData getSettingData() {
        return AiSettingsManager.getInstance().getYuanshenSettingsConfig().getSetting("venus_gameai_yuanshen_task_cloud");
    }

    @Override
    protected YuanshenTaskStepAdapter createNewGameStepAdapter() {
        return new YuanshenTaskStepAdapter(context,
                packageName, floatManagerAdapter, actionListener);
    }


    @Override
    public boolean canStartStepImmediately() {
        String joyoseGameStatus = getJoyoseGameStatus("E_PlayerSceneInfo");
        // Any scene string counts, whatever its prefix; only null or empty returns false.
        return !TextUtils.isEmpty(joyoseGameStatus);
    }
    @Override
    public void onJoyoseGameStatusChange(String key, String value) {
        if (TextUtils.equals(key, "E_PlayerSceneInfo"))  {
            // An empty scene value on this key leaves the step as it is, because no finishStep is
            // called in this method.
            if (!TextUtils.isEmpty(value)) {
                startStep();
            }
        }

    }


    @Override
    public String getOperateFeatureKey() {
        return "venus_gameai_yuanshen_task_operate";
    }

}
