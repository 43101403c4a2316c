package com.xiaomi.venus.gameaicommonlib.gamestepcontrol;

import android.content.Context;

import androidx.lifecycle.LiveData;

import com.xiaomi.venus.gameaibaselib.base.game.BaseGameStepAdapter;
import com.xiaomi.venus.gameaibaselib.settings.AiSettingsManager;
import com.xiaomi.venus.gameaibaselib.settings.SkySettingsConfig;
import com.xiaomi.venus.gameaicommonlib.gamefloatmanageradapter.CommonFloatManagerAdapter;

/**
 * Sky auto-running step, on the Sky settings config.
 */
public class SkyAutoRunningStepControl extends BaseAutoRunningStepControl {

    private static final String TAG = "SkyAutoRunningStepControl";

    public SkyAutoRunningStepControl(Context context, String gamePackageName, CommonFloatManagerAdapter floatManagerAdapter, BaseGameStepAdapter.OnActionListener gameAssistActionListener) {
        super(context, gamePackageName, floatManagerAdapter, gameAssistActionListener, TAG,
                AiSettingsManager.getInstance().getSkySettingsConfig(), SkySettingsConfig.KEY_GAMEAI_AUTORUNNING_CLOUD,
                SkySettingsConfig.KEY_GAMEAI_AUTORUNNING_OPERATE, SkySettingsConfig.KEY_GAMEAI_AUTORUNNING_DIRECTION_OPERATE);
    }

    @Override
    protected LiveData<Integer> getSensitivityLiveData() {
        return AiSettingsManager.getInstance().getSkySettingsConfig().getGameAiAutoRunningSensitivityLiveData();
    }
}
