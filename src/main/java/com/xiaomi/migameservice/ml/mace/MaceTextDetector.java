/*
 * Runs one of two MACE text-detection models on each image and reports, for each output, whether
 * it is above a threshold. applyModelInfo reads the threshold and class count, loads a
 * MaceTFContext and builds an integer-keyed label map. start chooses the input and output shapes
 * and the native engine from mModelName; an unknown name leaves the detector unstarted.
 * recognizeImage sends each image's float buffer and the stored shapes to the matching native
 * classify call and returns one MLResult of boolean labels per image.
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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MaceTextDetector extends MaceClassifier<Image> {
    private static final String TAG = "MaceTextDetector";
    private static final String TAG_DEBUG = TAG+"_DEBUG";
    private boolean DEBUG = I19tDebug.DEBUG_LOG;

    public static final String PARAMS_KEY_THRESHOLD = "threshold";
    /**
     * An output counts as true only when it is strictly greater than this value, so exactly 0.8 is
     * false.
     */
    private float mThreshold = 0.8f;
    public static final String PARAMS_KEY_CLAZZ_COUNT = "clazz_count";
    private int mClazzCount = 5;

    /**
     * Maps integer label ids to titles, with -1 for "unknown".
     */
    private HashMap<Integer,String> mLabelsMap = new HashMap<>();

    /**
     * Both shapes are set by start for the chosen model and passed to every native classify call,
     * so recognizeImage depends on start having succeeded.
     */
    protected int[] mInputShape;
    protected int[] mOutputShape;

    @Override
    synchronized public boolean applyModelInfo(Application application, ModelInfo modelInfo) {
        super.applyModelInfo(application, modelInfo);
        Map<String, String> params = modelInfo.getParams();
        if (params != null && params.containsKey(PARAMS_KEY_THRESHOLD)) {
            mThreshold = Float.parseFloat(params.get(PARAMS_KEY_THRESHOLD));
        }
        if (params != null && params.containsKey(PARAMS_KEY_CLAZZ_COUNT)) {
            mClazzCount = Integer.parseInt(params.get(PARAMS_KEY_CLAZZ_COUNT));
        }

        // The layer and tensor names are logged whether or not DEBUG is set.
        for (int i = 0; i < mOutputLayers.length; ++i) {
            Log.d(TAG, "mOutputLayers: " + mOutputLayers[i]);
        }
        for (int i = 0; i < mOutputTensorNames.length; ++i) {
            Log.d(TAG, "mOutputTensorNames: " + mOutputTensorNames[i]);
        }

        String modelPath = modelInfo.getLocalModelPath();
        String runtime = modelInfo.getDevice();
        loadModel(new MaceTFContext(application, modelPath, runtime));
        loadLablesMap(modelInfo);
        return true;
    }

    private void loadLablesMap(ModelInfo modelInfo) {
        Map<String, String> labelTitleMap = modelInfo.getLabelTitleMap();
        // Each key goes through Integer.valueOf, so a key that is not an integer throws
        // NumberFormatException out of applyModelInfo.
        for(String labelId : labelTitleMap.keySet()) {
            String labelTitle = labelTitleMap.get(labelId);
            mLabelsMap.put(Integer.valueOf(labelId), labelTitle);
        }
        // This is added after the loop, so -1 always maps to "unknown" even if the model info also
        // had a "-1" key.
        mLabelsMap.put(-1, "unknown");
    }

    @Override
    public void start() {
        start(0);
    }

    @Override
    synchronized public void start(int mode) {
        MLog.d(TAG, "start, mLabelMap: " + mLabelsMap );
        MLog.d(TAG, "start, mInputShape: " + Arrays.toString(mInputShape));
        MLog.d(TAG, "start, mOutputShape: " + Arrays.toString(mOutputShape));
        if (mMaceTFContext == null) {
            Log.e(TAG, "start fail with mMaceTFContext == null");
            return;
        }
        if(bStart) {
            Log.e(TAG, "already started with " );
            return;
        }
        long t = System.nanoTime();
        int ret = -1;
        MLog.d(TAG, "mInputTensorName: " + mInputTensorName);
        MLog.d(TAG, "mOutputTensorNames: " + Arrays.toString(mOutputTensorNames));
        MLog.d(TAG, "start: " + mModelName);
        switch (mModelName) {
            case "cjzc_text_detector":
                String modelFile = mMaceTFContext.getModelFile() + ".pb";
                String modelDataFile = mMaceTFContext.getModelFile() + ".data";
                String device = mMaceTFContext.getRuntime();
                // This input shape describes 1*36*960*3 = 103680 values, with 5 outputs.
                mInputShape = new int[]{1, 36, 960, 3};
                mOutputShape = new int[]{1, 5};
                MLog.d(TAG, "modelFile: " + modelFile);
                MLog.d(TAG, "modelDataFile: " + modelDataFile);
                MLog.d(TAG, "device: "+device);
                ret = JniMaceUtils.maceTextDetectorCreateEngine(
                        1,
                        1,
                        3,
                        3,
                        device,
                        0,
                        "",
                        "",
                        modelFile,
                        modelDataFile,
                        new String[]{"input"},
                        new String[]{"sigmoid"});

                MLog.d(TAG, "maceRegionClassifyCreateEngine ret: " + ret);
                break;
            case "cjzc_text_detector_lt":
                modelFile = mMaceTFContext.getModelFile() + ".pb";
                modelDataFile = mMaceTFContext.getModelFile() + ".data";
                device = mMaceTFContext.getRuntime();
                // This input shape describes 1*56*600*3 = 100800 values, with 3 outputs.
                mInputShape = new int[]{1, 56, 600, 3};
                mOutputShape = new int[]{1, 3};
                MLog.d(TAG, "modelFile: " + modelFile);
                MLog.d(TAG, "modelDataFile: " + modelDataFile);
                MLog.d(TAG, "device: "+device);
                ret = JniMaceUtils.maceTextDetectorLTCreateEngine(
                        1,
                        1,
                        3,
                        3,
                        device,
                        0,
                        "",
                        "",
                        modelFile,
                        modelDataFile,
                        new String[]{"input"},
                        new String[]{"sigmoid"});

                MLog.d(TAG, "maceRegionClassifyCreateEngine ret: " + ret);
                break;
            default:
                // Any other model name creates no engine and leaves the detector unstarted.
                bStart = false;
                return;
        }
        if (ret != 0) {
            Log.e(TAG, "start fail with create engine ret: " + ret);
            // A non-zero ret leaves bStart false, so a later start() tries to create the engine
            // again.
            bStart = false;
            return;
        }
        if (DEBUG) {
            long cost = (System.nanoTime() - t) / 1000 / 1000;
            Log.d(TAG + "_DEBUG", " start : " + cost + "ms");
        }

        bStart = true;
    }

    @Override
    synchronized public List<MLResult> recognizeImage(List<Image> images) throws IllegalStateException{
        List<MLResult> mlResults = new ArrayList<>();
        for (Image image:images) {
            long t = System.nanoTime();

            // The image is not resized here, so the shapes sent to the engine describe the buffer
            // only if the image already has the model's size.
            float[]  mInputBuffer = loadRgbBitmapAsFloat(image);

            if (DEBUG) {
                long cost = (System.nanoTime() - t)/1000/1000;
                Log.d(TAG_DEBUG, " preprocess bitmap  " + cost + "ms");
            }
            t = System.nanoTime();
            // For a model name not matched below, outputs stays empty and the image gets an empty
            // label list.
            float[] outputs = new float[0];
            switch (mModelName) {
                case "cjzc_text_detector":
                    t = System.nanoTime();
                    outputs = JniMaceUtils.maceTextDetectorClassify(mInputBuffer, mInputShape, mOutputShape);
                    MLog.d("MACE_PERF", "text_detector: " + (System.nanoTime() - t));
                    break;
                case "cjzc_text_detector_lt":
                    t = System.nanoTime();
                    outputs = JniMaceUtils.maceTextDetectorLTClassify(mInputBuffer, mInputShape, mOutputShape);
                    MLog.d("MACE_PERF", "text_detector_lt: " + (System.nanoTime() - t));
                    break;
                default:
                    break;
            }
            if (DEBUG) {
                long cost = (System.nanoTime() - t) / 1000 / 1000;
                Log.d(TAG_DEBUG, mMaceTFContext.getRuntime()+" with  " + cost + "ms");
            }
            MLog.d(TAG, "outputs: " + Arrays.toString(outputs));
            ArrayList<Float> probs = new ArrayList<Float>();
            ArrayList<Boolean> labels = new ArrayList<Boolean>();

        if (outputs != null) {
            for (int i = 0; i < outputs.length; ++i) {
                // Worked case with threshold 0.8: outputs [0.9, 0.3, 0.85, 0.1, 0.5] give [true,
                // false, true, false, false]. probs is only used in the debug log.
                labels.add(outputs[i] > mThreshold);
                probs.add(outputs[i]);
            }
        }

            // Each image gets its own MLResult here, in input order.
            mlResults.add(new MLResult(labels));
            if (DEBUG) {
                Log.d(TAG_DEBUG, "labels = "+labels);
                Log.d(TAG_DEBUG, probs.size()+"labels probs = "+probs);
            }
        }
        return mlResults;
    }

}
