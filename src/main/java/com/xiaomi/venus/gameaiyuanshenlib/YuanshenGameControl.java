/*
 * Connects one game's feature toggles to the shared game-control lifecycle. bindLiveData observes
 * six feature-enable LiveData values: turning any of them on starts the game adapter, and turning
 * one off stops it only when checkSwitchOpen() returns false. The factory methods build the float
 * manager and the game adapter from the base class's context, window manager and engine.
 * getNeedCheckedSettingDataList gives the base class the six matching cloud setting keys, and
 * createScreenShortType fixes which activity is treated as the game screen.
 */
package com.xiaomi.venus.gameaiyuanshenlib;

import android.content.Context;
import android.view.WindowManager;

import androidx.lifecycle.Observer;

import com.xiaomi.venus.gameaibaselib.Joyose.JoyoseEngin;
import com.xiaomi.venus.gameaibaselib.base.game.BaseGameControl;
import com.xiaomi.venus.gameaibaselib.bean.ScreenShortType;
import com.xiaomi.venus.gameaibaselib.bean.SettingData;
import com.xiaomi.venus.gameaibaselib.gamecenter.GameCenterFloatEngin;
import com.xiaomi.venus.gameaibaselib.settings.AiSettingsManager;

import java.util.ArrayList;
import java.util.List;

public class YuanshenGameControl extends BaseGameControl<YuanshenGameAdapter, YuanshenFloatManagerAdapter> {
    private final static String TAG = "YuanshenGameControl";

    /**
     * Kept only so createNewFloatManager can pass it on, because the base constructor does not
     * take it.
     */
    private final GameCenterFloatEngin gameCenterFloatEngin;

    public YuanshenGameControl(Context context, String gameId, WindowManager windowManager, JoyoseEngin joyoseEngin, GameCenterFloatEngin gameCenterFloatEngin) {
        super(context, gameId, windowManager, joyoseEngin);
        this.gameCenterFloatEngin = gameCenterFloatEngin;
    }


    @Override
    public void bindLiveData() {
        // Each observer uses this control as its lifecycle owner, so the callbacks follow this
        // control's lifecycle.
        AiSettingsManager.getInstance().getYuanshenSettingsConfig().getGameAiYuanshenAbyssEnableLiveData().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                // Null values are ignored. Changes that arrive while the control is not running
                // are dropped, so toggling a feature before start never launches the adapter.
                if (aBoolean == null || !isControlRunning()) {
                    return;
                }
                // Enabling a feature always starts the adapter. Disabling one stops it only when
                // checkSwitchOpen() returns false, so the adapter keeps running while that check
                // still reports an open switch.
                if (aBoolean) {
                    startAdapter();
                } else if (!checkSwitchOpen()) {
                    stopAdapter();
                }
            }
        });

        // The auto-pick toggle follows the same start and stop rule.
        AiSettingsManager.getInstance().getYuanshenSettingsConfig().getGameAiYuanshenAutoPickEnableLiveData().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                if (aBoolean == null || !isControlRunning()) {
                    return;
                }
                if (aBoolean) {
                    startAdapter();
                } else if (!checkSwitchOpen()) {
                    stopAdapter();
                }
            }
        });

        // The auto-running toggle follows the same start and stop rule.
        AiSettingsManager.getInstance().getYuanshenSettingsConfig().getGameAiYuanshenAutoRunningEnableLiveData().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                if (aBoolean == null || !isControlRunning()) {
                    return;
                }
                if (aBoolean) {
                    startAdapter();
                } else if (!checkSwitchOpen()) {
                    stopAdapter();
                }
            }
        });

        // The boss toggle follows the same start and stop rule.
        AiSettingsManager.getInstance().getYuanshenSettingsConfig().getGameAiYuanshenBossEnableLiveData().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                if (aBoolean == null || !isControlRunning()) {
                    return;
                }
                if (aBoolean) {
                    startAdapter();
                } else if (!checkSwitchOpen()) {
                    stopAdapter();
                }
            }
        });

        // The map toggle follows the same start and stop rule.
        AiSettingsManager.getInstance().getYuanshenSettingsConfig().getGameAiYuanshenMapEnableLiveData().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                if (aBoolean == null || !isControlRunning()) {
                    return;
                }
                if (aBoolean) {
                    startAdapter();
                } else if (!checkSwitchOpen()) {
                    stopAdapter();
                }
            }
        });

        // The task toggle follows the same rule. The six observed toggles line up one-to-one, in
        // the same order, with the six cloud keys in getNeedCheckedSettingDataList.
        AiSettingsManager.getInstance().getYuanshenSettingsConfig().getGameAiYuanshenTaskEnableLiveData().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                if (aBoolean == null || !isControlRunning()) {
                    return;
                }
                if (aBoolean) {
                    startAdapter();
                } else if (!checkSwitchOpen()) {
                    stopAdapter();
                }
            }
        });
    }

    @Override
    public YuanshenGameAdapter createNewGameAdapter() {
        // The adapter gets the float manager held by the base class, so both work with the same
        // overlay object.
        return new YuanshenGameAdapter(getContext(), getPackageName(), getGameId(), getWindowManager(), getJoyoseEngin(), getFloatManagerAdapter());
    }

    @Override
    public YuanshenFloatManagerAdapter createNewFloatManager() {
        // This is the only place the stored game-center float engine is used.
        return new YuanshenFloatManagerAdapter(getContext(), getWindowManager(), getPackageName(), gameCenterFloatEngin);
    }

    @Override
    public List<SettingData> getNeedCheckedSettingDataList() {
        // A new list is built on each call, with one cloud setting per feature toggle observed in
        // bindLiveData.
        List<SettingData> list = new ArrayList<>();
        list.add(AiSettingsManager.getInstance().getYuanshenSettingsConfig().getSetting("venus_gameai_yuanshen_abyss_cloud"));
        list.add(AiSettingsManager.getInstance().getYuanshenSettingsConfig().getSetting("venus_gameai_yuanshen_autopick_cloud"));
        list.add(AiSettingsManager.getInstance().getYuanshenSettingsConfig().getSetting("venus_gameai_yuanshen_autorunning_cloud"));
        list.add(AiSettingsManager.getInstance().getYuanshenSettingsConfig().getSetting("venus_gameai_yuanshen_boss_cloud"));
        list.add(AiSettingsManager.getInstance().getYuanshenSettingsConfig().getSetting("venus_gameai_yuanshen_map_cloud"));
        list.add(AiSettingsManager.getInstance().getYuanshenSettingsConfig().getSetting("venus_gameai_yuanshen_task_cloud"));
        return list;
    }

    @Override
    public ScreenShortType createScreenShortType() {
        // The second argument is a component string made of the package name, a slash and a fixed
        // activity class name; for package "a.b" it becomes
        // "a.b/com.miHoYo.GetMobileInfo.MainActivity".
        return ScreenShortType.createScreenType(getPackageName(), String.format("%s/com.miHoYo.GetMobileInfo.MainActivity", getPackageName()));
    }
}
