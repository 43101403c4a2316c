/*
 * Runs or stops the boss step according to the MingChao boss enable switch in AiSettingsManager.
 * bindLiveData observes that switch and runs or finishes the step when it flips while the control
 * is running. intoStep refuses to start only when the switch is explicitly off, then defers to the
 * base class. The remaining overrides supply the boss cloud setting, the operate key and a fresh
 * MingchaoBossStepAdapter built from the control's shared fields; Joyose game status changes are
 * ignored.
 */
package com.xiaomi.venus.gameaimingchaolib.gamestepcontrol;

import android.content.Context;

import androidx.lifecycle.Observer;

import com.xiaomi.venus.gameaibaselib.base.game.BaseGameStepAdapter;
import com.xiaomi.venus.gameaibaselib.base.game.BaseGameStepControl;
import com.xiaomi.venus.gameaibaselib.bean.SettingData;
import com.xiaomi.venus.gameaibaselib.settings.AiSettingsManager;
import com.xiaomi.venus.gameaibaselib.utils.LogUtils;
import com.xiaomi.venus.gameaimingchaolib.MingchaoFloatManagerAdapter;
import com.xiaomi.venus.gameaimingchaolib.gamestepadapter.MingchaoBossStepAdapter;

public class MingchaoBossStepControl extends BaseGameStepControl<MingchaoBossStepAdapter, MingchaoFloatManagerAdapter> {

    private static final String TAG = "MingchaoBossStepControl";

    public MingchaoBossStepControl(Context context, String gamePackageName, MingchaoFloatManagerAdapter floatManagerAdapter, BaseGameStepAdapter.OnActionListener gameAssistActionListener) {
        super(context, gamePackageName, floatManagerAdapter, gameAssistActionListener);
    }

    @Override
    public void bindLiveData() {
        AiSettingsManager.getInstance().getMingChaoSettingsConfig().getGameAiBossEnableLiveData().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean enable) {
                // A null value carries no switch state, and changes while the control is not
                // running are dropped, so the switch alone cannot start the step.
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
    }

    @Override
    public synchronized void intoStep() {
        Boolean enable = AiSettingsManager.getInstance().getMingChaoSettingsConfig().getGameAiBossEnableLiveData().getValue();
        // Only an explicit false stops startup; a null value, where the switch has no value yet,
        // continues to the base class.
        if (Boolean.FALSE.equals(enable)) {
            LogUtils.e(TAG, "开关关闭，启动失败");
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
        return AiSettingsManager.getInstance().getMingChaoSettingsConfig().getSetting("venus_gameai_mingchao_boss_cloud");
    }

    @Override
    public String getOperateFeatureKey() {
        return "venus_gameai_mingchao_boss_operate";
    }

    @Override
    public void onJoyoseGameStatusChange(String pkgName, String status) {
    }

    @Override
    protected MingchaoBossStepAdapter createNewGameStepAdapter() {
        // Unlike the auto-running control, no setting values are passed in; the adapter gets only
        // the context, package name, float manager and action listener.
        return new MingchaoBossStepAdapter(context, packageName, floatManagerAdapter, actionListener);
    }
}
