package com.xiaomi.venus.gameaibaselib.base.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.xiaomi.venus.gameaibaselib.Joyose.JoyoseEngin;
import com.xiaomi.venus.gameaibaselib.R;
import com.xiaomi.venus.gameaibaselib.base.floatview.AiTipsView;
import com.xiaomi.venus.gameaibaselib.bean.GameUsageGuideData;
import com.xiaomi.venus.gameaibaselib.config.AiConfigManager;
import com.xiaomi.venus.gameaibaselib.manager.GameUsageGuideDataManager;
import com.xiaomi.venus.gameaibaselib.settings.AiSettingsManager;
import com.xiaomi.venus.gameaicommonlib.gamecontrol.HkrpgGameControl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class BaseGameControlGuideTest {
    private static final String HKRPG_ID = "62348627";

    private AiTipsView tip(WindowManager windowManager) {
        AiTipsView found = null;
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews()) {
            if (view instanceof AiTipsView) {
                found = (AiTipsView) view;
            }
        }
        return found;
    }

    @Test
    public void cloudOnlyGameShowsTheOpenGuideOnceAWhile() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        WindowManager windowManager = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        ShadowSettings.setCanDrawOverlays(true);
        AiConfigManager.getInstance().getGuideConfig().updateConfig(app, "[{\"gameId\":\"" + HKRPG_ID
                + "\",\"content\":\"Try auto-running\",\"link\":\"https://example.com/guide\",\"delayTime\":3,"
                + "\"duration\":5,\"maxTimes\":2,\"intervalHours\":24}]", true, true);
        AiSettingsManager.getInstance().changeSettingCloudConfig(app, HKRPG_ID, "venus_gameai_hkrpg_autorunning_cloud", 1, null, "");
        AiSettingsManager.getInstance().changeSettingOperateConfig(app, HKRPG_ID, "venus_gameai_hkrpg_autorunning_operate", 0);
        HkrpgGameControl control = new HkrpgGameControl(app, "com.miHoYo.hkrpg", windowManager, new JoyoseEngin(app));

        control.controlReady();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(tip(windowManager));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        AiTipsView tip = tip(windowManager);
        assertNotNull(tip);
        assertEquals("Try auto-running", ((TextView) tip.findViewById(R.id.tv_tips_main)).getText().toString());
        assertEquals(app.getString(R.string.open_guide_button_text), ((TextView) tip.findViewById(R.id.tv_tips_button)).getText().toString());
        GameUsageGuideData data = GameUsageGuideDataManager.getInstance().getGameUsageGuideDataSpByGameId(app, HKRPG_ID);
        assertEquals(1, data.getFrequencyTimes());

        // not again within the interval
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        control.controlRelease();
        control.controlReady();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertNull(tip(windowManager));
        control.controlRelease();
    }
}
