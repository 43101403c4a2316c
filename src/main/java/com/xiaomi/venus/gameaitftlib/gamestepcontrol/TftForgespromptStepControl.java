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
import com.xiaomi.venus.gameaitftlib.gamestepadapter.TftForgespromptStepAdapter;

/**
 * Forge-prompt step. It starts only when the scene id is "7", the window is full screen, the total and
 * forge-prompt switches are on, and both a mode and a lineup with non-empty ids are selected.
 */
public class TftForgespromptStepControl extends BaseGameStepControl<TftForgespromptStepAdapter, TftFloatManagerAdapter> {

    private static final String TAG = "TftForgespromptStepControl";

    public TftForgespromptStepControl(Context context,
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
        TftTempDataManager.getInstance().getTftModelLiveData().observe(this, new Observer<TftGameModelDetail>() {
            @Override
            public void onChanged(TftGameModelDetail modelDetail) {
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
        AiSettingsManager.getInstance().getTftSettingsConfig().getGameAiTftForgesPromptEnableLiveData().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean enable) {
                if (enable == null || !isControlRunning()) return;
                if (enable) {
                    LogUtils.d(TAG, "锻造器提示开关触发开启");
                    gameRun();
                } else {
                    LogUtils.d(TAG, "锻造器提示开关触发关闭");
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
        TftGameModelDetail modelDetail = TftTempDataManager.getInstance().getTftModelLiveData().getValue();
        if (modelDetail == null || TextUtils.isEmpty(modelDetail.getModel_id())) {
            LogUtils.e(TAG, "未选择模式或模式id为空，启动失败");
            return;
        }
        if (Boolean.FALSE.equals(AiSettingsManager.getInstance().getTftSettingsConfig().getGameAiTftForgesPromptEnableLiveData().getValue())) {
            LogUtils.e(TAG, "锻造器提示开关关闭，启动失败");
            return;
        }
        super.intoStep();
    }

    @Override
    protected TftForgespromptStepAdapter createNewGameStepAdapter() {
        return new TftForgespromptStepAdapter(context, packageName, floatManagerAdapter, actionListener);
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
