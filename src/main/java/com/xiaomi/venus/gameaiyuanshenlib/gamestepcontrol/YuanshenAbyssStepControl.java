/*
 * Decides when an abyss-specific step runs, based on the game scene from getJoyoseGameStatus and
 * the abyss enable switch in the Yuanshen settings. canStartStepImmediately and
 * onJoyoseGameStatusChange parse the "E_PlayerSceneInfo" status the same way. The first answers
 * once at start-up; the second starts or finishes the step as the scene changes. bindLiveData
 * reacts to the switch while the control runs, and intoStep refuses to enter only when the switch
 * holds false.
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
import com.xiaomi.venus.gameaiyuanshenlib.gamestepadapter.YuanshenAbyssStepAdapter;

public class YuanshenAbyssStepControl extends BaseGameStepControl<YuanshenAbyssStepAdapter, YuanshenFloatManagerAdapter> {

    private static final String TAG = "YuanshenAbyssStepControl";

    public YuanshenAbyssStepControl(Context context, String packageName, YuanshenFloatManagerAdapter floatManagerAdapter, BaseGameStepAdapter.OnActionListener actionListener) {
        super(context, packageName, floatManagerAdapter, actionListener);
    }

    @Override
    public void bindLiveData() {
        // Observes with this control as lifecycle owner. A null value or a control that is not
        // running is ignored; true calls gameRun and false calls finishStep.
        AiSettingsManager.getInstance().getYuanshenSettingsConfig().getGameAiYuanshenAbyssEnableLiveData().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean enable) {
                if (enable == null || !isControlRunning()){
                    return;
                }
                if (enable){
                    LogUtils.d(TAG, "开关触发开启");
                    gameRun();
                }else {
                    LogUtils.d(TAG, "开关触发关闭");
                    finishStep();
                }
            }
        });
    }

    @Override
    public synchronized void intoStep() {
        Boolean value = AiSettingsManager.getInstance().getYuanshenSettingsConfig().getGameAiYuanshenAbyssEnableLiveData().getValue();
        // Only an explicit false blocks entry; a switch that has never been set (null) still
        // reaches the base intoStep.
        if (Boolean.FALSE.equals(value)){
            LogUtils.e(TAG, "开关关闭，启动失败");
            return;
        }
        super.intoStep();
    }

    @Override
    public SettingData getSettingData() {
        return AiSettingsManager.getInstance().getYuanshenSettingsConfig().getSetting("venus_gameai_yuanshen_abyss_cloud");
    }

    @Override
    protected YuanshenAbyssStepAdapter createNewGameStepAdapter() {
        return new YuanshenAbyssStepAdapter(context, packageName, floatManagerAdapter, actionListener);
    }

    @Override
    public boolean canStartStepImmediately() {
        // The status must start with "Teyvat" and split on commas into exactly four parts. Parts 1
        // to 3 are combined as scene1*100000 + scene2*10000 + scene3 and compared as a string. For
        // "Teyvat,1,2,3" that is 100000+20000+3 = 120003, which does not match, so the result is
        // false. Any other part count or a non-numeric part also gives false.
        String status = getJoyoseGameStatus("E_PlayerSceneInfo");
        if (!TextUtils.isEmpty(status) && status.startsWith("Teyvat")){
            String[] split = status.split(",");
            if (split.length == 4){
                try {
                    long scene1 = Long.parseLong(split[1]);
                    long scene2 = Long.parseLong(split[2]);
                    long scene3 = Long.parseLong(split[3]);
                    String scene = String.valueOf(scene1 * 100000L + scene2 * 10000L + scene3);
                    if (TextUtils.equals("25900258", scene)){
                        return true;
                    }
                }catch (Exception e){
                    // malformed scene info: treat as not in the abyss
                }
            }
        }
        return false;
    }

    @Override
    public void onJoyoseGameStatusChange(String key, String status) {
        // A status equal to "Abyass" is ignored and leaves the step as it is. A four-part "Teyvat"
        // status uses the same sum as canStartStepImmediately: it starts the step on a match, and
        // finishes it on a mismatch or a parse error. A "Teyvat" status with any other part count
        // does nothing, and every other status finishes the step.
        if (TextUtils.equals(key, "E_PlayerSceneInfo") && !TextUtils.equals(status, "Abyass")){
            if (status.startsWith("Teyvat")){
                String[] split = status.split(",");
                if (split.length == 4){
                    try {
                        long scene1 = Long.parseLong(split[1]);
                        long scene2 = Long.parseLong(split[2]);
                        long scene3 = Long.parseLong(split[3]);
                        String scene = String.valueOf(scene1 * 100000L + scene2 * 10000L + scene3);
                        if (TextUtils.equals("25900258", scene)){
                            startStep();
                        }else {
                            finishStep();
                        }
                    }catch (Exception e){
                        finishStep();
                    }
                }
            }else {
                finishStep();
            }
        }
    }

    @Override
    public String getOperateFeatureKey() {
        return "venus_gameai_yuanshen_abyss_operate";
    }

}
