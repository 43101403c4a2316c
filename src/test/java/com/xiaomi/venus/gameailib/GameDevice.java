package com.xiaomi.venus.gameailib;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.view.HyperCompositionSamplingListener;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.xiaomi.gamecenter.aifloat.AiFloatViewService;
import com.xiaomi.joyose.gameInfo.GameInfoService;
import com.xiaomi.venus.gameaibaselib.GameAiTestServer;
import com.xiaomi.venus.gameaibaselib.VenusAiCore;
import com.xiaomi.venus.gameaibaselib.base.BaseSettingConfig;
import com.xiaomi.venus.gameaibaselib.base.floatview.ToastFloatView;
import com.xiaomi.venus.gameaibaselib.base.game.BaseGameControl;
import com.xiaomi.venus.gameaibaselib.utils.screenshort.GameLayerWindowManager;
import com.xiaomi.venus.gameaicommonlib.input.GameInputInjector;
import com.xiaomi.venus.gameaitftlib.TftTempDataManager;
import com.xiaomi.venus.gameaitftlib.utils.TftLocalModelUtils;
import com.xiaomi.venus.gameaitmgplib.TmgpTempDataManager;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import okhttp3.mockwebserver.RecordedRequest;

/**
 * The phone the game assistants run on, as the game tests set it up: up for an hour, a 2400x1080
 * screen in landscape, overlay permission granted, the game-info app (Joyose, version 100) and the
 * game center (AI support on) installed with their stand-in services bound, input injection and
 * pixel sampling supported, the window service with the game-layer capture stand-in showing the
 * frame the test draws (a blank one first), the model stand-ins answering from files, the run's
 * game-AI server. A test (its @Rule) starts a game as the host does: it binds GameAiRunningService
 * and reports the game in the foreground. At the test's end the service is destroyed, which ends
 * the app's process (ShadowProcess records it); the settings the test changed and the model
 * answers go with it.
 */
public final class GameDevice extends ExternalResource {
    public Application app;
    public GameInfoService joyose;
    public AiFloatViewService gameCenter;
    public final GameInputInjector injector = GameInputInjector.getInstance();
    private WindowManager mScreen;
    private final Set<String> mProperties = new LinkedHashSet<>();
    private final List<Runnable> mSettingsBefore = new ArrayList<>();
    private ServiceController<GameAiRunningService> mService;
    private IGameAiInterface mBinder;

    @Override
    protected void before() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // a phone that has been on for a while: the capture intervals count from boot
        ShadowSystemClock.advanceBy(Duration.ofHours(1));
        mScreen = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        ShadowDisplay display = shadowOf(mScreen.getDefaultDisplay());
        display.setRealWidth(2400);
        display.setRealHeight(1080);
        display.setRotation(Surface.ROTATION_90);
        ShadowSettings.setCanDrawOverlays(true);
        install("com.xiaomi.joyose", 100, new Bundle());
        Bundle gameCenterMeta = new Bundle();
        gameCenterMeta.putBoolean("com.xiaomi.gamecenter.ai.support", true);
        install("com.xiaomi.gamecenter", 1, gameCenterMeta);
        joyose = Robolectric.buildService(GameInfoService.class).create().get();
        joyose.setVersion(100);
        bind("game_info", "com.xiaomi.joyose", GameInfoService.class.getName(), joyose.onBind(null));
        gameCenter = Robolectric.buildService(AiFloatViewService.class).create().get();
        bind("com.xiaomi.gamecenter.aifloat.AiFloatViewService", "com.xiaomi.gamecenter",
                AiFloatViewService.class.getName(), gameCenter.onBind(null));
        injector.setSupported(true);
        injector.clearInjectedEvents();
        HyperCompositionSamplingListener.setPixelColorAllow(true);
        ((ShadowContextImpl) Shadow.extract(app.getBaseContext()))
                .setSystemService(Context.WINDOW_SERVICE, new GameLayerWindowManager(mScreen));
        // a new process: no session data of an earlier one (the test clock restarts with each test,
        // so the TFT scene model's 500 ms answer cache would outlive its test)
        TftTempDataManager.getInstance().release();
        TmgpTempDataManager.getInstance().releaseAll(true);
        Field sceneCache = TftLocalModelUtils.class.getDeclaredField("tftSceneDetailResult");
        sceneCache.setAccessible(true);
        sceneCache.set(null, null);
        GameAiTestServer.start();
        show(new Frame());
        await(VenusAiCore::finishInit);
    }

    @Override
    protected void after() {
        try {
            close();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public void install(String packageName, int versionCode, Bundle metaData) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionCode = versionCode;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.metaData = metaData;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    private void bind(String action, String packageName, String className, IBinder binder) {
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(action).setPackage(packageName),
                new ComponentName(packageName, className), binder);
    }

    /** GameAiRunningService, created and bound as the host binds it (on the first call). */
    public GameAiRunningService service() {
        if (mService == null) {
            mService = Robolectric.buildService(GameAiRunningService.class).create();
            mBinder = IGameAiInterface.Stub.asInterface(mService.get().onBind(new Intent()));
        }
        return mService.get();
    }

    public IGameAiInterface binder() {
        service();
        return mBinder;
    }

    /** The host reports the game in the foreground; the service answers whether it is one of its games. */
    public boolean foreground(String packageName) throws Exception {
        boolean supported = binder().changeForegroundApp(packageName);
        idle();
        return supported;
    }

    /** Starts the game as the host does. */
    public void start(String packageName) throws Exception {
        assertTrue(packageName, foreground(packageName));
    }

    /** The game control the service runs now, or null. */
    public BaseGameControl<?, ?> control() {
        try {
            Field engine = GameAiRunningService.class.getDeclaredField("mGameAiEngin");
            engine.setAccessible(true);
            Field current = GameAiEngin.class.getDeclaredField("currentGameControl");
            current.setAccessible(true);
            return (BaseGameControl<?, ?>) current.get(engine.get(service()));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The service goes (the process ends with it); the settings and answers of the test are undone. */
    public void close() throws IOException {
        if (mService != null) {
            mService.destroy();
            mService = null;
        }
        settle();
        for (int i = mSettingsBefore.size() - 1; i >= 0; i--) {
            mSettingsBefore.get(i).run();
        }
        mSettingsBefore.clear();
        for (String property : mProperties) {
            System.clearProperty(property);
        }
        GameAiTestServer.stop();
    }

    /** The cloud sync sets a cloud setting of the game: its state and config. */
    public void cloud(BaseSettingConfig config, String key, int state, String cloudConfig) throws Exception {
        int before = config.getSettingCloudState(key);
        config.changeSettingCloud(app, key, state, cloudConfig, "");
        mSettingsBefore.add(() -> unchecked(() -> config.changeSettingCloud(app, key, before, null, "")));
    }

    /** The player changes a setting of the game, as the settings provider does. */
    public void operate(BaseSettingConfig config, String key, int value) throws Exception {
        int before = config.getSettingOperateState(key);
        config.changeSettingOperate(app, key, value);
        mSettingsBefore.add(() -> unchecked(() -> config.changeSettingOperate(app, key, before)));
    }

    /** The cloud offers a feature ("venus_gameai_tft_total") with that config and the player switches it on. */
    public void enable(BaseSettingConfig config, String feature, String cloudConfig) throws Exception {
        cloud(config, feature + "_cloud", 1, cloudConfig);
        operate(config, feature + "_operate", 1);
    }

    private interface Call {
        void run() throws Exception;
    }

    private static void unchecked(Call call) {
        try {
            call.run();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private void setProperty(String property, String value) {
        System.setProperty(property, value);
        mProperties.add(property);
    }

    /** The game-info app reports a new value of one of the game's states. */
    public void gameStatus(String packageName, String key, String value) {
        String json = "{\"gameName\":\"" + packageName + "\",\"" + key + "\":\"" + value + "\"}";
        joyose.setGameStatus(key, json);
        joyose.updateGameInfo(json);
    }

    /** What a model stand-in answers from now on for a native method, e.g. "tftsolib.nativeSceneDetect". */
    public void model(String libraryMethod, String answer) throws IOException {
        File file = File.createTempFile("model", ".json");
        file.deleteOnExit();
        Files.write(file.toPath(), answer.getBytes(StandardCharsets.UTF_8));
        setProperty(libraryMethod, file.getPath());
    }

    /** A success answer with its data, as the models and the server give it. */
    public static String ok(String data) {
        return "{\"code\":0,\"msg\":\"\",\"data\":" + data + "}";
    }

    /** What the game-AI server answers on that path. */
    public void serve(String path, String body) {
        GameAiTestServer.respond(path, 200, body);
    }

    /** The last request of the test on that path, or null. */
    public RecordedRequest request(String path) {
        List<RecordedRequest> requests = GameAiTestServer.requests(path);
        return requests.isEmpty() ? null : requests.get(requests.size() - 1);
    }

    /** The game's screen shows this frame from now on (a PNG file the capture stand-in reads). */
    public void show(Frame frame) throws IOException {
        File file = File.createTempFile("frame", ".png");
        file.deleteOnExit();
        ImageIO.write(frame.mImage, "png", file);
        setProperty(GameLayerWindowManager.FRAME_PROPERTY, file.getPath());
    }

    /** The float views of that class in the window now. */
    public <T extends View> List<T> floats(Class<T> type) {
        List<T> result = new ArrayList<>();
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(mScreen)).getViews()) {
            if (type.isInstance(view)) {
                result.add(type.cast(view));
            }
        }
        return result;
    }

    /** The float view of that class added last, or null. */
    public <T extends View> T shown(Class<T> type) {
        List<T> views = floats(type);
        return views.isEmpty() ? null : views.get(views.size() - 1);
    }

    /** The text of the toast shown now, or null. */
    public String toast() {
        ToastFloatView toast = shown(ToastFloatView.class);
        return toast == null ? null
                : ((TextView) toast.findViewById(com.xiaomi.venus.gameaibaselib.R.id.toast_tv_title)).getText().toString();
    }

    /** All texts a view shows, each followed by '|'. */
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

    /** The first view of the given type inside the view, or null. */
    public static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public List<GameInputInjector.InjectedEvent> injected() {
        return injector.getInjectedEvents();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets that time go by, on the main looper's clock and in real time. */
    public static void pass(long ms) {
        for (long passed = 0; passed < ms; passed += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /** Lets a second go by, so that work the app left to other threads ends. */
    public static void settle() {
        pass(1000);
    }

    /** Lets time go by until the condition holds (fails after 90 s). */
    public static void await(BooleanSupplier condition) {
        for (int i = 0; i < 1800; i++) {
            if (condition.getAsBoolean()) {
                return;
            }
            pass(50);
        }
        fail("timed out");
    }

    /** A white game frame the test draws on, 2400x1080 unless told. */
    public static final class Frame {
        private final BufferedImage mImage;
        private final Graphics2D mGraphics;

        public Frame() {
            this(2400, 1080);
        }

        public Frame(int width, int height) {
            System.setProperty("java.awt.headless", "true");
            mImage = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
            mGraphics = mImage.createGraphics();
            mGraphics.setColor(Color.WHITE);
            mGraphics.fillRect(0, 0, width, height);
            mGraphics.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        }

        /** Black text with its baseline at (x, y). */
        public Frame text(String text, int x, int y, int size) {
            mGraphics.setColor(Color.BLACK);
            mGraphics.setFont(new Font("WenQuanYi Micro Hei", Font.PLAIN, size));
            mGraphics.drawString(text, x, y);
            return this;
        }

        /** Bold black text filling the box. */
        public Frame box(int left, int top, int right, int bottom, String text) {
            int height = bottom - top;
            mGraphics.setColor(Color.BLACK);
            mGraphics.setFont(new Font(Font.SANS_SERIF, Font.BOLD, Math.max(12, height * 3 / 4)));
            mGraphics.drawString(text, left + 6, bottom - height / 5);
            return this;
        }

        public Frame pixel(int x, int y, int argb) {
            mImage.setRGB(x, y, argb);
            return this;
        }

        public Frame fill(int left, int top, int right, int bottom, int argb) {
            mGraphics.setColor(new Color(argb, true));
            mGraphics.fillRect(left, top, right - left, bottom - top);
            return this;
        }

        public Bitmap bitmap() {
            int width = mImage.getWidth();
            int height = mImage.getHeight();
            int[] pixels = mImage.getRGB(0, 0, width, height, null, 0, width);
            return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
        }
    }
}
