/*
 * Base class for MACE-backed classifiers. applyModelInfo copies the model name, a version string
 * and the tensor names from a ModelInfo. loadModel stores the MaceTFContext that start and
 * exitWithReason later read. start sets bStart once and refuses to run without a context or a
 * second time. Subclasses implement recognizeImage using argmax and loadRgbBitmapAsFloat.
 * unloadModel and stop do nothing here, so bStart stays true once set.
 */
package com.xiaomi.migameservice.ml.mace;

import android.app.Application;
import android.content.Intent;
import android.util.Log;

import com.xiaomi.migameservice.ml.Classifier;
import com.xiaomi.migameservice.ml.MLResult;
import com.xiaomi.migameservice.ml.ModelContext;
import com.xiaomi.migameservice.ml.datas.Image;
import com.xiaomi.migameservice.ml.datas.ModelInfo;
import com.xiaomi.migameservice.service.KeepService;
import com.xiaomi.migameservice.utils.I19tDebug;

import java.util.List;

public abstract class MaceClassifier<T> extends Classifier<T> {

    public static final int FLAG_FALLBACK_CPU = 1;
    /**
     * Fixed engine-tuning values that subclasses pass to the native creation call.
     */
    protected static final String APU_BINARY_FILE = "";
    protected static final int APU_CACHE_POLICY = 0;
    protected static final String APU_STORAGE_FILE = "";
    protected static final int CPU_AFFINITY_POLICY = 1;
    protected static final int GPU_PERF_HINT = 3;
    protected static final int GPU_PRIORITY_HINT = 3;
    protected static final int OMP_NUM_THREADS = 1;
    private static final String TAG = "MaceClassifier";
    protected boolean bStart;
    protected MaceTFContext mMaceTFContext;
    protected String[] mOutputLayers;
    protected String mModelName;
    protected String mModelVersion;
    protected String mInputTensorName;
    protected String[] mOutputTensorNames;
    private boolean DEBUG = I19tDebug.DEBUG_LOG;

    @Override
    public void enableStatLogging(boolean debug) {
        this.DEBUG = debug;
    }

    @Override
    protected synchronized void unloadModel() {
    }

    @Override
    protected synchronized void loadModel(ModelContext modelContext) {
        // Must run before start, which returns early while the context is null.
        mMaceTFContext = (MaceTFContext) modelContext;
    }

    @Override
    public synchronized boolean applyModelInfo(Application app, ModelInfo modelInfo) {
        // setup name and model file path
        mModelName = modelInfo.getModelName();
        // Keeps the filename up to its first dot plus the version, e.g. "region.pb" with version 2
        // gives "region_2".
        mModelVersion = modelInfo.getFilename().split("\\.")[0] + "_" + modelInfo.getVersion();

        // Name and version are already set when this returns false, but the tensor names are not.
        if (modelInfo.getOutputLayerNames() == null) {
            return false;
        }
        mOutputLayers = modelInfo.getOutputLayerNames().toArray(new String[modelInfo.getOutputLayerNames().size()]);

        mInputTensorName = modelInfo.getInputTensorName();
        mOutputTensorNames = modelInfo.getOutputTensorNames().toArray(new String[modelInfo.getOutputTensorNames().size()]);
        return true;
    }

    @Override
    public void start() {
        start(0);
    }

    /**
     * intParam is unused here. Repeated calls log an error and leave state unchanged.
     */
    public synchronized void start(int intParam) {
        if (mMaceTFContext == null) {
            Log.e(TAG, "start fail with mNPETFContext == null");
            return;
        }
        if (bStart) {
            Log.e(TAG, "already started");
            return;
        }
        long t1 = 0;
        if (DEBUG) {
            t1 = System.nanoTime();
        }

        if (DEBUG) {
            long t2 = System.nanoTime();
            long spt = (t2 - t1) / 1000 / 1000;
            Log.d(TAG + "_DEBUG", " start : " + spt + "ms");
        }

        bStart = true;
    }

    @Override
    public boolean isStarted() {
        return bStart;
    }

    @Override
    public void stop() {
    }

    @Override
    public abstract List<MLResult> recognizeImage(List<T> images);

    /**
     * Ties keep the earliest index. An empty array returns 0, and NaN entries never win a
     * comparison.
     */
    protected int argmax(float[] array) {
        int max = 0; // position of max val
        for (int i = 0; i < array.length; i++) {
            if (array[i] > array[max]) {
                max = i;
            }
        }
        return max;
    }

    protected int argmax(List<Float> array) {
        int max = 0; // position of max val
        for (int i = 0; i < array.size(); i++) {
            if (array.get(i) > array.get(max)) {
                max = i;
            }
        }
        return max;
    }

    /**
     * Writes interleaved R,G,B per pixel in row-major order. Each channel maps 0..255 linearly to
     * -1..1, e.g. 255 gives 1.0, 0 gives -1.0 and 128 gives about 0.004.
     */
    protected float[] loadRgbBitmapAsFloat(Image image) {
        int[] pixels = image.getPixels();
        float[] result = new float[pixels.length * 3];
        for (int h = 0; h < image.getHeight(); h++) {
            for (int w = 0; w < image.getWidth(); w++) {
                int i = h * image.getWidth() + w;
                int k = i * 3;
                int rgb = pixels[i];
                result[k] = (float) (((rgb >> 16) & 0xff) - 127.5) / 127.5f;
                result[k + 1] = (float) (((rgb >> 8) & 0xff) - 127.5) / 127.5f;
                result[k + 2] = (float) ((rgb & 0xff) - 127.5) / 127.5f;
            }
        }
        return result;
    }

    /**
     * Asks KeepService to disable the feature (mask 0) and record the reason. This needs loadModel
     * to have set mMaceTFContext.
     */
    protected void exitWithReason(String msg) {
        Intent i = new Intent(mMaceTFContext.getApplication(), KeepService.class);
        i.putExtra("i19t_enable_mask", 0);
        i.putExtra("exit_reason", msg);
        mMaceTFContext.getApplication().startService(i);
    }
}
