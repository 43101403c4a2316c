/*
 * Classifies a half-second 16 kHz clip with a frozen TensorFlow graph and returns one title.
 * applyModelInfo must run first, because it sets the tensor names, the confidence threshold, the
 * model path and the index-to-title map. start then builds the inference interface from that path.
 * recognize normalizes the first 8000 samples, feeds them with the sample rate, runs the graph and
 * maps the best-scoring index to a title. Every return from recognize yields one MLResult wrapping
 * a one-element list of strings, and after stop recognize answers "unknown" again.
 */
package com.xiaomi.migameservice.ml.tensorflow;

import android.app.Application;
import android.util.Log;

import com.xiaomi.migameservice.ml.Classifier;
import com.xiaomi.migameservice.ml.MLResult;
import com.xiaomi.migameservice.ml.ModelContext;
import com.xiaomi.migameservice.ml.datas.AudioFeature;
import com.xiaomi.migameservice.ml.datas.ModelInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.tensorflow.contrib.android.TensorFlowInferenceInterface;

public class AudioClassifier extends Classifier<AudioFeature> {
    public static final String TAG = AudioClassifier.class.getSimpleName();
    public static final boolean DEBUG = true;
    public static final String PARAMS_KEY_CONFIDENCE = "confidence";

    public static final int SAMPLE_DURATION_MS = 500;
    private static final int SAMPLE_RATE = 16000;
    /**
     * 16000 * 500 / 1000 = 8000 samples are fed per call.
     */
    private static final int RECORDING_LENGTH = SAMPLE_RATE * SAMPLE_DURATION_MS / 1000;


    protected TensorFlowInferenceInterface inferenceInterface;
    protected boolean logStats = false;

    protected String mModelName;
    /**
     * Defaults that applyModelInfo replaces: index 0 receives the audio and index 1 the sample
     * rate.
     */
    protected String[] mInputTensors = new String[]{"decoded_sample_data:0", "decoded_sample_data:1"};
    protected String[] mOutputTensors = new String[]{"labels_softmax"};
    protected String mModelPbPath = null;

    private TFContext mModelContext = null;
    /**
     * Fed as a one-element int tensor alongside the audio.
     */
    int[] SAMPLE_RATE_LIST = new int[]{SAMPLE_RATE};
    /**
     * Keys are output indexes, and the map's size also sets the length of the score buffer.
     */
    private HashMap<Integer, String> mLabelsMap = new HashMap<>();
    /**
     * Default threshold 0.5; a top score must be strictly greater to count.
     */
    private float mConfidenceRatio = 0.5f;

    @Override
    public List<MLResult> recognizeImage(List<AudioFeature> bmps) {
        return null;
    }

    @Override
    public void enableStatLogging(boolean debug) {
        this.logStats = debug;
    }

    @Override
    protected void unloadModel() {
        mModelContext = null;
    }

    /**
     * start and recognize read mModelPbPath, not this stored context.
     */
    @Override
    protected void loadModel(ModelContext modelContext) {
        if (modelContext instanceof TFContext) {
            mModelContext = (TFContext) modelContext;
        } else {
            Log.e(TAG, "wrong model context with modelContext : " + String.valueOf(modelContext));
        }
    }

    /**
     * Keys must parse as integers or Integer.valueOf throws NumberFormatException. Old entries are
     * not cleared, so a key from an earlier ModelInfo stays unless the same key overwrites it, and
     * -1 maps to "unknown" afterwards.
     */
    private void loadLabelsMap(ModelInfo modelInfo) {
        HashMap<String, String> labelTitleMap = modelInfo.getLabelTitleMap();
        for (String key : labelTitleMap.keySet()) {
            String title = labelTitleMap.get(key);
            mLabelsMap.put(Integer.valueOf(key), title);
        }

        mLabelsMap.put(-1, "unknown");
    }

    @Override
    public boolean applyModelInfo(Application myApp, ModelInfo modelInfo) {

        mModelName = modelInfo.getModelName();

        // Names are copied in list order, so the model info must list the audio tensor first and
        // the sample-rate tensor second.
        int size = modelInfo.getInputTensorNames().size();
        mInputTensors = modelInfo.getInputTensorNames().toArray(new String[size]);
        size = modelInfo.getOutputTensorNames().size();
        mOutputTensors = modelInfo.getOutputTensorNames().toArray(new String[size]);
        HashMap<String, String> param = modelInfo.getParams();
        if (param != null) {
            if (param.containsKey(PARAMS_KEY_CONFIDENCE)) {
                // A non-numeric confidence value throws NumberFormatException out of this method.
                mConfidenceRatio = Float.parseFloat(param.get(PARAMS_KEY_CONFIDENCE));
            }
        }

        for (int i = 0; i < mInputTensors.length; i++) {
            Log.d(TAG, "mInputTensors: " + mInputTensors[i]);
        }

        for (int i = 0; i < mOutputTensors.length; i++) {
            Log.d(TAG, "mOutputTensorNames: " + mOutputTensors[i]);
        }

        mModelPbPath = modelInfo.getLocalModelPath();

        loadLabelsMap(modelInfo);
        // Returns true whenever no exception escapes.
        return true;
    }

    /**
     * Any exception from inference, such as a clip shorter than 8000 samples, is printed and
     * replaced by the "unknown" title, so callers still get one result.
     */
    public List<MLResult> recognize(List<short[]> input) {
        try {
            return recognizeInner(input);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        List<String> result = new ArrayList<>();
        result.add("unknown");
        List<MLResult> results = new ArrayList<>();
        results.add(new MLResult<List>(result));
        return results;
    }

    public List<MLResult> recognizeInner(List<short[]> input) {
        long start = System.currentTimeMillis();
        List<String> result = new ArrayList<>();
        List<MLResult> results = new ArrayList<>();

        // The interface is null before start, after stop and after a failed start.
        if (!isStarted()) {
            Log.w(TAG, this.toString() + " is not started yet, skip task.");

            result.add("unknown");
            results.add(new MLResult<List>(result));
            return results;
        }

        float[] inputBuffer = new float[RECORDING_LENGTH];
        // One slot per map entry, including the added -1 entry.
        float[] outputScores = new float[mLabelsMap.size()];

        // convert shorts to float and normalize
        for (int i = 0; i < RECORDING_LENGTH; i++) {
            // Dividing by 32767 maps 16384 to about 0.5, and -32768 lands just below -1.
            inputBuffer[i] = (float) (input.get(0)[i]) / (float) Short.MAX_VALUE;
        }

        // feed data to model
        inferenceInterface.feed(mInputTensors[1], SAMPLE_RATE_LIST);
        // The audio tensor's shape is 8000 by 1.
        inferenceInterface.feed(mInputTensors[0], inputBuffer, RECORDING_LENGTH, 1);

        inferenceInterface.run(mOutputTensors);

        // get result from model
        inferenceInterface.fetch(mOutputTensors[0], outputScores);

        int ret = argmax(outputScores);

        Log.d(TAG, "[WindEar] AudioRecognize ret=" + ret
                + ", score=" + outputScores[ret]);

        // Index 0 is treated as no sound class. With threshold 0.5, scores [0.1, 0.7, 0.2] give
        // ret 1, and 0.7 > 0.5 returns label 1's title; scores [0.2, 0.45, 0.35] give 0.45, which
        // yields "silence".
        if (ret != 0 && outputScores[ret] > mConfidenceRatio) {
            Log.d(TAG, "[WindEar] AudioRecognize recognized: " + mLabelsMap.get(ret));
            result.add(mLabelsMap.get(ret));
            results.add(new MLResult<List>(result));
        } else {
            result.add("silence");
            results.add(new MLResult<List>(result));
        }

        Log.d(TAG, "[WindEar] Audio recognize spent time : " + (System.currentTimeMillis() - start));

        return results;
    }

    public void start() {
        // mModelPbPath comes from applyModelInfo. If opening the file fails, the trace is printed
        // and inferenceInterface is not reassigned.
        File file = new File(mModelPbPath);
        try {
            FileInputStream fis = new FileInputStream(file);
            inferenceInterface = new TensorFlowInferenceInterface(fis);
            fis.close();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void stop() {
        if (inferenceInterface != null) {
            inferenceInterface.close();
        }
        inferenceInterface = null;
    }

    public boolean isStarted() {
        return inferenceInterface != null;
    }


    /**
     * Returns the first index of the largest value, so ties go to the lower index; an empty array
     * returns 0.
     */
    protected int argmax(final float[] data) {
        int ret = 0;
        for (int i = 0; i < data.length; i++) {
            if (data[i] > data[ret]) {
                ret = i;
            }
        }

        return ret;
    }

}
