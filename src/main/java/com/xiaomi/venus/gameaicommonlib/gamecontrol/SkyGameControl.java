/*
 * Binds a game's settings config to its automation: the auto-running flag watched in bindLiveData
 * triggers startAdapter or stopAdapter, and the factory overrides make a SkyGameAdapter and a
 * CommonFloatManagerAdapter. At construction the adapter takes the float manager that
 * getFloatManagerAdapter returns. The settings list to check holds just the cloud auto-running
 * entry, and createScreenShortType gives null.
 */
package com.xiaomi.venus.gameaicommonlib.gamecontrol;

import android.content.Context;
import android.view.WindowManager;

import androidx.lifecycle.Observer;

import com.xiaomi.venus.gameaibaselib.Joyose.JoyoseEngin;
import com.xiaomi.venus.gameaibaselib.base.game.BaseGameControl;
import com.xiaomi.venus.gameaibaselib.bean.ScreenShortType;
import com.xiaomi.venus.gameaibaselib.bean.SettingData;
import com.xiaomi.venus.gameaibaselib.settings.AiSettingsManager;
import com.xiaomi.venus.gameaicommonlib.gameadapter.SkyGameAdapter;
import com.xiaomi.venus.gameaicommonlib.gamefloatmanageradapter.CommonFloatManagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 光遇GameControl
 */

public class SkyGameControl extends BaseGameControl<SkyGameAdapter, CommonFloatManagerAdapter> {
    public SkyGameControl(final Context context, final String gamePackageName,
                          final WindowManager windowManager, final JoyoseEngin joyoseEngin) {
        super(context, gamePackageName, windowManager, joyoseEngin);
    }

    /**
     * The control is the lifecycle owner here, so the observer receives values only while that
     * lifecycle is active and is detached on destroy.
     */
    @Override
    public void bindLiveData() {
        AiSettingsManager.getInstance().getSkySettingsConfig().getGameAiAutoRunningEnableLiveData().observe(this,
                new Observer<Boolean>() {
                    @Override
                    public void onChanged(Boolean aBoolean) {
                        // Values are ignored when null or when isControlRunning is false.
                        if (aBoolean != null && isControlRunning()) {
                            if (aBoolean) {
                                startAdapter();
                            } else {
                                // A false flag leads to stopAdapter only when checkSwitchOpen
                                // returns false; a true result leaves the adapter running.
                                if (!checkSwitchOpen()) {
                                    stopAdapter();
                                }
                            }
                        }
                    }
                });
    }

    @Override
    public SkyGameAdapter createNewGameAdapter() {
        // Constructs the adapter from the control's context, package name, game id, window
        // manager, engine and the float manager from getFloatManagerAdapter.
        return new SkyGameAdapter(getContext(), getPackageName(), getGameId(),
                getWindowManager(), getJoyoseEngin(), getFloatManagerAdapter());
    }

    @Override
    public CommonFloatManagerAdapter createNewFloatManager() {
        return new CommonFloatManagerAdapter(getContext(), getWindowManager(), getPackageName());
    }

    @Override
    public List<SettingData> getNeedCheckedSettingDataList() {
        List<SettingData> settingData = new ArrayList<>();
        // Each call yields a fresh list with one element: this game's cloud auto-running setting.
        settingData.add(AiSettingsManager.getInstance().getSkySettingsConfig().getSetting(
                "venus_gameai_sky_autorunning_cloud"));
        return settingData;
    }

    @Override
    public ScreenShortType createScreenShortType() {
        return null;
    }
}
