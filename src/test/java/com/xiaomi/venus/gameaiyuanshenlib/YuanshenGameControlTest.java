package com.xiaomi.venus.gameaiyuanshenlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import android.view.HyperCompositionSamplingListener;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.xiaomi.venus.gameaibaselib.GameAiTestServer;
import com.xiaomi.venus.gameaibaselib.Joyose.JoyoseEngin;
import com.xiaomi.venus.gameaibaselib.VenusAiCore;
import com.xiaomi.venus.gameaibaselib.base.floatview.AiTipsView;
import com.xiaomi.venus.gameaibaselib.base.floatview.ToastFloatView;
import com.xiaomi.venus.gameaibaselib.base.floatview.abilityfloat.AbilityFloatEnterView;
import com.xiaomi.venus.gameaibaselib.gamecenter.GameCenterFloatEngin;
import com.xiaomi.venus.gameaibaselib.settings.YuanshenSettingsConfig;
import com.xiaomi.venus.gameaibaselib.settings.AiSettingsManager;
import com.xiaomi.venus.gameaicommonlib.input.GameInputInjector;
import com.xiaomi.venus.gameaicommonlib.widget.tipview.AutoRunningFloatView;
import com.xiaomi.venus.gameailib.GameDevice;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * The Yuanshen assistant's jobs, each started as the engine starts the game's control, with the
 * game-info app, the screen, the models and the server giving the input.
 */
@RunWith(RobolectricTestRunner.class)
public class YuanshenGameControlTest {
    private static final String PKG = "com.miHoYo.Yuanshen";
    private static final String SCENE_PATH = "/gpt-agent/yuanshen/gameScene";

    private GameDevice device;
    private YuanshenSettingsConfig config;
    private YuanshenGameControl control;
    private final List<String> enabled = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        device = new GameDevice();
        GameAiTestServer.start();
        for (int i = 0; i < 200 && !VenusAiCore.finishInit(); i++) {
            Thread.sleep(10);
        }
        config = AiSettingsManager.getInstance().getYuanshenSettingsConfig();
    }

    @After
    public void tearDown() throws Exception {
        if (control != null) {
            control.controlRelease();
        }
        for (String feature : enabled) {
            config.changeSettingOperate(device.app, "venus_gameai_yuanshen_" + feature + "_operate", 0);
            config.changeSettingCloud(device.app, "venus_gameai_yuanshen_" + feature + "_cloud", 0, null, "");
        }
        device.release();
        GameDevice.settle();
    }

    /** The server switched the feature on and the user too. */
    private void enable(String feature) throws Exception {
        config.changeSettingCloud(device.app, "venus_gameai_yuanshen_" + feature + "_cloud", 1, null, "");
        config.changeSettingOperate(device.app, "venus_gameai_yuanshen_" + feature + "_operate", 1);
        enabled.add(feature);
    }

    private void startGame() {
        control = new YuanshenGameControl(device.app, PKG, device.windowManager, new JoyoseEngin(device.app),
                new GameCenterFloatEngin(device.app));
        control.controlReady();
    }

    private static String scene(String title, String button, String url) {
        return "{\"code\":0,\"msg\":\"\",\"data\":{\"title\":\"" + title + "\",\"subTitle\":\"" + button
                + "\",\"url\":\"" + url + "\"}}";
    }

    private String tipText() {
        AiTipsView tip = device.floats(AiTipsView.class).get(0);
        return ((TextView) tip.findViewById(com.xiaomi.venus.gameaibaselib.R.id.tv_tips_main)).getText().toString();
    }

    private static List<GameInputInjector.InjectedEvent> injectedSince(int from) {
        List<GameInputInjector.InjectedEvent> events = GameInputInjector.getInstance().getInjectedEvents();
        return new ArrayList<>(events.subList(from, events.size()));
    }

    @Test
    public void abyssNameOnScreenShowsTheServersTip() throws Exception {
        enable("abyss");
        GameAiTestServer.respond(SCENE_PATH, 200, scene("深境螺旋攻略", "查看", "https://example.com/abyss"));
        int before = GameAiTestServer.requests(SCENE_PATH).size();
        device.gameStatus(PKG, "E_PlayerSceneInfo", "Teyvat,259,0,258");
        device.show(new GameDevice.Frame().text("深境螺旋", 242, 78, 30));
        startGame();

        assertTrue(GameDevice.await(() -> !device.floats(AiTipsView.class).isEmpty()));
        assertEquals("深境螺旋攻略", tipText());
        String body = GameAiTestServer.requests(SCENE_PATH).get(before).getBody().readUtf8();
        assertTrue(body, body.contains("\"gameScene\":\"yuanshen10001\"") && body.contains("\"gameId\":\"" + PKG + "\""));
    }

    @Test
    public void autoPickTapsThePickButtonOnTheMainScene() throws Exception {
        enable("autopick");
        File answer = File.createTempFile("ground", ".json");
        Files.write(answer.toPath(), "{\"code\":0,\"msg\":\"\",\"data\":{\"uiState\":1}}".getBytes(StandardCharsets.UTF_8));
        System.setProperty("yuanshensolib.aiGroundHandle", answer.getPath());
        try {
            device.gameStatus(PKG, "E_PlayerSceneInfo", "Teyvat,1,2,3");
            device.show(new GameDevice.Frame());
            startGame();

            // The pick button's colours at the sampled pixels of a 2400x1080 screen: blue, its dark
            // text, blue.
            android.graphics.Bitmap pickButton = new GameDevice.Frame()
                    .pixel(1411, 540, 0xFF1E28C8).pixel(1414, 540, 0xFF646464).pixel(1420, 540, 0xFF1E28C8).bitmap();
            int from = GameInputInjector.getInstance().getInjectedEvents().size();
            assertTrue(GameDevice.await(() -> {
                HyperCompositionSamplingListener.sampleFrame(0, pickButton);
                return !injectedSince(from).isEmpty();
            }));
            GameInputInjector.InjectedEvent tap = injectedSince(from).get(0);
            assertEquals(MotionEvent.ACTION_DOWN, tap.action);
            assertEquals(1393f, tap.x, 0f);
            assertEquals(540f, tap.y, 0f);
        } finally {
            System.clearProperty("yuanshensolib.aiGroundHandle");
        }
    }

    @Test
    public void autoRunningLockHoldsTheJoystickUntilClickedAgain() throws Exception {
        enable("autorunning");
        device.gameStatus(PKG, "E_PlayerSceneInfo", "Teyvat,1,2,3");
        device.show(new GameDevice.Frame());
        startGame();

        assertTrue(GameDevice.await(() -> !device.floats(AutoRunningFloatView.class).isEmpty()));
        int from = GameInputInjector.getInstance().getInjectedEvents().size();
        AutoRunningFloatView lock = device.floats(AutoRunningFloatView.class).get(0);
        lock.findViewById(com.xiaomi.venus.gameaicommonlib.R.id.run_lock_icon).performClick();
        List<GameInputInjector.InjectedEvent> events = injectedSince(from);
        assertEquals(2, events.size());
        assertEquals(MotionEvent.ACTION_DOWN, events.get(0).action);
        assertEquals(MotionEvent.ACTION_MOVE, events.get(1).action);

        lock.findViewById(com.xiaomi.venus.gameaicommonlib.R.id.run_lock_icon).performClick();
        assertEquals(MotionEvent.ACTION_UP, injectedSince(from).get(2).action);
    }

    @Test
    public void bossNameInTheHealthBarShowsTheServersTip() throws Exception {
        enable("boss");
        GameAiTestServer.respond(SCENE_PATH, 200, scene("无相之雷打法", "查看", "https://example.com/boss"));
        int before = GameAiTestServer.requests(SCENE_PATH).size();
        device.gameStatus(PKG, "E_PlayerSceneInfo", "Teyvat,1,2,3");
        device.gameStatus(PKG, "E_PlayerAggro", "1");
        device.show(new GameDevice.Frame().text("无相之雷", 1100, 52, 30));
        startGame();

        assertTrue(GameDevice.await(() -> !device.floats(AiTipsView.class).isEmpty()));
        assertEquals("无相之雷打法", tipText());
        String body = GameAiTestServer.requests(SCENE_PATH).get(before).getBody().readUtf8();
        assertTrue(body, body.contains("\"gameScene\":\"yuanshen10003\"") && body.contains("\"bossName\":\"无相之雷\""));
    }

    @Test
    public void bigMapOpensAtThePlayersPlaceAndFollowsIt() throws Exception {
        enable("map");
        device.gameStatus(PKG, "E_PlayerSceneInfo", "Teyvat,2,3,15");
        device.show(new GameDevice.Frame());
        startGame();

        assertTrue(GameDevice.await(() -> !device.floats(AbilityFloatEnterView.class).isEmpty()));
        ((ViewGroup) device.floats(AbilityFloatEnterView.class).get(0)).getChildAt(0).performClick();
        assertTrue(GameDevice.await(() -> device.gameCenter.getShownUrl(PKG) != null));
        assertTrue(device.gameCenter.getShownUrl(PKG), device.gameCenter.getShownUrl(PKG).contains("id=230015&gameId=" + PKG));

        device.gameStatus(PKG, "E_PlayerSceneInfo", "Teyvat,2,3,16");
        assertTrue(GameDevice.await(() -> device.gameCenter.getExecutedJs().contains("javascript:locateByUserPos('230016')")));
    }

    @Test
    public void taskHelperReadsTheTaskAndShowsTheServersTip() throws Exception {
        enable("task");
        GameAiTestServer.respond(SCENE_PATH, 200, scene("蒙德城怎么走", "查看", "https://example.com/task"));
        int before = GameAiTestServer.requests(SCENE_PATH).size();
        device.gameStatus(PKG, "E_PlayerSceneInfo", "Teyvat,1,2,3");
        device.show(new GameDevice.Frame().text("前往蒙德城", 110, 338, 24));
        startGame();

        assertTrue(GameDevice.await(() -> !device.floats(AbilityFloatEnterView.class).isEmpty()));
        ((ViewGroup) device.floats(AbilityFloatEnterView.class).get(0)).getChildAt(0).performClick();
        assertEquals(1, device.floats(ToastFloatView.class).size());
        assertTrue(GameDevice.await(() -> !device.floats(AiTipsView.class).isEmpty()));
        assertEquals("蒙德城怎么走", tipText());
        String body = GameAiTestServer.requests(SCENE_PATH).get(before).getBody().readUtf8();
        assertTrue(body, body.contains("\"gameScene\":\"yuanshen10004\"") && body.contains("\"taskName\":\"前往蒙德城\""));
    }

    @Test
    public void joyoseOlderThanTheLimitKeepsTheAssistantOff() throws Exception {
        enable("map");
        PackageInfo joyose = new PackageInfo();
        joyose.packageName = "com.xiaomi.joyose";
        joyose.versionCode = 99;
        joyose.applicationInfo = new ApplicationInfo();
        joyose.applicationInfo.packageName = "com.xiaomi.joyose";
        shadowOf(device.app.getPackageManager()).installPackage(joyose);
        device.gameStatus(PKG, "E_PlayerSceneInfo", "Teyvat,2,3,15");
        device.show(new GameDevice.Frame());
        startGame();

        GameDevice.settle();
        GameDevice.settle();
        assertTrue(device.floats(AbilityFloatEnterView.class).isEmpty());
    }
}
