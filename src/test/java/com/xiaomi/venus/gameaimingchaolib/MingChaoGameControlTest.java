package com.xiaomi.venus.gameaimingchaolib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.widget.TextView;

import com.xiaomi.venus.gameaibaselib.settings.AiSettingsManager;
import com.xiaomi.venus.gameaicommonlib.input.GameInputInjector;
import com.xiaomi.venus.gameaicommonlib.widget.tipview.AutoRunningFloatView;
import com.xiaomi.venus.gameailib.GameDevice;
import com.xiaomi.venus.gameaimingchaolib.widget.tipview.MingchaoTipsView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * The Mingchao assistant's jobs, each started as the host starts the game, with the screen and
 * the server giving the input.
 */
@RunWith(RobolectricTestRunner.class)
public class MingChaoGameControlTest {
    private static final String PKG = "com.kurogame.mingchao";
    private static final String SCENE_PATH = "/gpt-agent/yuanshen/gameScene";
    private static final int BLACK = 0xFF000000;
    private static final int RED = 0xFFFF0000;

    @Rule
    public final GameDevice device = new GameDevice();

    private void start(String feature) throws Exception {
        device.enable(AiSettingsManager.getInstance().getMingChaoSettingsConfig(), "venus_gameai_mingchao_" + feature, null);
        device.start(PKG);
    }

    private String tipText() {
        return ((TextView) device.shown(MingchaoTipsView.class).findViewById(R.id.tv_mingchao_tips_main)).getText().toString();
    }

    private void serverAnswers(String title) {
        device.serve(SCENE_PATH, GameDevice.ok("{\"title\":\"" + title + "\",\"subTitle\":\"查看\",\"url\":\"https://example.com/mc\"}"));
    }

    @Test
    public void autoRunningLockShowsOnTheMainSceneAndLocksRunning() throws Exception {
        start("autorunning");

        // the main scene's white marks are there: the lock shows
        GameDevice.await(() -> device.shown(AutoRunningFloatView.class) != null);
        int from = device.injected().size();
        device.shown(AutoRunningFloatView.class).findViewById(com.xiaomi.venus.gameaicommonlib.R.id.run_lock_icon).performClick();
        List<GameInputInjector.InjectedEvent> events = device.injected();
        assertEquals(from + 2, events.size());
        assertEquals(MotionEvent.ACTION_DOWN, events.get(from).action);
        assertEquals(MotionEvent.ACTION_MOVE, events.get(from + 1).action);

        // a menu over the marks: the lock goes away
        device.show(new GameDevice.Frame().fill(2150, 20, 2260, 120, BLACK));
        GameDevice.await(() -> device.shown(AutoRunningFloatView.class) == null);
    }

    @Test
    public void bossHealthBarShowsTheServersTipForTheBossName() throws Exception {
        serverAnswers("无冠者打法");
        // the boss bar's mark at 2400x1080 (red stroke, dark ends) and the boss name above it
        device.show(new GameDevice.Frame()
                .pixel(1458, 62, RED).pixel(1470, 62, RED).pixel(1476, 62, RED)
                .pixel(1458, 56, BLACK).pixel(1470, 56, BLACK).pixel(1493, 62, BLACK)
                .text("无冠者", 1100, 45, 18));
        start("boss");

        GameDevice.await(() -> device.shown(MingchaoTipsView.class) != null);
        assertEquals("无冠者打法", tipText());
        String body = device.request(SCENE_PATH).getBody().readUtf8();
        assertTrue(body, body.contains("\"gameScene\":\"boss\"") && body.contains("\"sceneValue\":\"无冠者\""));
    }

    @Test
    public void gameInstanceIconShowsTheServersTipForTheInstanceName() throws Exception {
        serverAnswers("无音区攻略");
        // the instance icon's dark corners at 2400x1080 and the instance name next to it
        device.show(new GameDevice.Frame()
                .pixel(143, 56, BLACK).pixel(135, 75, BLACK).pixel(152, 80, BLACK).pixel(159, 65, BLACK)
                .text("无音区", 181, 75, 24));
        start("gameinstance");

        GameDevice.await(() -> device.shown(MingchaoTipsView.class) != null);
        assertEquals("无音区攻略", tipText());
        String body = device.request(SCENE_PATH).getBody().readUtf8();
        assertTrue(body, body.contains("\"gameScene\":\"gameInstance\"") && body.contains("\"sceneValue\":\"无音区\""));
    }
}
