/*
 * Main-thread singleton that turns recognition job requests into MLRunnable instances and runs
 * them on a fixed thread pool. assignJob and assignAudioJob pack a request into a Bundle and post
 * it to mHandler. MLHandle then looks up the worker, evicts any still-queued job for the same
 * runnable and worker, builds a runnable from its class name through MLRunnableFactory and
 * executes it. Requests are accepted only while a running Monitor is set, which setRunningMonitor
 * and setMonitorStopped control. mRunningJobs is read and written only inside handleMessage, on
 * the handler's looper thread.
 */
package com.xiaomi.migameservice.ml;

import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.xiaomi.migameservice.ml.datas.AudioFeature;
import com.xiaomi.migameservice.ml.datas.ImagesFeature;
import com.xiaomi.migameservice.ml.runnables.CommonRegionRunnable;
import com.xiaomi.migameservice.ml.runnables.NumberRecognizeRunnable;
import com.xiaomi.migameservice.ml.runnables.ObjectDetectionRunnable;
import com.xiaomi.migameservice.ml.runnables.PhashImageRecognizeRunnable;
import com.xiaomi.migameservice.ml.runnables.RegionRunnable;
import com.xiaomi.migameservice.ml.runnables.SkinRunnable;
import com.xiaomi.migameservice.ml.runnables.TextDetectionRunnable;
import com.xiaomi.migameservice.monitor.base.Monitor;
import com.xiaomi.migameservice.utils.MLog;

import java.util.HashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

public class MachineLearningManager {
    private static final String TAG = MachineLearningManager.class.getSimpleName();
    private static final boolean DEBUG = false;
    public static final int MAX_THREAD_POOL_SIZE = 1;
    /**
     * Takes the smaller of the MessageType constant count (7) and MAX_THREAD_POOL_SIZE (1), giving
     * 1, so jobs run one at a time in the order they were submitted.
     */
    public static final int THREAD_POOL_SIZE = MessageType.values().length > MAX_THREAD_POOL_SIZE
            ? MAX_THREAD_POOL_SIZE : MessageType.values().length;
    ;
    public static final String JOB_BUNDLE_KEY_TYPE = "type";
    public static final String JOB_BUNDLE_KEY_FEATURE = "feature";
    public static final String JOB_BUNDLE_KEY_CHANNEL = "channel";
    public static final String JOB_BUNDLE_KEY_RUNNABLE_NAME = "runnableName";
    public static final String JOB_BUNDLE_KEY_WORKER = "workerName";

    public enum MessageType {
        MSG_ML_RECOGNIZE_REGION,
        MSG_ML_RECOGNIZE_NUMBER,
        MSG_ML_RECOGNIZE_HERO_NAME,
        MSG_ML_RECOGNIZE_NUMBER_LIST,
        MSG_ML_RECOGNIZE_NUMBER_LIST_RGB,
        MSG_ML_RECOGNIZE_NUMBER_LIST_BIN,
        MSG_ML_UPDATE_DISPLAY
    }

    private static MachineLearningManager mInstance = null;
    private Application mContext;
    Handler mHandler = null;
    ThreadPoolExecutor executorService = null;
    MLRunnable mRunnables[] = new MLRunnable[MessageType.values().length];

    public MachineLearningManager(Application context) {
        mContext = context;
        executorService =
                (ThreadPoolExecutor) Executors.newFixedThreadPool(THREAD_POOL_SIZE);
        mHandler = new MLHandle();
    }

    /**
     * Built with the no-argument Handler constructor, so it is bound to the looper of the thread
     * that creates the manager; getInstance requires that to be the main thread.
     */
    class MLHandle extends Handler {
        @Override
        public void handleMessage(Message msg) {
            Bundle data = msg.getData();
            Bundle bundle = msg.getData();
            String runnableName = data.getString(JOB_BUNDLE_KEY_RUNNABLE_NAME);
            String workerName = data.getString(JOB_BUNDLE_KEY_WORKER);
            Worker worker = WorkerFarm.getInstance().getWorkerByName(workerName);
            if (worker == null) {
                Log.w(TAG, "Worker is dead or not initialized, skip job.");
                return;
            }
            // For example, runnable name "a.B" and worker "w1" give the key "a.B_w1", so at most
            // one job is tracked per runnable and worker pair.
            String jobName = runnableName + "_" + workerName;

            MLRunnable mlRunnable = null;
            // A newer job for the same key supersedes the older one: remove drops it only if it is
            // still waiting in the executor queue and does not interrupt one that is already
            // running.
            if (mRunningJobs.containsKey(jobName)) {
                mlRunnable = mRunningJobs.get(jobName);
                executorService.remove(mlRunnable);
                mRunningJobs.remove(jobName);
            }
            // -1 is used when the bundle carries no channel, matching MLRunnable's default.
            int channel = bundle.getInt(JOB_BUNDLE_KEY_CHANNEL, -1);
            String type = data.getString(JOB_BUNDLE_KEY_TYPE);
            // No runnable is built for audio jobs; for image jobs the feature is read back from
            // the bundle and the runnable is created by class name.
            if (type.equals("audio")) {
                MLog.w(TAG, "no audio recognize runnable");
            } else {
                ImagesFeature feature = data.getParcelable(MachineLearningManager.JOB_BUNDLE_KEY_FEATURE);
                try {
                    mlRunnable = MLRunnableFactory.get(runnableName, feature, worker);
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InstantiationException e) {
                    e.printStackTrace();
                }
            }
            // An unrecognised runnable name makes the factory return null, so the job is dropped
            // here before anything is executed.
            if (mlRunnable == null) {
                Log.w(TAG, "Cannot find expected runnable, skip...");
                return;
            }
            mlRunnable.setChannel(channel);
            Log.d(TAG, "MLM excute runnable = " + mlRunnable);
            executorService.execute(mlRunnable);
            // The entry is kept after the job finishes and is replaced only when the next job with
            // the same key arrives.
            mRunningJobs.put(jobName, mlRunnable);
            super.handleMessage(msg);
        }
    }

    /**
     * Matches the name against each known runnable class's fully qualified getName() by exact
     * string comparison and returns a new instance; any other name yields null.
     */
    public static class MLRunnableFactory {
        public static MLRunnable get(String runnableName, ImagesFeature feature, Worker worker)
                throws ClassNotFoundException, IllegalAccessException,
                InstantiationException {
            MLRunnable mlRunnable = null;
            if (RegionRunnable.class.getName().equals(runnableName)) {
                mlRunnable = new RegionRunnable(feature, worker);
            } else if (SkinRunnable.class.getName().equals(runnableName)) {
                mlRunnable = new SkinRunnable(feature, worker);
            } else if (NumberRecognizeRunnable.class.getName().equals(runnableName)) {
                mlRunnable = new NumberRecognizeRunnable(feature, worker);
            } else if (ObjectDetectionRunnable.class.getName().equals(runnableName)) {
                mlRunnable = new ObjectDetectionRunnable(feature, worker);
            } else if (TextDetectionRunnable.class.getName().equals(runnableName)) {
                mlRunnable = new TextDetectionRunnable(feature, worker);
            } else if (CommonRegionRunnable.class.getName().equals(runnableName)) {
                mlRunnable = new CommonRegionRunnable(feature, worker);
            } else if (PhashImageRecognizeRunnable.class.getName().equals(runnableName)) {
                mlRunnable = new PhashImageRecognizeRunnable(feature, worker);
            }
            return mlRunnable;
        }
    }

    // Jobs handed to the executor.
    // jobKey: runnable name + "_" + worker name
    // jobValue: runnable
    private HashMap<String, MLRunnable> mRunningJobs = new HashMap<>();

    /**
     * Double-checked lazy creation. The first call must come from the main thread or it throws
     * IllegalThreadStateException. Later calls from any thread return the existing instance and
     * ignore the context argument.
     */
    public static MachineLearningManager getInstance(Application context) {
        if (mInstance == null) {
            synchronized (MachineLearningManager.class) {
                if (mInstance == null) {
                    if (Looper.myLooper() != Looper.getMainLooper()) {
                        throw new IllegalThreadStateException("not in the main thread");
                    }
                    mInstance = new MachineLearningManager(context);
                }
            }
        }
        return mInstance;
    }

    /**
     * Returns null until the Application overload has created the instance.
     */
    public static MachineLearningManager getInstance() {
        return mInstance;
    }

    /**
     * Forwards to the current monitor; if none is set, the callback is only logged.
     */
    public void matchCompletedCallback() {
        if (mRunningMonitor != null) {
            mRunningMonitor.matchCompletedCallback();
        } else {
            Log.w(TAG, "Get matchCompletedCallback but have no runningMonitor!");
        }
    }

    /**
     * Dropped while no monitor is running. The worker is dereferenced for its name, so callers
     * must pass a non-null worker. The message is posted like an image job, but MLHandle builds no
     * runnable for type "audio".
     */
    public void assignAudioJob(String runnableName, AudioFeature audioFeature, Worker worker, int channel) {

        if (mRunningMonitor == null) {
            Log.w(TAG, "mRunningMonitor == null , we need to skip assignJob");
            return;
        }

        // format job to bundle
        Bundle bundle = new Bundle();
        bundle.putParcelable(JOB_BUNDLE_KEY_FEATURE, audioFeature);
        bundle.putString(JOB_BUNDLE_KEY_RUNNABLE_NAME, runnableName);
        bundle.putString(JOB_BUNDLE_KEY_TYPE, "audio");
        bundle.putString(JOB_BUNDLE_KEY_WORKER, worker.getName());
        bundle.putInt(JOB_BUNDLE_KEY_CHANNEL, channel);

        // Leaves the message code at 0, the code removeMessage clears.
        Message message = Message.obtain();
        message.setData(bundle);
        mHandler.sendMessage(message);
    }

    /**
     * assign job for specific runnable
     */
    public void assignJob(String runnableName, ImagesFeature imagesFeature, Worker worker, int channel) {

        if (mRunningMonitor == null) {
            Log.w(TAG, "monitor is null , we need to skip assignJob");
            return;
        }

        // Checked here because the worker's name is the lookup key MLHandle uses to find it again
        // through WorkerFarm.
        if (worker == null) {
            Log.w(TAG, "worker is null , we need to skip assignJob, runnableName: " + runnableName + ", worker: " + worker);
            return;
        }

        // format job to bundle
        Bundle bundle = new Bundle();
        bundle.putParcelable(JOB_BUNDLE_KEY_FEATURE, imagesFeature);
        bundle.putString(JOB_BUNDLE_KEY_RUNNABLE_NAME, runnableName);
        bundle.putString(JOB_BUNDLE_KEY_TYPE, "image");
        bundle.putString(JOB_BUNDLE_KEY_WORKER, worker.getName());
        bundle.putInt(JOB_BUNDLE_KEY_CHANNEL, channel);

        // The message code stays 0, so removeMessage can cancel this job while it is still waiting
        // in the handler queue.
        Message message = Message.obtain();
        message.setData(bundle);
        mHandler.sendMessage(message);
    }

    public void prepareWorkSpace() {
    }

    public void cleanupWorkspace() {
    }

    Monitor mRunningMonitor = null;

    /**
     * Replacing a running monitor with a different one, including null, forces the previous
     * monitor to fade out immediately; setting the same monitor again only logs.
     */
    public void setRunningMonitor(Monitor monitor) {
        if ((mRunningMonitor != null) && (mRunningMonitor != monitor)) {
            Log.w(TAG, "#setRunningMonitor, stopping previous monitor " + mRunningMonitor.toString());
            mRunningMonitor.enterFadeOutImmediately();
        }

        String monitorStr = "null";
        if (monitor != null) {
            monitorStr = monitor.toString();
        }
        Log.i(TAG, "#setRunningMonitor ： monitor = " + monitorStr);
        mRunningMonitor = monitor;
    }

    /**
     * Clears the running monitor in every case; a mismatch between the argument and the current
     * monitor is only logged. Unlike setRunningMonitor, it does not fade anything out.
     */
    public void setMonitorStopped(Monitor monitor) {

        String monitorStr = "null";
        if (monitor != null) {
            monitorStr = monitor.toString();
        }
        String runningMonitorStr = "null";
        if (mRunningMonitor != null) {
            runningMonitorStr = mRunningMonitor.toString();
        }
        Log.i(TAG, "#setMonitorStopped ： monitor = " + monitorStr);
        Log.i(TAG, "#setMonitorStopped ： mRunningMonitor = " + runningMonitorStr);
        if (mRunningMonitor == monitor) {
            // correct result
            mRunningMonitor = null;
        } else {
            Log.w(TAG, "setMonitorStopped with different monitors");
            mRunningMonitor = null;
        }
    }

    public Monitor getRunningMonitor() {
        return mRunningMonitor;
    }

    /**
     * Counts only runnables waiting in the executor queue; neither the job currently running nor
     * job messages still pending in mHandler are included.
     */
    public boolean hasJobQueue() {
        return !executorService.getQueue().isEmpty();
    }

    /**
     * Drops job messages not yet handled by MLHandle, since all of them use code 0, and returns
     * true when none with that code remain.
     */
    public boolean removeMessage() {
        mHandler.removeMessages(0);
        return !mHandler.hasMessages(0);
    }
}
