/*
 * Base for the context passed to Classifier.loadModel, carrying the model file name given at
 * construction.
 */
package com.xiaomi.migameservice.ml;

public abstract class ModelContext {
    protected String mModelFileName;

    public String getModelFileName() {
        return mModelFileName;
    }

    public ModelContext(String fileName) {
        mModelFileName = fileName;
    }
}
