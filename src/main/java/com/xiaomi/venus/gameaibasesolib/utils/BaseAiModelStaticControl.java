/*
 * Base controller for a model whose subclass supplies four hooks: resource IO, library loading,
 * native init and native release. Init runs in three steps: resource IO on a worker thread,
 * library loading on the main thread, and native init on a second worker thread. Every result is
 * handed to the main thread through singleRunOnUI. Three volatile state enums decide whether each
 * step may run. An init call made during a release waits for the release to finish and then
 * restarts. A release call made during init waits for init to succeed before releasing.
 */
package com.xiaomi.venus.gameaibasesolib.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class BaseAiModelStaticControl {

    /**
     * This handler is bound to the main looper; step results and listener callbacks are posted
     * through it.
     */
    private final Handler uiHandler = new Handler(Looper.getMainLooper());

    /**
     * Release listeners are filled only by init calls made during a release. Each init clears
     * them, so only the latest queued restart survives.
     */
    private final List<OnReleaseListener> releaseListeners = new ArrayList<>();

    private final List<OnInitListener> initListeners = new ArrayList<>();

    /**
     * The states are volatile because worker threads read them outside the lock.
     */
    private volatile InitState initState = InitState.NONE;
    /**
     * Nothing here sets this back to NONE, so once handleLoadLibrary succeeds it is not called
     * again on this instance.
     */
    private volatile NativeState nativeState = NativeState.NONE;
    private volatile ReleaseState releaseState = ReleaseState.NONE;

    private boolean showNativeLog;
    private Context appContext;
    //相关信息
    private String phoneBrand;
    private String phoneHardware;
    private String phoneBoard;
    private String phoneProduct;
    private String phoneMode;
    private String deviceName;
    private String packageVersionName;
    private int packageVersionCode;
    private String venusAiVersionName;
    private int venusAiVersionCode;
    private String venusAiCpuProduct;
    private String externalCacheDirPath;

    /**
     * Thread names and log tags use the runtime subclass's simple name.
     */
    public String getTag() {
        return this.getClass().getSimpleName();
    }

    /**
     * Device and version fields are stored on every call, even when init is already done or
     * running. The branches then either queue the listener behind a running release, report
     * success at once, join an init in progress, or start a new init.
     */
    public synchronized final void init(Context context, boolean showNativeLogInclude,
                                        OnInitListener initListener, String phoneBrand,
                                        String phoneHardware, String phoneBoard, String phoneProduct,
                                        String phoneMode, String deviceName,
                                        String packageVersionName, int packageVersionCode,
                                        String venusAiVersionName, int venusAiVersionCode,
                                        String venusAiCpuProduct) {
        this.appContext = context.getApplicationContext();
        this.showNativeLog = showNativeLogInclude;
        this.phoneBrand = phoneBrand;
        this.phoneHardware = phoneHardware;
        this.phoneBoard = phoneBoard;
        this.phoneProduct = phoneProduct;
        this.phoneMode = phoneMode;
        this.deviceName = deviceName;
        this.packageVersionName = packageVersionName;
        this.packageVersionCode = packageVersionCode;
        this.venusAiVersionName = venusAiVersionName;
        this.venusAiVersionCode = venusAiVersionCode;
        this.venusAiCpuProduct = venusAiCpuProduct;
        this.externalCacheDirPath = context.getExternalCacheDir().getAbsolutePath();
        //每次都是最近一次的生效
        cleanReleaseListener();
        if (releaseState == ReleaseState.ING) {
            if (initListener != null) {
                initListeners.add(initListener);
            }
            //释放完，会重新启动
            releaseListeners.add(new OnReleaseListener() {
                @Override
                public void finishRelease() {
                    // notifyReleaseFinish resets initState to NONE before calling this, so the
                    // restart goes ahead unless another init has already begun.
                    if (initState == InitState.NONE) {
                        startResourceIo(context);
                    }
                }
            });
            return;
        }
        // When init is already finished, success is called at once on the caller's thread, not
        // posted.
        if (initState == InitState.FINISH) {
            if (initListener != null) {
                initListener.success();
            }
            return;
        }
        if (initState != InitState.NONE) {
            if (initListener != null) {
                initListeners.add(initListener);
            }
            return;
        }
        if (initListener != null) {
            initListeners.add(initListener);
        }
        startResourceIo(context);
    }

    /**
     * The ING guard stops a second start. The worker checks the state again in case it changed
     * before the thread ran.
     */
    private final synchronized void startResourceIo(Context context) {
        if (initState == InitState.ING) {
            return;
        }
        initState = InitState.ING;
        new Thread(getTag() + "_resourceIo") {
            @Override
            public void run() {
                if (initState != InitState.ING) {
                    return;
                }
                try {
                    // A null path counts as a failure. Because the base hook returns null, init
                    // fails unless a subclass overrides it.
                    final String path = handleResourceIo(context);
                    singleRunOnUI(new Runnable() {
                        @Override
                        public void run() {
                            if (path != null) {
                                Log.d(getTag(), "start load native library");
                                startLoadLibrary(path);
                            } else {
                                notifyInitFail(getTag() + " startResourceIo failed path is null");
                            }
                        }
                    });
                } catch (Throwable e) {
                    Log.e(getTag(), "startResourceIo failed e=" + e.toString(), e);
                    singleRunOnUI(new Runnable() {
                        @Override
                        public void run() {
                            notifyInitFail(getTag() + " startResourceIo failed e=" + e.toString());
                        }
                    });
                }
            }
        }.start();
    }

    /**
     * Runs on the main thread through singleRunOnUI. If the library is already loaded, it goes
     * straight to native init; a load error reports failure and stops.
     */
    private final synchronized void startLoadLibrary(String path) {
        if (initState != InitState.ING) {
            return;
        }
        if (nativeState == NativeState.NONE) {
            try {
                Log.d(getTag(), "native load library");
                handleLoadLibrary(path);
                nativeState = NativeState.FINISH;
            } catch (Throwable e) {
                Log.e(getTag(), "handleLoadLibrary failed e=" + e.toString(), e);
                singleRunOnUI(new Runnable() {
                    @Override
                    public void run() {
                        notifyInitFail(getTag() + " handleLoadLibrary failed e=" + e.toString());
                    }
                });
                return;
            }
        }
        startNativeInit(path);
    }

    /**
     * Native init needs both an init in progress and a loaded library. True from handleNativeInit
     * means success; false or a throw means failure.
     */
    private final synchronized void startNativeInit(String path) {
        if (initState != InitState.ING) {
            return;
        }
        if (nativeState != NativeState.FINISH) {
            return;
        }
        new Thread(getTag() + "_nativeInit") {
            @Override
            public void run() {
                if (initState != InitState.ING) {
                    return;
                }
                if (nativeState != NativeState.FINISH) {
                    return;
                }
                try {
                    Log.d(getTag(), "ai model init");
                    final boolean result = handleNativeInit(path);
                    singleRunOnUI(new Runnable() {
                        @Override
                        public void run() {
                            if (result) {
                                notifyInitSuccess();
                            } else {
                                notifyInitFail(getTag() + " handleNativeInit failed");
                            }
                        }
                    });
                } catch (Throwable e) {
                    Log.e(getTag(), "handleNativeInit failed e=" + e.toString(), e);
                    singleRunOnUI(new Runnable() {
                        @Override
                        public void run() {
                            notifyInitFail(getTag() + " handleNativeInit failed e=" + e.toString());
                        }
                    });
                }
            }
        }.start();
    }

    /**
     * True only after init has finished and while no release is running.
     */
    public synchronized boolean canRunModel() {
        if (initState == InitState.FINISH && releaseState == ReleaseState.NONE) {
            return true;
        }
        return false;
    }

    /**
     * Ignored while a release is running or when init never started. Waiting init listeners are
     * dropped and are never called. If init has finished, release starts now. Otherwise release
     * waits for init: on success it releases, and on failure it just reports release finished.
     */
    public synchronized void release() {
        if (releaseState == ReleaseState.ING) {
            return;
        }
        if (initState == InitState.NONE) {
            return;
        }
        //都不能再直接初始化了
        cleanInitListener();
        if (initState == InitState.FINISH) {
            startRelease();
        } else {
            //增加一个
            initListeners.add(new OnInitListener() {
                @Override
                public void success() {
                    startRelease();
                }

                @Override
                public void fail(String message) {
                    notifyReleaseFinish();
                }
            });
        }
    }

    /**
     * Native release runs only if the library was loaded. Its exceptions are logged and ignored,
     * so release is always reported finished.
     */
    private final synchronized void startRelease() {
        if (releaseState == ReleaseState.ING) {
            return;
        }
        releaseState = ReleaseState.ING;
        new Thread(getTag() + "_release") {
            @Override
            public void run() {
                if (releaseState != ReleaseState.ING) {
                    return;
                }
                if (nativeState == NativeState.FINISH) {
                    try {
                        handleNativeRelease();
                    } catch (Throwable e) {
                        Log.e(getTag(), "handleRelease failed e=" + e.toString(), e);
                    }
                }
                singleRunOnUI(new Runnable() {
                    @Override
                    public void run() {
                        notifyReleaseFinish();
                    }
                });
            }
        }.start();
    }

    /**
     * Sets the states before notifying, so listeners that call canRunModel or release see a
     * finished init.
     */
    private final void notifyInitSuccess() {
        initState = InitState.FINISH;
        releaseState = ReleaseState.NONE;
        if (!initListeners.isEmpty()) {
            for (OnInitListener initListener : initListeners) {
                initListener.success();
            }
        }
        initListeners.clear();
    }

    /**
     * The listeners are copied and the list cleared before notifying. That way a listener that
     * calls init again registers on a fresh list, and neither loses its new listener nor changes
     * the list being walked.
     */
    private final void notifyInitFail(String message) {
        initState = InitState.NONE;
        releaseState = ReleaseState.NONE;
        List<OnInitListener> failed = new ArrayList<>(initListeners);
        initListeners.clear();
        for (OnInitListener initListener : failed) {
            initListener.fail(message);
        }
    }

    private final void cleanInitListener() {
        initListeners.clear();
    }

    /**
     * Both states are reset before listeners run, so a queued restart finds initState NONE and can
     * start.
     */
    private final void notifyReleaseFinish() {
        initState = InitState.NONE;
        releaseState = ReleaseState.NONE;
        if (!releaseListeners.isEmpty()) {
            for (OnReleaseListener releaseListener : releaseListeners) {
                releaseListener.finishRelease();
            }
        }
        releaseListeners.clear();
    }

    private final void cleanReleaseListener() {
        releaseListeners.clear();
    }

    //================use method=================
    public boolean isShowNativeLog() {
        return showNativeLog;
    }

    public String getPhoneBrand() {
        return phoneBrand;
    }

    public String getPhoneHardware() {
        return phoneHardware;
    }

    public String getPhoneBoard() {
        return phoneBoard;
    }

    public String getPhoneProduct() {
        return phoneProduct;
    }

    public String getPhoneMode() {
        return phoneMode;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getPackageVersionName() {
        return packageVersionName;
    }

    public int getPackageVersionCode() {
        return packageVersionCode;
    }

    public String getVenusAiVersionName() {
        return venusAiVersionName;
    }

    public int getVenusAiVersionCode() {
        return venusAiVersionCode;
    }

    public String getVenusAiCpuProduct() {
        return venusAiCpuProduct;
    }

    /**
     * These three checks are exact, case-sensitive matches and need a non-null CPU product string.
     */
    public boolean isQualcommCpu() {
        return venusAiCpuProduct.equals("qualcomm");
    }

    public boolean isMtkCpu() {
        return venusAiCpuProduct.equals("mtk");
    }

    public boolean isXnnCpu() {
        return venusAiCpuProduct.equals("xnn");
    }

    public String getExternalCacheDirPath() {
        return externalCacheDirPath;
    }

    public Handler getUiHandler() {
        return uiHandler;
    }

    public Context getApplicationContext() {
        return appContext;
    }

    /**
     * Removes every pending callback and message on the shared handler first, including any posted
     * by users of getUiHandler, so only the newest result survives. It runs inline when already on
     * the main thread and posts otherwise.
     */
    public final void singleRunOnUI(Runnable runnable) {
        uiHandler.removeCallbacksAndMessages(null);
        if (Thread.currentThread().getId() == Looper.getMainLooper().getThread().getId()) {
            runnable.run();
        } else {
            uiHandler.post(runnable);
        }
    }

    //================loadLibrary by self=================
    public void loadDynamicLibrary(String libraryPath) throws Exception {
        // Throws when the file is missing. Otherwise it marks the file readable, writable and
        // executable, ignoring the results, and then loads it by absolute path.
        File nnoavFile = new File(libraryPath);
        if (!nnoavFile.exists()) {
            throw new Exception("libFile not exists file=" + libraryPath);
        }
        nnoavFile.setReadable(true);
        nnoavFile.setWritable(true);
        nnoavFile.setExecutable(true);
        System.load(nnoavFile.getAbsolutePath());
    }

    //================handle method=================
    public String handleResourceIo(Context context) throws Exception {
        // The returned path is passed to both handleLoadLibrary and handleNativeInit; null aborts
        // init.
        return null;
    }

    /**
     * The base hook does nothing, so the library counts as loaded.
     */
    public void handleLoadLibrary(String libPath) throws Exception {

    }

    /**
     * The base hook returns false, so init fails unless this is overridden.
     */
    public boolean handleNativeInit(String path) throws Exception {
        return false;
    }

    /**
     * Called on the release worker thread, and only when the library was loaded.
     */
    public void handleNativeRelease() throws Exception {

    }

    //================listener=================
    public interface OnInitListener {
        /**
         * Called on the main thread, except when init is already finished, where success runs on
         * the thread that called init.
         */
        void success();

        void fail(String message);
    }

    public interface OnReleaseListener {
        /**
         * Runs on the main thread once the release has finished and both states are back to NONE.
         */
        void finishRelease();
    }

    //================state=================
    private enum InitState {
        /**
         * NONE means idle, or reset after a failure or release. ING means init is in progress.
         * FINISH means the model is ready.
         */
        NONE,
        FINISH,
        ING
    }

    private enum NativeState {
        /**
         * FINISH means handleLoadLibrary has succeeded once.
         */
        NONE,
        FINISH
    }

    private enum ReleaseState {
        /**
         * ING lasts from startRelease until notifyReleaseFinish.
         */
        NONE,
        ING
    }
}
