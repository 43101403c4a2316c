/*
 * Base for TensorFlow classifiers that run a graph from app assets in a fixed preprocess, feed,
 * run and fetch sequence. loadModel must receive a TFContext before start. start then builds the
 * inference interface from its model file, lets the subclass set node names and checks that every
 * name exists in the graph. recognizeImage calls the subclass hooks in order around
 * inferenceInterface.run and returns whatever fetchOutputs builds, and stop closes the interface.
 */
package com.xiaomi.migameservice.ml.tensorflow;

import android.content.res.AssetManager;
import android.os.Trace;
import android.util.Log;

import com.xiaomi.migameservice.ml.Classifier;
import com.xiaomi.migameservice.ml.MLResult;
import com.xiaomi.migameservice.ml.ModelContext;
import com.xiaomi.migameservice.utils.I19tDebug;

import java.util.List;

import org.tensorflow.Graph;
import org.tensorflow.Operation;
import org.tensorflow.contrib.android.TensorFlowInferenceInterface;

public abstract class TensorflowClassifier<T> extends Classifier<T> {

    public static final String TAG = TensorflowClassifier.class.getSimpleName();

    /**
     * Gates the timing logs.
     */
    private final boolean DEBUG = I19tDebug.DEBUG_LOG;
    protected TensorFlowInferenceInterface inferenceInterface;
    protected boolean logStats = false;

    // tf model input and output node names
    protected String[] inputNodes;
    /**
     * Both arrays are set by initModelParams during start, and checkModelParams requires every
     * name in them to exist in the graph.
     */
    protected String[] outputNodes;

    private TFContext mModelContext;


    /**
     * start must have run, since every step uses inferenceInterface. Subclasses keep state between
     * steps: preprocessBitmap fills a buffer that feedInputData then feeds.
     */
    @Override
    public List<MLResult> recognizeImage(final List<T> bmpList) {
        Trace.beginSection("preprocessBitmap");

        // step1: preprocess bitmap list, normalize pixels
        long start = System.nanoTime();
        preprocessBitmap(bmpList);
        if (DEBUG) {
            // Nanoseconds to milliseconds, for example 2,500,000 ns → 2 ms.
            long time = (System.nanoTime() - start) / 1000 / 1000;
            Log.d(getClass().getSimpleName() + "_DEBUG", "preprocess with  " + time + "ms");
        }
        Trace.endSection();

        // step2: feed input data to model
        Trace.beginSection("feed");
        feedInputData(inferenceInterface, bmpList);
        Trace.endSection();

        // step3: run model
        Trace.beginSection("run");
        start = System.nanoTime();
        // logStats, set by enableStatLogging, asks the interface to collect run statistics.
        inferenceInterface.run(outputNodes, logStats);
        if (DEBUG) {
            long time = (System.nanoTime() - start) / 1000 / 1000;
            Log.d(getClass().getSimpleName() + "_DEBUG", "recognizeImage with  " + time + "ms");
        }
        Trace.endSection();

        // step4: fetch outputs
        return fetchOutputs(inferenceInterface, bmpList);
    }

    @Override
    public void enableStatLogging(boolean debug) {
        this.logStats = debug;
    }

    @Override
    protected void unloadModel() {
        mModelContext = null;
    }

    @Override
    protected void loadModel(ModelContext modelContext) {
        if (modelContext instanceof TFContext) {
            // Any other context type is only logged, and the previous context stays in place.
            mModelContext = (TFContext) modelContext;
        } else {
            Log.e(TAG, "wrong model context with modelContext : " + String.valueOf(modelContext));
        }
    }

    /**
     * start passes the label file name for both file arguments.
     */
    protected abstract void initModelParams(AssetManager assetManager, String labelFilename, String inputFilename);

    protected abstract void preprocessBitmap(List<T> bmps);

    protected abstract void feedInputData(TensorFlowInferenceInterface inferenceInterface, List<T> bmps);

    protected abstract List<MLResult> fetchOutputs(TensorFlowInferenceInterface inferenceInterface, List<T> bmps);

    private void checkModelParams() {
        // Throws RuntimeException naming the first missing node, checking inputs before outputs.
        final Graph g = inferenceInterface.graph();

        // Ensure that no nodes are missed
        for (int i = 0; i < inputNodes.length; i++) {
            final Operation inputOp = g.operation(inputNodes[i]);
            if (inputOp == null) {
                throw new RuntimeException("Failed to find input Node '" + inputNodes[i] + "'");
            }
        }

        for (int i = 0; i < outputNodes.length; i++) {
            final Operation outputOp = g.operation(outputNodes[i]);
            if (outputOp == null) {
                throw new RuntimeException("Failed to find output Node '" + outputNodes[i] + "'");
            }
        }
    }

    @Override
    public void start() {
        // Throws NullPointerException if loadModel never stored a TFContext or unloadModel cleared
        // it.
        String modelFile = mModelContext.getModelFileName();
        String labelFile = mModelContext.getLabelFileName();
        AssetManager assetManager = mModelContext.getAssetManager();
        inferenceInterface = new TensorFlowInferenceInterface(assetManager, modelFile);

        // Node names must be set before checkModelParams reads them.
        initModelParams(assetManager, labelFile, labelFile);

        checkModelParams();
    }

    public void stop() {
        // When not started, stop only leaves the field null.
        if (inferenceInterface != null) {
            inferenceInterface.close();
        }
        inferenceInterface = null;
    }

    public boolean isStarted() {
        return inferenceInterface != null;
    }
}
