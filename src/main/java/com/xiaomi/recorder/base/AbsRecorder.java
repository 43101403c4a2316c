/*
 * Abstract contract for a screen recorder: start, stop and destroy it, ask which package it
 * records and whether it is running, and pass on media volume changes. Trigger and restart hooks
 * do nothing unless a subclass overrides them.
 */
package com.xiaomi.recorder.base;

import com.xiaomi.migameservice.protocol.TriggerParams;
import com.xiaomi.migameservice.statusboard.snapshoot.StatusBoardSnapShoot;

public abstract class AbsRecorder {
    public abstract void start();

    public abstract void stop();

    public abstract void onDestroy();

    public abstract String getCurrentReocrdPkg();

    public abstract boolean isRecording();

    public abstract void triggerStopRecorder();

    public void triggerRecorder(TriggerParams params, StatusBoardSnapShoot shoot) {}

    public void restart(RestartDoneCallback callback) {}

    public abstract void onMediaVolumnChange(int index);

    public interface RestartDoneCallback {
        void restartDone();
    }
}
