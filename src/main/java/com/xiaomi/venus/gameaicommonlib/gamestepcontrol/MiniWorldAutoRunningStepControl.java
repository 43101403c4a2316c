package com.xiaomi.venus.gameaicommonlib.gamestepcontrol;

import android.content.Context;

import androidx.lifecycle.LiveData;

import com.xiaomi.venus.gameaibaselib.base.game.BaseGameStepAdapter;
import com.xiaomi.venus.gameaibaselib.settings.AiSettingsManager;
import com.xiaomi.venus.gameaibaselib.settings.MiniWorldSettingsConfig;
import com.xiaomi.venus.gameaicommonlib.gamefloatmanageradapter.CommonFloatManagerAdapter;

/**
 * MiniWorld auto-running step, on the MiniWorld settings config.
 */
public class MiniWorldAutoRunningStepControl extends BaseAutoRunningStepControl {

    private static final String TAG = "MiniWorldAutoRunningStepControl";

    public MiniWorldAutoRunningStepControl(Context context, String gamePackageName, CommonFloatManagerAdapter floatManagerAdapter, BaseGameStepAdapter.OnActionListener gameAssistActionListener) {
        super(context, gamePackageName, floatManagerAdapter, gameAssistActionListener, TAG,
                AiSettingsManager.getInstance().getMiniWorldSettingsConfig(), MiniWorldSettingsConfig.KEY_GAMEAI_AUTORUNNING_CLOUD,
                MiniWorldSettingsConfig.KEY_GAMEAI_AUTORUNNING_OPERATE, MiniWorldSettingsConfig.KEY_GAMEAI_AUTORUNNING_DIRECTION_OPERATE);
    }

    @Override
    protected LiveData<Integer> getSensitivityLiveData() {
        return AiSettingsManager.getInstance().getMiniWorldSettingsConfig().getGameAiAutoRunningSensitivityLiveData();
    }
}
