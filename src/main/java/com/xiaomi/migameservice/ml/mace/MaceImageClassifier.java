/*
 * Region classifier over the native MACE engine. applyModelInfo reads the threshold, builds the
 * context from the model path and device, and loads the id-to-title map. start builds the native
 * engine from "<path>.pb" and "<path>.data" and marks the instance started only on success.
 * recognizeImage resizes each image to 224x224 and normalises it. It then runs the native call,
 * takes the top class and swaps low-confidence non-zero classes for "unknown". The titles are
 * returned in one MLResult, in image order.
 */
package com.xiaomi.migameservice.ml.mace;

import android.app.Application;
import android.util.Log;

import com.xiaomi.mace.JniMaceUtils;
import com.xiaomi.migameservice.ml.MLResult;
import com.xiaomi.migameservice.ml.datas.Image;
import com.xiaomi.migameservice.ml.datas.ModelInfo;
import com.xiaomi.migameservice.utils.I19tDebug;
import com.xiaomi.migameservice.utils.MLog;

import java.nio.BufferOverflowException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class MaceImageClassifier extends MaceClassifier<Image> {

    public static final String PARAMS_KEY_THRESHOLD = "threshold";
    private static final String TAG = "MaceImageClassifier";
    private static final String TAG_DEBUG = TAG + "_DEBUG";
    private boolean DEBUG = I19tDebug.DEBUG_LOG;
    /**
     * Minimum top score for a non-zero class; the "threshold" model parameter replaces it.
     */
    private float mThreshold = 0.8F;
    /**
     * Images are resized to this square side, so the model input is 224*224*3 = 150528 floats.
     */
    private int mImageSize = 224;
    private HashMap<Integer, String> mLabelsMap = new HashMap<>();

    @Override
    public synchronized boolean applyModelInfo(Application app, ModelInfo modelInfo) {
        super.applyModelInfo(app, modelInfo);
        // get parameters
        HashMap<String, String> params = modelInfo.getParams();
        if (params != null && params.containsKey(PARAMS_KEY_THRESHOLD)) {
            // A non-numeric value throws NumberFormatException, which propagates to the caller.
            mThreshold = Float.parseFloat(params.get(PARAMS_KEY_THRESHOLD));
        }
        if (DEBUG) {
            for (int i = 0; i < mOutputLayers.length; i++)
                Log.d(TAG, "mOutputLayers: " + mOutputLayers[i]);
            for (int i = 0; i < mOutputTensorNames.length; i++)
                Log.d(TAG, "mOutputTensorNames: " + mOutputTensorNames[i]);
        }
        String path = modelInfo.getLocalModelPath();
        String device = modelInfo.getDevice();
        loadModel(new MaceTFContext(app, path, device));
        loadLabelsMap(modelInfo);
        return true;
    }

    private void loadLabelsMap(ModelInfo modelInfo) {
        HashMap<String, String> labelTitle = modelInfo.getLabelTitleMap();
        if (labelTitle == null) {
            return;
        }
        for (String key : labelTitle.keySet()) {
            // Strips every "skin_" and "previous_" substring, e.g. "skin_hero" becomes "hero".
            // Keys must parse as integers, or Integer.valueOf throws.
            String value = labelTitle.get(key).replaceAll("(skin_)|(previous_)", "");
            mLabelsMap.put(Integer.valueOf(key), value);
        }
        // Reserved id used by recognizeImageInner for predictions below the threshold.
        mLabelsMap.put(-1, "unknown");
    }

    @Override
    public void start() {
        start(0);
    }

    @Override
    public synchronized void start(int intParam) {
        MLog.d(TAG, "start");
        if (mMaceTFContext == null) {
            Log.e(TAG, "start fail with mNPETFContext == null");
            return;
        }
        if (bStart) {
            Log.e(TAG, "already started with ");
            return;
        }

        long t1 = 0;
        if (DEBUG) {
            t1 = System.nanoTime();
        }

        MLog.d(TAG, "mInputTensorName: " + mInputTensorName);
        MLog.d(TAG, "mOutputTensorNames: " + Arrays.toString(mOutputTensorNames));
        // The model path is a base name: the graph and weight files are found by adding these two
        // suffixes.
        String modelFile = mMaceTFContext.getModelFile() + ".pb";
        String modelDataFile = mMaceTFContext.getModelFile() + ".data";
        String device = mMaceTFContext.getRuntime();
        MLog.d(TAG, "modelFile: " + modelFile);
        MLog.d(TAG, "modelDataFile: " + modelDataFile);
        MLog.d(TAG, "device: " + device);
        // Returning here leaves bStart false, so a later start call can try again.
        if (device == null) {
            MLog.e(TAG, "device is null!");
            return;
        }
        // The tensor names are fixed to "input" and "Softmax" here; the names read from ModelInfo
        // are only logged.
        int ret = JniMaceUtils.maceRegionClassifyCreateEngine(CPU_AFFINITY_POLICY,
                OMP_NUM_THREADS, GPU_PERF_HINT,
                GPU_PRIORITY_HINT, device, APU_CACHE_POLICY,
                APU_BINARY_FILE, APU_STORAGE_FILE,
                modelFile, modelDataFile,
                new String[]{"input"},
                new String[]{"Softmax"});
        MLog.d(TAG, "maceRegionClassifyCreateEngine ret: " + ret);
        if (ret != 0) {
            MLog.e(TAG, "maceRegionClassifyCreateEngine failed, ret: " + ret);
            return;
        }

        if (DEBUG) {
            long t2 = System.nanoTime();
            long spt = (t2 - t1) / 1000 / 1000;
            Log.d(TAG_DEBUG, " start : " + spt + "ms");
        }

        // bStart is set only when the engine creation status is zero.
        bStart = true;
    }

    @Override
    public synchronized List<MLResult> recognizeImage(List<Image> images) {
        try {
            return recognizeImageInner(images);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (BufferOverflowException e) {
            e.printStackTrace();
            Log.e(TAG, "Error while running SNPE, please check if tensor match.");
            // A tensor-size mismatch also tells KeepService to disable the feature with this
            // reason.
            exitWithReason("Error while running SNPE, please check if tensor match.");
        } catch (Exception e) {
            e.printStackTrace();
        }

        List<String> labels = new ArrayList<>();
        List<MLResult> result = new ArrayList<>();
        result.add(new MLResult(labels));
        return result;
    }

    private List<MLResult> recognizeImageInner(List<Image> images) throws IllegalStateException {
        List<String> ingredientArr = new ArrayList<>();
        for (int i = 0; i < images.size(); i++) {
            Image image = images.get(i);
            // Only non-224x224 images are resized; matching images are used as they are.
            if (!checkImageSize(image)) {
                image = image.resizeTo(mImageSize, mImageSize);
            }

            float[] input = loadRgbBitmapAsFloat(image);


            long nanoTime = System.nanoTime();

            //get the output predictions
            float[] xout = JniMaceUtils.maceRegionClassify(input);

            MLog.d(Mace.MACE_PERF_TAG, "image classifier: " + (System.nanoTime() - nanoTime));
            MLog.d(TAG, "outputs: " + Arrays.toString(xout));
            // If the native call returns null, classes stays 0, so the image gets class 0's title.
            int classes = 0;
            if (xout != null) {
                classes = argmax(xout);

                if (DEBUG) {
                    Log.d(TAG_DEBUG, "argmax = " + classes + ",prob = " + xout[classes]);
                }

                // for non-entity class, not changing
                if (classes != 0) {
                    // Example: scores [0.1, 0.3, 0.6] give argmax 2. Since 0.6 < 0.8, it becomes
                    // -1 and the image is labelled "unknown".
                    if (xout[classes] < mThreshold) {
                        Log.d(TAG, " change to UNKNOWN as argmax = " + classes + ",prob = " + xout[classes]);
                        classes = -1;
                    }
                }
                Log.i(TAG, "image recognize as label : " + classes + ", title: " + mLabelsMap.get(classes));
            }
            // Adds null when the label map has no entry for the class, e.g. when the model has no
            // label map.
            ingredientArr.add(mLabelsMap.get(classes));
        }

        List<MLResult> result = new ArrayList<>();
        // One MLResult holds one title per input image, in input order.
        result.add(new MLResult(ingredientArr));

        return result;
    }

    private boolean checkImageSize(Image image) {
        return image.getWidth() == mImageSize && image.getHeight() == mImageSize;
    }
}
