package com.xiaomi.migameservice;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Looper;

import com.qualcomm.qti.snpe.SNPE;
import com.xiaomi.platform.reflect.view.SurfaceControl;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

/**
 * What a run supplies: the screen frames (a PNG the capture stand-in reads), the answers of the
 * NPU models, and a wait for the app's threads.
 */
public final class TestFrames {
    public static final int BACKGROUND = 0xFF336633;

    /** A 2400x1080 game screen of one colour. */
    public static Bitmap screen() {
        Bitmap screen = Bitmap.createBitmap(2400, 1080, Bitmap.Config.ARGB_8888);
        screen.eraseColor(BACKGROUND);
        return screen;
    }

    /**
     * Draws one of the reference patterns of the shipped phash data into the rect: "lr" white
     * left half, "rl" white right half, "tb" white top half, "quad" white top-left and
     * bottom-right quarters; the rest black.
     */
    public static void draw(Bitmap screen, Rect rect, String pattern) {
        int w = rect.width();
        int h = rect.height();
        int[] pixels = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                boolean white;
                switch (pattern) {
                    case "lr": white = x < w / 2; break;
                    case "rl": white = x >= w / 2; break;
                    case "tb": white = y < h / 2; break;
                    default: white = (x < w / 2) == (y < h / 2); break;
                }
                pixels[y * w + x] = white ? 0xFFFFFFFF : 0xFF000000;
            }
        }
        screen.setPixels(pixels, 0, w, rect.left, rect.top, w, h);
    }

    /** The frame the next screen captures return. */
    public static void supply(Bitmap screen) throws IOException {
        File file = File.createTempFile("frame", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.setProperty(SurfaceControl.SCREENSHOT_PROPERTY, file.getPath());
    }

    /** The outputs the NPU models give from now on: {"model file": {"tensor": [floats]}}. */
    public static void supplyOutputs(String json) throws IOException {
        File file = File.createTempFile("snpe", ".json");
        Files.write(file.toPath(), json.getBytes(StandardCharsets.UTF_8));
        System.setProperty(SNPE.OUTPUTS_PROPERTY, file.getPath());
    }

    public static void clear() {
        System.clearProperty(SurfaceControl.SCREENSHOT_PROPERTY);
        System.clearProperty(SNPE.OUTPUTS_PROPERTY);
    }

    /** Runs the main looper until the condition holds; the app's own threads run meanwhile. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
