/*
 * Base class for one recognition job run on MachineLearningManager's executor. At construction it
 * records the input feature, the Worker it serves and that worker's boss handler from WorkerFarm.
 * Subclasses report a JobResult back through sendResult, which posts it to that handler tagged
 * with the channel the manager set before execution.
 */
package com.xiaomi.migameservice.ml;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.os.Process;
import android.util.Log;

import com.xiaomi.migameservice.ml.datas.JobResult;

public abstract class MLRunnable<T extends Parcelable> implements Runnable {
    private final String TAG = MLRunnable.class.getSimpleName();
    protected T mFeature;
    protected Worker mWorker;
    protected long mCreateTime;
    protected int mFrameIndex;
    protected Handler mResultHandler = null;
    /**
     * Stays -1 until setChannel runs; MachineLearningManager calls it with the job's channel just
     * before handing the runnable to the executor.
     */
    protected int mResultChannel = -1;

    // constructor
    public MLRunnable(T feature, Worker worker) {
        mFeature = feature;
        mWorker = worker;
        // Looked up only once, here; if WorkerFarm has no boss handler for this worker, every
        // later sendResult only logs and drops the result.
        mResultHandler = WorkerFarm.getInstance().getBossHandler(mWorker);
        mCreateTime = System.currentTimeMillis();
    }

    public MLRunnable(T feature, Worker worker, int frameIndex) {
        mFeature = feature;
        mWorker = worker;
        mResultHandler = WorkerFarm.getInstance().getBossHandler(mWorker);
        mFrameIndex = frameIndex;
        mCreateTime = System.currentTimeMillis();
    }

    public int getFrameIndex() {
        return mFrameIndex;
    }

    public void setChannel(int channel) {
        mResultChannel = channel;
    }

    protected void sendResult(JobResult result) {
        if (mResultHandler != null) {
            Message msg = Message.obtain();
            Bundle bundle = result.toBundle();
            // Written after toBundle, so this channel replaces any channel entry the result bundle
            // already held.
            bundle.putInt(MachineLearningManager.JOB_BUNDLE_KEY_CHANNEL, mResultChannel);
            msg.setData(bundle);
            mResultHandler.sendMessage(msg);
        } else {
            Log.d(TAG, "mResultHandler is null and do not send result");
        }
    }

    @Override
    public void run() {
        //set current thread priority
        Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_DISPLAY);
        // The logged delay is the time from construction to the start of run, which is how long
        // the job waited in the executor queue.
        Log.d(TAG, this + "run delay by " + (System.currentTimeMillis() - mCreateTime) + " ms");
    }

    @Override
    public String toString() {
        return "{ " + getClass().getSimpleName() + ": " + "0x" + Integer.toHexString(hashCode())
                + " } ";
    }
}
