package com.xiaomi.venus.gameaibasesolib.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.xiaomi.ai.local.TtsEngineController;
import com.xiaomi.ai.local.tts.CallBack;
import com.xiaomi.ai.local.tts.Request;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Process-wide offline TTS engine. It is initialised at most once at a time, and callers that
 * arrive during init are queued until it finishes.
 */
public class TTSAiModelStaticControl {
    private static final String TAG = TTSAiModelStaticControl.class.getSimpleName();

    static {
        // The load result is checked later on the main thread. A failed load makes init report
        // failure instead of building the engine.
        try {
            System.loadLibrary("tts-offline");
            sIsLoadSuccess = true;
        } catch (Throwable e) {
            e.printStackTrace();
            sIsLoadSuccess = false;
        }
    }

    public enum InitState {
        FAIL, SUCCESS, NONE, ING,
    }

    public interface OnInitListener {
        void success();

        void fail(String fail);
    }

    private static final String TTS_OFFLINE_HONEY24_MODEL_DIR = "tts_offline_honey24";
    private static final Handler uiHandler = new Handler(Looper.getMainLooper());
    private static final List<OnInitListener> initListeners = new ArrayList<>();
    private static volatile InitState initState = InitState.NONE;
    private static TtsEngineController ttsEngineController;
    private static boolean sIsLoadSuccess;

    /**
     * With SUCCESS the listener is called right away on the calling thread. With ING it is only
     * queued. With NONE or FAIL a new attempt starts, so a failed init can be retried.
     */
    public synchronized static void init(final Context context, OnInitListener listener) {
        if (initState == InitState.SUCCESS) {
            if (listener != null) {
                listener.success();
            }
            return;
        }
        if (initState == InitState.ING) {
            if (listener != null) {
                initListeners.add(listener);
            }
            return;
        }
        if (listener != null) {
            initListeners.add(listener);
        }
        initState = InitState.ING;
        new Thread() {
            @Override
            public void run() {
                // The asset copy does file IO, so it runs on a worker thread. Engine creation is
                // then posted to the main thread.
                final File externalFilesDir = context.getExternalFilesDir(TTS_OFFLINE_HONEY24_MODEL_DIR);
                try {
                    AssetsHelperUtils.CopyResult copyResult = AssetsHelperUtils.copyAssetToInternalStorage(context,
                            externalFilesDir.getAbsolutePath(), TTS_OFFLINE_HONEY24_MODEL_DIR);
                    uiHandler.post(() -> {
                        if (sIsLoadSuccess) {
                            final TtsEngineController temp = new TtsEngineController(context);
                            temp.init(new CallBack() {
                                @Override
                                public void onSuccess() {
                                    // State and controller are set only in notifySuccess on the
                                    // main thread, not inside the engine callback.
                                    uiHandler.post(() -> notifySuccess(temp));
                                }

                                @Override
                                public void onFailure(int i, String s) {
                                    uiHandler.post(() -> {
                                        // The state becomes FAIL, so the next init call starts
                                        // over.
                                        ttsEngineController = null;
                                        notifyFail("TtsEngineController init fail i=" + i + "  s=" + s);
                                    });
                                }
                            }, new TtsEngineController.Config()
                                    .setKeepAliveTime(60)
                                    .setMaxRoutes(1)//最大并发数量
                                    .setModelPath(copyResult.getCopyPath())
                                    .setSpeaker(20)//设置默认的人声
                                    .setSampleRate(0));
                        } else {
                            notifyFail("jni初始化异常 sIsLoadSuccess = " + sIsLoadSuccess);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    // The failure is reported on the main thread, like the success and fail paths
                    // above.
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            notifyFail(e.toString());
                        }
                    });
                }
            }
        }.start();
    }

    /**
     * Runs on the main thread under the class lock. Listeners are cleared afterwards, so each one
     * is told exactly once per attempt.
     */
    private static synchronized void notifySuccess(TtsEngineController ttsEngineController) {
        initState = InitState.SUCCESS;
        TTSAiModelStaticControl.ttsEngineController = ttsEngineController;
        if (!initListeners.isEmpty()) {
            for (OnInitListener listener : initListeners) {
                listener.success();
            }
        }
        initListeners.clear();
    }

    private static synchronized void notifyFail(String fail) {
        initState = InitState.FAIL;
        List<OnInitListener> failed = new ArrayList<>(initListeners);
        initListeners.clear();
        for (OnInitListener listener : failed) {
            listener.fail(fail);
        }
    }

    /**
     * Returns the current state so the caller can see whether the request was passed on. Outside
     * SUCCESS the request is dropped.
     */
    public synchronized static InitState synthesize(Request request) {
        if (initState == InitState.SUCCESS && ttsEngineController != null) {
            ttsEngineController.synthesize(request);
        }
        return initState;
    }

    public synchronized static void cancelAll() {
        if (initState == InitState.SUCCESS && ttsEngineController != null) {
            ttsEngineController.cancelAll();
        }
    }

    /**
     * Pending work is cancelled before release. The state goes back to NONE, so a later init
     * builds a new engine. Release callbacks are ignored, and nothing happens unless init
     * succeeded.
     */
    public synchronized static void release() {
        cancelAll();
        if (initState == InitState.SUCCESS && ttsEngineController != null) {
            ttsEngineController.release(new CallBack() {
                @Override
                public void onSuccess() {
                }

                @Override
                public void onFailure(int i, String s) {
                }
            });
            ttsEngineController = null;
            initState = InitState.NONE;
        }
    }
}
