package com.xiaomi.venus.gameaipubgmhdlib;

import android.content.Context;
import android.view.WindowManager;

import androidx.lifecycle.Observer;

import com.xiaomi.venus.gameaibaselib.Joyose.JoyoseEngin;
import com.xiaomi.venus.gameaibaselib.base.game.BaseGameControl;
import com.xiaomi.venus.gameaibaselib.bean.ScreenShortType;
import com.xiaomi.venus.gameaibaselib.bean.SettingData;
import com.xiaomi.venus.gameaibaselib.settings.AiSettingsManager;
import com.xiaomi.venus.gameaibaselib.utils.PadUtils;
import com.xiaomi.venus.gameaipubgmhdlib.utils.AutoReloadAssistManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 和平精英的控制：自动换弹开关打开时启动 adapter，关闭时停止
 */
public class PubgmhdGameControl extends BaseGameControl<PubgmhdGameAdapter, PubgmhdFloatManagerAdapter> {

    private static final String TAG = "PubgmhdGameControl";

    public PubgmhdGameControl(Context context, String packageName, WindowManager windowManager, JoyoseEngin joyoseEngin) {
        super(context, packageName, windowManager, joyoseEngin);
    }

    @Override
    public void bindLiveData() {
        AiSettingsManager.getInstance().getPubgmhdSettingsConfig().getGameAiPubgmhdAutoReloadEnableLiveData().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean enable) {
                if (enable == null || !isControlRunning()) {
                    return;
                }
                if (enable) {
                    startAdapter();
                } else if (!checkSwitchOpen()) {
                    stopAdapter();
                }
            }
        });
    }

    @Override
    public PubgmhdGameAdapter createNewGameAdapter() {
        return new PubgmhdGameAdapter(getContext(), getPackageName(), getGameId(), getWindowManager(), getJoyoseEngin(), getFloatManagerAdapter());
    }

    @Override
    public PubgmhdFloatManagerAdapter createNewFloatManager() {
        return new PubgmhdFloatManagerAdapter(getContext(), getWindowManager(), getPackageName());
    }

    @Override
    public List<SettingData> getNeedCheckedSettingDataList() {
        List<SettingData> list = new ArrayList<>();
        list.add(AiSettingsManager.getInstance().getPubgmhdSettingsConfig().getSetting("venus_gameai_pubgmhd_autoreload_cloud"));
        return list;
    }

    @Override
    public ScreenShortType createScreenShortType() {
        // 重力模式下截取游戏图层（区域按图层缩放），否则按缓冲区尺寸截取
        if (PadUtils.isGravityMode()) {
            return ScreenShortType.createScreenType(AutoReloadAssistManager.PUBG_PACKAGE_NAME, AutoReloadAssistManager.PUBG_PACKAGE_LAYER_ID);
        }
        return ScreenShortType.createBuffSizeType(AutoReloadAssistManager.PUBG_PACKAGE_NAME);
    }
}
