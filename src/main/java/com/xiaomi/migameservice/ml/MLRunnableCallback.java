package com.xiaomi.migameservice.ml;

/**
 * Callback for reporting an MLResult under a runnable index and identifier, and for asking that
 * another runnable be scheduled.
 */
public interface MLRunnableCallback {

    public void notifyChange(int runnableIndex, int identify, MLResult mlResult);

    public void scheduleRunnable(int messageType, int id, Object... params);
}
