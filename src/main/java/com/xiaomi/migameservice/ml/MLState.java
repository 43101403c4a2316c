package com.xiaomi.migameservice.ml;

/**
 * Wraps one value of type T, set at construction and read back through the getter.
 */
public class MLState<T> {
    T mlValue;

    public T getMlValue() {
        return mlValue;
    }

    public MLState(T mlValue) {
        this.mlValue = mlValue;
    }
}
