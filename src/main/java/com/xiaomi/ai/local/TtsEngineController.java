/*
 * Wraps the native engine behind a state machine and one dedicated handler thread, "TTS", on which
 * every init and release request runs one after another. init stores the config and posts a
 * message. The handler checks the model directory, builds a Dispatcher, runs native init, and on
 * success moves to Idle and attaches taskListener. synthesize runs on the caller's thread and
 * either queues a request on the dispatcher or rejects it at once, depending on the shared
 * volatile curState. Task start and finish callbacks move the state between Idle and Running.
 * During Releasing they re-post the release message until no task runs.
 */
package com.xiaomi.ai.local;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.xiaomi.ai.local.tts.CallBack;
import com.xiaomi.ai.local.tts.Dispatcher;
import com.xiaomi.ai.local.tts.ParamsUtil;
import com.xiaomi.ai.local.tts.Request;
import com.xiaomi.ai.local.tts.ResultCode;
import com.xiaomi.ai.local.tts.SmartLog;
import com.xiaomi.ai.local.tts.State;

import java.io.File;

public class TtsEngineController {
    private static final String TAG = "TtsEngineController";
    private Context mContext;

    /**
     * The handler thread, recorded once an init passes the model check; release works only on this
     * thread, so before any such init it fails with code 5.
     */
    private Thread initThread;

    /**
     * Both are created by the first init and never recreated, so all init and release messages run
     * serially on one thread; release before any init fails with code 1.
     */
    private HandlerThread handlerThread = null;
    private Handler handler = null;

    // msg.obj: CallBack
    private final int MSG_INIT = 1;
    private final int MSG_RELEASE = 2;
    /**
     * The release callback parked while tasks were still running; onTaskFinished moves it into a
     * new release message and clears it.
     */
    private volatile CallBack waitCallBack = null;

    private Dispatcher dispatcher;

    /**
     * Written on the handler thread and read by synthesize and the task callbacks on other
     * threads, hence volatile.
     */
    private volatile State curState;

    private Config config;

    /**
     * Used only when no config was stored. It has no model path, so an init that hits it fails
     * modelCheck with code 3.
     */
    private final static Config DEFAULT_CONFIG = new Config().setKeepAliveTime(60).setMaxRoutes(2);

    public TtsEngineController(Context context) {
        mContext = context;
        curState = State.Created;
        logCurState();
    }

    /**
     * Each init accepted on the handler thread replaces the dispatcher. The handler thread is created once and reused by later
     * inits. The actual native init runs later, on that thread.
     */
    public synchronized void init(CallBack callBack, Config config) {
        SmartLog.i(TAG, "start init version:" + getVersion());
        // Stored right away on the caller thread while the message is handled later, so the
        // handler reads whichever config the latest init stored.
        this.config = config;
        if (handler == null) {
            handlerThread = new HandlerThread("TTS");
            handlerThread.start();
            handler = new InitHandler(handlerThread.getLooper());
        }
        // obtain(handler) sets the message target. obj carries the callback, which may be null;
        // the handler checks it with instanceof before each use.
        Message msg = Message.obtain(handler);
        msg.what = MSG_INIT;
        msg.obj = callBack;
        handler.sendMessage(msg);
    }

    public synchronized void synthesize(Request request) {
        // Rejects instead of queuing. A request with no listener is dropped without any report.
        if (curState.ordinal() >= State.Releasing.ordinal()) {
            if (request.getListener() != null) {
                request.getListener().onError(ResultCode.RELEASE.getCode(), ResultCode.RELEASE.getMsg());
            }
            return;
        }
        // Covers every state before the first successful init, and also a failed native init,
        // which leaves the state at Initing.
        if (curState.ordinal() <= State.Initing.ordinal()) {
            if (request.getListener() != null) {
                request.getListener().onError(ResultCode.INIT.getCode(), ResultCode.INIT.getMsg());
            }
            return;
        }
        // Reaching here means the handler set Idle, which it does only after creating the
        // dispatcher, so dispatcher is non-null.
        dispatcher.enqueue(request);
    }

    /**
     * Only posts the request; the real release and its callback happen on the handler thread.
     */
    public synchronized void release(CallBack callBack) {
        if (handler == null) {
            if (callBack != null) {
                callBack.onFailure(1, "model not inited");
            }
            return;
        }
        Message msg = Message.obtain(handler);
        msg.what = MSG_RELEASE;
        msg.obj = callBack;
        handler.sendMessage(msg);
    }

    /**
     * Not synchronized and not gated by state; before the first init that passes the model check,
     * dispatcher is null and this does nothing.
     */
    public void cancel(Request request) {
        if (dispatcher != null) {
            dispatcher.cancel(request);
        }
    }

    public void cancelAll() {
        if (dispatcher != null) {
            dispatcher.cancelAll();
        }
    }

    private void logCurState() {
        SmartLog.d(TAG, "curState change cur:" + curState.name() + curState.ordinal());
    }

    /**
     * Checks the directory and then the fixed file inside it. For "/data/tts" the directory must
     * exist and be readable, then "/data/tts/tts.model" must exist and be readable. A null or
     * empty path fails first.
     */
    private boolean modelCheck(String modelPath) {
        if (TextUtils.isEmpty(modelPath)) {
            SmartLog.w(TAG, "model path is null");
            return false;
        }
        File modelPathFile = new File(modelPath);
        if (!modelPathFile.exists()) {
            SmartLog.w(TAG, "model path not exist");
            return false;
        }
        if (!modelPathFile.canRead()) {
            SmartLog.w(TAG, "can't access model path");
            return false;
        }
        File modelFile = new File(modelPath + "/tts.model");
        if (!modelFile.exists()) {
            SmartLog.w(TAG, "model file not exist");
            return false;
        }
        if (!modelFile.canRead()) {
            SmartLog.w(TAG, "can't access model file");
            return false;
        }
        SmartLog.i(TAG, "model path check success");
        return true;
    }

    public Config getConfig() {
        return config == null ? DEFAULT_CONFIG : config;
    }

    /**
     * Boxed options stay null until set, while keepAliveTime and maxRoutes are primitives that
     * default to 0. Every setter returns this for chaining.
     */
    public static class Config {
        private Integer language;
        private Integer speaker;
        private Integer category;
        private Integer emotion;
        private Integer emotionLevel;
        private Integer style;
        private Integer textType;
        private Integer volume;
        private Integer sampleRate;
        private Integer deltaSemitone;
        private Integer deltaTempo;
        private Integer codec;
        private Boolean streamSynthesis;
        private Boolean enableCachedWave;

        private String domainName;
        private String reservedParam;
        private String online;
        private String future;

        private long keepAliveTime;
        private int maxRoutes;
        private String modelPath;

        public long getKeepAliveTime() {
            return keepAliveTime;
        }

        public Config setKeepAliveTime(long keepAliveTime) {
            this.keepAliveTime = keepAliveTime;
            return this;
        }

        public int getMaxRoutes() {
            return maxRoutes;
        }

        public Config setMaxRoutes(int maxRoutes) {
            this.maxRoutes = maxRoutes;
            return this;
        }

        public String getModelPath() {
            return modelPath;
        }

        public Config setModelPath(String modelPath) {
            this.modelPath = modelPath;
            return this;
        }

        public Integer getSpeaker() {
            return speaker;
        }

        public Config setSpeaker(Integer speaker) {
            this.speaker = speaker;
            return this;
        }

        public Integer getSampleRate() {
            return sampleRate;
        }

        public Config setSampleRate(Integer sampleRate) {
            this.sampleRate = sampleRate;
            return this;
        }

        public Integer getDeltaTempo() {
            return deltaTempo;
        }

        public Config setDeltaTempo(Integer deltaTempo) {
            this.deltaTempo = deltaTempo;
            return this;
        }

        public Integer getLanguage() {
            return language;
        }

        public Config setLanguage(Integer language) {
            this.language = language;
            return this;
        }

        public Integer getCategory() {
            return category;
        }

        public Config setCategory(Integer category) {
            this.category = category;
            return this;
        }

        public Integer getEmotion() {
            return emotion;
        }

        public Config setEmotion(Integer emotion) {
            this.emotion = emotion;
            return this;
        }

        public Integer getEmotionLevel() {
            return emotionLevel;
        }

        public Config setEmotionLevel(Integer emotionLevel) {
            this.emotionLevel = emotionLevel;
            return this;
        }

        public Integer getStyle() {
            return style;
        }

        public Config setStyle(Integer style) {
            this.style = style;
            return this;
        }

        public Integer getTextType() {
            return textType;
        }

        public Config setTextType(Integer textType) {
            this.textType = textType;
            return this;
        }

        public Integer getVolume() {
            return volume;
        }

        public Config setVolume(Integer volume) {
            this.volume = volume;
            return this;
        }

        public Integer getDeltaSemitone() {
            return deltaSemitone;
        }

        public Config setDeltaSemitone(Integer deltaSemitone) {
            this.deltaSemitone = deltaSemitone;
            return this;
        }

        public Integer getCodec() {
            return codec;
        }

        public Config setCodec(Integer codec) {
            this.codec = codec;
            return this;
        }

        public Boolean isStreamSynthesis() {
            return streamSynthesis;
        }

        public Config setStreamSynthesis(Boolean streamSynthesis) {
            this.streamSynthesis = streamSynthesis;
            return this;
        }

        public Boolean isEnableCachedWave() {
            return enableCachedWave;
        }

        public Config setEnableCachedWave(Boolean enableCachedWave) {
            this.enableCachedWave = enableCachedWave;
            return this;
        }

        public String getDomainName() {
            return domainName;
        }

        public Config setDomainName(String domainName) {
            this.domainName = domainName;
            return this;
        }

        public String getReservedParam() {
            return reservedParam;
        }

        public Config setReservedParam(String reservedParam) {
            this.reservedParam = reservedParam;
            return this;
        }

        public String getOnline() {
            return online;
        }

        public Config setOnline(String online) {
            this.online = online;
            return this;
        }

        public String getFuture() {
            return future;
        }

        public Config setFuture(String future) {
            this.future = future;
            return this;
        }
    }

    /**
     * An inner class, so it reads and writes the controller's state, dispatcher and config
     * directly.
     */
    public class InitHandler extends Handler {

        public InitHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_INIT:
                    // Any other state may start an init, including Idle, Released and an Initing
                    // left behind by a failed native init. Each accepted init replaces the
                    // dispatcher.
                    if (curState == State.Releasing || curState == State.Running) {
                        SmartLog.i(TAG, "state cannot be initialized");
                        if (msg.obj instanceof CallBack) {
                            ((CallBack) msg.obj).onFailure(2, "releasing or running");
                        }
                        return;
                    }
                    // This reads getConfig, so a null config falls back to DEFAULT_CONFIG
                    // here.
                    String modelPath = getConfig().getModelPath();
                    SmartLog.i(TAG, "modelPath: " + modelPath);
                    if (!modelCheck(modelPath)) {
                        if (msg.obj instanceof CallBack) {
                            ((CallBack) msg.obj).onFailure(3, "modelPath not exist");
                        }
                        return;
                    }
                    // Set before the dispatcher exists, so synthesize keeps rejecting with INIT
                    // for the whole native init.
                    curState = State.Initing;
                    logCurState();
                    // The config was stored by init, so getConfig here sees the caller's config. A
                    // caller config that never set keepAliveTime or maxRoutes passes 0 for both.
                    dispatcher = new Dispatcher(getConfig().getMaxRoutes(), getConfig().getKeepAliveTime(), getConfig());
                    initThread = Thread.currentThread();
                    int code = JniTts.init(modelPath);

                    // A temporary instance is created with the converted options, reset and
                    // deleted here. The result below depends only on the code from JniTts.init.
                    TtsOptions options = ParamsUtil.covertConfig(getConfig());
                    SmartLog.i(TAG, "createEngine " + options);
                    long ttsInstance = JniTts.createTtsInstance();

                    JniTts.createEngine(ttsInstance, options);
                    JniTts.resetEngine(ttsInstance);
                    JniTts.deleteTtsInstance(ttsInstance);

                    // 107 is also treated as a successful init
                    if (code != 0 && code != 107) {
                        // On failure the state stays Initing and no listener is attached. For
                        // example, a native code of 1 gives onFailure(4, "init error:1").
                        if (msg.obj instanceof CallBack) {
                            ((CallBack) msg.obj).onFailure(4, "init error:" + code);
                        }
                    } else {
                        // The listener is attached only on success, so later state moves between
                        // Idle and Running come from dispatcher callbacks.
                        curState = State.Idle;
                        logCurState();
                        dispatcher.setTaskListener(taskListener);
                        if (msg.obj instanceof CallBack) {
                            ((CallBack) msg.obj).onSuccess();
                        }
                    }

                    break;
                case MSG_RELEASE:
                    // This handler always runs on the "TTS" thread, so the check passes only once
                    // an init has set initThread.
                    if (Thread.currentThread() == initThread) {
                        // A second release after a finished one reports success without calling
                        // native release again.
                        if (curState == State.Released) {
                            if (msg.obj instanceof CallBack) {
                                ((CallBack) msg.obj).onSuccess();
                            }
                            break;
                        }
                        curState = State.Releasing;
                        logCurState();
                        // Pending work is cancelled first. Native release runs only when no task
                        // is still running; otherwise the callback waits for taskListener.
                        dispatcher.cancelAll();
                        if (dispatcher.getRunningTasks() == 0) {
                            JniTts.release();
                            curState = State.Released;
                            logCurState();
                            if (msg.obj instanceof CallBack) {
                                ((CallBack) msg.obj).onSuccess();
                            }
                        } else {
                            // A release message without a callback leaves any earlier parked
                            // callback in place.
                            if (msg.obj instanceof CallBack) {
                                waitCallBack = (CallBack) msg.obj;
                            }
                        }
                    } else {
                        if (msg.obj instanceof CallBack) {
                            ((CallBack) msg.obj).onFailure(5, "release error");
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Drives the transitions after a successful init. For example, with two tasks running at
     * release, the first finish re-posts the release with the parked callback. The handler sees
     * one task left and parks it again. The second finish re-posts it, the count is 0, and native
     * release runs and reports success.
     */
    Dispatcher.TaskListener taskListener = new Dispatcher.TaskListener() {
        @Override
        public void onTaskFinished(Request request) {
            // The callback is cleared as it moves into the message, so it is parked or answered
            // exactly once per round.
            if (curState == State.Releasing) {
                Message msg = Message.obtain(handler);
                msg.what = MSG_RELEASE;
                msg.obj = waitCallBack;
                waitCallBack = null;
                handler.sendMessage(msg);
            } else if (curState == State.Running) {
                // Idle returns only when the last running task has finished.
                if (dispatcher.getRunningTasks() == 0) {
                    curState = State.Idle;
                    logCurState();
                }
            } else {
                SmartLog.w(TAG, "state error");
            }

        }

        @Override
        public void onTaskStart(Request request) {
            // A start in any state other than Idle or Running is only logged; the state is left as
            // it was.
            if (curState == State.Idle || curState == State.Running) {
                curState = State.Running;
                logCurState();
            } else {
                SmartLog.w(TAG, "state error");
            }

        }
    };

    /**
     * These pass straight through to the native library and work whatever the controller's state.
     */
    public String getVersion() {
        return JniTts.getVersion();
    }

    public boolean openLog(String path) {
        return JniTts.openLog(path);

    }

    public void setAppVersion(long version) {
        JniTts.setAppVersion(version);
    }
}
