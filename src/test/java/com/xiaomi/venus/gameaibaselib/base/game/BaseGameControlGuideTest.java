package com.xiaomi.venus.gameaibaselib.base.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.xiaomi.venus.gameaibaselib.R;
import com.xiaomi.venus.gameaibaselib.base.BaseSettingConfig;
import com.xiaomi.venus.gameaibaselib.base.floatview.AiTipsView;
import com.xiaomi.venus.gameaibaselib.bean.GameUsageGuideData;
import com.xiaomi.venus.gameaibaselib.config.AiConfigManager;
import com.xiaomi.venus.gameaibaselib.manager.GameUsageGuideDataManager;
import com.xiaomi.venus.gameaibaselib.settings.AiSettingsManager;
import com.xiaomi.venus.gameailib.GameDevice;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class BaseGameControlGuideTest {
    private static final String HKRPG = "com.miHoYo.hkrpg";
    private static final String HKRPG_ID = "62348627";

    @Rule
    public final GameDevice device = new GameDevice();

    private static void wait(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void cloudOnlyGameShowsTheOpenGuideOnceAWhile() throws Exception {
        AiConfigManager.getInstance().getGuideConfig().updateConfig(device.app, "[{\"gameId\":\"" + HKRPG_ID
                + "\",\"content\":\"Try auto-running\",\"link\":\"https://example.com/guide\",\"delayTime\":3,"
                + "\"duration\":5,\"maxTimes\":2,\"intervalHours\":24}]", true, true);
        BaseSettingConfig hkrpg = AiSettingsManager.getInstance().getHkrpgSettingsConfig();
        device.cloud(hkrpg, "venus_gameai_hkrpg_autorunning_cloud", 1, null);
        device.operate(hkrpg, "venus_gameai_hkrpg_autorunning_operate", 0);

        device.start(HKRPG);
        wait(2);
        assertNull(device.shown(AiTipsView.class));
        wait(2);
        AiTipsView tip = device.shown(AiTipsView.class);
        assertNotNull(tip);
        assertEquals("Try auto-running", ((TextView) tip.findViewById(R.id.tv_tips_main)).getText().toString());
        assertEquals(device.app.getString(R.string.open_guide_button_text), ((TextView) tip.findViewById(R.id.tv_tips_button)).getText().toString());
        GameUsageGuideData data = GameUsageGuideDataManager.getInstance().getGameUsageGuideDataSpByGameId(device.app, HKRPG_ID);
        assertEquals(1, data.getFrequencyTimes());

        // not again within the interval
        wait(6);
        assertFalse(device.foreground("com.example.notagame"));
        device.start(HKRPG);
        wait(4);
        assertNull(device.shown(AiTipsView.class));
    }
}
