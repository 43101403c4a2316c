/*
 * Runs or stops the game-instance step according to the MingChao gameinstance enable switch in
 * AiSettingsManager. bindLiveData observes that switch with this control as lifecycle owner and
 * runs or finishes the step when it changes while the control is running. intoStep blocks startup
 * only when the switch is explicitly false, otherwise handing off to the base class. The other
 * overrides give the gameinstance cloud setting, its operate key and a new
 * MingchaoGameinstanceStepAdapter, and Joyose status changes are ignored.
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
import com.xiaomi.venus.gameaimingchaolib.gamestepadapter.MingchaoGameinstanceStepAdapter;

public class MingchaoGameinstanceStepControl extends BaseGameStepControl<MingchaoGameinstanceStepAdapter, MingchaoFloatManagerAdapter> {

    private static final String TAG = "MingchaoGameinstanceStepControl";

    public MingchaoGameinstanceStepControl(Context context, String gamePackageName, MingchaoFloatManagerAdapter floatManagerAdapter, BaseGameStepAdapter.OnActionListener gameAssistActionListener) {
        super(context, gamePackageName, floatManagerAdapter, gameAssistActionListener);
    }

    @Override
    public void bindLiveData() {
        AiSettingsManager.getInstance().getMingChaoSettingsConfig().getGameAiGameinstanceEnableLiveData().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean enable) {
                // Null carries no switch state and changes arriving while the control is not
                // running are dropped, so flipping the switch cannot start the step on its own.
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
        Boolean enable = AiSettingsManager.getInstance().getMingChaoSettingsConfig().getGameAiGameinstanceEnableLiveData().getValue();
        // Boolean.FALSE.equals makes only an explicit false block the start; a null value lets the
        // base class proceed.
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
        return AiSettingsManager.getInstance().getMingChaoSettingsConfig().getSetting("venus_gameai_mingchao_gameinstance_cloud");
    }

    @Override
    public String getOperateFeatureKey() {
        return "venus_gameai_mingchao_gameinstance_operate";
    }

    @Override
    public void onJoyoseGameStatusChange(String pkgName, String status) {
    }

    @Override
    protected MingchaoGameinstanceStepAdapter createNewGameStepAdapter() {
        // The adapter receives only the control's shared context, package name, float manager and
        // action listener, with no setting values.
        return new MingchaoGameinstanceStepAdapter(context, packageName, floatManagerAdapter, actionListener);
    }
}
