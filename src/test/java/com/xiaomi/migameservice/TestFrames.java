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
import java.util.Map;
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

    /** The fingerprints of the reference patterns of the shipped phash data. */
    private static final Map<String, Long> PATTERNS = Map.of(
            "a", 0xBB0F1798A3773418L, "b", 0xD92AD3097D984A5DL,
            "c", 0xE5B3F440BE1A4792L, "d", 0x954DE301AFCAC4E5L);

    /**
     * Draws one of the reference patterns of the shipped phash data ("a" to "d") into the rect:
     * its shading around mid grey.
     */
    public static void draw(Bitmap screen, Rect rect, String pattern) {
        int w = rect.width();
        int h = rect.height();
        double[] shading = shading(PATTERNS.get(pattern), w, h);
        int[] pixels = new int[w * h];
        for (int i = 0; i < pixels.length; i++) {
            int grey = (int) Math.round(128 + 4 * shading[i]);
            pixels[i] = 0xFF000000 | grey << 16 | grey << 8 | grey;
        }
        screen.setPixels(pixels, 0, w, rect.left, rect.top, w, h);
    }

    /**
     * The shading of a fingerprint across a w x h rect, row by row: the sum of the 8x8 lowest
     * cosine waves, each added where its bit of the fingerprint is set and taken away where it is
     * clear (the constant term left out).
     */
    public static double[] shading(long finger, int w, int h) {
        double[] shading = new double[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                double sum = 0;
                for (int u = 0; u < 8; u++) {
                    for (int v = u == 0 ? 1 : 0; v < 8; v++) {
                        double wave = Math.cos((2 * y + 1) * u * Math.PI / (2 * h)) * Math.cos((2 * x + 1) * v * Math.PI / (2 * w));
                        sum += ((finger >>> (63 - u * 8 - v)) & 1) == 1 ? wave : -wave;
                    }
                }
                shading[y * w + x] = sum;
            }
        }
        return shading;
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
