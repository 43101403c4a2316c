package com.xiaomi.venus.gameaicommonlib.gamestepcontrol;

import android.content.Context;

import androidx.lifecycle.LiveData;

import com.xiaomi.venus.gameaibaselib.base.game.BaseGameStepAdapter;
import com.xiaomi.venus.gameaibaselib.settings.AiSettingsManager;
import com.xiaomi.venus.gameaibaselib.settings.NshmSettingsConfig;
import com.xiaomi.venus.gameaicommonlib.gamefloatmanageradapter.CommonFloatManagerAdapter;

/**
 * Nshm auto-running step, on the Nshm settings config.
 */
public class NshmAutoRunningStepControl extends BaseAutoRunningStepControl {

    private static final String TAG = "NshmAutoRunningStepControl";

    public NshmAutoRunningStepControl(Context context, String gamePackageName, CommonFloatManagerAdapter floatManagerAdapter, BaseGameStepAdapter.OnActionListener gameAssistActionListener) {
        super(context, gamePackageName, floatManagerAdapter, gameAssistActionListener, TAG,
                AiSettingsManager.getInstance().getNshmSettingsConfig(), NshmSettingsConfig.KEY_GAMEAI_AUTORUNNING_CLOUD,
                NshmSettingsConfig.KEY_GAMEAI_AUTORUNNING_OPERATE, NshmSettingsConfig.KEY_GAMEAI_AUTORUNNING_DIRECTION_OPERATE);
    }

    @Override
    protected LiveData<Integer> getSensitivityLiveData() {
        return AiSettingsManager.getInstance().getNshmSettingsConfig().getGameAiAutoRunningSensitivityLiveData();
    }
}
