package com.xiaomi.venus.gameailib;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Looper;
import android.view.Display;
import android.view.HyperCompositionSamplingListener;
import android.view.View;
import android.view.WindowManager;

import com.xiaomi.gamecenter.aifloat.AiFloatViewService;
import com.xiaomi.joyose.gameInfo.GameInfoService;
import com.xiaomi.venus.gameaibaselib.utils.screenshort.GameLayerWindowManager;
import com.xiaomi.venus.gameaicommonlib.input.GameInputInjector;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

/**
 * The phone a game assistant runs on, as the game tests set it up: up for an hour, a 2400x1080 landscape screen,
 * overlay permission granted, the game-info app (Joyose, version 100) and the game center (AI
 * support on) installed with their services, input injection and pixel sampling supported, and
 * the window service with the game-layer capture stand-in, which returns the frame the test shows.
 */
public final class GameDevice {

    public final Application app;
    public final GameInfoService joyose;
    public final AiFloatViewService gameCenter;
    /** The phone's window service, with its game-layer capture (the project's stand-in). */
    public final WindowManager windowManager;
    private final WindowManager mHostWindowManager;

    public GameDevice() {
        app = RuntimeEnvironment.getApplication();
        // a phone that has been on for a while: the capture intervals count from boot
        ShadowSystemClock.advanceBy(Duration.ofHours(1));
        Display display = ((WindowManager) app.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        ShadowDisplay shadowDisplay = shadowOf(display);
        shadowDisplay.setRealWidth(2400);
        shadowDisplay.setRealHeight(1080);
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
        GameInputInjector.getInstance().setSupported(true);
        HyperCompositionSamplingListener.setPixelColorAllow(true);
        mHostWindowManager = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        windowManager = new GameLayerWindowManager(mHostWindowManager);
        ShadowContextImpl context = Shadow.extract(app.getBaseContext());
        context.setSystemService(Context.WINDOW_SERVICE, windowManager);
    }

    private void install(String packageName, int versionCode, Bundle metaData) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionCode = versionCode;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.metaData = metaData;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    private void bind(String action, String packageName, String className, android.os.IBinder binder) {
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(action).setPackage(packageName),
                new ComponentName(packageName, className), binder);
    }

    /** The game's screen shows this frame from now on (a PNG file the capture stand-in reads). */
    public void show(Frame frame) throws IOException {
        File file = File.createTempFile("frame", ".png");
        file.deleteOnExit();
        ImageIO.write(frame.mImage, "png", file);
        System.setProperty(GameLayerWindowManager.FRAME_PROPERTY, file.getPath());
    }

    /** The game's screen is gone. */
    public void release() {
        System.clearProperty(GameLayerWindowManager.FRAME_PROPERTY);
    }

    /** The game-info app reports a new value of one of the game's states. */
    public void gameStatus(String packageName, String key, String value) {
        String json = "{\"gameName\":\"" + packageName + "\",\"" + key + "\":\"" + value + "\"}";
        joyose.setGameStatus(key, json);
        joyose.updateGameInfo(json);
    }

    /**
     * Runs the main looper, with the clock going about as fast as real time, until the condition
     * holds (at most 30 s).
     */
    public static boolean await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(100);
        }
        return false;
    }

    /** Lets a second go by, so that work the app left to other threads (model release...) ends. */
    public static void settle() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
    }

    /** The float views the app has in the window now, of the given class. */
    public <T extends View> List<T> floats(Class<T> type) {
        List<T> result = new ArrayList<>();
        ShadowWindowManagerImpl windows = Shadow.extract(mHostWindowManager);
        for (View view : windows.getViews()) {
            if (type.isInstance(view)) {
                result.add(type.cast(view));
            }
        }
        return result;
    }

    /** A white 2400x1080 game frame the test draws on. */
    public static final class Frame {
        private final BufferedImage mImage = new BufferedImage(2400, 1080, BufferedImage.TYPE_INT_ARGB);
        private final Graphics2D mGraphics;

        public Frame() {
            System.setProperty("java.awt.headless", "true");
            mGraphics = mImage.createGraphics();
            mGraphics.setColor(Color.WHITE);
            mGraphics.fillRect(0, 0, 2400, 1080);
            mGraphics.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        }

        /** Black text with its baseline at (x, y). */
        public Frame text(String text, int x, int y, int size) {
            mGraphics.setColor(Color.BLACK);
            mGraphics.setFont(new Font("WenQuanYi Micro Hei", Font.PLAIN, size));
            mGraphics.drawString(text, x, y);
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
            int[] pixels = mImage.getRGB(0, 0, 2400, 1080, null, 0, 2400);
            return Bitmap.createBitmap(pixels, 2400, 1080, Bitmap.Config.ARGB_8888);
        }
    }
}
