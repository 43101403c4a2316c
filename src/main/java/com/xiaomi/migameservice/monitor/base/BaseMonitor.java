/*
 * Base class for per-game monitors. It ties one game's key set to shared model-update, worker and
 * machine-learning services, and leaves subclasses to supply the fade-in and fade-out work and a
 * result handler. The constructor checks model updates, sets up the worker farm for the game tag
 * and prepares the machine-learning workspace. Only then does it call initMonitor. On fade-in the
 * monitor registers itself as running and opens the game's workers with the subclass handler. On
 * fade-out it undoes that and stops the background service if startSharkBall started it. The final
 * hooks fix this order, so subclasses cannot change it.
 */
package com.xiaomi.migameservice.monitor.base;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.xiaomi.entity.GameKeys;
import com.xiaomi.migameservice.hotupgrade.HotUpgradeManager;
import com.xiaomi.migameservice.ml.MachineLearningManager;
import com.xiaomi.migameservice.ml.WorkerFarm;
import com.xiaomi.platform.BasePlatformApi;

public abstract class BaseMonitor extends Monitor {

    private static final String TAG = BaseMonitor.class.getSimpleName();
    protected boolean mWaitingMatchMergeCheck = false;

    protected boolean mSharkBallEnabled = false;                // "true" once the shark ball service has been started.
    protected String mProduct = "";
    protected String mProductM = "";                            // product name from getProductWithEncryption()

    protected final GameKeys mGameKeys;
    protected final String mGameName;
    private Application mAppContext;

    private MachineLearningManager mMLManager;
    private WorkerFarm mWorkerFarm;
    private HotUpgradeManager mHotUpgradeManager;

    // Idle time in milliseconds before the monitor fades out.
    private final long MONITOR_FADE_OUT_THRESHOLD = 20 * 1000;

    public BaseMonitor(Application appContext, GameKeys gameKeys) {

        // The monitor's name is "Monitor:" followed by the game tag, so each game gets its own
        // monitor name.
        super("Monitor:" + gameKeys.getTag());

        mAppContext = appContext;
        mProduct = BasePlatformApi.getProduct();
        mProductM = BasePlatformApi.getProductWithEncryption();

        mGameKeys = gameKeys;
        mGameName = gameKeys.getTag();

        // check model updates for this monitor
        mHotUpgradeManager = HotUpgradeManager.getInstance(appContext).init(this);
        mHotUpgradeManager.checkAllModels();

        // initialize machine learning manager
        mWorkerFarm = WorkerFarm.getInstance();
        // The worker farm is set up under the game tag, and the same tag is later used to open and
        // close it.
        mWorkerFarm.init(mAppContext, mGameName);
        mMLManager = MachineLearningManager.getInstance(appContext);
        mMLManager.prepareWorkSpace();

        // initMonitor runs inside this constructor, before any subclass field initializers or
        // constructor body have run, so implementations cannot rely on subclass fields being set.
        initMonitor();
    }

    public abstract void initMonitor();
    public abstract void fadeIn();
    public abstract void fadeOut();
    /**
     * The handler returned here is passed to the worker farm on each fade-in, so it must be ready
     * by then.
     */
    public abstract Handler getResultHandler();

    public MachineLearningManager getMLManager() {
        return mMLManager;
    }

    public WorkerFarm getWorkerFarm() {
        return mWorkerFarm;
    }

    public Application getAppContext() {
        return mAppContext;
    }

    // step1: fade in the monitor
    @Override
    protected final void onMonitorFadeIn() {
        Log.i(TAG, "onMonitorFadeIn , mMLManager = " + mMLManager);
        // Workers are opened only when the machine-learning manager is present, but the subclass
        // fadeIn always runs.
        if (mMLManager != null) {
            mMLManager.setRunningMonitor(this);
            mWorkerFarm.open(mGameName, getResultHandler());
        }
        fadeIn();
    }

    // step2: fade out the monitor
    @Override
    protected final void onMonitorFadeOut(){
        Log.i(TAG, "onMonitorFadeOut , mMLManager = " + mMLManager);
        if (mMLManager != null) {
            mMLManager.setMonitorStopped(this);
            mMLManager.removeMessage();
            mWorkerFarm.close(mGameName);
        }
        // The service is stopped only if startSharkBall set this flag, and the flag is not cleared
        // here.
        if (mSharkBallEnabled) {
            Intent stopIntent = new Intent();
            final ComponentName comp = new ComponentName("com.xiaomi.migameservice", "SharkBallService");
            stopIntent.setComponent(comp);
            mAppContext.stopService(stopIntent);
        }
        fadeOut();
    }

    @Override
    protected final long fadeOutThreshold() {
        // The threshold is 20 * 1000 = 20000 milliseconds of idle time.
        return MONITOR_FADE_OUT_THRESHOLD;
    }

    @Override
    protected void finalize() throws Throwable {
        // Releases the machine-learning workspace when the object is collected.
        mMLManager.cleanupWorkspace();
        super.finalize();
    }

    protected Context getContext() {
        return mAppContext;
    }

    @Override
    public void startDetectingHotword(String modelCode) {
        WorkerFarm.getInstance().assembleWorker(mGameName, modelCode);
    }

    @Override
    public void startSharkBall() {
        Intent intent = new Intent();
        final ComponentName comp = new ComponentName("com.xiaomi.migameservice", "SharkBallService");
        intent.setComponent(comp);
        // The service receives the game's package name under the "package_name" extra.
        intent.putExtra("package_name", mGameKeys.getPackageName());
        mAppContext.startService(intent);
        mSharkBallEnabled = true;
    }

    @Override
    public void hotwordDetected() {
        // A detected hotword resends the start intent with "customer_trigger" set, but only once
        // startSharkBall has run. Otherwise it is ignored.
        if (mSharkBallEnabled) {
            Intent intent = new Intent();
            final ComponentName comp = new ComponentName("com.xiaomi.migameservice", "SharkBallService");
            intent.setComponent(comp);
            intent.putExtra("customer_trigger", true);
            mAppContext.startService(intent);
        }
    }
}
