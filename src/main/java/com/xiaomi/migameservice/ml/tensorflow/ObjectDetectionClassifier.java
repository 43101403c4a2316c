/*
 * Detects labeled boxes in images with a TensorFlow object-detection graph, plugged into
 * TensorflowClassifier's preprocess, feed, run and fetch sequence. During start, initModelParams
 * sets the node names and loads one label per line from an asset. preprocessBitmap packs pixels as
 * bytes, and feedInputData hands them to "image_tensor". fetchOutputs keeps detections scoring at
 * least 0.5, scales their boxes to pixels and returns them ordered by confidence. The labels
 * vector and mFeedData are shared between these steps.
 */
package com.xiaomi.migameservice.ml.tensorflow;

import android.app.Application;
import android.content.res.AssetManager;
import android.graphics.RectF;
import android.os.Trace;
import android.util.Log;

import com.xiaomi.migameservice.ml.Classifier;
import com.xiaomi.migameservice.ml.MLResult;
import com.xiaomi.migameservice.ml.ModelContext;
import com.xiaomi.migameservice.ml.datas.Image;
import com.xiaomi.migameservice.ml.datas.ModelInfo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.PriorityQueue;
import java.util.Vector;

import org.tensorflow.contrib.android.TensorFlowInferenceInterface;

public class ObjectDetectionClassifier extends TensorflowClassifier<Image> {

    private static final String TAG = "ObjectDetectionClassifier";

    /**
     * Fixed number of detection slots read from each output, and the fetch buffers are sized from
     * it.
     */
    private static final int MAX_RESULTS = 300;

    private byte[] mFeedData;
    /**
     * A label's index here is the class number the model reports, so line order in the label file
     * matters.
     */
    private Vector<String> labels = new Vector<>();


    private ObjectDetectionClassifier() {
    }

    // ModelContext modelContext 保存模型文件，标签文件路径等信息
    public static Classifier create(AssetManager assetManager, String modelPath, String labelFile)
            throws IOException {
        ObjectDetectionClassifier classifier = new ObjectDetectionClassifier();
        final ModelContext modelContext = new TFContext(assetManager, modelPath, labelFile);
        classifier.loadModel(modelContext);
        return classifier;
    }

    @Override
    protected void initModelParams(AssetManager assetManager, String labelFilename, String inputFilename) {
        inputNodes = new String[]{"image_tensor"};
        outputNodes = new String[]{"detection_boxes", "detection_scores", "detection_classes", "num_detections"};

        String actualFilename = labelFilename.split("file:///android_asset/")[1];
        InputStream labelsInput = null;
        // An IOException is swallowed, which leaves whatever lines were read so far.
        try {
            labelsInput = assetManager.open(actualFilename);
            BufferedReader br = null;
            br = new BufferedReader(new InputStreamReader(labelsInput));
            String line;
            // Lines are appended without clearing, so each start call adds the file's lines again
            // after any loaded before.
            while ((line = br.readLine()) != null) {
                labels.add(line);
            }
            br.close();
        } catch (IOException e) {
        }
    }

    @Override
    protected void preprocessBitmap(List<Image> bmps) {

        if (bmps.isEmpty()) {
            return;
        }

        int imageNumber = bmps.size();
        int height = bmps.get(0).getHeight();
        int width = bmps.get(0).getWidth();

        // One unsigned byte per channel, with no normalization, in image, pixel, R-G-B order;
        // sizes come from the first image.
        mFeedData = new byte[3 * imageNumber * height * width];

        for (int i = 0; i < imageNumber; ++i) {
            int[] intValues = bmps.get(i).getPixels();

            // Blue is written first but stored at offset 2, so each pixel ends up as R, G, B.
            for (int j = 0; j < intValues.length; ++j) {
                // unpack RGB channels
                mFeedData[3 * i * width * height + 3 * j + 2] = (byte) (intValues[j] & 0xff);
                mFeedData[3 * i * width * height + 3 * j + 1] = (byte) ((intValues[j] >> 8) & 0xff);
                mFeedData[3 * i * width * height + 3 * j + 0] = (byte) ((intValues[j] >> 16) & 0xff);
            }
        }
    }

    @Override
    protected void feedInputData(TensorFlowInferenceInterface inferenceInterface, List<Image> bmps) {

        if (bmps.isEmpty()) {
            return;
        }

        int imageNumber = bmps.size();
        int height = bmps.get(0).getHeight();
        int width = bmps.get(0).getWidth();

        // feed data
        for (int i = 0; i < inputNodes.length; ++i) {
            inferenceInterface.feed(inputNodes[i], mFeedData, imageNumber, height, width, 3);
        }
    }

    @Override
    public List<MLResult> fetchOutputs(TensorFlowInferenceInterface inferenceInterface, List<Image> bmps) {

        // An empty batch returns null, not an empty list.
        if (bmps.isEmpty()) {
            return null;
        }

        int height = bmps.get(0).getHeight();
        int width = bmps.get(0).getWidth();

        // fetch result
        Trace.beginSection("fetch");
        // Four box values per slot.
        float[] outputLocations = new float[MAX_RESULTS * 4];
        float[] outputScores = new float[MAX_RESULTS];
        float[] outputClasses = new float[MAX_RESULTS];
        float[] numDetections = new float[1];
        inferenceInterface.fetch(outputNodes[0], outputLocations);
        inferenceInterface.fetch(outputNodes[1], outputScores);
        inferenceInterface.fetch(outputNodes[2], outputClasses);
        // The detection count is fetched, but the loop below walks every slot.
        inferenceInterface.fetch(outputNodes[3], numDetections);
        Trace.endSection();

        // Find the best detections.
        final PriorityQueue<Recognition> pq =
                new PriorityQueue<Recognition>(
                        1, new Comparator<Recognition>() {
                    @Override
                    public int compare(final Recognition lhs, final Recognition rhs) {
                        // Intentionally reversed to put high confidence at the head of the queue.
                        return Float.compare(rhs.getConfidence(), lhs.getConfidence());
                    }
                });

        Log.d(TAG, "outputScores.length:" + String.valueOf(MAX_RESULTS));
        Log.d(TAG, "labels.size():" + labels.size() + ";labels:" + labels.toString());
        for (int i = 0; i < MAX_RESULTS; ++i) {
            // Scores below 0.5 are dropped, and those from 0.1 up are only logged.
            if (outputScores[i] < 0.5) {
                if (outputScores[i] >= 0.1) {
                    Log.d(TAG, "outputScores:" + String.valueOf(outputScores[i]));

                }
                continue;
            }

            // The class value is truncated to an int and used as a label index; labels.get throws
            // if that index is outside the loaded labels.
            Log.d(TAG,
                    "outputScores:" + String.valueOf(outputScores[i])
                            + ";outputClasses:" + String.valueOf(outputClasses[i])
                            + ";labels:" + labels.get((int) outputClasses[i]));
            // Each box arrives as top, left, bottom, right in 0..1 and is scaled by the first
            // image's size into a left, top, right, bottom RectF. Example on a 640x480 image:
            // [0.1, 0.2, 0.5, 0.6] gives left 128, top 48, right 384, bottom 240.
            RectF detection =
                    new RectF(
                            outputLocations[4 * i + 1] * width,
                            outputLocations[4 * i] * height,
                            outputLocations[4 * i + 3] * width,
                            outputLocations[4 * i + 2] * height);

            // Built from the slot index as text, the label, the score and the scaled box.
            pq.add(new Recognition("" + i, labels.get((int) outputClasses[i]), outputScores[i], detection));
        }

        // At most 300 entries can be added, so this takes the whole queue.
        final int recognitionsSize = Math.min(pq.size(), MAX_RESULTS);
        Log.d(TAG, "pq.size():" + String.valueOf(recognitionsSize));

        List<MLResult> resultListResult = new ArrayList<>();
        for (int i = 0; i < recognitionsSize; ++i) {
            Log.d(TAG, "recognitions.add():" + String.valueOf(i));
            // poll returns the highest confidence first, so results come out in descending score
            // order.
            MLResult result = new MLResult<Recognition>(pq.poll());
            resultListResult.add(result);
        }

        return resultListResult;
    }

    @Override
    public boolean applyModelInfo(Application myApp, ModelInfo modelInfo) {

        // The model info is ignored and false is returned.
        return false;
    }

}
