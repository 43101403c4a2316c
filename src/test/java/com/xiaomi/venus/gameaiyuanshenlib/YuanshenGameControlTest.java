package com.xiaomi.venus.gameaiyuanshenlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.view.HyperCompositionSamplingListener;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.xiaomi.venus.gameaibaselib.base.floatview.AiTipsView;
import com.xiaomi.venus.gameaibaselib.base.floatview.ToastFloatView;
import com.xiaomi.venus.gameaibaselib.base.floatview.abilityfloat.AbilityFloatEnterView;
import com.xiaomi.venus.gameaibaselib.settings.AiSettingsManager;
import com.xiaomi.venus.gameaicommonlib.input.GameInputInjector;
import com.xiaomi.venus.gameaicommonlib.widget.tipview.AutoRunningFloatView;
import com.xiaomi.venus.gameailib.GameDevice;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The Yuanshen assistant's jobs, each started as the host starts the game, with the game-info
 * app, the screen, the models and the server giving the input.
 */
@RunWith(RobolectricTestRunner.class)
public class YuanshenGameControlTest {
    private static final String PKG = "com.miHoYo.Yuanshen";
    private static final String SCENE_PATH = "/gpt-agent/yuanshen/gameScene";

    @Rule
    public final GameDevice device = new GameDevice();

    /** The server switched the feature on and the user too. */
    private void enable(String feature) throws Exception {
        device.enable(AiSettingsManager.getInstance().getYuanshenSettingsConfig(), "venus_gameai_yuanshen_" + feature, null);
    }

    private void scene(String title, String button, String url) {
        device.serve(SCENE_PATH, GameDevice.ok("{\"title\":\"" + title + "\",\"subTitle\":\"" + button
                + "\",\"url\":\"" + url + "\"}"));
    }

    private String tipText() {
        AiTipsView tip = device.shown(AiTipsView.class);
        return ((TextView) tip.findViewById(com.xiaomi.venus.gameaibaselib.R.id.tv_tips_main)).getText().toString();
    }

    private List<GameInputInjector.InjectedEvent> injectedSince(int from) {
        List<GameInputInjector.InjectedEvent> events = device.injected();
        return new ArrayList<>(events.subList(from, events.size()));
    }

    @Test
    public void abyssNameOnScreenShowsTheServersTip() throws Exception {
        enable("abyss");
        scene("深境螺旋攻略", "查看", "https://example.com/abyss");
        device.gameStatus(PKG, "E_PlayerSceneInfo", "Teyvat,259,0,258");
        device.show(new GameDevice.Frame().text("深境螺旋", 242, 78, 30));
        device.start(PKG);

        GameDevice.await(() -> device.shown(AiTipsView.class) != null);
        assertEquals("深境螺旋攻略", tipText());
        String body = device.request(SCENE_PATH).getBody().readUtf8();
        assertTrue(body, body.contains("\"gameScene\":\"yuanshen10001\"") && body.contains("\"gameId\":\"" + PKG + "\""));
    }

    @Test
    public void autoPickTapsThePickButtonOnTheMainScene() throws Exception {
        GameInputInjector.InjectedEvent tap = firstAutoPickTap(540);
        assertEquals(MotionEvent.ACTION_DOWN, tap.action);
        assertEquals(1393f, tap.x, 0f);
        assertEquals(540f, tap.y, 0f);
    }

    @Test
    public void autoPickTapsTheButtonWhereTheSecondRowOfPixelsSeesIt() throws Exception {
        GameInputInjector.InjectedEvent tap = firstAutoPickTap(495);
        assertEquals(1393f, tap.x, 0f);
        assertEquals(495f, tap.y, 0f);
    }

    /** Starts the game with auto-pick on the main scene and shows the pick button at row y; its first tap. */
    private GameInputInjector.InjectedEvent firstAutoPickTap(int y) throws Exception {
        enable("autopick");
        device.model("yuanshensolib.aiGroundHandle", GameDevice.ok("{\"uiState\":1}"));
        device.gameStatus(PKG, "E_PlayerSceneInfo", "Teyvat,1,2,3");
        device.start(PKG);

        // The pick button's colours at the sampled pixels of a 2400x1080 screen: blue, its dark
        // text, blue.
        Bitmap pickButton = new GameDevice.Frame()
                .pixel(1411, y, 0xFF1E28C8).pixel(1414, y, 0xFF646464).pixel(1420, y, 0xFF1E28C8).bitmap();
        int from = device.injected().size();
        GameDevice.await(() -> {
            HyperCompositionSamplingListener.sampleFrame(0, pickButton);
            return !injectedSince(from).isEmpty();
        });
        return injectedSince(from).get(0);
    }

    @Test
    public void autoRunningLockHoldsTheJoystickUntilClickedAgain() throws Exception {
        enable("autorunning");
        device.gameStatus(PKG, "E_PlayerSceneInfo", "Teyvat,1,2,3");
        device.start(PKG);

        GameDevice.await(() -> device.shown(AutoRunningFloatView.class) != null);
        int from = device.injected().size();
        AutoRunningFloatView lock = device.shown(AutoRunningFloatView.class);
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
        scene("无相之雷打法", "查看", "https://example.com/boss");
        device.gameStatus(PKG, "E_PlayerSceneInfo", "Teyvat,1,2,3");
        device.gameStatus(PKG, "E_PlayerAggro", "1");
        device.show(new GameDevice.Frame().text("无相之雷", 1100, 52, 30));
        device.start(PKG);

        GameDevice.await(() -> device.shown(AiTipsView.class) != null);
        assertEquals("无相之雷打法", tipText());
        String body = device.request(SCENE_PATH).getBody().readUtf8();
        assertTrue(body, body.contains("\"gameScene\":\"yuanshen10003\"") && body.contains("\"bossName\":\"无相之雷\""));
    }

    @Test
    public void bigMapOpensAtThePlayersPlaceAndFollowsIt() throws Exception {
        enable("map");
        device.gameStatus(PKG, "E_PlayerSceneInfo", "Teyvat,2,3,15");
        device.start(PKG);

        GameDevice.await(() -> device.shown(AbilityFloatEnterView.class) != null);
        ((ViewGroup) device.shown(AbilityFloatEnterView.class)).getChildAt(0).performClick();
        GameDevice.await(() -> device.gameCenter.getShownUrl(PKG) != null);
        assertTrue(device.gameCenter.getShownUrl(PKG), device.gameCenter.getShownUrl(PKG).contains("id=230015&gameId=" + PKG));

        device.gameStatus(PKG, "E_PlayerSceneInfo", "Teyvat,2,3,16");
        GameDevice.await(() -> device.gameCenter.getExecutedJs().contains("javascript:locateByUserPos('230016')"));
    }

    @Test
    public void taskHelperReadsTheTaskAndShowsTheServersTip() throws Exception {
        enable("task");
        scene("蒙德城怎么走", "查看", "https://example.com/task");
        device.gameStatus(PKG, "E_PlayerSceneInfo", "Teyvat,1,2,3");
        device.show(new GameDevice.Frame().text("前往蒙德城", 110, 338, 24));
        device.start(PKG);

        GameDevice.await(() -> device.shown(AbilityFloatEnterView.class) != null);
        ((ViewGroup) device.shown(AbilityFloatEnterView.class)).getChildAt(0).performClick();
        assertEquals(1, device.floats(ToastFloatView.class).size());
        GameDevice.await(() -> device.shown(AiTipsView.class) != null);
        assertEquals("蒙德城怎么走", tipText());
        String body = device.request(SCENE_PATH).getBody().readUtf8();
        assertTrue(body, body.contains("\"gameScene\":\"yuanshen10004\"") && body.contains("\"taskName\":\"前往蒙德城\""));
    }

    @Test
    public void joyoseOlderThanTheLimitKeepsTheAssistantOff() throws Exception {
        enable("map");
        device.install("com.xiaomi.joyose", 99, null);
        device.gameStatus(PKG, "E_PlayerSceneInfo", "Teyvat,2,3,15");
        device.start(PKG);

        GameDevice.pass(2000);
        assertTrue(device.floats(AbilityFloatEnterView.class).isEmpty());
    }
}
