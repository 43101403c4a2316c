/*
 * Reads a multi-digit number from each image with a native MACE engine, giving -1 where no number
 * is found. applyModelInfo takes the image size, threshold and maximum length from a ModelInfo and
 * loads a MaceTFContext for the model path and device. start then creates the native engine from
 * that context's ".pb" and ".data" files and asks it for one length tensor and three digit
 * tensors. recognizeImage turns each image into a float buffer and calls the native classifier. It
 * parses the returned text into per-tensor probability lists and builds the number from the most
 * likely length and digits. The calls must come in that order: applyModelInfo, then start, then
 * recognizeImage.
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
import java.util.Map;

public class MaceNumberClassifier extends MaceClassifier<Image> {
    public static final String TAG = "MaceNumberClassifier";
    private final boolean DEBUG = I19tDebug.DEBUG_LOG;
    public static final String PARAMS_KEY_THRESHOLD = "threshold";
    public static final String PARAMS_KEY_MAX_LENGTH = "max_length";
    private String mLengthTensorName = "length_softmax";
    /**
     * Index 0 of this array is weighted by 10^0 when the number is built, so "digit3_softmax"
     * gives the units digit, "digit2_softmax" the tens and "digit1_softmax" the hundreds.
     */
    private String[] mDigitsTensorNames = new String[]{"digit3_softmax", "digit2_softmax", "digit1_softmax"};
    /**
     * The lowest top-class probability a digit may have before the whole number is dropped; the
     * "threshold" param overrides it.
     */
    private float mThreshold = 0.5f;
    /**
     * Images whose width or height differs from this value are resized to a square of this side
     * before inference.
     */
    private int mImageSize = 54;
    private int mImageChannel = 3;
    /**
     * Predicted lengths above this bound give -1; the "max_length" param overrides it.
     */
    private int mMaxLength = 3;

    public MaceNumberClassifier() {
    }

    @Override
    synchronized public boolean applyModelInfo(Application application, ModelInfo modelInfo) {
        // The superclass call runs first, so the inherited output layer and tensor name arrays are
        // filled in before the debug loop below reads them.
        super.applyModelInfo(application, modelInfo);
        mImageSize = modelInfo.getImageSize();
        mImageChannel = modelInfo.getImageChannel();
        Map<String, String> params = modelInfo.getParams();
        if (params != null && params.containsKey(PARAMS_KEY_THRESHOLD)) {
            // A value that is not a number throws NumberFormatException out of applyModelInfo
            // before the model is loaded.
            mThreshold = Float.parseFloat(params.get(PARAMS_KEY_THRESHOLD));
        }
        if (params != null && params.containsKey(PARAMS_KEY_MAX_LENGTH)) {
            mMaxLength = Integer.parseInt(params.get(PARAMS_KEY_MAX_LENGTH));
        }

        if (DEBUG) {
            for (int i = 0; i < mOutputLayers.length; ++i) {
                Log.d(TAG, "mOutputLayers: " + mOutputLayers[i]);
            }
            for (int i = 0; i < mOutputTensorNames.length; ++i) {
                Log.d(TAG, "mOutputTensorNames: " + mOutputTensorNames[i]);
            }
        }

        String modelPath = modelInfo.getLocalModelPath();
        String runtime = modelInfo.getDevice();

        // start reads both the model path and the runtime back from this context, so nothing can
        // be recognized until this has run.
        loadModel(new MaceTFContext(application, modelPath, runtime));
        return true;
    }

    @Override
    public void start() {
        start(0);
    }

    @Override
    synchronized public void start(int mode) {
        MLog.d(TAG, "start");
        if (mMaceTFContext == null) {
            Log.e(TAG, "start fail with mNPETFContext == null");
            return;
        }
        if(bStart) {
            Log.e(TAG, "already started with " );
            return;
        }
        long t = System.nanoTime();
        MLog.d(TAG, "mInputTensorName: " + mInputTensorName);
        MLog.d(TAG, "mOutputTensorNames: " + Arrays.toString(mOutputTensorNames));
        // Both engine files come from the one model path with a different suffix added, so the
        // ".pb" and ".data" files must sit side by side.
        String modelFile = mMaceTFContext.getModelFile() + ".pb";
        String modelDataFile = mMaceTFContext.getModelFile() + ".data";
        String device = mMaceTFContext.getRuntime();

        MLog.d(TAG, "modelFile: " + modelFile);
        MLog.d(TAG, "modelDataFile: " + modelDataFile);
        MLog.d(TAG, "device: "+device);
        // Returning here leaves bStart false, so the next start() tries again.
        if (device == null) {
            MLog.e(TAG, "device is null!");
            return;
        }
        // The output names are passed as length, digit1, digit2, digit3, which is the reverse of
        // the order of mDigitsTensorNames.
        int ret = JniMaceUtils.maceNumberClassifyCreateEngine(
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
                new String[]{this.mLengthTensorName,
                             this.mDigitsTensorNames[2],
                             this.mDigitsTensorNames[1],
                             this.mDigitsTensorNames[0]});

        MLog.d(TAG, "maceNumberClassifierCreateEngine ret: "+ret);
        if (ret != 0) {
            MLog.e(TAG, "maceNumberClassifyCreateEngine failed, ret: " + ret);
            return;
        }
        if (DEBUG) {
            long cost = (System.nanoTime() - t) / 1000 / 1000;
            Log.d(TAG + "_DEBUG", " start : " + cost + "ms");
        }
        // bStart is set only when ret reports success, so a later start() retries a failed engine
        // creation.
        bStart = true;
    }

    @Override
    public List<MLResult> recognizeImage(List<Image> samples) {
        // Any exception from inference is caught here and turned into the error result below
        // instead of reaching the caller.
        try {
            return recognizeImageInner(samples);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (BufferOverflowException e) {
            e.printStackTrace();
            Log.e(TAG, "Error while running SNPE, please check if tensor match.");
            // A buffer overflow also calls exitWithReason with the same message; the other
            // exceptions are only printed.
            exitWithReason("Error while running SNPE, please check if tensor match.");
        } catch (Exception e) {
            e.printStackTrace();
        }
        //exception return
        List<Integer> errResult = new ArrayList<Integer>();
        List<MLResult> recognitionResults = new ArrayList<>();
        MLResult mlResult = new MLResult(errResult);
        recognitionResults.add(mlResult);

        return recognitionResults;
    }

    private boolean checkImageSize(Image image) {
        return (image.getWidth() == mImageSize) && (image.getHeight() == mImageSize);
    }

    private List<MLResult> recognizeImageInner(List<Image> samples) throws IllegalStateException {

        List<Integer> result = new ArrayList<Integer>();
        // -1 when no number is recognized, otherwise the recognized number
        List<MLResult> recognitionResults = new ArrayList<>();
        // Every input image adds one Integer to the list, in input order, and the whole batch is
        // returned as a single MLResult.
        for (Image image : samples) {
            long t = System.nanoTime();
            Image img = image;
            if (!checkImageSize(img)) {
                img = img.resizeTo(mImageSize, mImageSize);
            }

            // load bitmap as float input
            float[] mInputBuffer = loadRgbBitmapAsFloat(img);

            if (DEBUG) {
                long cost = (System.nanoTime() - t) / 1000 / 1000;
                Log.d(TAG + "_DEBUG", " preprocess bitmap  " + cost + "ms");
            }
            long ts = System.nanoTime();
            // The engine returns plain text, which parseOutputStringToMap splits into tensor name
            // and probabilities.
            String outputStr = JniMaceUtils.maceNumberClassify(mInputBuffer);
            MLog.d("MACE_PERF", "number classifier: " + (System.nanoTime() - ts));
            Map<String, List<Float>> outputMap = parseOutputStringToMap(outputStr);
            MLog.d(TAG, "outputStr: " + outputStr);
            MLog.d(TAG, "outputMap: " + outputMap);
            MLog.d(TAG, "mLengthTensorName: " + mLengthTensorName);
            MLog.d(TAG, "mDigitsTensorNames: " + Arrays.toString(mDigitsTensorNames));

            if (DEBUG) {
                long cost = (System.nanoTime() - ts) / 1000 / 1000;
                Log.d(TAG + "_DEBUG", cost + "ms");
            }
            int predictedNum = -1;
            List<Float> lengthTensor = outputMap.get(mLengthTensorName);
            MLog.d(TAG, "lengthTensor: " + lengthTensor);
            int lengthPredict = 0;
            // If the length tensor is missing, lengthPredict stays 0 and the image gets -1.
            if (lengthTensor != null) lengthPredict = argmax(lengthTensor);
            // The argmax of the length tensor is the digit count: 0, or a count above mMaxLength,
            // means no number.
            if (lengthPredict > 0 && lengthPredict <= mMaxLength) {
                predictedNum = 0;
                // calculate num
                int digitIdx = 0;
                // Each predicted digit position is decoded in turn, and a failing check on any of
                // them makes the whole image -1.
                while (digitIdx < lengthPredict) {
                    List<Float> digitTensor = outputMap.get(mDigitsTensorNames[digitIdx]);
                    int digitMax = argmax(digitTensor);
                    float probabilities = digitTensor.get(digitMax);
                    if (probabilities < mThreshold) {
                        predictedNum = -1;
                        Log.d(TAG, "num skipped for low confidence. num="+digitMax+",p="+probabilities);
                        break;
                    }
                    // digit class 10 makes the number invalid
                    if (digitMax == 10) {
                        if (digitIdx != 0) {
                            Log.w(TAG, "number length doesn't match, low confidence.");
                        }
                        predictedNum = -1;
                        break;
                    }
                    // Worked case: length argmax 2, "digit3_softmax" argmax 4 and "digit2_softmax"
                    // argmax 7 give 4*1 + 7*10 = 74. The compound += narrows the double from
                    // Math.pow back to int.
                    predictedNum += Math.round(digitMax) * Math.pow(10, digitIdx);
                    digitIdx++;
                }
                result.add(predictedNum);
            } else {
                // no valid length predicted, then no number
                result.add(-1);
            }
        }
        MLResult mlResult = new MLResult(result);
        recognitionResults.add(mlResult);
        return recognitionResults;
    }

    /**
     * The expected input is "name:v1,v2;name2:v1,...", for example "length_softmax:0.1,0.9"
     * becomes the key length_softmax mapped to [0.1, 0.9]. Null or empty input gives an empty map.
     */
    private Map<String, List<Float>> parseOutputStringToMap(String outputStr) {
        Map<String, List<Float>> outputMap = new HashMap<>();
        if (outputStr == null || outputStr.isEmpty()) return outputMap;
        try {
            String[] outputLayerOutputs = outputStr.split(";");
            if (outputLayerOutputs == null) return outputMap;
            for (String layerOutputs:outputLayerOutputs) {
                List<Float> outputs = new ArrayList<>();
                String[] layerAndOutputBuffer = layerOutputs.split(":");
                String layer = layerAndOutputBuffer[0];
                // A segment without ":" or with a value that is not a number throws. The catch
                // below then keeps only the layers parsed before it.
                String[] strVals = layerAndOutputBuffer[1].split(",");
                for (String strVal:strVals) {
                    outputs.add(Float.parseFloat(strVal));
                }
                outputMap.put(layer, outputs);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return outputMap;
    }
}
