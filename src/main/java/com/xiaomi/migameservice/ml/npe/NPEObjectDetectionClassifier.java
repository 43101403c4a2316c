/*
 * Runs an object-detection network on images and turns its box, score and class outputs into
 * Recognition results ranked by confidence. applyModelInfo must run before recognizeImage. It
 * reads the result cap, loads the network with a preference for the half-precision GPU runtime,
 * and fills the map from class index to label. recognizeImage resizes each image to 300 by 300 and
 * feeds it through the network. It keeps detections scoring at least 0.5 and merges them from all
 * images into one queue ordered by confidence. The label map is static, so every instance reads
 * and writes the same entries.
 */
package com.xiaomi.migameservice.ml.npe;

import android.app.Application;
import android.graphics.RectF;
import android.util.Log;

import com.qualcomm.qti.snpe.FloatTensor;
import com.qualcomm.qti.snpe.NeuralNetwork;
import com.xiaomi.migameservice.ml.MLResult;
import com.xiaomi.migameservice.ml.datas.Image;
import com.xiaomi.migameservice.ml.datas.ModelInfo;
import com.xiaomi.migameservice.ml.tensorflow.Recognition;
import com.xiaomi.migameservice.utils.I19tDebug;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;

public class NPEObjectDetectionClassifier extends NPEClassifier<Image> {
    public static final String TAG = "NPEObjectDetectionClassifier";
    private final boolean DEBUG = I19tDebug.DEBUG_LOG;

    public static final String PARAMS_KEY_MAX_RESULTS = "max_result";
    /**
     * Static, so labels loaded for one model stay visible to every instance. Later loads overwrite
     * equal keys but never remove older ones.
     */
    private static HashMap<Integer, String> mLabelsMap = new HashMap<>();
    /**
     * Upper bound on how many detections recognizeImage returns; it is 300 unless the model
     * parameters override it.
     */
    private int mMaxResults = 300;

    @Override
    public synchronized boolean applyModelInfo( Application app, ModelInfo modelInfo ) {
        super.applyModelInfo( app, modelInfo );

        HashMap<String, String> params = modelInfo.getParams();
        if( params != null && params.containsKey( PARAMS_KEY_MAX_RESULTS ) ) {
            String maxResult = params.get( PARAMS_KEY_MAX_RESULTS );
            // A non-numeric value throws NumberFormatException here, before the model is loaded.
            mMaxResults = Integer.parseInt( maxResult );
        }

        if( DEBUG ) {
            for (int o = 0; o < mOutputLayers.length; o++) {
                android.util.Log.d(TAG, "mOutputLayers: " + mOutputLayers[o]);
            }

            for( int o = 0; o < mOutputTensorNames.length; o++ ) {
                android.util.Log.d(TAG, "mOutputTensorNames: " + mOutputTensorNames[o]);
            }
        }

        String path = modelInfo.getLocalModelPath();

        // The context asks for the half-precision GPU runtime instead of the default that the
        // two-argument NPETFContext constructor sets.
        loadModel(new NPETFContext(app, path, NeuralNetwork.Runtime.GPU_FLOAT16));

        loadLabelsMap(modelInfo);

        return true;
    }

    /**
     * Keys are class indices written as decimal strings, and Integer.valueOf throws on any other
     * key. Index -1 is always set to unknown afterwards, replacing any entry the model gave for
     * -1.
     */
    private void loadLabelsMap(ModelInfo modelInfo) {
        HashMap<String, String> labelTitleMap = modelInfo.getLabelTitleMap();
        Iterator<String> iterator = labelTitleMap.keySet().iterator();
        while( iterator.hasNext() ) {
            String next = iterator.next();
            String label = labelTitleMap.get(next);
            mLabelsMap.put( Integer.valueOf( next ), label );
        }
        mLabelsMap.put( -1, "unknown" );
    }

    @Override
    public synchronized void start() {
        super.start( 1 );
    }

    @Override
    public synchronized List<MLResult> recognizeImage( List<Image> imgs ) {
        // Any exception from inference, including the one an empty image list causes, is printed
        // and turned into an empty list instead of being thrown.
        try {
            return recognizeImageInner(imgs);
        } catch( IllegalStateException ex ) {
            ex.printStackTrace();
        } catch( Exception ex ) {
            ex.printStackTrace();
        }

        return new ArrayList<>();
    }

    private ArrayList<MLResult> recognizeImageInner( List<Image> imgs ) throws IllegalStateException {
        // Boxes from every image are scaled by the first image's size. An empty list throws here,
        // and recognizeImage then returns an empty list.
        int height = imgs.get( 0 ).getHeight();
        int width = imgs.get( 0 ).getWidth();

        // Compares b before a, so poll returns the highest-confidence detection first.
        PriorityQueue<Recognition> pq = new PriorityQueue<>(
                new Comparator<Recognition>() {
                    @Override
                    public int compare(final Recognition a, final Recognition b) {
                        return Float.compare(b.getConfidence(), a.getConfidence());
                    }
                }
        );

        for (Image img : imgs) {
            Map<String, FloatTensor> inputTensorsMap = new HashMap<>();
            long t1 = System.nanoTime();
            writeRgbBitmapAsFloat(img, mInputTensor);
            if (DEBUG) {
                long preDur = (System.nanoTime() - t1) / 1000 / 1000;
                Log.d(TAG + "_DEBUG", " preprocess bitmap  " + preDur + "ms");
            }
            inputTensorsMap.put(mInputTensorName, mInputTensor);

            long t2 = System.nanoTime();
            Map<String, FloatTensor> outputs = mNeuralNetwork.execute(inputTensorsMap);
            if (DEBUG) {
                long dur = (System.nanoTime() - t2) / 1000 / 1000;
                Log.d(TAG + "_DEBUG", mNeuralNetwork.getRuntime() + " with  " + dur + "ms");
            }
            // Output order is fixed by position in mOutputTensorNames: boxes, then scores, then
            // class indices.
            FloatTensor t_outpu_boxes = outputs.get(mOutputTensorNames[0]);
            FloatTensor t_outpu_scores = outputs.get(mOutputTensorNames[1]);
            FloatTensor t_outpu_clazzes = outputs.get(mOutputTensorNames[2]);

            if (t_outpu_boxes != null && t_outpu_scores != null && t_outpu_clazzes != null) {
                int boxSize = t_outpu_boxes.getSize();
                float boxes[] = new float[boxSize];
                int scoreSize = t_outpu_scores.getSize();
                float scores[] = new float[scoreSize];
                int clazSize = t_outpu_clazzes.getSize();
                float clazzes[] = new float[clazSize];

                t_outpu_boxes.read(boxes, 0, boxSize, new int[0]);
                t_outpu_scores.read(scores, 0, scoreSize, new int[0]);
                t_outpu_clazzes.read(clazzes, 0, clazSize, new int[0]);

                // Outputs are released only after all three tensors are copied into arrays. The
                // else branch releases them too, so each execute call frees its outputs once.
                releaseOutputNodes(outputs);

                // Scores hold one value per detection and boxes hold four, so detection k uses
                // boxes[4k] to boxes[4k+3].
                for (int k = 0; k < scoreSize; k++) {
                    if (scores[k] >= 0.5) {
                        // Class values arrive as floats and are truncated to an int index. A class
                        // with no entry in the map yields a null label.
                        String label = mLabelsMap.get((int) clazzes[k]);
                        android.util.Log.d(TAG, "ObjectDetected class-" + label + " scores: " + String.valueOf(scores[k]));
                        // Boxes are normalised as top, left, bottom, right, and RectF takes left,
                        // top, right, bottom in pixels. Example: width 1080, height 720 and box
                        // [0.1, 0.2, 0.5, 0.6] give RectF(216, 72, 648, 360).
                        RectF r = new RectF(width * boxes[k * 4 + 1],
                                height * boxes[k * 4],
                                width * boxes[k * 4 + 3],
                                height * boxes[k * 4 + 2]);
                        // The id is the detection index within its own image, so ids can repeat
                        // across images.
                        pq.add(new Recognition("" + k, label, scores[k], r));
                    } else if (scores[k] > 0.1) {
                        if( DEBUG ) {
                            android.util.Log.d(TAG,
                                    "skip [" + String.valueOf((int) clazzes[k]) + "]" +
                                            " with scores:" + String.valueOf(scores[k]));
                        }
                    }
                }
            } else {
                releaseOutputNodes(outputs);
            }
        }

        // Polling yields the best detections first. Example: 450 queued detections with a cap of
        // 300 return the 300 most confident.
        int recognitionsSize = Math.min(pq.size(), mMaxResults);
        if (DEBUG) {
            android.util.Log.d(TAG, "finally pq.size():" + String.valueOf(recognitionsSize));
        }

        ArrayList<MLResult> recognitions = new ArrayList<>();
        for (int i = 0; i < recognitionsSize; i++) {
            if (DEBUG) {
                android.util.Log.d(TAG, "recognitions.add():" + String.valueOf(i));
            }
            recognitions.add( new MLResult( pq.poll() ) );
        }

        return recognitions;

    }

    @Override
    protected void writeRgbBitmapAsFloat(Image bitmap, FloatTensor tensor) {
        // Each image is resized to 300 by 300 before the base class writes its pixels into the
        // input tensor.
        super.writeRgbBitmapAsFloat(bitmap.resizeTo(300, 300), tensor);
    }
}
