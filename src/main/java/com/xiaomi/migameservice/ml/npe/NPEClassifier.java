/*
 * Base for classifiers that run a model through the SNPE neural network runtime on an Android
 * device. applyModelInfo copies names and a version tag out of a ModelInfo, and loadModel stores
 * the NPETFContext that locates the model file. start then builds the network on the first
 * supported runtime and allocates one input tensor that subclasses refill for each image. stop and
 * unloadModel release the network. start, stop, loadModel, unloadModel and applyModelInfo are
 * synchronized on the instance, so they change bStart, mNeuralNetwork and mInputTensor under one
 * lock. Subclasses implement recognizeImage using argmax, the RGB-to-float helpers and
 * releaseOutputNodes.
 */
package com.xiaomi.migameservice.ml.npe;

import android.app.Application;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.qualcomm.qti.snpe.FloatTensor;
import com.qualcomm.qti.snpe.NeuralNetwork;
import com.qualcomm.qti.snpe.SNPE;
import com.xiaomi.migameservice.ml.Classifier;
import com.xiaomi.migameservice.ml.MLResult;
import com.xiaomi.migameservice.ml.ModelContext;
import com.xiaomi.migameservice.ml.datas.Image;
import com.xiaomi.migameservice.ml.datas.ModelInfo;
import com.xiaomi.migameservice.service.KeepService;
import com.xiaomi.migameservice.utils.I19tDebug;
import com.xiaomi.migameservice.utils.MLog;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public abstract class NPEClassifier<T> extends Classifier<T> {

    /**
     * if cpu fall back is enabled.
     */
    public final static int FLAG_FALLBACK_CPU = 1;

    private static final String TAG = NPEClassifier.class.getSimpleName();
    /**
     * Controls the timing logs and the builder's debug setting; enableStatLogging replaces it at
     * any time.
     */
    private boolean DEBUG = I19tDebug.DEBUG_LOG;

    /**
     * True between a successful start and the next stop or unloadModel; start and stop return
     * early based on it.
     */
    protected boolean bStart;
    protected NPETFContext mNPETFContext;
    /**
     * Created in start with the shape registered for mInputTensorName, reused for every image, and
     * released in stop.
     */
    protected FloatTensor mInputTensor;
    private List<String> mGpuRuntimeDeviceList = Arrays.asList(
            "venus",
            "renoir",
            "haydn",
            "star",
            "mars",
            "cmi",
            "umi",
            "cetus",
            "odin",
            "vili",
            "enuma",
            "elish",
            "nabu",
            "argo",
            "c7f993c51ecf1d101a005e64e94ddbf0",
            "970a3145a0df5dc97e909223299d49b9"
    );

    protected String mModelName;
    protected String mModelVersion;
    protected String[] mOutputLayers;
    protected String mInputTensorName;
    protected String[] mOutputTensorNames;
    protected NeuralNetwork mNeuralNetwork;

    @Override
    public void enableStatLogging(boolean debug) {
        DEBUG = debug;
    }

    @Override
    protected synchronized void unloadModel() {
        if (mNeuralNetwork != null) {
            mNeuralNetwork.release();
        }
        mNeuralNetwork = null;
        mNPETFContext = null;
        bStart = false;
    }

    @Override
    protected synchronized void loadModel(ModelContext modelList) {
        // The cast throws ClassCastException for any other ModelContext type; the network itself
        // is built in start, not here.
        mNPETFContext = (NPETFContext) modelList;
    }

    @Override
    public synchronized boolean applyModelInfo(Application application, ModelInfo modelInfo) {
        mModelName = modelInfo.getModelName();
        String filename = modelInfo.getFilename();
        String[] split = filename.split("\\.");
        // The version tag is the filename up to its first dot plus the model version, e.g.
        // "digits.dlc" with version 3 gives "digits_3"; start compares it with the version stored
        // in the model, and a filename without a dot uses the whole name.
        mModelVersion = split[0] + "_" + modelInfo.getVersion();
        // Output layer and tensor names are copied into arrays in list order, and subclasses pick
        // tensors by that order.
        mOutputLayers = new String[modelInfo.getOutputLayerNames().size()];
        modelInfo.getOutputLayerNames().toArray(mOutputLayers);
        mInputTensorName = modelInfo.getInputTensorName();
        mOutputTensorNames = new String[modelInfo.getOutputTensorNames().size()];
        modelInfo.getOutputTensorNames().toArray(mOutputTensorNames);
        return true;
    }

    @Override
    public synchronized void start() {
        // Starts without CPU fallback.
        start(0);
    }

    /**
     * Requires loadModel first, and a call while already started only logs; any network left from
     * an earlier run is released before a new one is built.
     */
    public synchronized void start(int flags) {
        if (mNPETFContext == null) {
            Log.e(TAG, "start fail with mNPETFContext == null");
            return;
        }

        if (bStart) {
            Log.e(TAG, "already started with " + mNeuralNetwork);
            return;
        }

        if (mNeuralNetwork != null) {
            mNeuralNetwork.release();
            mNeuralNetwork = null;

        }
        long start = System.nanoTime();
        SNPE.NeuralNetworkBuilder npeBuilder;
        npeBuilder = new SNPE.NeuralNetworkBuilder(mNPETFContext.getApplication());
        // Candidates are tried in order: the context's preferred runtime, then AIP, DSP, GPU and
        // CPU; the first one the builder reports as supported wins, and CPU is kept if none is.
        NeuralNetwork.Runtime test[] = {mNPETFContext.getPrefRuntime(), NeuralNetwork.Runtime.AIP, NeuralNetwork.Runtime.DSP, NeuralNetwork.Runtime.GPU, NeuralNetwork.Runtime.CPU};
        NeuralNetwork.Runtime runtime = NeuralNetwork.Runtime.CPU;
        for (int i = 0; i < test.length; i++) {
            MLog.d(TAG, "runtime " + test[i] + " support: " + npeBuilder.isRuntimeSupported(test[i]));
            if (npeBuilder.isRuntimeSupported(test[i])) {
                runtime = test[i];
                break;
            }
        }

        MLog.i(TAG, "runtime: " + runtime);

        File modelFile = mNPETFContext.getModelFile();
        try {
            String[] outputLayers = getOutputLayers();
            npeBuilder.setDebugEnabled(false)
                    .setRuntimeOrder(runtime)
                    .setModel(modelFile)
                    .setOutputLayers(outputLayers)
                    .setDebugEnabled(DEBUG)
                    .setPerformanceProfile(NeuralNetwork.PerformanceProfile.HIGH_POWER_SAVER);
            // Fallback is enabled only when the FLAG_FALLBACK_CPU bit is set, e.g. start(1).
            if ((flags & FLAG_FALLBACK_CPU) != 0) {
                npeBuilder.setCpuFallbackEnabled(true);
            }
        } catch (IllegalStateException | IOException e) {
            // A builder error or unreadable model file leaves bStart false and mNeuralNetwork
            // null, so isStarted reports false.
            Log.e(TAG, e.getMessage(), e);
            return;
        }
        // Runs only when every setting above was applied.
        mNeuralNetwork = npeBuilder.build();
        MLog.i(TAG, "runtime: " + runtime);

        if (DEBUG) {
            long end = System.nanoTime();
            // Nanoseconds divided by 1000 twice give whole milliseconds, e.g. 45300000 ns logs
            // 45ms.
            long time = (end - start) / 1000 / 1000;
            Log.d(TAG + "_DEBUG", " start : " + time + "ms");
        }

        String actualModelVersion = mNeuralNetwork.getModelVersion();
        // A mismatch only logs a warning; the network is still used.
        if (!TextUtils.equals(mModelVersion, actualModelVersion)) {
            Log.w(TAG, String.format(
                    "ModelVersion doesn't match, should be %s, actually %s",
                    mModelVersion, actualModelVersion));
        }

        // The shape comes from the network's input shapes keyed by the name set in applyModelInfo,
        // so the data written later must fill that shape.
        mInputTensor = mNeuralNetwork.createFloatTensor(mNeuralNetwork.getInputTensorsShapes().get(mInputTensorName));
        bStart = true;
    }

    @Override
    public synchronized void stop() {

        // Requires a loaded context; stopping twice only logs.
        if (mNPETFContext == null) {
            Log.e(TAG, "stop fail with mNPETFContext == null");
            return;
        }

        if (!bStart) {
            Log.e(TAG, "already stopped with " + mNeuralNetwork);
            return;
        }

        // The input tensor is released before the network that created it, and both are nulled so
        // a later start rebuilds them.
        if (mInputTensor != null) {
            mInputTensor.release();
            mInputTensor = null;
        }

        if (mNeuralNetwork != null) {
            mNeuralNetwork.release();
            mNeuralNetwork = null;
        }
        bStart = false;
        Log.d(TAG, "Stop Done : " + this);
    }

    @Override
    public boolean isStarted() {
        return bStart;
    }

    public String[] getOutputLayers() {
        return mOutputLayers;
    }

    @Override
    public String toString() {
        String name;
        // Reports "null runtime" when no network is built, otherwise the network's runtime after
        // the class name.
        if (mNeuralNetwork == null) {
            name = "null runtime";
        } else {
            name = mNeuralNetwork.getRuntime().toString();
        }
        return getClass().getSimpleName() + ":" + name;
    }

    /**
     * Returns the index of the largest value; ties keep the earliest index, so [0.1, 0.7, 0.7]
     * gives 1, and an empty array gives 0.
     */
    protected int argmax(float[] array) {
        int max = 0;
        for (int i = 0; i < array.length; i++) {
            if (array[i] > array[max]) {
                max = i;
            }
        }
        return max;
    }

    protected void writeRgbBitmapAsFloat(Image image, FloatTensor floatTensor) {
        // Writes from offset 0 with three floats per pixel; subclasses treat a
        // BufferOverflowException raised on this path as a tensor size mismatch.
        float[] floatArray = loadRgbBitmapAsFloat(image);
        floatTensor.write(floatArray, 0, floatArray.length);
    }

    /**
     * Preprocesses the image data from an RGB byte array to floating point.
     * Can be used by subclass
     */
    protected float[] loadRgbBitmapAsFloat(Image image) {
        // Output is interleaved row by row: three floats per pixel in red, green, blue order,
        // taken from bits 16 to 23, 8 to 15 and 0 to 7 of each int, with the top byte dropped.
        int[] pixels = image.getPixels();
        float[] floatArray = new float[pixels.length * 3];
        // Mean and scale of 127.5 map a channel byte v to (v - 127.5) / 127.5, e.g. pixel 0xFF8000
        // gives red 1.0, green about 0.0039 and blue -1.0.
        float IMAGE_MEAN = 127.5f;
        float IMAGE_STD = 127.5f;

        for (int y = 0; y < image.getHeight(); ++y) {
            for (int x = 0; x < image.getWidth(); ++x) {
                // The pixel index is y * width + x and the float offset is three times it, so
                // pixel x=2, y=1 in a width-4 image reads pixels[6] and writes floats 18 to 20.
                final int offset = (image.getWidth() * y + x) * 3;
                final int pixel = pixels[image.getWidth() * y + x];

                // Normalize channel values to [-1.0, 1.0]. This requirement varies by
                // model. For example, some models might require values to be normalized
                // to the range [0.0, 1.0] instead.
                floatArray[offset] = (((pixel >> 16) & 0xFF) - IMAGE_MEAN) / IMAGE_STD;
                floatArray[offset + 1] = (((pixel >> 8) & 0xFF) - IMAGE_MEAN) / IMAGE_STD;
                floatArray[offset + 2] = ((pixel & 0xFF) - IMAGE_MEAN) / IMAGE_STD;
            }
        }
        return floatArray;
    }

    @Override
    public abstract List<MLResult> recognizeImage(List<T> image);

    /**
     * Releases every output tensor returned by an execution.
     */
    protected void releaseOutputNodes(Map<String, FloatTensor> outputs) {
        if (DEBUG) {
            Log.i(getClass().getSimpleName(), "release floatTensor : outputs.size() =  " + outputs.size());
        }
        // Null tensors are skipped; the map itself is not cleared.
        for (Map.Entry<String, FloatTensor> entry : outputs.entrySet()) {
            FloatTensor tensor = entry.getValue();
            if (tensor != null) {
                tensor.release();
            }
        }
    }

    protected void exitWithReason(String msg) {
        // Starts KeepService with i19t_enable_mask set to 0 and the message as exit_reason; it
        // needs a loaded context, since the application comes from mNPETFContext.
        Intent intent = new Intent(mNPETFContext.getApplication(), KeepService.class);
        intent.putExtra("i19t_enable_mask", 0);
        intent.putExtra("exit_reason", msg);
        mNPETFContext.getApplication().startService(intent);
    }
}
