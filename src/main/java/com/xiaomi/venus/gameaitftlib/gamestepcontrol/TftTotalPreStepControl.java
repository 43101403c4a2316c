/*
 * Decides when the Total pre-step adapter may run, using two inputs: the Total switch LiveData and
 * the supported game-model list held in TftTempDataManager. intoStep refuses to start when the
 * switch is explicitly off or the list is null or empty. The step starts and finishes only as the
 * sceneId game status enters or leaves "4". While the control is running, the two observers in
 * bindLiveData call gameRun or finishStep whenever either input changes.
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
import com.xiaomi.venus.gameaitftlib.bean.TftGameModelDetail;
import com.xiaomi.venus.gameaitftlib.gamestepadapter.TftTotalPreStepAdatper;

import java.util.List;

public class TftTotalPreStepControl extends BaseGameStepControl<TftTotalPreStepAdatper, TftFloatManagerAdapter> {

    private static final String TAG = "TftTotalPreStepControl";

    public TftTotalPreStepControl(Context context, String packageName, TftFloatManagerAdapter floatManagerAdapter,
                                  BaseGameStepAdapter.OnActionListener actionListener) {
        super(context, packageName, floatManagerAdapter, actionListener);
    }

    /**
     * Both overrides return nothing usable (an empty key and null setting data), so this control
     * carries no operate key or cloud setting of its own.
     */
    @Override
    public String getOperateFeatureKey() {
        return "";
    }

    @Override
    public SettingData getSettingData() {
        return null;
    }

    @Override
    public void bindLiveData() {
        //Total卡牌开关触发
        AiSettingsManager.getInstance().getTftSettingsConfig().getGameAiTftTotalEnableLiveData().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                // A null switch value is ignored, so it neither starts nor finishes the step.
                if (aBoolean == null) {
                    return;
                }
                // Changes that arrive while the control is not running are dropped; intoStep reads
                // the current values again on the next start.
                if (!isControlRunning()) {
                    return;
                }
                if (aBoolean) {
                    LogUtils.d(TAG, "Total开关触发开启");
                    gameRun();
                } else {
                    LogUtils.d(TAG, "Total开关触发关闭");
                    finishStep();
                }
            }
        });


        TftTempDataManager.getInstance().getTftSupportModelDetailLiveData().observe(this, new Observer<List<TftGameModelDetail>>() {
            @Override
            public void onChanged(List<TftGameModelDetail> tftGameModelDetails) {
                if (!isControlRunning()) {
                    return;
                }
                // A null list and an empty list are treated the same and both finish the step.
                if (tftGameModelDetails != null && !tftGameModelDetails.isEmpty()) {
                    LogUtils.d(TAG, "Total游戏列表更新不为空");
                    gameRun();
                } else {
                    LogUtils.d(TAG, "Total游戏列表更新为空");
                    finishStep();
                }
            }
        });
    }

    @Override
    public synchronized void intoStep() {
        Boolean value = AiSettingsManager.getInstance().getTftSettingsConfig().getGameAiTftTotalEnableLiveData().getValue();
        // Only an explicit FALSE blocks the start; a switch value that is still null lets the
        // start continue to the list check.
        if (Boolean.FALSE.equals(value)) {
            LogUtils.e(TAG, "Total开关关闭，启动失败");
            return;
        }

        List<TftGameModelDetail> tftGameModelDetails = TftTempDataManager.getInstance().getTftSupportModelDetailLiveData().getValue();
        // Both checks must pass before the base intoStep runs, so a failed start only logs and
        // leaves the step unstarted.
        if (tftGameModelDetails == null || tftGameModelDetails.isEmpty()) {
            LogUtils.e(TAG, "游戏模式列表为空，启动失败");
            return;
        }
        super.intoStep();
    }

    @Override
    protected TftTotalPreStepAdatper createNewGameStepAdapter() {
        // Unlike the main Total adapter, this adapter is built without a model list.
        return new TftTotalPreStepAdatper(getContext(), packageName, floatManagerAdapter, actionListener);
    }

    @Override
    public boolean canStartStepImmediately() {
        String joyoseSceneId = getJoyoseGameStatus("sceneId");
        // TextUtils.equals returns false for a null status, so an unknown scene never allows an
        // immediate start.
        if (TextUtils.equals(joyoseSceneId, "4")) {
            return true;
        }
        return false;
    }

    @Override
    public void onJoyoseGameStatusChange(String key, String status) {
        // Events for other keys are ignored; any sceneId other than "4", including null, finishes
        // the step.
        if (TextUtils.equals(key, "sceneId")) {
            if (TextUtils.equals(status, "4")) {
                startStep();
            } else {
                finishStep();
            }
        }
    }
}
