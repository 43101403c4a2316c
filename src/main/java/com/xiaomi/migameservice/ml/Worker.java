/*
 * Wraps a Classifier and its ModelInfo with a small lifecycle: start moves it to state 1, stop to
 * state 2, and ready() requires state 1 plus a started classifier. Instances are made through the
 * self-typed Builder, and a name is composed from the classifier class, model name, game and tag
 * for logging.
 */
package com.xiaomi.migameservice.ml;

import android.app.Application;
import android.util.Log;

import com.xiaomi.migameservice.ml.datas.ModelInfo;

public class Worker {
    private static final String TAG = Worker.class.getSimpleName();

    protected Classifier classifier;
    protected ModelInfo modelInfo;
    protected String game = "";
    protected String tag;
    protected String name;

    /**
     * The self type T lets subclass builders chain setters without casts; build() here always
     * returns a plain Worker.
     */
    static public class Builder<T extends Builder<T>> {
        protected Classifier classifier;
        protected ModelInfo modelInfo;
        protected String game;
        protected String tag;
        public Builder() {
        }
        public T setClassifier(Classifier classifier) {
            this.classifier = classifier;
            return (T) this;
        }
        public T setGame(String game) {
            this.game = game;
            return (T) this;
        }
        public T setModelInfo(ModelInfo modelInfo) {
            this.modelInfo = modelInfo;
            return (T) this;
        }
        public T setTag(String tag) {
            this.tag = tag;
            return (T) this;
        }

        public Worker build() {
            return new Worker(this);
        }
    }

    /**
     * The builder's game replaces the field's empty default, so it is null when setGame was never
     * called.
     */
    protected Worker(Builder builder) {
        this.classifier = builder.classifier;
        this.modelInfo = builder.modelInfo;
        this.game = builder.game;
        this.tag = builder.tag;

        // The name is only composed when a classifier is present and then also reads the model
        // name.
        if (classifier != null) {
            this.name =classifier.getClass().getSimpleName() + "_" + modelInfo.getModelName()
                    + "_g" + this.game + "_t" + this.tag;
        }
    }

    /**
     * An empty game argument matches any worker.
     */
    boolean supportGame(String game) {
        if (game.equals(this.game)) return true;
        return game.isEmpty();
    }

    public String getName() {
        return name;
    }

    public String getGame() {
        return game;
    }

    public String getModelName() {
        return modelInfo.getModelName();
    }

    public Classifier getClassifier() {
        return classifier;
    }

    public int getState() {
        return state;
    }

    /**
     * 0 before any start, 1 after a successful start, 2 after a successful stop; failures leave it
     * unchanged.
     */
    protected int state = 0;

    public String getModelType() {
        return modelInfo.getModelType();
    }

    /**
     * Both start and stop share this lock, so the check sees a consistent state.
     */
    public synchronized boolean ready() {
        return state == 1 && classifier.isStarted();
    }
    @Override
    public String toString() {
        int hashCode = 0;
        if (classifier != null) {
            hashCode = classifier.hashCode();
        }
        return "Worker(" + name + "#+" +
                Integer.toHexString(hashCode) + ")";
    }


    /**
     * Returns false and keeps the previous state if the classifier throws.
     */
    public synchronized boolean start() {
        Log.i(TAG, this.toString()+ " starting.");
        try {
            classifier.start();
            state = 1;
            return true;
        } catch (Exception e) {
            Log.w(TAG, this.toString()+ " start failed.");
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Returns false and keeps the previous state if the classifier throws.
     */
    public synchronized boolean stop() {
        Log.i(TAG, this.toString()+ " stopping.");
        try {
            classifier.stop();
            state = 2;
            return true;
        } catch (Exception e) {
            Log.w(TAG, this.toString()+ " stop failed.");
            e.printStackTrace();
        }
        return false;

    }

    /**
     * Not synchronized with start and stop; returns false when applying the model throws.
     */
    public boolean applyModel(Application context) {
        try {
            classifier.applyModelInfo(context, modelInfo);
            return true;
        } catch (Exception e) {
            Log.w(TAG, this.toString() + " applyModel failed.");
            e.printStackTrace();
        }
        return false;
    }
    /**
     * The stop result is ignored and the worker is not restarted, so ready() stays false until
     * start() is called again.
     */
    public boolean updateModel(Application context, ModelInfo modelInfo) {
        stop();
        this.modelInfo = modelInfo;
        return applyModel(context);
    }
}
