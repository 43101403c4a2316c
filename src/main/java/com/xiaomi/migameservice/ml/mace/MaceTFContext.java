/*
 * Holds the Application, the model path as a File, and the runtime name that the MACE classifiers
 * read when they create their native engines. The two-argument constructor sets the runtime to
 * "APU".
 */
package com.xiaomi.migameservice.ml.mace;

import android.app.Application;

import com.xiaomi.migameservice.ml.ModelContext;

import java.io.File;

public class MaceTFContext extends ModelContext {
    private Application mApp;
    private File mModelFile;
    private String mRuntime;
    public MaceTFContext(Application application, String modelFile, String runtime) {
        super(modelFile);
        mApp = application;
        // Callers add ".pb" or ".data" to this File's path to name the engine files.
        mModelFile = new File(modelFile);
        mRuntime = runtime;
    }

    public MaceTFContext(Application application, String modelFile) {
        super(modelFile);
        mApp = application;
        mModelFile = new File(modelFile);
        mRuntime = "APU";
    }

    public Application getApplication() {
        return mApp;
    }

    public File getModelFile() {
        return mModelFile;
    }

    public String getRuntime() {
        return mRuntime;
    }
}
