/*
 * Base for testers that hold a classifier, its model info and the application, with start and stop
 * to run and halt the classifier.
 */
package com.xiaomi.migameservice.activity.tester;

import android.app.Application;

import com.xiaomi.migameservice.ml.Classifier;
import com.xiaomi.migameservice.ml.datas.ModelInfo;

abstract public class Tester {
    protected Classifier mClassifier;
    protected Application mApplication;
    protected ModelInfo mModelInfo;

    abstract public void start();

    abstract public void stop();
}
