package com.xiaomi.venus.gameaicommonlib.gamestepcontrol;

import android.content.Context;

import androidx.lifecycle.LiveData;

import com.xiaomi.venus.gameaibaselib.base.game.BaseGameStepAdapter;
import com.xiaomi.venus.gameaibaselib.settings.AiSettingsManager;
import com.xiaomi.venus.gameaibaselib.settings.HkrpgSettingsConfig;
import com.xiaomi.venus.gameaicommonlib.gamefloatmanageradapter.CommonFloatManagerAdapter;

/**
 * Hkrpg auto-running step, on the Hkrpg settings config.
 */
public class HkrpgAutoRunningStepControl extends BaseAutoRunningStepControl {

    private static final String TAG = "HkrpgAutoRunningStepControl";

    public HkrpgAutoRunningStepControl(Context context, String gamePackageName, CommonFloatManagerAdapter floatManagerAdapter, BaseGameStepAdapter.OnActionListener gameAssistActionListener) {
        super(context, gamePackageName, floatManagerAdapter, gameAssistActionListener, TAG,
                AiSettingsManager.getInstance().getHkrpgSettingsConfig(), HkrpgSettingsConfig.KEY_GAMEAI_AUTORUNNING_CLOUD,
                HkrpgSettingsConfig.KEY_GAMEAI_AUTORUNNING_OPERATE, HkrpgSettingsConfig.KEY_GAMEAI_AUTORUNNING_DIRECTION_OPERATE);
    }

    @Override
    protected LiveData<Integer> getSensitivityLiveData() {
        return AiSettingsManager.getInstance().getHkrpgSettingsConfig().getGameAiAutoRunningSensitivityLiveData();
    }
}
