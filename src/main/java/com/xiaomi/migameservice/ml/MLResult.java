package com.xiaomi.migameservice.ml;

/**
 * One result of a classifier: a label list, a number list, a detection...
 */
public class MLResult<T> {
    private final T mResult;

    public MLResult(T result) {
        mResult = result;
    }

    public T getResult() {
        return mResult;
    }

    @Override
    public String toString() {
        return "MLResult{" + mResult + "}";
    }
}
