package com.xiaomi.venus.gameaipubgmhdlib;

import static org.junit.Assert.assertEquals;

import android.view.MotionEvent;

import com.xiaomi.venus.gameaibaselib.settings.AiSettingsManager;
import com.xiaomi.venus.gameaibaselib.settings.PubgmhdSettingsConfig;
import com.xiaomi.venus.gameaicommonlib.input.GameInputInjector;
import com.xiaomi.venus.gameailib.GameDevice;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * Auto reload, started as the host starts the game, with the game-info app, the screen and the
 * weapon models giving the input.
 */
@RunWith(RobolectricTestRunner.class)
public class PubgmhdGameControlTest {
    private static final String PKG = "com.tencent.tmgp.pubgmhd";

    @Rule
    public final GameDevice device = new GameDevice();
    private PubgmhdSettingsConfig config;

    @Before
    public void setUp() throws Exception {
        config = AiSettingsManager.getInstance().getPubgmhdSettingsConfig();
        device.enable(config, "venus_gameai_pubgmhd_autoreload", null);
        // in a match (scene 7), the first weapon slot of a 2400x1080 screen is the highlighted one
        device.gameStatus(PKG, "sceneId", "7");
        device.show(new GameDevice.Frame().fill(942, 912, 1198, 996, 0xFFC8B432));
    }

    private int injected() {
        return device.injected().size();
    }

    @Test
    public void lowMagazineIsReloadedWhileTheOperateSwitchIsOn() throws Exception {
        device.model("gameaipubgmhdsolib.gunIdentify", "{\"predicted_label\":\"M416\"}");
        device.model("gameaipubgmhdsolib.detect_digits", "3/40");
        device.start(PKG);

        // the operate switch is off: nothing is tapped
        int from = injected();
        GameDevice.settle();
        GameDevice.settle();
        assertEquals(from, injected());

        device.operate(config, PubgmhdSettingsConfig.KEY_GAMEAI_PUBGMHD_AUTORELOAD_ACTION_OPERATE, 1);
        GameDevice.await(() -> injected() > from);
        // 3 of 40 bullets, under the threshold: the reload button (centre of the fourth region) is tapped
        List<GameInputInjector.InjectedEvent> events = device.injected();
        assertEquals(MotionEvent.ACTION_DOWN, events.get(from).action);
        assertEquals(1858.5f, events.get(from).x, 0f);
        assertEquals(1019.5f, events.get(from).y, 0f);

        // switched off: no more reloads, even after the reload guard has passed
        device.operate(config, PubgmhdSettingsConfig.KEY_GAMEAI_PUBGMHD_AUTORELOAD_ACTION_OPERATE, 0);
        GameDevice.settle();
        int stopped = injected();
        GameDevice.pass(4000);
        assertEquals(stopped, injected());
    }

    @Test
    public void reloadsOnlyFromOneBulletUpToTheThreshold() throws Exception {
        device.operate(config, PubgmhdSettingsConfig.KEY_GAMEAI_PUBGMHD_AUTORELOAD_ACTION_OPERATE, 1);
        device.model("gameaipubgmhdsolib.gunIdentify", "{\"predicted_label\":\"AKM\"}");
        int from = injected();
        // more bullets than the threshold (5), and an empty magazine: no reload
        device.model("gameaipubgmhdsolib.detect_digits", "6/40");
        device.start(PKG);
        GameDevice.pass(2000);
        device.model("gameaipubgmhdsolib.detect_digits", "0/40");
        GameDevice.pass(2000);
        assertEquals(from, injected());

        device.model("gameaipubgmhdsolib.detect_digits", "5/40");
        GameDevice.await(() -> injected() > from);
    }
}
