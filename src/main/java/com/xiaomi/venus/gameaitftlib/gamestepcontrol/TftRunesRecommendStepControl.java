/*
 * Controls a rune recommendation step so that it runs only while all of these hold: the window is
 * full screen, the total switch and the rune-recommend switch are not explicitly off, and both a
 * mode and a lineup with non-empty ids are chosen. The base class owns the lifecycle. This
 * subclass provides the adapter and starts or finishes the step when the sceneId game status
 * changes. It also responds to changes in either switch, either selection, or the freeform window
 * state. The start guards in intoStep mirror the conditions the observers react to, so a condition
 * that blocks the start also finishes a running step when it changes.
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
import com.xiaomi.venus.gameaitftlib.gamestepadapter.TftRunesRecommendStepAdapter;

public class TftRunesRecommendStepControl extends BaseGameStepControl<TftRunesRecommendStepAdapter, TftFloatManagerAdapter> {

    private static final String TAG = "TftRunesRecommendStepControl";

    public TftRunesRecommendStepControl(Context context,
                                  String packageName,
                                  TftFloatManagerAdapter floatManagerAdapter,
                                  BaseGameStepAdapter.OnActionListener actionListener) {
        super(context, packageName, floatManagerAdapter, actionListener);
    }

    /**
     * Observes the two switches and the two selections with this control as lifecycle owner. Every
     * callback returns early while isControlRunning() is false. Otherwise it calls gameRun when
     * its condition is met and finishStep when it is not.
     */
    @Override
    public void bindLiveData() {
        AiSettingsManager.getInstance().getTftSettingsConfig().getGameAiTftTotalEnableLiveData().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean enable) {
                // Null switch values are skipped, not read as off.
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
                // A null mode, or a mode id that is null or empty, is treated as "not selected"
                // and finishes the step; the lineup observer below applies the same rule to the
                // lineup id.
                if (!isControlRunning()) return;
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
        AiSettingsManager.getInstance().getTftSettingsConfig().getGameAiTftRunesRecommendEnableLiveData().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                // The rune-recommend switch follows the same rule as the total switch: null is
                // ignored, true runs, false finishes.
                if (aBoolean == null || !isControlRunning()) return;
                if (aBoolean) {
                    LogUtils.d(TAG, "符文提示开关触发开启");
                    gameRun();
                } else {
                    LogUtils.d(TAG, "符文提示开关触发关闭");
                    finishStep();
                }
            }
        });
    }

    /**
     * After the base class records the new freeform state, full screen asks the step to run and
     * any other state finishes it.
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
     * Each guard logs and returns on failure, so super.intoStep() runs only when every condition
     * holds. Because the method is synchronized, two calls on the same instance cannot interleave
     * their checks.
     */
    @Override
    public synchronized void intoStep() {
        if (!checkMiuiFreeformFullScreen()) {
            LogUtils.e(TAG, "非全屏状态，启动失败");
            return;
        }
        // Boolean.FALSE.equals(null) is false, so a switch that was never set lets the start
        // proceed; only an explicit false stops it.
        if (Boolean.FALSE.equals(AiSettingsManager.getInstance().getTftSettingsConfig().getGameAiTftTotalEnableLiveData().getValue())) {
            LogUtils.e(TAG, "Total开关关闭，启动失败");
            return;
        }
        // The mode is checked before the lineup, so with both missing only the mode failure is
        // logged.
        TftGameModelDetail modelDetail = TftTempDataManager.getInstance().getTftModelLiveData().getValue();
        if (modelDetail == null || TextUtils.isEmpty(modelDetail.getModel_id())) {
            LogUtils.e(TAG, "未选择模式或模式id为空，启动失败");
            return;
        }
        TftGameLineupDetail lineupDetail = TftTempDataManager.getInstance().getTftLineupLiveData().getValue();
        if (lineupDetail == null || TextUtils.isEmpty(lineupDetail.getLineupId())) {
            LogUtils.e(TAG, "未选择阵容或阵容id为空，启动失败");
            return;
        }
        if (Boolean.FALSE.equals(AiSettingsManager.getInstance().getTftSettingsConfig().getGameAiTftRunesRecommendEnableLiveData().getValue())) {
            LogUtils.e(TAG, "符文提示开关关闭，启动失败");
            return;
        }
        super.intoStep();
    }

    /**
     * Creates a new adapter from the inherited context, package name, float manager adapter and
     * action listener.
     */
    @Override
    protected TftRunesRecommendStepAdapter createNewGameStepAdapter() {
        return new TftRunesRecommendStepAdapter(context, packageName, floatManagerAdapter, actionListener);
    }

    /**
     * Returns true only for a sceneId status equal to "7"; TextUtils.equals gives false for a null
     * status.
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
     * Only the sceneId key matters here: the value "7" starts the step, and any other value, null
     * included, finishes it.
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
     * No feature key or setting data is provided; both methods return null.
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
