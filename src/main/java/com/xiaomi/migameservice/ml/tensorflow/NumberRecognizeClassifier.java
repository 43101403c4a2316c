/*
 * Reads a short number from each image in a batch with a TensorFlow graph, using the template
 * steps of TensorflowClassifier. create only stores the model context. The inherited start loads
 * the graph and calls initModelParams to set node names. Each recognizeImage call packs pixels
 * into mFeedData and feeds them to "input". It then runs the graph and turns the per-image length
 * and digit outputs into one integer per image, or -1 when the length is out of range.
 */
package com.xiaomi.migameservice.ml.tensorflow;

import android.app.Application;
import android.content.res.AssetManager;
import android.os.Trace;

import com.xiaomi.migameservice.ml.Classifier;
import com.xiaomi.migameservice.ml.MLResult;
import com.xiaomi.migameservice.ml.ModelContext;
import com.xiaomi.migameservice.ml.datas.Image;
import com.xiaomi.migameservice.ml.datas.ModelInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.tensorflow.contrib.android.TensorFlowInferenceInterface;

public class NumberRecognizeClassifier extends TensorflowClassifier<Image> {

    private static final String TAG = "NumberRecognizeClassifier";

    private static final int MAX_RESULTS = 3;

    // tensorflow input data
    private float[] mFeedData;

    // parameters for preprocess bitmap
    private float imageMean = 127.5f;
    private float imageStd = 127.5f;

    /**
     * Instances come only from create.
     */
    private NumberRecognizeClassifier() {
    }

    // ModelContext modelContext 保存模型文件，标签文件路径等信息
    public static Classifier create(AssetManager assetManager, String modelPath, String labelFile)
            throws IOException {
        NumberRecognizeClassifier classifier = new NumberRecognizeClassifier();
        final ModelContext modelContext = new TFContext(assetManager, modelPath, labelFile);
        // The graph is loaded later by start, not here.
        classifier.loadModel(modelContext);

        return classifier;
    }

    @Override
    protected void initModelParams(AssetManager assetManager, String labelFilename, String inputFilename) {
        // The asset manager and file names are ignored; only node names are set, and start then
        // checks them against the graph.
        inputNodes = new String[]{"input"};
        outputNodes = new String[]{"ret_length", "ret_digits"};
    }

    @Override
    protected void preprocessBitmap(List<Image> bmps) {
        if (bmps.isEmpty()) {
            return;
        }

        int imageNumber = bmps.size();
        int height = bmps.get(0).getHeight();
        int width = bmps.get(0).getWidth();

        // feed parameters
        mFeedData = new float[imageNumber * height * width * 3];
        // Layout is image, then row-major pixel, then R, G, B; every image is assumed to share the
        // first image's size. Example: pixel 0xFF336699 gives R 51 → (51 − 127.5) / 127.5 = −0.6,
        // G 102 → −0.2 and B 153 → 0.2.
        for (int i = 0; i < imageNumber; ++i) {
            int[] intValues = bmps.get(i).getPixels();
            for (int j = 0; j < intValues.length; ++j) {
                // unpack RGB channels and normalize
                mFeedData[3 * i * width * height + j * 3 + 0] = (float) ((((intValues[j] >> 16) & 0xFF) * 1.0 - imageMean) / imageStd);
                mFeedData[3 * i * width * height + j * 3 + 1] = (float) ((((intValues[j] >> 8) & 0xFF) * 1.0 - imageMean) / imageStd);
                mFeedData[3 * i * width * height + j * 3 + 2] = (float) (((intValues[j] & 0xFF) * 1.0 - imageMean) / imageStd);
            }
        }
    }

    @Override
    protected void feedInputData(TensorFlowInferenceInterface inferenceInterface, List<Image> bmps) {
        if (bmps.isEmpty()) {
            return;
        }

        int height = bmps.get(0).getHeight();
        int width = bmps.get(0).getWidth();


        // feed data
        for (int i = 0; i < inputNodes.length; ++i) {
            // The same buffer goes to each input node, with shape [count, height, width, 3].
            inferenceInterface.feed(inputNodes[i], mFeedData, bmps.size(), height, width, 3);
        }
    }

    @Override
    protected List<MLResult> fetchOutputs(TensorFlowInferenceInterface inferenceInterface,
                                          List<Image> bmps) {
        // These buffers fix capacity at 12 lengths, and digits are read at a stride of MAX_RESULTS
        // per image.
        long[] outputsLength = new long[12];
        long[] outputsDigits = new long[60];
        inferenceInterface.fetch(outputNodes[0], outputsLength);
        inferenceInterface.fetch(outputNodes[1], outputsDigits);

        Trace.endSection();

        // Find the best classifications;
        List<Integer> results = new ArrayList();
        for (int h = 0; h < bmps.size(); ++h) {
            int length = (int) outputsLength[h];
            // A length of 0 or below, or above 3, gives -1 for that image instead of a number.
            if (length <= 0 || length > MAX_RESULTS) {
                results.add(-1);
                continue;
            }

            int tmpRecoResult = 0;
            // All three digit slots are read whatever the length, which only gates validity.
            // Example: length 1 with digits 7,10,10 gives 7.
            for (int i = 0; i < MAX_RESULTS; ++i) {
                int digit = (int) outputsDigits[h * MAX_RESULTS + i];
                // 10 means blank string, not digit
                if (digit == 10) {
                    continue;
                }
                // The digits read left to right, blanks skipped: 10,4,2 and 4,2,10 both give 42.
                tmpRecoResult = tmpRecoResult * 10 + digit;
            }
            // One integer per image, in input order.
            results.add(tmpRecoResult);
        }

        List<MLResult> mlResults = new ArrayList<>();
        // A single MLResult carries the whole list.
        mlResults.add(new MLResult(results));

        return mlResults;
    }

    @Override
    public boolean applyModelInfo(Application myApp, ModelInfo modelInfo) {

        // The model info is ignored and false is returned.
        return false;
    }
}
