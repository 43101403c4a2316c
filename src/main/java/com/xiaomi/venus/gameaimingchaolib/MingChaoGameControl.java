/*
 * Provides the game control for this title: it builds the adapter and float manager, and it turns
 * the adapter on and off from three settings switches (auto-running, boss, game instance). All
 * three observers share one rule. A switch turned on starts the adapter. A switch turned off stops
 * it only when checkSwitchOpen() is false. It also supplies the three cloud setting keys to check
 * and picks the screenshot type by gravity mode.
 */
package com.xiaomi.venus.gameaimingchaolib;

import android.content.Context;
import android.view.WindowManager;

import androidx.lifecycle.Observer;

import com.xiaomi.venus.gameaibaselib.Joyose.JoyoseEngin;
import com.xiaomi.venus.gameaibaselib.base.game.BaseGameControl;
import com.xiaomi.venus.gameaibaselib.bean.ScreenShortType;
import com.xiaomi.venus.gameaibaselib.bean.SettingData;
import com.xiaomi.venus.gameaibaselib.settings.AiSettingsManager;
import com.xiaomi.venus.gameaibaselib.utils.PadUtils;

import java.util.ArrayList;
import java.util.List;

public class MingChaoGameControl extends
    BaseGameControl<MingChaoGameAdapter, MingchaoFloatManagerAdapter> {

  private static final String TAG = "MingChaoGameControl";

  public MingChaoGameControl(Context context,
      String packageName, WindowManager windowManager, JoyoseEngin joyoseEngin) {
    super(context, packageName, windowManager, joyoseEngin);
  }

  @Override
  public void bindLiveData() {
    // Observed with this control as the lifecycle owner, so delivery follows the control's
    // lifecycle.
    AiSettingsManager.getInstance().getMingChaoSettingsConfig().getGameAiAutoRunningEnableLiveData()
        .observe(this, new Observer<Boolean>() {
          @Override
          public void onChanged(Boolean enable) {
            //只对游戏启动的状态处理
            if (enable != null && isControlRunning()) {
              if (enable) {
                startAdapter();
              } else {
                // Turning one switch off leaves the adapter running whenever checkSwitchOpen()
                // still returns true.
                if (!checkSwitchOpen()) {
                  stopAdapter();
                }
              }
            }
          }
        });

    AiSettingsManager.getInstance().getMingChaoSettingsConfig().getGameAiBossEnableLiveData()
        .observe(this, new Observer<Boolean>() {
          @Override
          public void onChanged(Boolean enable) {
            //只对游戏启动的状态处理
            if (enable != null && isControlRunning()) {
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

    AiSettingsManager.getInstance().getMingChaoSettingsConfig().getGameAiGameinstanceEnableLiveData()
        .observe(this, new Observer<Boolean>() {
          @Override
          public void onChanged(Boolean enable) {
            //只对游戏启动的状态处理
            if (enable != null && isControlRunning()) {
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
  public MingChaoGameAdapter createNewGameAdapter() {
    // The adapter shares the float manager returned by getFloatManagerAdapter(), so its step
    // controls draw into the same float views.
    return new MingChaoGameAdapter(getContext(), getPackageName(), getGameId(), getWindowManager(),
        getJoyoseEngin(), getFloatManagerAdapter());
  }

  @Override
  public MingchaoFloatManagerAdapter createNewFloatManager() {
    return new MingchaoFloatManagerAdapter(getContext(), getWindowManager(), getPackageName());
  }

  @Override
  public List<SettingData> getNeedCheckedSettingDataList() {
    // One cloud setting per feature, in the same order as the three switches observed above.
    List<SettingData> list = new ArrayList<>();
    list.add(AiSettingsManager.getInstance().getMingChaoSettingsConfig()
        .getSetting("venus_gameai_mingchao_autorunning_cloud"));
    list.add(AiSettingsManager.getInstance().getMingChaoSettingsConfig()
        .getSetting("venus_gameai_mingchao_boss_cloud"));
    list.add(AiSettingsManager.getInstance().getMingChaoSettingsConfig()
        .getSetting("venus_gameai_mingchao_gameinstance_cloud"));
    return list;
  }

  @Override
  public ScreenShortType createScreenShortType() {
    // In gravity mode the type is keyed by package plus an activity component string, written as
    // the package name and the activity class joined by a slash. Otherwise only the package is
    // used, with the buffer-size type.
    if (PadUtils.isGravityMode()) {
      return ScreenShortType.createScreenType("com.kurogame.mingchao",
          String.format("%s/com.epicgames.ue4.GameActivity", "com.kurogame.mingchao"));
    } else {
      return ScreenShortType.createBuffSizeType("com.kurogame.mingchao");
    }
  }
}
