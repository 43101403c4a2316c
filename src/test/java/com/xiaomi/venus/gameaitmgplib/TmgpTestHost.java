package com.xiaomi.venus.gameaitmgplib;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.xiaomi.joyose.gameInfo.GameInfoService;
import com.xiaomi.ocr.OcrRegional;
import com.xiaomi.venus.gameaibaselib.GameAiTestServer;
import com.xiaomi.venus.gameaibaselib.VenusAiCore;
import com.xiaomi.venus.gameaibaselib.base.floatview.BaseFloatView;
import com.xiaomi.venus.gameaibaselib.settings.AiSettingsManager;
import com.xiaomi.venus.gameaibaselib.settings.TmgpSettingsConfig;
import com.xiaomi.venus.gameaibaselib.utils.screenshort.GameLayerWindowManager;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import javax.imageio.ImageIO;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.RecordedRequest;

/**
 * The outside world of one TMGP run, as the phone would give it: Joyose (game-info app) and the
 * game center installed, the overlay permission granted, the game-info binder reporting the
 * scene, the capture stand-in handing out the frame the test draws, the model stand-in answering
 * from files, and the run's game-AI server (GameAiTestServer).
 */
public final class TmgpTestHost {
    public static final String PKG = "com.tencent.tmgp.sgame";
    public static final int WIDTH = 2146;
    public static final int HEIGHT = 964;
    private static final String BP = "/gpt-agent/gameTurbo/wangzherongyao/";
    private static final String WZRY = "/gpt-agent/wangzherongyao/";
    private static final String[] PATHS = {BP + "banHero", BP + "routesWinHero", BP + "pickHero", BP + "heroConfirm",
            WZRY + "playerRouterDiscriminate", WZRY + "playerRouterDiscriminateDetail", WZRY + "matchResultV2",
            WZRY + "gameData", WZRY + "matchResultKeywordV2"};

    public final Application context = RuntimeEnvironment.getApplication();
    private final Map<String, Integer> seen = new HashMap<>();
    public final WindowManager windowManager;
    private int frames;
    private final GameInfoService gameInfo;
    private final Map<String, String> status = new LinkedHashMap<>();
    private final List<String> properties = new ArrayList<>();
    private TmgpGameControl control;

    public TmgpTestHost() throws Exception {
        installPackage("com.xiaomi.joyose", 1, null);
        Bundle gameCenterMeta = new Bundle();
        gameCenterMeta.putBoolean("com.xiaomi.gamecenter.ai.support", true);
        installPackage("com.xiaomi.gamecenter", 1, gameCenterMeta);
        ShadowSettings.setCanDrawOverlays(true);
        // A new match: nothing kept from an earlier one, as the BP step releases it on entry.
        TmgpTempDataManager.getInstance().releaseAll(true);

        gameInfo = Robolectric.buildService(GameInfoService.class).create().get();
        shadowOf(context).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("game_info").setPackage("com.xiaomi.joyose"),
                new ComponentName("com.xiaomi.joyose", GameInfoService.class.getName()),
                gameInfo.onBind(null));
        windowManager = new GameLayerWindowManager((WindowManager) context.getSystemService(Context.WINDOW_SERVICE));

        GameAiTestServer.start();
        for (String path : PATHS) {
            GameAiTestServer.respond(path, 404, "");
            seen.put(path, GameAiTestServer.requests(path).size());
        }
        idleUntil(VenusAiCore::finishInit, 10000);
    }

    public void installPackage(String name, int versionCode, Bundle meta) {
        PackageInfo info = new PackageInfo();
        info.packageName = name;
        info.versionCode = versionCode;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = name;
        info.applicationInfo.metaData = meta;
        shadowOf(context.getPackageManager()).installPackage(info);
    }

    /** Cloud and user switches as the provider and the cloud sync would set them. */
    public void settings(int bpOperate, int playingOperate) throws Exception {
        AiSettingsManager settings = AiSettingsManager.getInstance();
        String id = settings.getTmgpSettingsConfig().getId();
        settings.changeSettingCloudConfig(context, id, TmgpSettingsConfig.KEY_GAMEAI_TMGP_BP_CLOUD, 1, "{\"excReport\":[]}", "");
        settings.changeSettingCloudConfig(context, id, TmgpSettingsConfig.KEY_GAMEAI_TMGP_PLAYING_CLOUD, 1, "{\"excReport\":[]}", "");
        settings.changeSettingOperateConfig(context, id, TmgpSettingsConfig.KEY_GAMEAI_TMGP_BP_OPERATE, bpOperate);
        settings.changeSettingOperateConfig(context, id, TmgpSettingsConfig.KEY_GAMEAI_TMGP_PLAYING_OPERATE, playingOperate);
    }

    /** The game-info app's state: a regular match at normal quality, in the given scene. */
    public void regularMatch(String sceneId) {
        status.put("40", "1");
        status.put("10", "1");
        status.put("8", "1");
        status.put("16", "1");
        status.put("sceneId", sceneId);
        publishStatus();
    }

    /** The game-info app reports a new value and pushes it to its callbacks. */
    public void status(String key, String value) throws Exception {
        status.put(key, value);
        publishStatus();
        gameInfo.updateGameInfo(new JSONObject().put("gameName", PKG).put(key, value).toString());
    }

    private void publishStatus() {
        try {
            JSONObject json = new JSONObject().put("gameName", PKG);
            for (Map.Entry<String, String> entry : status.entrySet()) {
                json.put(entry.getKey(), entry.getValue());
            }
            for (String key : status.keySet()) {
                gameInfo.setGameStatus(key, json.toString());
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** What the model stand-in answers for its native method, read on every call. */
    public void model(String nativeMethod, String json) throws IOException {
        File file = new File(context.getCacheDir(), "tgpaailib." + nativeMethod + ".json");
        Files.write(file.toPath(), json.getBytes(StandardCharsets.UTF_8));
        System.setProperty("tgpaailib." + nativeMethod, file.getAbsolutePath());
        properties.add("tgpaailib." + nativeMethod);
    }

    /** The server's answer for a path: {code:0, data}. */
    public void serve(String path, String data) {
        GameAiTestServer.respond(path, 200, "{\"code\":0,\"msg\":\"\",\"data\":" + data + "}");
    }

    /** Starts the TMGP control as GameAiEngin does when the game comes to the foreground. */
    public TmgpGameControl startControl() {
        readyControl();
        idleUntil(() -> control.getGameAdapter() != null && control.getGameAdapter().isRunning(), 30000);
        return control;
    }

    /** The control as GameAiEngin readies it, without waiting for its adapter to run. */
    public TmgpGameControl readyControl() {
        control = new TmgpGameControl(context, PKG, windowManager, new com.xiaomi.venus.gameaibaselib.Joyose.JoyoseEngin(context));
        control.controlReady();
        return control;
    }

    public void close() throws IOException {
        if (control != null) {
            control.controlRelease();
            idle(200);
        }
        for (String property : properties) {
            System.clearProperty(property);
        }
    }

    /** Runs the main looper, with its clock, in step with real time until the condition holds. */
    public static void idleUntil(BooleanSupplier condition, long timeoutMs) {
        for (long waited = 0; !condition.getAsBoolean(); waited += 50) {
            assertTrue("timed out", waited < timeoutMs);
            idle(50);
        }
    }

    public static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** The first request of this run to a TMGP endpoint, or null. */
    public RecordedRequest request(String path) {
        List<RecordedRequest> all = GameAiTestServer.requests(path);
        return all.size() > seen.get(path) ? all.get(seen.get(path)) : null;
    }

    /** The floating view of that class now on screen, or null. */
    public <T extends View> T shown(Class<T> type) {
        ShadowWindowManagerImpl shadow = Shadow.extract(context.getSystemService(Context.WINDOW_SERVICE));
        for (View view : shadow.getViews()) {
            if (type.isInstance(view) && (!(view instanceof BaseFloatView) || ((BaseFloatView) view).isAddToWindow())) {
                return type.cast(view);
            }
        }
        return null;
    }

    /** All texts a view shows. */
    public static String texts(View view) {
        StringBuilder builder = new StringBuilder();
        if (view instanceof TextView) {
            builder.append(((TextView) view).getText()).append('|');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                builder.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return builder.toString();
    }

    /**
     * The game's screen as the capture stand-in hands it out: a frame of a supported size with the
     * given texts drawn black on white in their boxes.
     */
    public void frame(Map<OcrRegional, String> texts) throws IOException {
        System.setProperty("java.awt.headless", "true");
        BufferedImage image = new BufferedImage(WIDTH, HEIGHT, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, WIDTH, HEIGHT);
        g.setColor(Color.BLACK);
        for (Map.Entry<OcrRegional, String> entry : texts.entrySet()) {
            OcrRegional box = entry.getKey();
            int height = box.getBottom() - box.getTop();
            g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, Math.max(12, height * 2 / 3)));
            g.drawString(entry.getValue(), box.getLeft() + 4, box.getBottom() - height / 5);
        }
        g.dispose();
        File file = new File(context.getCacheDir(), "frame" + (++frames) + ".png");
        ImageIO.write(image, "png", file);
        System.setProperty(GameLayerWindowManager.FRAME_PROPERTY, file.getAbsolutePath());
        properties.add(GameLayerWindowManager.FRAME_PROPERTY);
    }
}
