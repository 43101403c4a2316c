package com.xiaomi.venus.gameaiocrsolib;

import android.content.Context;

import com.xiaomi.ocr.OcrRegional;
import com.xiaomi.venus.gameaibasesolib.bean.BitmapData;
import com.xiaomi.venus.gameaibasesolib.utils.BaseAiModelStaticControl;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Singleton over the native OCR library "ocrsolib". It reads the text of rectangles of one frame;
 * results are keyed by the caller's own OcrRegional instances.
 */
public class AiOcrStaticControl extends BaseAiModelStaticControl {

    public static final String AI_RESOURCE_DIR = "ocrmodel";

    private static AiOcrStaticControl instance;

    private AiOcrStaticControl() {

    }

    public static AiOcrStaticControl getInstance() {
        if (instance == null) {
            synchronized (AiOcrStaticControl.class) {
                if (instance == null) {
                    instance = new AiOcrStaticControl();
                }
            }
        }
        return instance;
    }

    /**
     * Returns the OCR working dir in external app storage; getExternalFilesDir returns null when
     * shared storage is unavailable, and the call then fails with an exception.
     */
    @Override
    public String handleResourceIo(Context context) throws Exception {
        File internalFile = context.getExternalFilesDir(AI_RESOURCE_DIR);
        return internalFile.getAbsolutePath();
    }

    @Override
    public void handleLoadLibrary(String modelFilePath) throws Exception {
        System.loadLibrary("ocrsolib");
    }

    @Override
    public boolean handleNativeInit(String modelFilePath) throws Exception {
        return nativeInit(isShowNativeLog(), modelFilePath);
    }

    @Override
    public void handleNativeRelease() throws Exception {
        nativeRelease();
    }

    /**
     * Reads every region of the frame. The map holds one entry per region that gave text; it is
     * empty for a null or empty list and while the model cannot run.
     */
    public synchronized Map<OcrRegional, String> doOCRRegionRecognizeDetail(BitmapData bitmapData,
            List<OcrRegional> ocrRegionals) throws Exception {
        Map<OcrRegional, String> result = new HashMap<>();
        if (bitmapData == null || ocrRegionals == null || ocrRegionals.isEmpty() || !canRunModel()) {
            return result;
        }
        // Four ints per region: left, top, right, bottom in pixels.
        int[] rects = new int[ocrRegionals.size() * 4];
        for (int i = 0; i < ocrRegionals.size(); i++) {
            OcrRegional regional = ocrRegionals.get(i);
            rects[i * 4] = regional.getLeft();
            rects[i * 4 + 1] = regional.getTop();
            rects[i * 4 + 2] = regional.getRight();
            rects[i * 4 + 3] = regional.getBottom();
        }
        String[] texts = nativeRegionsRecognize(bitmapData.getData(), bitmapData.getWidth(),
                bitmapData.getHeight(), rects);
        if (texts == null) {
            throw new Exception("ocr failed");
        }
        for (int i = 0; i < ocrRegionals.size() && i < texts.length; i++) {
            if (texts[i] != null) {
                result.put(ocrRegionals.get(i), texts[i]);
            }
        }
        return result;
    }

    public static native boolean nativeInit(boolean debug, String modelFilePath);

    public static native void nativeRelease();

    /**
     * pixels are packed ARGB, one int per pixel with the row stride equal to width. Returns one
     * text per rectangle, null for a rectangle that gave none.
     */
    public static native String[] nativeRegionsRecognize(int[] pixels, int width, int height, int[] rects);
}
