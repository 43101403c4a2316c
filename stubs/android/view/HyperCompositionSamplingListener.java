/*
 * Stand-in for the phone maker's hidden compositor API android.view.HyperCompositionSamplingListener:
 * on a device that supports it, the compositor reads the colours of the given screen pixels from
 * every composed frame and hands them to the registered listeners. Here there is no compositor:
 * whether the device allows pixel sampling is the device's state (off until the run sets it), and
 * the run hands in the composed frames (sampleFrame); the pixel at the top-left of each registered
 * rect goes to each listener of that display, through the listener's executor.
 */
package android.view;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

public abstract class HyperCompositionSamplingListener {

    private static final Map<HyperCompositionSamplingListener, int[]> sRegistered = new LinkedHashMap<>();
    private static volatile boolean sPixelColorAllow;

    private final Executor mExecutor;
    private int mDisplayId;

    public HyperCompositionSamplingListener(Executor executor) {
        mExecutor = executor;
    }

    /** One colour (0xAARRGGBB) per registered rect, in their order. */
    public abstract void onPixelColorCollected(int[] colors);

    public static boolean isPixelColorAllow() {
        return sPixelColorAllow;
    }

    /** Set by the run: whether this device's compositor supports pixel sampling. */
    public static void setPixelColorAllow(boolean allow) {
        sPixelColorAllow = allow;
    }

    /** rects: left, top, right, bottom of each sampled rect, in screen pixels. */
    public static void registerPixelColorListener(HyperCompositionSamplingListener listener, int displayId, int[] rects) {
        synchronized (sRegistered) {
            listener.mDisplayId = displayId;
            sRegistered.put(listener, rects.clone());
        }
    }

    public static void unregisterPixelColorListener(HyperCompositionSamplingListener listener) {
        synchronized (sRegistered) {
            sRegistered.remove(listener);
        }
    }

    /** Called by the run with a composed frame of the display. */
    public static void sampleFrame(int displayId, Bitmap frame) {
        List<Map.Entry<HyperCompositionSamplingListener, int[]>> entries;
        synchronized (sRegistered) {
            entries = new ArrayList<>(sRegistered.entrySet());
        }
        for (Map.Entry<HyperCompositionSamplingListener, int[]> entry : entries) {
            HyperCompositionSamplingListener listener = entry.getKey();
            if (listener.mDisplayId != displayId) {
                continue;
            }
            int[] rects = entry.getValue();
            int[] colors = new int[rects.length / 4];
            for (int i = 0; i < colors.length; i++) {
                int x = Math.min(Math.max(rects[i * 4], 0), frame.getWidth() - 1);
                int y = Math.min(Math.max(rects[i * 4 + 1], 0), frame.getHeight() - 1);
                colors[i] = frame.getPixel(x, y);
            }
            listener.mExecutor.execute(() -> listener.onPixelColorCollected(colors));
        }
    }
}
