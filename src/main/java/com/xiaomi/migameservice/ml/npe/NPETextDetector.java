/*
 * Runs a classification network on each image and reports, for each output value, whether it
 * exceeds a threshold. applyModelInfo reads the threshold and class count from the model
 * parameters. It then loads the network with the context's default runtime preference and fills a
 * per-instance label map, and it must run before recognizeImage. recognizeImage returns one
 * MLResult per input image, in input order, each holding a list of booleans.
 */
package com.xiaomi.migameservice.ml.npe;

import android.app.Application;
import android.util.Log;

import com.qualcomm.qti.snpe.FloatTensor;
import com.xiaomi.migameservice.ml.MLResult;
import com.xiaomi.migameservice.ml.datas.Image;
import com.xiaomi.migameservice.ml.datas.ModelInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class NPETextDetector extends NPEClassifier<Image> {

    private static final String TAG = NPETextDetector.class.getSimpleName();
    private static final String TAG_DEBUG = TAG + "_DEBUG";
    public static final String PARAMS_KEY_THRESHOLD = "threshold";
    public static final String PARAMS_KEY_CLAZZ_COUNT = "clazz_count";
    /**
     * Always true, so timing and probability logs are written on every call.
     */
    private boolean DEBUG = true;

    /**
     * Output values strictly greater than this count as true; it is 0.8 unless the model
     * parameters override it.
     */
    private float mThreshold = 0.8f;
    private int mClazzCount = 5;
    private HashMap<Integer, String> mLabelsMap = new HashMap<>();

    @Override
    public synchronized boolean applyModelInfo( Application app, ModelInfo modelInfo ) {
        super.applyModelInfo( app, modelInfo );

        HashMap<String, String> params = modelInfo.getParams();
        if( params != null && params.containsKey( PARAMS_KEY_THRESHOLD ) ) {
            String t = params.get( PARAMS_KEY_THRESHOLD );
            mThreshold = Float.parseFloat( t );
        }

        if( params != null && params.containsKey( PARAMS_KEY_CLAZZ_COUNT ) ) {
            String clazzCount = params.get( PARAMS_KEY_CLAZZ_COUNT );
            // Parsed like the threshold, so a malformed value throws NumberFormatException.
            mClazzCount = Integer.parseInt( clazzCount );
        }

        for( int o = 0; o < mOutputLayers.length; o++ )  {
            android.util.Log.d( TAG, "mOutputLayers: " + mOutputLayers[o] );
        }

        for( int o = 0; o < mOutputTensorNames.length; o++ )  {
            android.util.Log.d( TAG, "mOutputTensorNames: " + mOutputTensorNames[o] );
        }

        String path = modelInfo.getLocalModelPath();
        // The two-argument context leaves the runtime preference at its default.
        loadModel( new NPETFContext(
                app, path ) );

        loadLablesMap(modelInfo);

        return true;
    }

    /**
     * Keys must parse as integers, and -1 is forced to unknown. Unlike the object detector's map,
     * this one belongs to the instance.
     */
    private void loadLablesMap(ModelInfo m) {
        HashMap<String, String> labelTitleMap = m.getLabelTitleMap();
        Iterator<String> iterator = labelTitleMap.keySet().iterator();
        while( iterator.hasNext() ) {
            String next = iterator.next();
            String label = labelTitleMap.get(next);
            mLabelsMap.put( Integer.valueOf( next ), label );
        }
        mLabelsMap.put( -1, "unknown" );
    }


    @Override
    public synchronized List<MLResult> recognizeImage( List<Image> imgs ) throws IllegalStateException {
        ArrayList<MLResult> results = new ArrayList<>();
        for (Image img : imgs) {
            Map<String, FloatTensor> inputTensorsMap = new HashMap<>();
            long t1 = System.nanoTime();
            // A missing input tensor is only logged, and the write below still runs with it.
            if( mInputTensor == null ) {
                Log.w(TAG, "mInputTensor is null!!!");
            }
            writeRgbBitmapAsFloat( img, mInputTensor );
            if( DEBUG ) {
                long preDur = (System.nanoTime() - t1) / 1000 / 1000;
                Log.d(TAG_DEBUG, " preprocess bitmap  " + preDur + "ms");
            }
            inputTensorsMap.put(mInputTensorName, mInputTensor);

            long t2 = System.nanoTime();
            Map<String, FloatTensor> outputs = mNeuralNetwork.execute(inputTensorsMap);
            if( DEBUG ) {
                long dur = (System.nanoTime() - t2) / 1000 / 1000;
                Log.d(TAG_DEBUG, mNeuralNetwork.getRuntime() + " with  " + dur + "ms");
            }
            // Only the first output tensor is read, and its length sets how many flags each result
            // holds.
            FloatTensor t_outpu_classes = outputs.get(mOutputTensorNames[0]);

            ArrayList<Float> probs = new ArrayList<>();
            ArrayList<Boolean> labels = new ArrayList<>();
            if( t_outpu_classes != null ) {
                int classSize = t_outpu_classes.getSize();
                float classes[] = new float[classSize];

                t_outpu_classes.read(classes, 0, classSize, new int[0]);

                for (int k = 0; k < classSize; k++) {
                    // Example with threshold 0.8: outputs [0.9, 0.8, 0.3] give [true, false,
                    // false], because a value equal to the threshold does not pass.
                    labels.add( classes[k] > mThreshold );
                    probs.add( classes[k] );
                }
            }

            // Outputs are released whether or not the tensor was present, after its values are
            // copied out.
            releaseOutputNodes( outputs );

            // A missing output still adds an empty list, so results stay aligned one-to-one with
            // the input images.
            results.add( new MLResult( labels ) );
            if( DEBUG ) {
                Log.d(TAG_DEBUG, "labels = " + labels );
                Log.d(TAG_DEBUG, probs.size() + "labels probs = " + probs );
            }
        }

        return results;
    }
}
