package com.xiaomi.venus.gameaipubgmhdlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import com.xiaomi.venus.gameaibaselib.Joyose.JoyoseEngin;
import com.xiaomi.venus.gameaibaselib.VenusAiCore;
import com.xiaomi.venus.gameaibaselib.settings.AiSettingsManager;
import com.xiaomi.venus.gameaibaselib.settings.PubgmhdSettingsConfig;
import com.xiaomi.venus.gameaicommonlib.input.GameInputInjector;
import com.xiaomi.venus.gameailib.GameDevice;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

/**
 * Auto reload, started as the engine starts the game's control, with the game-info app, the
 * screen and the weapon models giving the input.
 */
@RunWith(RobolectricTestRunner.class)
public class PubgmhdGameControlTest {
    private static final String PKG = "com.tencent.tmgp.pubgmhd";

    private GameDevice device;
    private PubgmhdSettingsConfig config;
    private PubgmhdGameControl control;

    @Before
    public void setUp() throws Exception {
        device = new GameDevice();
        for (int i = 0; i < 200 && !VenusAiCore.finishInit(); i++) {
            Thread.sleep(10);
        }
        config = AiSettingsManager.getInstance().getPubgmhdSettingsConfig();
    }

    @After
    public void tearDown() throws Exception {
        if (control != null) {
            control.controlRelease();
        }
        config.changeSettingOperate(device.app, PubgmhdSettingsConfig.KEY_GAMEAI_PUBGMHD_AUTORELOAD_ACTION_OPERATE, 0);
        config.changeSettingOperate(device.app, PubgmhdSettingsConfig.KEY_GAMEAI_PUBGMHD_AUTORELOAD_OPERATE, 0);
        config.changeSettingCloud(device.app, PubgmhdSettingsConfig.KEY_GAMEAI_PUBGMHD_AUTORELOAD_CLOUD, 0, null, "");
        System.clearProperty("gameaipubgmhdsolib.gunIdentify");
        System.clearProperty("gameaipubgmhdsolib.detect_digits");
        device.release();
        GameDevice.settle();
    }

    private static String answerFile(String answer) throws Exception {
        File file = File.createTempFile("weapon", ".txt");
        Files.write(file.toPath(), answer.getBytes(StandardCharsets.UTF_8));
        return file.getPath();
    }

    private static int injected() {
        return GameInputInjector.getInstance().getInjectedEvents().size();
    }

    @Test
    public void lowMagazineIsReloadedWhileTheOperateSwitchIsOn() throws Exception {
        config.changeSettingCloud(device.app, PubgmhdSettingsConfig.KEY_GAMEAI_PUBGMHD_AUTORELOAD_CLOUD, 1, null, "");
        config.changeSettingOperate(device.app, PubgmhdSettingsConfig.KEY_GAMEAI_PUBGMHD_AUTORELOAD_OPERATE, 1);
        System.setProperty("gameaipubgmhdsolib.gunIdentify", answerFile("{\"predicted_label\":\"M416\"}"));
        System.setProperty("gameaipubgmhdsolib.detect_digits", answerFile("3/40"));
        // in a match (scene 7), the first weapon slot of a 2400x1080 screen is the highlighted one
        device.gameStatus(PKG, "sceneId", "7");
        device.show(new GameDevice.Frame().fill(942, 912, 1198, 996, 0xFFC8B432));
        startGame();

        // the operate switch is off: nothing is tapped
        int from = injected();
        GameDevice.settle();
        GameDevice.settle();
        assertEquals(from, injected());

        config.changeSettingOperate(device.app, PubgmhdSettingsConfig.KEY_GAMEAI_PUBGMHD_AUTORELOAD_ACTION_OPERATE, 1);
        assertTrue(GameDevice.await(() -> injected() > from));
        // 3 of 40 bullets, under the threshold: the reload button (centre of the fourth region) is tapped
        List<GameInputInjector.InjectedEvent> events = GameInputInjector.getInstance().getInjectedEvents();
        assertEquals(MotionEvent.ACTION_DOWN, events.get(from).action);
        assertEquals(1858.5f, events.get(from).x, 0f);
        assertEquals(1019.5f, events.get(from).y, 0f);

        // switched off: no more reloads, even after the reload guard has passed
        config.changeSettingOperate(device.app, PubgmhdSettingsConfig.KEY_GAMEAI_PUBGMHD_AUTORELOAD_ACTION_OPERATE, 0);
        GameDevice.settle();
        int stopped = injected();
        for (int i = 0; i < 4; i++) {
            GameDevice.settle();
        }
        assertEquals(stopped, injected());
    }

    @Test
    public void reloadsOnlyFromOneBulletUpToTheThreshold() throws Exception {
        config.changeSettingCloud(device.app, PubgmhdSettingsConfig.KEY_GAMEAI_PUBGMHD_AUTORELOAD_CLOUD, 1, null, "");
        config.changeSettingOperate(device.app, PubgmhdSettingsConfig.KEY_GAMEAI_PUBGMHD_AUTORELOAD_OPERATE, 1);
        config.changeSettingOperate(device.app, PubgmhdSettingsConfig.KEY_GAMEAI_PUBGMHD_AUTORELOAD_ACTION_OPERATE, 1);
        System.setProperty("gameaipubgmhdsolib.gunIdentify", answerFile("{\"predicted_label\":\"AKM\"}"));
        device.gameStatus(PKG, "sceneId", "7");
        device.show(new GameDevice.Frame().fill(942, 912, 1198, 996, 0xFFC8B432));
        int from = injected();
        // more bullets than the threshold (5), and an empty magazine: no reload
        System.setProperty("gameaipubgmhdsolib.detect_digits", answerFile("6/40"));
        startGame();
        GameDevice.settle();
        GameDevice.settle();
        System.setProperty("gameaipubgmhdsolib.detect_digits", answerFile("0/40"));
        GameDevice.settle();
        GameDevice.settle();
        assertEquals(from, injected());

        System.setProperty("gameaipubgmhdsolib.detect_digits", answerFile("5/40"));
        assertTrue(GameDevice.await(() -> injected() > from));
    }

    private void startGame() {
        control = new PubgmhdGameControl(device.app, PKG, device.windowManager, new JoyoseEngin(device.app));
        control.controlReady();
    }
}
