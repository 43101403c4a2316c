/*
 * Abstract contract for a classifier over inputs of type T: implementations manage a start/stop
 * lifecycle and a loaded model, can swap in new model info, and map a batch of inputs to a list of
 * MLResult values.
 */
package com.xiaomi.migameservice.ml;

import android.app.Application;

import com.xiaomi.migameservice.ml.datas.ModelInfo;

import java.util.List;

public abstract class Classifier<T> {
    public abstract void start();

    public abstract void stop();

    protected abstract void loadModel(ModelContext context);

    protected abstract void unloadModel();

    public abstract boolean applyModelInfo(Application application, ModelInfo newModelInfo);

    public abstract List<MLResult> recognizeImage(List<T> data);

    public abstract boolean isStarted();

    public abstract void enableStatLogging(boolean debug);
}
