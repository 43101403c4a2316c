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

    /**
     * The fingerprints of the reference patterns of the shipped phash data: "a" the left half
     * bright, "b" two-column stripes, "c" row stripes, "d" a checkerboard of cells.
     */
    private static final Map<String, Long> PATTERNS = Map.of(
            "a", 0xF0F0F0F0F0F0F0F0L, "b", 0xCCCCCCCCCCCCCCCCL,
            "c", 0xFF00FF00FF00FF00L, "d", 0xAA55AA55AA55AA55L);

    /**
     * Draws one of the reference patterns of the shipped phash data ("a" to "d") into the rect:
     * its bright cells light grey, the others dark grey.
     */
    public static void draw(Bitmap screen, Rect rect, String pattern) {
        int w = rect.width();
        int h = rect.height();
        boolean[] bright = cells(PATTERNS.get(pattern), w, h);
        int[] pixels = new int[w * h];
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = bright[i] ? 0xFFC0C0C0 : 0xFF404040;
        }
        screen.setPixels(pixels, 0, w, rect.left, rect.top, w, h);
    }

    /**
     * Which pixels of a w x h rect lie in the bright cells of a fingerprint, row by row: the rect
     * cut into 8x8 cells as SimilarPhoto cuts it, the top-left cell giving the top bit.
     */
    public static boolean[] cells(long finger, int w, int h) {
        boolean[] bright = new boolean[w * h];
        for (int row = 0; row < 8; row++) {
            for (int col = 0; col < 8; col++) {
                boolean set = ((finger >>> (63 - row * 8 - col)) & 1) == 1;
                for (int y = row * h / 8; y < (row + 1) * h / 8; y++) {
                    for (int x = col * w / 8; x < (col + 1) * w / 8; x++) {
                        bright[y * w + x] = set;
                    }
                }
            }
        }
        return bright;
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
