package com.xiaomi.venus.gameaimingchaolib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.widget.TextView;

import com.xiaomi.venus.gameaibaselib.GameAiTestServer;
import com.xiaomi.venus.gameaibaselib.Joyose.JoyoseEngin;
import com.xiaomi.venus.gameaibaselib.VenusAiCore;
import com.xiaomi.venus.gameaibaselib.settings.AiSettingsManager;
import com.xiaomi.venus.gameaibaselib.settings.MingChaoSettingsConfig;
import com.xiaomi.venus.gameaicommonlib.input.GameInputInjector;
import com.xiaomi.venus.gameaicommonlib.widget.tipview.AutoRunningFloatView;
import com.xiaomi.venus.gameailib.GameDevice;
import com.xiaomi.venus.gameaimingchaolib.widget.tipview.MingchaoTipsView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The Mingchao assistant's jobs, each started as the engine starts the game's control, with the
 * screen and the server giving the input.
 */
@RunWith(RobolectricTestRunner.class)
public class MingChaoGameControlTest {
    private static final String PKG = "com.kurogame.mingchao";
    private static final String SCENE_PATH = "/gpt-agent/yuanshen/gameScene";
    private static final int BLACK = 0xFF000000;
    private static final int RED = 0xFFFF0000;

    private GameDevice device;
    private MingChaoSettingsConfig config;
    private MingChaoGameControl control;
    private final List<String> enabled = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        device = new GameDevice();
        GameAiTestServer.start();
        for (int i = 0; i < 200 && !VenusAiCore.finishInit(); i++) {
            Thread.sleep(10);
        }
        config = AiSettingsManager.getInstance().getMingChaoSettingsConfig();
    }

    @After
    public void tearDown() throws Exception {
        if (control != null) {
            control.controlRelease();
        }
        for (String feature : enabled) {
            config.changeSettingOperate(device.app, "venus_gameai_mingchao_" + feature + "_operate", 0);
            config.changeSettingCloud(device.app, "venus_gameai_mingchao_" + feature + "_cloud", 0, null, "");
        }
        device.release();
        GameDevice.settle();
    }

    private void enable(String feature) throws Exception {
        config.changeSettingCloud(device.app, "venus_gameai_mingchao_" + feature + "_cloud", 1, null, "");
        config.changeSettingOperate(device.app, "venus_gameai_mingchao_" + feature + "_operate", 1);
        enabled.add(feature);
    }

    private void startGame() {
        control = new MingChaoGameControl(device.app, PKG, device.windowManager, new JoyoseEngin(device.app));
        control.controlReady();
    }

    private String tipText() {
        MingchaoTipsView tip = device.floats(MingchaoTipsView.class).get(0);
        return ((TextView) tip.findViewById(R.id.tv_mingchao_tips_main)).getText().toString();
    }

    private String serverAnswers(String title) {
        return "{\"code\":0,\"msg\":\"\",\"data\":{\"title\":\"" + title + "\",\"subTitle\":\"查看\",\"url\":\"https://example.com/mc\"}}";
    }

    @Test
    public void autoRunningLockShowsOnTheMainSceneAndLocksRunning() throws Exception {
        enable("autorunning");
        device.show(new GameDevice.Frame());
        startGame();

        // the main scene's white marks are there: the lock shows
        assertTrue(GameDevice.await(() -> !device.floats(AutoRunningFloatView.class).isEmpty()));
        int from = GameInputInjector.getInstance().getInjectedEvents().size();
        device.floats(AutoRunningFloatView.class).get(0)
                .findViewById(com.xiaomi.venus.gameaicommonlib.R.id.run_lock_icon).performClick();
        List<GameInputInjector.InjectedEvent> events = GameInputInjector.getInstance().getInjectedEvents();
        assertEquals(from + 2, events.size());
        assertEquals(MotionEvent.ACTION_DOWN, events.get(from).action);
        assertEquals(MotionEvent.ACTION_MOVE, events.get(from + 1).action);

        // a menu over the marks: the lock goes away
        device.show(new GameDevice.Frame().fill(2150, 20, 2260, 120, BLACK));
        assertTrue(GameDevice.await(() -> device.floats(AutoRunningFloatView.class).isEmpty()));
    }

    @Test
    public void bossHealthBarShowsTheServersTipForTheBossName() throws Exception {
        enable("boss");
        GameAiTestServer.respond(SCENE_PATH, 200, serverAnswers("无冠者打法"));
        int before = GameAiTestServer.requests(SCENE_PATH).size();
        // the boss bar's mark at 2400x1080 (red stroke, dark ends) and the boss name above it
        device.show(new GameDevice.Frame()
                .pixel(1458, 62, RED).pixel(1470, 62, RED).pixel(1476, 62, RED)
                .pixel(1458, 56, BLACK).pixel(1470, 56, BLACK).pixel(1493, 62, BLACK)
                .text("无冠者", 1100, 45, 18));
        startGame();

        assertTrue(GameDevice.await(() -> !device.floats(MingchaoTipsView.class).isEmpty()));
        assertEquals("无冠者打法", tipText());
        String body = GameAiTestServer.requests(SCENE_PATH).get(before).getBody().readUtf8();
        assertTrue(body, body.contains("\"gameScene\":\"boss\"") && body.contains("\"sceneValue\":\"无冠者\""));
    }

    @Test
    public void gameInstanceIconShowsTheServersTipForTheInstanceName() throws Exception {
        enable("gameinstance");
        GameAiTestServer.respond(SCENE_PATH, 200, serverAnswers("无音区攻略"));
        int before = GameAiTestServer.requests(SCENE_PATH).size();
        // the instance icon's dark corners at 2400x1080 and the instance name next to it
        device.show(new GameDevice.Frame()
                .pixel(143, 56, BLACK).pixel(135, 75, BLACK).pixel(152, 80, BLACK).pixel(159, 65, BLACK)
                .text("无音区", 181, 75, 24));
        startGame();

        assertTrue(GameDevice.await(() -> !device.floats(MingchaoTipsView.class).isEmpty()));
        assertEquals("无音区攻略", tipText());
        String body = GameAiTestServer.requests(SCENE_PATH).get(before).getBody().readUtf8();
        assertTrue(body, body.contains("\"gameScene\":\"gameInstance\"") && body.contains("\"sceneValue\":\"无音区\""));
    }
}
