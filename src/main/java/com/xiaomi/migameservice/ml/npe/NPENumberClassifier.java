/*
 * Reads a multi-digit number from each image using a model with one output per digit position plus
 * one output that predicts the digit count. applyModelInfo reads the image size, threshold and
 * maximum length, splits the output tensor names into digit names and a length name, then loads
 * the context. The base start must follow before recognizeImage. Each image is resized if needed,
 * normalized, run, and decoded to an int, or to -1 when the length is out of range or any digit is
 * weak or empty.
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

public class NPENumberClassifier extends NPEClassifier<Image> {

    public static final String TAG = NPENumberClassifier.class.getSimpleName();
    private final boolean DEBUG = I19tDebug.DEBUG_LOG;

    private String mLengthTensorName = "";
    private String[] mDigitsTensorNames = new String[]{};
    public static final String PARAMS_KEY_THRESHOLD = "threshold";
    public static final String PARAMS_KEY_MAX_LENGTH = "max_length";
    /**
     * The minimum score every decoded digit needs; the "threshold" param overrides it.
     */
    private float mThreshold = 0.5f;

    /**
     * Side length of the square input; applyModelInfo replaces it with the model's image size.
     */
    private int mImageSize = 54;
    private int mImageChannel = 3;
    /**
     * The maximum digit count; the "max_length" param overrides it, and it decides how output
     * names are split.
     */
    private int mMaxLength = 3;

    @Override
    public synchronized boolean applyModelInfo(Application application, ModelInfo modelInfo) {
        super.applyModelInfo(application,modelInfo);

        mImageSize = modelInfo.getImageSize();
        mImageChannel = modelInfo.getImageChannel();

        HashMap<String, String> params = modelInfo.getParams();
        if (params != null && params.containsKey(PARAMS_KEY_THRESHOLD)) {
            mThreshold = Float.parseFloat(params.get(PARAMS_KEY_THRESHOLD));
        }

        if (params != null && params.containsKey(PARAMS_KEY_MAX_LENGTH)) {
            mMaxLength = Integer.parseInt(params.get(PARAMS_KEY_MAX_LENGTH));
        }

        if (DEBUG) {
            for (int i = 0; i < mOutputLayers.length; i++) {
                Log.d(TAG, "mOutputLayers: " + mOutputLayers[i]);
            }

            for (int i=0;i< mOutputTensorNames.length;i++) {
                Log.d(TAG, "mOutputTensorNames: " + mOutputTensorNames[i]);
            }
        }

        // The first mMaxLength output names are the digit slots, slot 0 being the ones place, and
        // the next name is the length output; with max length 3, names 0 to 2 are digits and name
        // 3 is the length. The list needs at least mMaxLength + 1 names, or applyModelInfo throws
        // ArrayIndexOutOfBoundsException.
        mDigitsTensorNames = new String[mMaxLength];
        for (int i=0; i<mMaxLength; i++) {
            mDigitsTensorNames[i] = mOutputTensorNames[i];
        }

        mLengthTensorName = mOutputTensorNames[mMaxLength ];

        String localModelPath = modelInfo.getLocalModelPath();

        NPETFContext npetfContext = new NPETFContext(application, localModelPath);
        loadModel(npetfContext);
        return true;
    }

    @Override
    public synchronized List<MLResult> recognizeImage(List<Image> images) {
        // On any exception the result is one MLResult with an empty Integer list; a
        // BufferOverflowException also calls exitWithReason.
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
        List<Integer> empty = new ArrayList<>();
        List<MLResult> mlResults = new ArrayList<>();
        mlResults.add(new MLResult(empty));
        return mlResults;
    }

    private boolean checkImageSize(Image image) {
        return image.getWidth() == mImageSize && image.getHeight() == mImageSize;
    }

    private List<MLResult> recognizeImageInner(List<Image> images) throws IllegalStateException {
        List<Integer> labels = new ArrayList<>();
        for (Image image : images) {

            Map<String, FloatTensor> inputTensorsMap = new HashMap<>();

            long startPreProcessTime = System.nanoTime();

            // An image whose width or height differs from mImageSize is resized to an mImageSize
            // square before it is written.
            if (!checkImageSize(image)) {
                image = image.resizeTo(mImageSize,mImageSize);
            }

            writeRgbBitmapAsFloat(image, mInputTensor);

            if (DEBUG) {
                long endPreProcessTime = System.nanoTime();
                long preProcessTime = (endPreProcessTime - startPreProcessTime) / 1000 / 1000;
                Log.d(TAG + "_DEBUG", " preprocess bitmap  " + preProcessTime + "ms");
            }


            inputTensorsMap.put(mInputTensorName, mInputTensor);

            long startExecuteTime = System.nanoTime();
            Map<String, FloatTensor> outputs = mNeuralNetwork.execute(inputTensorsMap);

            if (DEBUG) {
                long endExecuteTime = System.nanoTime();
                long executeTime = (endExecuteTime - startExecuteTime) / 1000 / 1000;
                Log.d(TAG + "_DEBUG", mNeuralNetwork.getRuntime() + " with  " + executeTime + "ms");
            }

            // A missing length output leaves the length at 0, which is reported as -1.
            FloatTensor floatTensor = outputs.get(mLengthTensorName);
            int myNumber = 0;
            int argmax_num = 0;

            if (floatTensor != null) {
                int size = floatTensor.getSize();
                float[] out = new float[size];
                floatTensor.read(out, 0, size);
                argmax_num = argmax(out);
            }

            int len = argmax_num;
            // The length class is used directly as the digit count, and values outside 1 to
            // mMaxLength yield -1.
            if (len > 0 && len <= mMaxLength) {
                for (int i = 0; i < len; i++) {
                    // A missing digit output makes the next line throw NullPointerException, which
                    // recognizeImage turns into the empty result.
                    floatTensor = outputs.get(mDigitsTensorNames[i]);

                    int size = floatTensor.getSize();
                    float[] out = new float[size];
                    floatTensor.read(out, 0, size);
                    int argmax = argmax(out);

                    // One weak digit discards the whole number as -1.
                    if (out[argmax] < mThreshold) {
                        Log.d(TAG, "num skipped for low confidence. num=" + argmax + ",p=" + out[argmax]);
                        myNumber = -1;
                        break;
                    }

                    // class 10 marks an empty digit slot
                    if (argmax == 10) {
                        // Class 10 in the first slot gives -1 silently; in a later slot it means
                        // fewer digits than predicted, so it is logged and also gives -1.
                        if (i != 0) {
                            Log.w(TAG, "number length doesn't match, low confidence.");
                        }
                        myNumber = -1;
                        break;
                    }
                    // Slot i adds argmax times 10^i, converted back to int by the compound
                    // assignment; length 2 with slot 0 = 7 and slot 1 = 4 gives 7 + 40 = 47.
                    myNumber += Math.pow(10, i) * argmax;
                }

                // Outputs are released in both branches before the next image is run.
                releaseOutputNodes(outputs);

                labels.add(myNumber);
            } else {
                labels.add(-1);
                releaseOutputNodes(outputs);
            }

        }

        List<MLResult> mlResults = new ArrayList<>();
        // All numbers go into one MLResult, one per image in input order.
        mlResults.add(new MLResult(labels));
        return mlResults;
    }

}
