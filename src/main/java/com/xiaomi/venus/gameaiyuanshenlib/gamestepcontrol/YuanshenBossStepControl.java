/*
 * Gates one automated game step on a settings switch and on game status values. bindLiveData
 * observes the boss enable switch: while the control is running, true calls gameRun and false
 * calls finishStep. intoStep refuses to enter only when the switch is explicitly false, so a null
 * switch value still lets the base class proceed. A change to E_PlayerAggro starts the step only
 * when it is "1" and the current scene info starts with "Teyvat" or equals "Undefined", and
 * finishes it otherwise. canStartStepImmediately applies the same test to the current status.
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
import com.xiaomi.venus.gameaiyuanshenlib.gamestepadapter.YuanshenBossStepAdapter;

/**
 * 原神boss开关触发的动作
 */
public class YuanshenBossStepControl extends BaseGameStepControl<YuanshenBossStepAdapter, YuanshenFloatManagerAdapter> {
    private static final String TAG = "YuanshenBossStepControl";


    public YuanshenBossStepControl(Context context, String packageName,
                                   YuanshenFloatManagerAdapter floatManagerAdapter, BaseGameStepAdapter.OnActionListener actionListener) {
        super(context, packageName, floatManagerAdapter, actionListener);
    }

    @Override
    public void bindLiveData() {
        // The observer is bound to this control as its lifecycle owner, so callbacks stop once
        // that lifecycle is destroyed. Null values, and changes that arrive while the control
        // isn't running, are ignored.
        AiSettingsManager.getInstance().getYuanshenSettingsConfig().getGameAiYuanshenBossEnableLiveData().observe(this, new Observer<Boolean>() {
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
        // Boolean.FALSE.equals keeps a switch that has no value yet (null) from blocking entry;
        // only an explicit false aborts.
        if (Boolean.FALSE.equals(AiSettingsManager.getInstance().getYuanshenSettingsConfig().getGameAiYuanshenBossEnableLiveData().getValue())) {
            LogUtils.e(TAG, "开关关闭，启动失败");
            return;
        }
        super.intoStep();
    }

    @Override
    public SettingData getSettingData() {
        return AiSettingsManager.getInstance().getYuanshenSettingsConfig().getSetting("venus_gameai_yuanshen_boss_cloud");
    }

    @Override
    protected YuanshenBossStepAdapter createNewGameStepAdapter() {
        return new YuanshenBossStepAdapter(context,
                packageName, floatManagerAdapter, actionListener);
    }


    @Override
    public boolean canStartStepImmediately() {
        // Both keys are read from the current status. For example, aggro "1" with a scene starting
        // with "Teyvat" returns true, while aggro "1" with an empty scene, or aggro "0" with any
        // scene, returns false.
        if (TextUtils.equals(getJoyoseGameStatus("E_PlayerAggro"), "1")) {
            String joyoseGameStatus = getJoyoseGameStatus("E_PlayerSceneInfo");
            if (TextUtils.isEmpty(joyoseGameStatus)) return false;
            return joyoseGameStatus.startsWith("Teyvat") || TextUtils.equals(joyoseGameStatus, "Undefined");
        }
        return false;
    }

    @Override
    public void onJoyoseGameStatusChange(String key, String value) {
        if (!TextUtils.equals(key, "E_PlayerAggro")) {
            return;
        }
        // Any aggro value other than "1", including null, ends the step at once without looking at
        // the scene.
        if (!TextUtils.equals(value, "1")) {
            finishStep();
            return;
        }
        String joyoseGameStatus = getJoyoseGameStatus("E_PlayerSceneInfo");
        if (!TextUtils.isEmpty(joyoseGameStatus) && (joyoseGameStatus.startsWith("Teyvat") || TextUtils.equals(joyoseGameStatus, "Undefined"))) {
            startStep();
        } else {
            finishStep();
        }

    }


    @Override
    public String getOperateFeatureKey() {
        return "venus_gameai_yuanshen_boss_operate";
    }

}
