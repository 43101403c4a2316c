/*
 * Classifies each image into one label title using a model with a single output. applyModelInfo
 * sets the threshold, builds the NPETFContext from the local model path and fills the
 * index-to-title map, after which the base start must run before recognizeImage. Each image is
 * normalized into the shared input tensor and run. Its highest-scoring class becomes a title, and
 * a weak non-zero class is reported as "unknown".
 */
package com.xiaomi.migameservice.ml.npe;

import android.app.Application;
import android.util.Log;

import com.qualcomm.qti.snpe.FloatTensor;
import com.xiaomi.migameservice.ml.MLResult;
import com.xiaomi.migameservice.ml.datas.Image;
import com.xiaomi.migameservice.ml.datas.ModelInfo;
import com.xiaomi.migameservice.utils.I19tDebug;

import java.nio.BufferOverflowException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NPEImageClassifier extends NPEClassifier<Image> {

    private static final String TAG = NPEImageClassifier.class.getSimpleName();
    private static final String TAG_DEBUG = TAG + "_DEBUG";
    private boolean DEBUG = I19tDebug.DEBUG_LOG;
    public static final String PARAMS_KEY_THRESHOLD = "threshold";
    /**
     * The minimum score a non-zero class needs; the "threshold" param overrides it, and an
     * unparsable value throws NumberFormatException from applyModelInfo.
     */
    private float mThreshold = 0.8f;

    /**
     * Keys are class indices parsed from the label map, plus -1 for "unknown".
     */
    private HashMap<Integer, String> mLabelsMap = new HashMap<>();

    @Override
    public synchronized boolean applyModelInfo(Application application, ModelInfo modelInfo) {
        super.applyModelInfo(application, modelInfo);

        HashMap<String, String> params = modelInfo.getParams();
        if (params != null && params.containsKey(PARAMS_KEY_THRESHOLD)) {
            mThreshold = Float.parseFloat(params.get(PARAMS_KEY_THRESHOLD));
        }

        if (DEBUG) {
            for (int i = 0; i < mOutputLayers.length; i++) {
                Log.d(TAG, "mOutputLayers: " + mOutputLayers[i]);
            }

            for (int i = 0; i < mOutputTensorNames.length; i++) {
                Log.d(TAG, "mOutputTensorNames: " + mOutputTensorNames[i]);
            }
        }


        String localModelPath = modelInfo.getLocalModelPath();

        // Loading the context here means the caller only needs start afterwards to build the
        // network.
        NPETFContext npetfContext = new NPETFContext(application, localModelPath);
        loadModel(npetfContext);

        loadLabelsMap(modelInfo);
        return true;
    }

    private void loadLabelsMap(ModelInfo modelInfo) {
        HashMap<String, String> labelTitleMap = modelInfo.getLabelTitleMap();

        // Keys must be decimal integers or Integer.valueOf throws; a repeated index overwrites the
        // earlier title.
        for (String key : labelTitleMap.keySet()) {
            String title = labelTitleMap.get(key);
            // Removes every "skin_" and "previous_" substring, e.g. "skin_previous_hero" becomes
            // "hero".
            title = title.replaceAll("(skin_)|(previous_)", "");
            mLabelsMap.put(Integer.valueOf(key), title);
        }

        //RECOGNIZE_UNKNOWN
        mLabelsMap.put(-1, "unknown");

    }

    @Override
    public synchronized List<MLResult> recognizeImage(List<Image> images) {
        // Any exception yields one MLResult with an empty label list instead; a
        // BufferOverflowException, logged as a tensor mismatch, also calls exitWithReason.
        try {
            return recognizeImageInner(images);
        } catch (IllegalStateException ise) {
            ise.printStackTrace();
        } catch (BufferOverflowException boe) {
            boe.printStackTrace();
            Log.e(TAG, "Error while running SNPE, please check if tensor match.");
            exitWithReason("Error while running SNPE, please check if tensor match.");
        } catch (Exception e) {
            e.printStackTrace();
        }
        List<String> empty = new ArrayList<>();
        List<MLResult> mlResults = new ArrayList<>();
        mlResults.add(new MLResult(empty));
        return mlResults;
    }

    private List<MLResult> recognizeImageInner(List<Image> images) throws IllegalStateException {
        List<String> labels = new ArrayList<>();
        for (Image image : images) {

            Map<String, FloatTensor> inputTensorsMap = new HashMap<>();

            long startPreProcessTime = System.nanoTime();

            // Execution continues after the warning; writing into a null tensor throws, which
            // recognizeImage turns into the empty result.
            if (mInputTensor == null) {
                Log.w(TAG, "mInputTensor is null!!!");
            }

            writeRgbBitmapAsFloat(image, mInputTensor);

            if (DEBUG) {
                long endPreProcessTime = System.nanoTime();
                long preProcessTime = (endPreProcessTime - startPreProcessTime) / 1000 / 1000;
                Log.d(TAG_DEBUG, " preprocess bitmap  " + preProcessTime + "ms");
            }


            inputTensorsMap.put(mInputTensorName, mInputTensor);

            long startExecuteTime = System.nanoTime();
            Map<String, FloatTensor> outputs = mNeuralNetwork.execute(inputTensorsMap);

            if (DEBUG) {
                long endExecuteTime = System.nanoTime();
                long executeTime = (endExecuteTime - startExecuteTime) / 1000 / 1000;
                Log.d(TAG_DEBUG, mNeuralNetwork.getRuntime() + " with  " + executeTime + "ms");
            }

            int idx = 0;
            // Only the first configured output tensor is read.
            FloatTensor floatTensor = outputs.get(mOutputTensorNames[idx]);
            // If that tensor is missing from the outputs, argmax stays 0 and the title of class 0
            // is reported.
            int argmax = 0;

            if (floatTensor != null) {
                int size = floatTensor.getSize();
                float[] out = new float[size];
                floatTensor.read(out, 0, size);
                argmax = argmax(out);
                if (DEBUG) {
                    Log.d(TAG_DEBUG, "argmax = " + argmax + ",prob = " + out[argmax]);
                }

                // Class 0 is exempt from the threshold; with threshold 0.8, class 3 at 0.6 becomes
                // -1 and reads as "unknown".
                if (argmax != 0 && out[argmax] < mThreshold) {
                    Log.d(TAG, " change to UNKNOWN as argmax = " + argmax + ",prob = " + out[argmax]);
                    argmax = -1;
                }
                Log.i(TAG, "image recognize as label : " + argmax + ", title: " + mLabelsMap.get(argmax));
            }

            // Outputs are released for each image before the next execution.
            releaseOutputNodes(outputs);

            // A class index with no title adds null to the list.
            labels.add(mLabelsMap.get(argmax));

        }
        List<MLResult> mlResults = new ArrayList<>();
        // All titles go into one MLResult, in input order.
        mlResults.add(new MLResult(labels));
        return mlResults;

    }
}
