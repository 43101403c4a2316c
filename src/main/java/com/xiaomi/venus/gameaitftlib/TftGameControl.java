/*
 * Builds this game's adapter and float manager for the base control and reacts to the total-enable
 * setting while the control runs. It also names the one cloud setting to check and the activity
 * component that screenshots target.
 */
package com.xiaomi.venus.gameaitftlib;

import android.content.Context;
import android.view.WindowManager;

import androidx.lifecycle.Observer;

import com.xiaomi.venus.gameaibaselib.Joyose.JoyoseEngin;
import com.xiaomi.venus.gameaibaselib.base.game.BaseGameControl;
import com.xiaomi.venus.gameaibaselib.bean.ScreenShortType;
import com.xiaomi.venus.gameaibaselib.bean.SettingData;
import com.xiaomi.venus.gameaibaselib.settings.AiSettingsManager;

import java.util.ArrayList;
import java.util.List;

public class TftGameControl extends BaseGameControl<TftGameAdapter, TftFloatManagerAdapter> {

    private static final String TAG = "TftGameControl";

    public TftGameControl(Context context, String packageName, WindowManager mWindowManager, JoyoseEngin mJoyoseEngin) {
        super(context, packageName, mWindowManager, mJoyoseEngin);
    }

    @Override
    public void bindLiveData() {
        // Observed with this control as lifecycle owner. A null value is ignored, and changes are
        // acted on only while isControlRunning(). True starts the adapter; false stops it only
        // when checkSwitchOpen() returns false.
        AiSettingsManager.getInstance().getTftSettingsConfig().getGameAiTftTotalEnableLiveData().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean enable) {
                if (enable == null) {
                    return;
                }
                if (isControlRunning()) {
                    if (enable) {
                        startAdapter();
                    } else {
                        if (!checkSwitchOpen()) {
                            stopAdapter();
                        }
                    }
                }
            }
        });
    }

    @Override
    public TftGameAdapter createNewGameAdapter() {
        // The adapter gets whatever getFloatManagerAdapter() returns at this point instead of a
        // new float manager.
        return new TftGameAdapter(getContext(), getPackageName(), getGameId(), getWindowManager(), getJoyoseEngin(), getFloatManagerAdapter());
    }

    @Override
    public TftFloatManagerAdapter createNewFloatManager() {
        return new TftFloatManagerAdapter(getContext(), getWindowManager(), getPackageName());
    }

    @Override
    public List<SettingData> getNeedCheckedSettingDataList() {
        // Returns a fresh list on each call, holding only the setting keyed
        // "venus_gameai_tft_total_cloud".
        List<SettingData> allSettings = new ArrayList<>();
        allSettings.add(AiSettingsManager.getInstance().getTftSettingsConfig().getSetting("venus_gameai_tft_total_cloud"));
        return allSettings;
    }

    @Override
    public ScreenShortType createScreenShortType() {
        // The second argument is a package/activity component string naming the game's activity.
        return ScreenShortType.createScreenType(getPackageName(), "com.tencent.jkchess/com.tencent.jkchess.ApolloZGame");
    }
}
