package com.xiaomi.venus.gameaitmgplib;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Region;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.Display;
import android.view.WindowManager;
import android.widget.TextView;

import com.xiaomi.joyose.gameInfo.GameInfoService;
import com.xiaomi.ocr.OcrRegional;
import com.xiaomi.venus.gameaibaselib.GameAiEnvConstants;
import com.xiaomi.venus.gameaibaselib.VenusAiCore;
import com.xiaomi.venus.gameaibaselib.base.floatview.BaseFloatView;
import com.xiaomi.venus.gameaibaselib.settings.AiSettingsManager;
import com.xiaomi.venus.gameaibaselib.settings.TmgpSettingsConfig;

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
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * The outside world of one TMGP run, as the phone would give it: Joyose (game-info app) and the
 * game center installed, the overlay permission granted, the game-info binder reporting the
 * scene, a window manager that captures the game layer (the frame the test supplies), the model
 * stand-in answering from files, and the game-AI server on MockWebServer at NET_HOST.
 */
public final class TmgpTestHost {
    public static final String PKG = "com.tencent.tmgp.sgame";
    public static final int WIDTH = 2146;
    public static final int HEIGHT = 964;

    public final Application context = RuntimeEnvironment.getApplication();
    public final MockWebServer server = new MockWebServer();
    public final List<RecordedRequest> requests = new CopyOnWriteArrayList<>();
    public final Map<String, String> answers = new ConcurrentHashMap<>();
    public final CaptureWindowManager windowManager;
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

        gameInfo = Robolectric.buildService(GameInfoService.class).create().get();
        shadowOf(context).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("game_info").setPackage("com.xiaomi.joyose"),
                new ComponentName("com.xiaomi.joyose", GameInfoService.class.getName()),
                gameInfo.onBind(null));
        windowManager = new CaptureWindowManager((WindowManager) context.getSystemService(Context.WINDOW_SERVICE));

        URL host = new URL(GameAiEnvConstants.NET_HOST);
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                requests.add(request);
                String body = answers.get(request.getPath());
                return new MockResponse().setBody(body != null ? body : "{\"code\":-2,\"msg\":\"not ready\"}");
            }
        });
        server.start(InetAddress.getByName(host.getHost()), host.getPort());
        idleUntil(VenusAiCore::finishInit, 10000);
    }

    private void installPackage(String name, int versionCode, Bundle meta) {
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
        answers.put(path, "{\"code\":0,\"msg\":\"\",\"data\":" + data + "}");
    }

    /** Starts the TMGP control as GameAiEngin does when the game comes to the foreground. */
    public TmgpGameControl startControl() {
        control = new TmgpGameControl(context, PKG, windowManager, new com.xiaomi.venus.gameaibaselib.Joyose.JoyoseEngin(context));
        control.controlReady();
        idleUntil(() -> control.getGameAdapter() != null && control.getGameAdapter().isRunning(), 30000);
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
        server.shutdown();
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

    public RecordedRequest request(String path) {
        for (RecordedRequest request : requests) {
            if (path.equals(request.getPath())) {
                return request;
            }
        }
        return null;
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

    /** A game frame of a supported size with the given texts drawn black on white in their boxes. */
    public static Bitmap frame(Map<OcrRegional, String> texts) {
        System.setProperty("java.awt.headless", "true");
        BufferedImage image = new BufferedImage(WIDTH, HEIGHT, BufferedImage.TYPE_INT_ARGB);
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
        int[] pixels = image.getRGB(0, 0, WIDTH, HEIGHT, null, 0, WIDTH);
        return Bitmap.createBitmap(pixels, WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
    }

    /**
     * The system window manager of a game phone: the real one, plus the capture of a game's layers
     * that the screenshot code finds by reflection. It hands out the frame the test supplies.
     */
    public static class CaptureWindowManager implements WindowManager {
        private final WindowManager mDelegate;
        private volatile Bitmap mFrame;

        CaptureWindowManager(WindowManager delegate) {
            mDelegate = delegate;
        }

        public void setFrame(Bitmap frame) {
            mFrame = frame;
        }

        public Bitmap captureGameLayers(String packageName) {
            Bitmap frame = mFrame;
            return frame == null ? null : frame.copy(Bitmap.Config.ARGB_8888, false);
        }

        @Override
        public Display getDefaultDisplay() {
            return mDelegate.getDefaultDisplay();
        }

        @Override
        public void removeViewImmediate(View view) {
            mDelegate.removeViewImmediate(view);
        }

        @Override
        public void requestAppKeyboardShortcuts(KeyboardShortcutsReceiver receiver, int deviceId) {
            mDelegate.requestAppKeyboardShortcuts(receiver, deviceId);
        }

        @Override
        public Region getCurrentImeTouchRegion() {
            return mDelegate.getCurrentImeTouchRegion();
        }

        @Override
        public void addView(View view, ViewGroup.LayoutParams params) {
            mDelegate.addView(view, params);
        }

        @Override
        public void updateViewLayout(View view, ViewGroup.LayoutParams params) {
            mDelegate.updateViewLayout(view, params);
        }

        @Override
        public void removeView(View view) {
            mDelegate.removeView(view);
        }
    }
}
