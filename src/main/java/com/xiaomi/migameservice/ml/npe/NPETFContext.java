/*
 * Carries what the model loader needs: the application, the model file and a preferred runtime for
 * the neural network.
 */
package com.xiaomi.migameservice.ml.npe;

import android.app.Application;

import com.qualcomm.qti.snpe.NeuralNetwork;
import com.xiaomi.migameservice.ml.ModelContext;

import java.io.File;

public class NPETFContext extends ModelContext {
    private Application mApp;
    private File mModelFile;
    private NeuralNetwork.Runtime mPrefRuntime;

    public NPETFContext( Application app, String modelFile ) {
        super( modelFile );
        mApp = app;
        mModelFile = new File( modelFile );
        // Without an explicit runtime, the context prefers the AIP runtime.
        mPrefRuntime = NeuralNetwork.Runtime.AIP;
    }

    public NPETFContext( Application app, String modelFile, NeuralNetwork.Runtime prefRuntime ) {
        super( modelFile );
        mApp = app;
        mModelFile = new File( modelFile );
        mPrefRuntime = prefRuntime;
    }

    public Application getApplication() {
        return mApp;
    }

    public File getModelFile() {
        return mModelFile;
    }

    public NeuralNetwork.Runtime getPrefRuntime() {
        return mPrefRuntime;
    }

}
