package com.xiaomi.venus.gameaitftlib.gamestepcontrol;

import android.content.Context;
import android.text.TextUtils;

import androidx.lifecycle.Observer;

import com.xiaomi.venus.gameaibaselib.base.game.BaseGameStepAdapter;
import com.xiaomi.venus.gameaibaselib.base.game.BaseGameStepControl;
import com.xiaomi.venus.gameaibaselib.bean.SettingData;
import com.xiaomi.venus.gameaibaselib.settings.AiSettingsManager;
import com.xiaomi.venus.gameaibaselib.utils.LogUtils;
import com.xiaomi.venus.gameaicommonlib.input.GameAssistInputManager;
import com.xiaomi.venus.gameaitftlib.TftFloatManagerAdapter;
import com.xiaomi.venus.gameaitftlib.TftTempDataManager;
import com.xiaomi.venus.gameaitftlib.bean.TftGameLineupDetail;
import com.xiaomi.venus.gameaitftlib.gamestepadapter.TftAutoPickStepAdapter;

/**
 * Auto-pick step. It starts only when the scene id is "7", the window is full screen, the total and
 * auto-pick switches are on, a lineup with a non-empty id is selected and the framework can inject taps.
 */
public class TftAutoPickStepControl extends BaseGameStepControl<TftAutoPickStepAdapter, TftFloatManagerAdapter> {

    private static final String TAG = "TftAutoPickStepControl";

    public TftAutoPickStepControl(Context context,
            String packageName,
            TftFloatManagerAdapter floatManagerAdapter,
            BaseGameStepAdapter.OnActionListener actionListener) {
        super(context, packageName, floatManagerAdapter, actionListener);
    }

    @Override
    public void bindLiveData() {
        AiSettingsManager.getInstance().getTftSettingsConfig().getGameAiTftTotalEnableLiveData().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean enable) {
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
        AiSettingsManager.getInstance().getTftSettingsConfig().getGameAiTftAutoPickEnableLiveData().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean enable) {
                if (enable == null || !isControlRunning()) return;
                if (enable) {
                    LogUtils.d(TAG, "自动D牌开关触发开启");
                    gameRun();
                } else {
                    LogUtils.d(TAG, "自动D牌开关触发关闭");
                    finishStep();
                }
            }
        });
    }

    @Override
    public void onMiuiFreeformStateusChange(boolean isFullScreen) {
        super.onMiuiFreeformStateusChange(isFullScreen);
        if (isFullScreen) {
            gameRun();
        } else {
            finishStep();
        }
    }

    @Override
    public synchronized void intoStep() {
        if (!checkMiuiFreeformFullScreen()) {
            LogUtils.e(TAG, "非全屏状态，启动失败");
            return;
        }
        if (Boolean.FALSE.equals(AiSettingsManager.getInstance().getTftSettingsConfig().getGameAiTftTotalEnableLiveData().getValue())) {
            LogUtils.e(TAG, "Total开关关闭，启动失败");
            return;
        }
        TftGameLineupDetail lineupDetail = TftTempDataManager.getInstance().getTftLineupLiveData().getValue();
        if (lineupDetail == null || TextUtils.isEmpty(lineupDetail.getLineupId())) {
            LogUtils.e(TAG, "未选择阵容或阵容id为空，启动失败");
            return;
        }
        if (Boolean.FALSE.equals(AiSettingsManager.getInstance().getTftSettingsConfig().getGameAiTftAutoPickEnableLiveData().getValue())) {
            LogUtils.e(TAG, "自动D牌开关关闭，启动失败");
            return;
        }
        if (!GameAssistInputManager.INSTANCE.isInjectAvailable()) {
            LogUtils.e(TAG, "framework不支持点击，启动失败");
            return;
        }
        super.intoStep();
    }

    @Override
    protected TftAutoPickStepAdapter createNewGameStepAdapter() {
        return new TftAutoPickStepAdapter(context, packageName, floatManagerAdapter, actionListener);
    }

    @Override
    public boolean canStartStepImmediately() {
        return TextUtils.equals(getJoyoseGameStatus("sceneId"), "7");
    }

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

    @Override
    public String getOperateFeatureKey() {
        return null;
    }

    @Override
    public SettingData getSettingData() {
        return null;
    }
}
