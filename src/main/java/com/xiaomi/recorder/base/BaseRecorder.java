/*
 * Records a game's screen and sound: a virtual display feeds a surface-input video MediaCodec,
 * captured PCM feeds an audio MediaCodec, and each encoded buffer is pushed into a shared ring
 * buffer for a subclass-supplied saver. Public start, stop, restart and onDestroy only post
 * messages to one work thread. There, MSG_START prepares the encoders, the display and audio
 * capture, then starts a chain of MSG_RECORDING ticks; each tick feeds one audio chunk and starts
 * the drain threads the first time. MSG_STOP clears the two running flags so the drain loops exit,
 * and release then joins them and tears down codecs, display and shared memory in that order.
 * Subclasses supply config normalization, the EGL wrapper and the saver, and may transform buffers
 * through the process hooks.
 */
package com.xiaomi.recorder.base;

import android.content.Context;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.IMiuiAudioRecord;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.MemoryFile;
import android.os.Message;
import android.os.ParcelFileDescriptor;
import android.util.Log;
import android.view.Surface;
import android.widget.Toast;

import com.xiaomi.migameservice.protocol.TriggerParams;
import com.xiaomi.migameservice.statusboard.snapshoot.StatusBoardSnapShoot;
import com.xiaomi.migameservice.utils.I19tDebug;
import com.xiaomi.migameservice.utils.MLog;
import com.xiaomi.migameservice.utils.ReflectionUtils;
import com.xiaomi.platform.bsui.media.BsAudioRecordWatcher;
import com.xiaomi.platform.bsui.media.IAudioService;
import com.xiaomi.platform.bsui.media.IBsAudioRecord;
import com.xiaomi.platform.reflect.os.ServiceManager;
import com.xiaomi.recorder.data.MediaBufferPool;
import com.xiaomi.recorder.data.MediaData;
import com.xiaomi.recorder.glec.EglBase;
import com.xiaomi.recorder.utils.RecorderConfig;

import java.io.FileDescriptor;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import miui.media.MiuiAudioPlaybackRecorder;

/**
 * Subclasses provide ensureConfig, createEglContext, createSaver and triggerRecorder; all
 * recording state below is driven from one work thread plus the drain threads it starts.
 */
public abstract class BaseRecorder extends AbsRecorder implements BaseSaver.SaveDoneCallback{
    /**
     * Message codes handled by WorkHandler; MSG_RECORDING reposts itself to form the recording
     * tick chain until a MSG_STOP is queued.
     */
    private static final int MSG_START = 1;
    private static final int MSG_RECORDING = 2;
    private static final int MSG_STOP = 3;

    /**
     * Ratio pair used by refreshAudioRecordInterval: the minimum gap between audio reads is the
     * buffer duration scaled by 27/42, so a 42 ms buffer yields 27 ms.
     */
    private static final int BASE_AUDIO_INTERVAL = 42;
    private static final int BASE_MIN_AUDIO_INTERVAL = 27;
    /**
     * Mono capture; also the channel divisor in the buffer duration calculation and the channel
     * count for both encoder set-ups in prepareEncoder.
     */
    private static final int AUDIO_CHANNEL_COUNT = 1;
    /**
     * Sample rate used for both the encoder and the AudioRecord whenever the sound type is not
     * MIC_SOUND.
     */
    private static final int AUDIO_SAMPLE_RATE_REMOTE_SUBMIX = 48000;
    private static final int RECORD_TIMEOUT_BASE = 100;
    private static final String TAG = BaseRecorder.class.getSimpleName();
    /**
     * Names of VirtualDisplay methods probed by reflection before UPSIDE_DOWN_CAKE; both must
     * exist for capture by layer name.
     */
    private static final String DESIGNATE_FPS_METHOD = "setLimitedFrameRate";
    private static final String DESIGNATE_LAYER_METHOD = "recordSurfaceByName";
    /**
     * Reads arriving less than this many ms after the previous planned read are counted in
     * mReadTimeOutCount, and every 100th such read is logged.
     */
    private static final long LOG_INTERVAL = 35;
    //默认使用混音方案
    public static final boolean ENABLE_MIUI_AUDIO_PLAYBACK_RECORDER = true;
    public static final int ROUTE_FLAG_RENDER = 0x01;//远端路由导到本地
    public static final int ROUTE_FLAG_LOOP_BACK = 0x02;//本地环回
    /**
     * Passed to createRecorder; its value equals ROUTE_FLAG_RENDER | ROUTE_FLAG_LOOP_BACK.
     */
    public static final int ROUTE_FLAG_LOOP_BACK_RENDER = 0x03;//两者结合 混音
    public static final int SAMPLE_DURATION_MS = 500;

    private final boolean DEBUG = I19tDebug.DEBUG_LOG;
    /**
     * Source of the capture AudioRecord; null when the shorter constructor is used, in which case
     * startAudioRecording returns false and audio is switched off.
     */
    private MiuiAudioPlaybackRecorder mMiuiAudioPlaybackRecorder = null;
    /**
     * Uid handed to createRecorder; stays -1 unless set by the longer constructor.
     */
    private int mAppUid = -1;
    /**
     * what code for debugging
     */
    private int mDebugFrameIndex = 0;

    private final boolean bEnableMIUIRecorder = ENABLE_MIUI_AUDIO_PLAYBACK_RECORDER;
    /**
     * Receives every encoded frame of both tracks; it is cleared only by release(true), so a plain
     * stop keeps the buffered media.
     */
    private CycleRingBuffer mRingBuffer = CycleRingBuffer.getInstance();
    /**
     * Created on the first recording tick and stopped and dropped in joinThreads, so each start
     * gets a fresh saver.
     */
    protected BaseSaver mSharkTimeSaver;

    /**
     * Runs on the SRT- thread, where every start, tick and stop step runs one at a time. It is
     * null after onDestroy, so start, stop and restart must not be called afterwards.
     */
    private WorkHandler mHandler;
    /**
     * Guards the ring buffer put and mDebugFrameIndex, since the audio drain thread and the video
     * drain path can insert at the same moment.
     */
    private Object mLock = new Object();
    /**
     * Bound to the looper of the constructing thread and used only to show toasts.
     */
    private Handler mUIHandler;
    /**
     * True from the first tick that sets up video until MSG_STOP; VideoHandleThread loops while it
     * holds.
     */
    private volatile AtomicBoolean mVideoStarted = new AtomicBoolean(false);
    private DisplayManager mDisplayManager;
    /**
     * Created on the first tick of a start; it is started only when no EGL wrapper drives video
     * draining.
     */
    private VideoHandleThread mVideoThread;
    private MediaCodec mVideoEncoder;
    private RecorderConfig mConfig;
    private EglBase mEglBase;
    /**
     * Encoder input surface; the virtual display renders straight into it, or the EGL wrapper
     * receives it in createEglContext.
     */
    private Surface mSurface;
    private VirtualDisplay mVirtualDisplay;

    protected Context mContext;
    protected String mGamingPkg;
    private BsAudioRecordWatcher mBsAudioRecordWatcher = null;
    /**
     * Binder token handed to the audio service together with the shared memory in
     * prepareInnerAudioEncoderMiui.
     */
    private final Binder mToken = new Binder();
    private AudioRecord mAudioRecord;
    private IMiuiAudioRecord mMiuiAudioRecord;
    private IBsAudioRecord mBsAudioRecord;
    /**
     * 10 KiB shared memory filled by the remote loopback recorder; both inner-audio paths read
     * samples from its offset 0.
     */
    private MemoryFile mData;
    private ParcelFileDescriptor mParcelFileDescriptor;

    /**
     * Called from both constructors before subclass field initializers have run, so
     * implementations must not rely on their own instance fields; the result becomes mConfig.
     */
    protected abstract RecorderConfig ensureConfig(RecorderConfig config);

    /**
     * Order matters: mGamingPkg is set before initRecordThreadHandler because it names the thread,
     * and new Handler() needs the constructing thread to have a Looper.
     */
    public BaseRecorder(DisplayManager displayManager, Context context, RecorderConfig config, String packname) {
        mDisplayManager = displayManager;
        mConfig = ensureConfig(config);
        mContext = context;
        mGamingPkg = packname;

        mUIHandler = new Handler();

        initRecordThreadHandler();

        initMediaVolumn(context);

        Log.i(getTag(), "on new instance with this : 0x" + Integer.toHexString(hashCode()));
    }

    /**
     * Same set-up as the shorter constructor, plus the playback recorder and uid that
     * startAudioRecording needs to open an AudioRecord.
     */
    public BaseRecorder(DisplayManager displayManager, Context context, RecorderConfig config, String packName,
            MiuiAudioPlaybackRecorder miuiAudioPlaybackRecorder, int uid) {
        mDisplayManager = displayManager;
        mConfig = ensureConfig(config);
        mContext = context;
        mGamingPkg = packName;

        mUIHandler = new Handler();

        initRecordThreadHandler();

        initMediaVolumn(context);
        mMiuiAudioPlaybackRecorder = miuiAudioPlaybackRecorder;
        mAppUid = uid;
        Log.i(getTag(), "on new instance with this : 0x" + Integer.toHexString(hashCode()));
    }

    /**
     * The toast is posted to mUIHandler so it is shown on the constructing thread whatever thread
     * calls this.
     */
    public final void showToast(final int stringid){
        mUIHandler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(mContext,stringid,Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void initRecordThreadHandler() {
        Log.d(getTag(), "init handler and working thread");

        // The thread name carries the package; its looper lives until onDestroy quits it.
        HandlerThread mWorkThread = new HandlerThread("SRT-" + mGamingPkg);
        mWorkThread.start();
        mHandler = new WorkHandler(mWorkThread.getLooper());
    }

    @Override
    public void start() {
        Log.v(getTag(), "Screen Recorder start");

        // Start time feeds the 500 ms guard in stop.
        mStartTimeMs = System.currentTimeMillis();
        mHandler.sendEmptyMessage(MSG_START);
    }

    @Override
    public void stop() {
        Log.v(getTag(), "Screen Recorder stop");

        // A stop within 500 ms of start blocks the caller for a full 500 ms before queuing
        // MSG_STOP; for example a stop at 120 ms returns at about 620 ms. A never-started recorder
        // has mStartTimeMs 0, so it never waits.
        if (System.currentTimeMillis() - mStartTimeMs < 500) {
            try {
                Log.v(getTag(), "Screen Recorder stop frequently with : " + (System.currentTimeMillis() - mStartTimeMs) + "ms");
                Thread.sleep(500);
            } catch (InterruptedException e) {
                // ignore
            }
        }

        mHandler.sendEmptyMessage(MSG_STOP);
    }

    @Override
    public void onDestroy() {
        Log.i(getTag(), "entry Screen Recorder onDestroy this : 0x" + Integer.toHexString(hashCode()));
        // A recording not stopped first is stopped on the work thread, which ends the tick chain and
        // clears the drain threads' flags there, so release below never joins a looping thread.
        mHandler.sendEmptyMessage(MSG_STOP);
        // hasMessages sees only queued messages, so the wait ends as soon as MSG_STOP is taken,
        // even while it is still running; release below is synchronized and so waits for that
        // release(false) to finish.
        boolean needWaiting = mHandler.hasMessages(MSG_STOP) || mHandler.hasMessages(MSG_START) || mHandler.hasMessages(MSG_RECORDING);
        int i = 0;
        // Polls at most 50 times with 20 ms sleeps, about one second, then carries on regardless.
        while (needWaiting && i < 50) {
            needWaiting = mHandler.hasMessages(MSG_STOP) || mHandler.hasMessages(MSG_START) || mHandler.hasMessages(MSG_RECORDING);
            i++;
            try {
                Thread.sleep(20);
            } catch (Exception e) {
                // ignore
            }
        }
        Log.i(getTag(), "onDestory for waitCount = " + i);

        try {
            // release(true) also empties the ring buffer and resets the buffer pool; fields
            // already nulled by the work thread's release(false) make most of its other steps
            // skip.
            release(true);
        } catch (Exception e) {
            Log.e(getTag(), "release failed in onDestory!", e);
        }

        // Drops anything posted during the wait, then quits the looper, which ends the SRT-
        // thread.
        cleanAllMessagesInHandler();

        mHandler.getLooper().quit();

        mHandler = null;

        // Formats collected by the drain paths survive plain stops and are discarded only here.
        mMediaFmtHashMap.clear();
        Log.i(getTag(), "leave Screen Recorder onDestroy this : 0x" + Integer.toHexString(hashCode()));
    }

    private void cleanAllMessagesInHandler() {
        mHandler.removeMessages(MSG_START);
        mHandler.removeMessages(MSG_RECORDING);
        mHandler.removeMessages(MSG_STOP);
    }

    /**
     * The video encoder is made only when video is enabled; MIC_SOUND uses the configured sample
     * rate, INNER_SOUND the fixed 48 kHz, both mono, and any other sound type gets no audio
     * encoder.
     */
    private void prepareEncoder() {
        if (mConfig.isVideoRecordEnable())
            prepareVideoEncoder();

        if (mConfig.getSoundType() == RecorderConfig.MIC_SOUND)
            prepareAudioEncoder(mConfig.getAudioSampleRate(), AUDIO_CHANNEL_COUNT);
        else if (mConfig.getSoundType() == RecorderConfig.INNER_SOUND) {
            short channelCount = AUDIO_CHANNEL_COUNT;

            prepareAudioEncoder(AUDIO_SAMPLE_RATE_REMOTE_SUBMIX, channelCount);
        }

    }

    private void prepareVideoEncoder() {
        // Builds a surface-input encoder; createInputSurface is called between configure and
        // start, as MediaCodec requires.
        MediaFormat format = MediaFormat.createVideoFormat(mConfig.getVideoMimeType(), mConfig.getWidth(), mConfig.getHeight());
        // COLOR_FormatSurface makes the encoder take frames from its input surface instead of from
        // input ByteBuffers.
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        format.setInteger(MediaFormat.KEY_BIT_RATE, mConfig.getVideoBitRate());
        format.setInteger(MediaFormat.KEY_FRAME_RATE, mConfig.getFrameRate());
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, mConfig.getIframeInterval());
        format.setInteger(MediaFormat.KEY_PROFILE, MediaCodecInfo.CodecProfileLevel.AVCProfileHigh);

        Log.v(getTag(), "create video format: " + format);

        // If creation fails, mVideoEncoder stays null and neither a surface nor an EGL wrapper is
        // made.
        try {
            mVideoEncoder = MediaCodec.createEncoderByType(mConfig.getVideoMimeType());
        } catch (IOException e) {
            Log.v(getTag(), "unable to create video encoder, " + e);
            return;
        }

        mVideoEncoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);

        mSurface = mVideoEncoder.createInputSurface();
        if (mSurface == null) {
            Log.v(getTag(), "unable to create input surface");
            return;
        }

        Log.v(getTag(), "create input surface success, surface = " + mSurface);
        // With the EGL wrapper, video output is drained from its onUpdate callback instead of
        // VideoHandleThread, which recording then never starts.
        if (mConfig.isExtraEglEnalbe()) {

            mEglBase = createEglContext(mContext, mConfig, mSurface, mConfig.getWidth(), mConfig.getHeight(),
                    mConfig.getFrameRate());
            if (null != mEglBase) {
                mEglBase.setCallBack(new EglBase.onFrameCallBack() {
                    @Override
                    public void onUpdate() {
                        recordingVideo();
                    }
                });
            }
        }


        mVideoEncoder.start();
        Log.v(getTag(), "video encoder start success");
    }

    /**
     * On UPSIDE_DOWN_CAKE and later the display is built by reflection through
     * VirtualDisplayConfig and kept in mVirtualDisplay. Earlier releases use layer-by-name capture when
     * both platform methods exist, otherwise the EGL decode surface, otherwise the encoder
     * surface.
     */
    private void prepareVirtualDisplay() {
        if (mConfig.isVideoRecordEnable()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                try {
                    Class<?> vdcClazz = Class.forName("android.hardware.display.VirtualDisplayConfig");
                    Class<?> vdcBuilderClazz =
                            Class.forName("android.hardware.display.VirtualDisplayConfig$Builder");
                    // Builder arguments are name, width, height and dpi; the encoder surface is
                    // given here even when an EGL wrapper exists.
                    Constructor<?> constructor =
                            vdcBuilderClazz.getConstructor(String.class, int.class, int.class, int.class);
                    Object newInstance = constructor.newInstance(getTag() + "-u-dm-display",
                                    mConfig.getWidth(), mConfig.getHeight(), mConfig.getDPI());
                    Method setRequestedRefreshRateMethod =
                            vdcBuilderClazz.getMethod("setRequestedRefreshRate", float.class);
                    setRequestedRefreshRateMethod.invoke(newInstance, (float) mConfig.getFrameRate());
                    Method setSurfaceMethod = vdcBuilderClazz.getMethod("setSurface", Surface.class);
                    setSurfaceMethod.invoke(newInstance, mSurface);
                    Method setFlagsMethod = vdcBuilderClazz.getMethod("setFlags", int.class);
                    setFlagsMethod.invoke(newInstance, DisplayManager.VIRTUAL_DISPLAY_FLAG_PUBLIC);
                    Method buildMethod = vdcBuilderClazz.getMethod("build");
                    Object vdConfig = buildMethod.invoke(newInstance);
                    Method createVirtualDisplay = mDisplayManager.getClass()
                            .getMethod("createVirtualDisplay",vdcClazz);
                    mVirtualDisplay = (VirtualDisplay) createVirtualDisplay.invoke(mDisplayManager, vdConfig);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }else {
                boolean hasMethod = false;
                try {
                    // A lookup error leaves hasMethod false and falls through to the plain display
                    // branches.
                    boolean setDesignateSurface = ReflectionUtils.isMethodExist("android.hardware.display.VirtualDisplay",
                            DESIGNATE_LAYER_METHOD, new Class[]{String.class});
                    boolean setDesignateFps = ReflectionUtils.isMethodExist("android.hardware.display.VirtualDisplay",
                            DESIGNATE_FPS_METHOD, new Class[]{int.class});
                    hasMethod = setDesignateSurface && setDesignateFps;
                } catch (NoSuchMethodException | ClassNotFoundException e) {
                    e.printStackTrace();
                    MLog.w(TAG, "method:[recordSurfaceByNameorsetLimitedFrameRate] isn't found,old platform");
                }
                if (hasMethod) {
                    mVirtualDisplay = mDisplayManager.createVirtualDisplay(this.getClass().getSimpleName(),
                            mConfig.getWidth(), mConfig.getHeight(),
                            mConfig.getDPI(), mSurface, DisplayManager.VIRTUAL_DISPLAY_FLAG_PUBLIC, null, null);

                    MLog.i(TAG, "capture video from layer designate by package name:" + mGamingPkg);
                    try {
                        // A null package becomes an empty layer name; failures of either call are
                        // logged and the display keeps running.
                        ReflectionUtils.callObjectMethod(mVirtualDisplay, DESIGNATE_LAYER_METHOD, new Class[]{String.class}, mGamingPkg == null ? "" : mGamingPkg);
                    } catch (Exception e) {
                        MLog.w(TAG, "method:[recordSurfaceByName] isn't found,old platform");
                    }

                    int designateFps = mConfig.getFrameRate();
                    MLog.i(TAG, "capture video by designated fps:" + designateFps);
                    try {
                        ReflectionUtils.callObjectMethod(mVirtualDisplay, DESIGNATE_FPS_METHOD, new Class[]{int.class}, designateFps);
                    } catch (Exception e) {
                        MLog.w(TAG, "method:[setLimitedFrameRate] isn't found,old platform");
                    }
                } else if (mConfig.isExtraEglEnalbe() && mEglBase != null) {
                    // Renders into the wrapper's decode surface, which is separate from the
                    // encoder surface given to createEglContext.
                    mVirtualDisplay = mDisplayManager.createVirtualDisplay(getTag() + "-dm-display-watermark",
                            mConfig.getWidth(), mConfig.getHeight(),
                            mConfig.getDPI(), mEglBase.getDecodeSurface(),
                            DisplayManager.VIRTUAL_DISPLAY_FLAG_PUBLIC, null, null);
                } else {
                    mVirtualDisplay = mDisplayManager.createVirtualDisplay(getTag() + "-dm-display",
                            mConfig.getWidth(), mConfig.getHeight(),
                            mConfig.getDPI(), mSurface, DisplayManager.VIRTUAL_DISPLAY_FLAG_PUBLIC, null, null);
                }
                Log.v(getTag(), "create virtual display success, virtual display = " + mVirtualDisplay);
            }
        }
    }

    /**
     * One work-thread tick: creates the saver on demand, starts the drain threads the first time,
     * and pushes one audio chunk into the encoder.
     */
    private void recording() {
        // Both sound-type branches call createSaver with the same config; reset runs only on a
        // non-null saver.
        if ((mConfig.isVideoRecordEnable() || mConfig.isAudioRecordEnable()) && mSharkTimeSaver == null) {
            if (mConfig.getSoundType() == RecorderConfig.MIC_SOUND) {
                mSharkTimeSaver = createSaver(mConfig);
            } else
                mSharkTimeSaver = createSaver(mConfig);

            if (mSharkTimeSaver != null)
                mSharkTimeSaver.reset();
        }

        if (mConfig.isVideoRecordEnable()){
            // Flags are set before a thread starts so its loop sees them true; with the EGL
            // wrapper the thread object exists but is not started, and joining it later returns at
            // once.
            if (!mVideoStarted.get()) {
                mVideoThread = new VideoHandleThread();
                mVideoStarted.set(true);
                if (!mConfig.isExtraEglEnalbe()) {
                    mVideoThread.start();
                }
            }

            // Each tick asks the EGL wrapper to record; in this mode the wrapper's onUpdate
            // callback is what drains video.
            if (mConfig.isExtraEglEnalbe()) {
                if (mEglBase != null) {
                    mEglBase.recording();
                }
            }
        }

        if (mConfig.getSoundType() == RecorderConfig.MIC_SOUND
                || mConfig.getSoundType() == RecorderConfig.INNER_SOUND) {
            // mInputBuffers is null when audio capture failed to start, so no audio is fed and no
            // audio thread starts.
            if (mInputBuffers != null) {
                transferAudioDataToEncoder(mInputBuffers);

                if (!mAudioStart.get()) {
                    mAudioThread = new AudioHandleThread();
                    mAudioStart.set(true);
                    mAudioThread.start();
                }
            }
        }
    }

    @Override
    public boolean isRecording() {
        // True while either track's drain loop is meant to run; both flags clear only in MSG_STOP.
        return mVideoStarted.get() || mAudioStart.get();
    }

    /**
     * Stores one encoded video buffer in the ring buffer as type 0; subclasses can replace the
     * buffer through processOutputVideoData first.
     */
    private void encodeToVideoTrack(int index, MediaCodec.BufferInfo bufferInfo) {
        ByteBuffer encodedData = mVideoEncoder.getOutputBuffer(index);
        encodedData = processOutputVideoData(encodedData);

        // Codec-config buffers are dropped here; the saver gets the format from
        // INFO_OUTPUT_FORMAT_CHANGED instead.
        if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
            bufferInfo.size = 0;
        }

        if (bufferInfo.size == 0) {
            encodedData = null;
        }

        if (encodedData != null) {
            if (mConfig.isVideoRecordEnable()) {
                // Position and limit bound the valid bytes, e.g. offset 0 and size 3000 expose
                // bytes 0 to 2999 to MediaData.
                encodedData.position(bufferInfo.offset);
                encodedData.limit(bufferInfo.offset + bufferInfo.size);

                synchronized (mLock) {
                    //to generate what code for debug
                    mDebugFrameIndex = ((mDebugFrameIndex + 1) & 0xFFFFFFFF);
                    mRingBuffer.put(new MediaData(encodedData, 0,
                            bufferInfo, System.currentTimeMillis(), mDebugFrameIndex));
                    // clear resets position and limit before the buffer goes back to the codec in
                    // releaseOutputBuffer.
                    encodedData.clear();

                    if (DEBUG)
                        Log.i(getTag(), "insert video index = " + mDebugFrameIndex);
                }
            } else {
                encodedData.clear();
            }
        }
    }

    /**
     * restart this recorder
     *
     * @param callback restart callback, if no callback left null
     */
    @Override
    public void restart(RestartDoneCallback callback) {

        // Does nothing when not recording, and the callback is then never called.
        if (isRecording()) {
            // STOP then START run in order on the work thread; the callback is posted after them,
            // so it runs once the new start is prepared and before its first recording tick.
            mHandler.sendEmptyMessage(MSG_STOP);
            mHandler.sendEmptyMessage(MSG_START);

            if (callback != null) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Log.d(getTag(), "video restart done");

                        callback.restartDone();
                    }
                });
            }
        }
    }

    /**
     * Synchronized so the work thread's release(false) and onDestroy's release(true) never
     * overlap. Order: audio recorder handed back, drain threads joined, codecs stopped, display
     * and EGL released, shared memory closed, buffers cleared.
     */
    private synchronized void release(boolean isStopAll) {
        Log.i(getTag(), "release all things");

        //对应创建audiorecord 调用了releaseRecord
        if (mMiuiAudioPlaybackRecorder != null) {
            // Hands the AudioRecord back to the source that created it; the result is only logged.
            boolean result = mMiuiAudioPlaybackRecorder.releaseRecorder(mAudioRecord);
            MLog.d(TAG, "releaseRecorder: " + result);
        }

        // Joining first keeps the drain threads from dequeuing from codecs that stopEncorders is
        // about to release; their flags were already cleared by MSG_STOP.
        joinThreads();

        stopEncorders();

        releaseVideoContext();

        clearFDs();

        clearTempFiles(isStopAll);
        Log.i(getTag(), "release all things done, isStopAll = " + isStopAll);
    }

    /**
     * Only a full teardown empties the ring buffer and resets the MediaBufferPool; a plain stop
     * leaves buffered media in place for the saver.
     */
    private void clearTempFiles(boolean isStopAll) {
        Log.v(getTag(), "clearTempFiles");
        if (isStopAll) {
            mRingBuffer.clear();
            Log.d(getTag(), "clear mRingBuffer with isStopAll == true");

            // 通知对象池管理
            Log.d(getTag(), "MediaBufferPool count = " + MediaBufferPool.getInstance().getCount());
            MediaBufferPool.getInstance().reset();
        }

        Log.v(getTag(), "clearTempFiles done");
    }

    /**
     * Closes the shared memory and its descriptor; if closing the descriptor throws,
     * mParcelFileDescriptor keeps its reference.
     */
    private void clearFDs() {
        Log.v(getTag(), "clearFDs");

        if (mData != null) {
            mData.close();
            mData = null;
            Log.d(getTag(), "mData clear done");
        }

        if (mParcelFileDescriptor != null) {
            try {
                mParcelFileDescriptor.close();
                mParcelFileDescriptor = null;
            } catch (IOException e) {
                Log.e(getTag(), "e : " + e);
            }
            Log.d(getTag(), "mParcelFileDescriptor clear done");
        }

        Log.v(getTag(), "clearFDs done");
    }

    /**
     * The EGL wrapper is released only when the config enables it, and before the virtual display.
     */
    private void releaseVideoContext() {
        Log.v(getTag(), "releaseVideoContext");
        if (mConfig.isExtraEglEnalbe()) {
            if (mEglBase != null) {
                mEglBase.release();
                mEglBase = null;
                Log.d(getTag(), "mEglBase release done");
            }
        }

        if (mVirtualDisplay != null) {
            mVirtualDisplay.release();
            mVirtualDisplay = null;
            Log.d(getTag(), "mVirtualDisplay release done");
        }

        Log.v(getTag(), "releaseVideoContext done");
    }

    private void stopEncorders() {
        Log.i(getTag(), "stopEncorders");

        // The encoder input surface is released before the encoder; the field keeps its reference.
        if (mSurface != null) {
            mSurface.release();
        }

        // Each codec and source is torn down only when present and then nulled, so a second call
        // skips it.
        if (mVideoEncoder != null) {
            Log.i(getTag(), "video flush");
            mVideoEncoder.flush();
            Log.i(getTag(), "video reset");
            mVideoEncoder.reset();
            Log.i(getTag(), "video stop");
            mVideoEncoder.stop();
            Log.i(getTag(), "video release");
            mVideoEncoder.release();
            mVideoEncoder = null;
            Log.d(getTag(), "mVideoEncoder stop done");
        }

        // mAudioRecord is stopped only if startRecording succeeded; mAudioRecordStarted is shared
        // by all three audio sources and cleared by whichever is torn down.
        if (mAudioRecord != null && mAudioRecordStarted) {
            Log.i(getTag(), "mAudioRecord stop");
            mAudioRecord.stop();
            Log.i(getTag(), "mAudioRecord release");
            mAudioRecord.release();
            Log.i(getTag(), "mAudioRecord release done");
            mAudioRecordStarted = false;
            mAudioRecord = null;
            Log.d(getTag(), "mAudioRecord stop & release done");
        }

        if (mAudioEncoder != null) {
            Log.i(getTag(), "audio flush");
            mAudioEncoder.flush();
            Log.i(getTag(), "audio reset");
            mAudioEncoder.reset();
            Log.i(getTag(), "audio stop");
            mAudioEncoder.stop();
            Log.i(getTag(), "release stop");
            mAudioEncoder.release();
            mAudioEncoder = null;
            Log.d(getTag(), "mAudioEncoder stop done");
        }

        // Stop failures of the remote recorders are logged and the references dropped anyway.
        if (mBsAudioRecord != null) {
            try {
                mBsAudioRecord.stop(mBsAudioRecordWatcher.getWatcher());
            } catch (Exception e) {
                Log.e(getTag(), "Error when stopping mBsAudioRecord", e);
            }
            mBsAudioRecord = null;
            mAudioRecordStarted = false;
            Log.d(getTag(), "mBsAudioRecord stop done");
        }

        if (mMiuiAudioRecord != null) {
            try {
                mMiuiAudioRecord.stop();
            } catch (Exception e) {
                Log.e(getTag(), "Error when stopping mMiuiAudioRecord", e);
            }
            mMiuiAudioRecord = null;
            mAudioRecordStarted = false;
            Log.d(getTag(), "mMiuiAudioRecord stop done");
        }
        Log.i(getTag(), "stopEncorders done");
    }

    /**
     * Waits for both drain threads to leave their loops, then stops the saver and drops it so the
     * next tick creates a new one.
     */
    private void joinThreads() {
        Log.i(getTag(), "joinThreads");

        // On interruption mVideoThread is kept; mAudioThread is never nulled, and a later join on
        // the finished thread returns at once.
        if (mVideoThread != null) {
            try {
                mVideoThread.join();
                mVideoThread = null;
            } catch (InterruptedException e) {
                Log.e(getTag(), "mVideoThread join get Exception:" + e);
            }
            Log.i(getTag(), "mVideoThread join done");
        }

        if (mAudioThread != null) {
            try {
                mAudioThread.join();
            } catch (InterruptedException e) {
                Log.e(getTag(), "mAudioThread join get Exception:" + e);
            }
            Log.i(getTag(), "mAudioThread join done");
        }

        if (mSharkTimeSaver != null) {
            mSharkTimeSaver.stop();
            mSharkTimeSaver = null;
            Log.i(getTag(), "mSharkTimeSaver join done");
        }
        Log.i(getTag(), "joinThreads done");
    }

    private void prepareAudioEncoder(int audioSampleRate, int audioChannelCount) {
        // Configures and starts an AAC-LC mono encoder with the config's mime type and bitrate; on
        // creation failure mAudioEncoder stays null.
        MediaFormat format = MediaFormat.createAudioFormat(mConfig.getAudioMimeType(), audioSampleRate, audioChannelCount);
        format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        format.setInteger(MediaFormat.KEY_CHANNEL_MASK, AudioFormat.CHANNEL_IN_MONO);
        format.setInteger(MediaFormat.KEY_BIT_RATE, mConfig.getAudioBitRate());
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            Log.v(getTag(), "set KEY_PRIORITY for audio format");
            // KEY_PRIORITY 0 asks for realtime codec priority; it is set only above LOLLIPOP.
            format.setInteger(MediaFormat.KEY_PRIORITY, 0);
        }
        Log.v(getTag(), "create audio format: " + format);

        try {
            mAudioEncoder = MediaCodec.createEncoderByType(mConfig.getAudioMimeType());
        } catch (IOException e) {
            Log.e(getTag(), "unable to create audio encoder, " + e);
            return;
        }

        mAudioEncoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        mAudioEncoder.start();
        Log.v(getTag(), "audio encoder start success");
    }

    /**
     * Obtains a loopback recorder from the audio service and sizes the encoder from its
     * sample-rate and channel-count metadata; without metadata no encoder is made, and exceptions
     * are only logged.
     */
    private void prepareInnerAudioEncoder() {
        try {
            IAudioService iAudioService =
                    IAudioService.Stub.asInterface(ServiceManager.getService(Context.AUDIO_SERVICE));
            mBsAudioRecord = IBsAudioRecord.Stub.asInterface(iAudioService.createAudioRecordForLoopback());

            Bundle bundle = mBsAudioRecord.getMetaData();
            if (bundle != null) {
                int sampleRate = bundle.getInt("sample-rate");
                int channelCount = bundle.getInt("channel-count");
                prepareAudioEncoder(sampleRate, channelCount);
            }
        } catch (Exception e) {
            Log.e(getTag(), "Exception occur about BsAudiorecord :" + e);
        }
    }

    /**
     * Like prepareInnerAudioEncoder, but first creates a 10 KiB MemoryFile and passes its
     * descriptor, size and mToken to the service; transferInnerAudioDataToEncoderMiui later reads
     * from it.
     */
    private void prepareInnerAudioEncoderMiui() {
        try {
            IAudioService iAudioService =
                    IAudioService.Stub.asInterface(
                            ServiceManager.getService(Context.AUDIO_SERVICE));

            mData = new MemoryFile("piggyRecorder", 10 * 1024);
            // getFileDescriptor is reached by reflection and wrapped through
            // ParcelFileDescriptor's FileDescriptor constructor so it can cross the binder.
            java.io.FileDescriptor fd = (FileDescriptor) mData.getClass().getDeclaredMethod("getFileDescriptor").invoke(mData);
            mParcelFileDescriptor = ParcelFileDescriptor.class.getConstructor(java.io.FileDescriptor.class).newInstance(fd);
            mMiuiAudioRecord = IMiuiAudioRecord.Stub.asInterface(iAudioService.createAudioRecordForLoopbackWithClient(mParcelFileDescriptor, 10 * 1024, mToken));

            Bundle bundle = mMiuiAudioRecord.getMetaData();
            if (bundle != null) {
                int sampleRate = bundle.getInt("sample-rate");
                int channelCount = bundle.getInt("channel-count");
                prepareAudioEncoder(sampleRate, channelCount);
            }
        } catch (Exception e) {
            Log.e(getTag(), "Exception occur about BsAudiorecord :" + e);
        }
    }

    private void transferAudioDataToEncoder(ByteBuffer[] inputBuffers) {
        // Both sound types feed from the AudioRecord, since the mixed route also captures through
        // it.
        if (mConfig.getSoundType() == RecorderConfig.MIC_SOUND) {
            transferMicAudioDataToEncoder(inputBuffers);
        } else if (mConfig.getSoundType() == RecorderConfig.INNER_SOUND) {
            //系统混音方案申请的也是mic录音
            transferMicAudioDataToEncoder(inputBuffers);
        }
    }

    private void transferMicAudioDataToEncoder(ByteBuffer[] inputBuffers) {
        // Fills one encoder input buffer per tick: waits up to getTimeoutUS for a free buffer,
        // reads at most its capacity from the AudioRecord, amplifies, and queues it with a
        // timestamp.
        int inputBufferHandle = mAudioEncoder.dequeueInputBuffer(mConfig.getTimeoutUS());
        if (inputBufferHandle >= 0) {
            ByteBuffer targetBuffer = inputBuffers[inputBufferHandle];
            int bitDepth = 16;
            // 10^0.35 is about 2.24 in amplitude, roughly +7 dB, applied to every sample with
            // clamping.
            float musicAmplify = (float) Math.pow(10, 0.35);
            byte[] pcmBytes = new byte[targetBuffer.capacity()];
            byte[] targetPcmBytes = new byte[targetBuffer.capacity()];
            //读取micAudio麦克风的音频
            int bytesRead = mAudioRecord.read(pcmBytes, 0, targetBuffer.capacity());

            // The whole array is amplified; bytes past bytesRead are zero and stay zero, and only
            // bytesRead bytes are copied on.
            amplifyPCMData(pcmBytes, pcmBytes.length, targetPcmBytes, bitDepth, musicAmplify);

            // delta is the gap since the previous read's planned time, which may lie in the
            // future.
            long delta = System.currentTimeMillis() - mReadTime;
            if (delta < LOG_INTERVAL) {
                if (++mReadTimeOutCount % 100 == 0L) {
                    MLog.d(getTag(), "exception duration: " + delta + ", count: " + mReadTimeOutCount);
                }
            }
            long postDelay = 0L;
            // An early read is not delayed; its timestamp is pushed forward instead. With a 27 ms
            // minimum and delta 10 ms, postDelay is 17 ms, mReadTime moves 17 ms ahead and the
            // timestamp gains 17000 µs.
            if (delta < mConfig.getAudioMinInterval()) {
                //让编码的时候有个间隔
                postDelay = mConfig.getAudioMinInterval() - delta;
            }
            mReadTime = System.currentTimeMillis() + postDelay;

            // On these two errors the chunk is dropped and the dequeued buffer is not queued.
            if (bytesRead != AudioRecord.ERROR_INVALID_OPERATION && bytesRead != AudioRecord.ERROR_BAD_VALUE) {
                targetBuffer.clear();
                targetBuffer.put(targetPcmBytes, 0, bytesRead);
                int length = targetBuffer.position();
                // Timestamps come from the monotonic nanoTime clock, in microseconds.
                long presentationTimeUs = System.nanoTime() / 1000L + postDelay * 1000L;
                mAudioEncoder.queueInputBuffer(inputBufferHandle, 0, length, presentationTimeUs, 0);
            } else {
                Log.e(getTag(), "AudioRecord read failed, return");
            }
        }
    }


    private void transferInnerAudioDataToEncoder(ByteBuffer[] inputBuffers) {
        // Pulls one chunk from the Bs loopback recorder: fillBuffer asks for up to the buffer
        // capacity and returns the byte count and timestamp in a Bundle, and the bytes are read
        // from offset 0 of mData.
        int inputBufferHandle = mAudioEncoder.dequeueInputBuffer(mConfig.getTimeoutUS());
        if (inputBufferHandle >= 0) {
            ByteBuffer targetBuffer = inputBuffers[inputBufferHandle];
            byte[] audioDataInBytes = new byte[targetBuffer.capacity()];
            long presentationTimeUs = 0L;
            int readSize = 0;
            try {
                Bundle bundle = mBsAudioRecord.fillBuffer(mBsAudioRecordWatcher.getWatcher(), targetBuffer.capacity());
                if (bundle != null) {
                    int size = (int) bundle.getLong("size");
                    presentationTimeUs = bundle.getLong("presentationTimeUs");
                    readSize = mData.readBytes(audioDataInBytes, 0, 0, size);

                    // Gain is applied in place over size bytes before the subclass hook; readSize
                    // bytes are then copied into the encoder buffer.
                    gainAudioRawData(audioDataInBytes, size, getGainRatio());

                    targetBuffer.clear();
                    byte[] inputData = processInputAudioData(audioDataInBytes, readSize);
                    targetBuffer.put(inputData, 0, readSize);
                } else {
                    // With no bundle nothing is copied and the buffer is queued with timestamp 0.
                    presentationTimeUs = 0;
                }
            } catch (Exception e) {
                // On any exception the dequeued buffer is not queued.
                Log.e(getTag(), "BsAudioRecord read data failed,return", e);
                return;
            }
            int length = targetBuffer.position();
            mAudioEncoder.queueInputBuffer(inputBufferHandle, 0, length, presentationTimeUs, 0);
        }
    }

    private void transferInnerAudioDataToEncoderMiui(ByteBuffer[] inputBuffers) {
        // Same flow as transferInnerAudioDataToEncoder against the Miui recorder, whose fillBuffer
        // takes 0 in place of a watcher.
        int inputBufferHandle = mAudioEncoder.dequeueInputBuffer(mConfig.getTimeoutUS());
        if (inputBufferHandle >= 0) {
            ByteBuffer targetBuffer = inputBuffers[inputBufferHandle];
            byte[] audioDataInBytes = new byte[targetBuffer.capacity()];
            long presentationTimeUs = 0L;
            int readSize = 0;
            try {
                Bundle bundle = mMiuiAudioRecord.fillBuffer(0, targetBuffer.capacity());
                if (bundle != null) {
                    int size = (int) bundle.getLong("size");
                    presentationTimeUs = bundle.getLong("presentationTimeUs");
                    readSize = mData.readBytes(audioDataInBytes, 0, 0, size);

                    gainAudioRawData(audioDataInBytes, size, getGainRatio());

                    targetBuffer.clear();
                    byte[] inputData = processInputAudioData(audioDataInBytes, readSize);
                    targetBuffer.put(inputData, 0, readSize);
                } else {
                    presentationTimeUs = 0;
                }
            } catch (Exception e) {
                Log.e(getTag(), "BsAudioRecord read data failed,return", e);
                return;
            }
            int length = targetBuffer.position();
            mAudioEncoder.queueInputBuffer(inputBufferHandle, 0, length, presentationTimeUs, 0);
        }
    }

    private void runEncoder() {
        // Raises the work thread, where all later ticks run, to urgent-audio priority, then opens
        // capture and takes the encoder input buffers.
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
        mInputBuffers = null;

        if (mConfig.getSoundType() == RecorderConfig.MIC_SOUND) {
            if (startAudioRecording()) {
                mInputBuffers = mAudioEncoder.getInputBuffers();
            }
        }

        if (mConfig.getSoundType() == RecorderConfig.INNER_SOUND) {
            if (startAudioRecording()) {
                mInputBuffers = mAudioEncoder.getInputBuffers();
            }
        }
        // On failure audio is switched off in mConfig itself, so later starts with the same config
        // record video only. mRecordInterval 0 reposts ticks at once, the blocking audio reads
        // pacing them; with no audio ticks repost every 1 ms.
        if (mInputBuffers == null) {
            mRecordInterval = 1;
            mConfig.setSoundType(RecorderConfig.NO_SOUND);
            mConfig.enableAudioRecord(false);
        } else
            mRecordInterval = 0;

        refreshAudioRecordInterval();

    }

    private void refreshAudioRecordInterval() {
        // Resets the minimum read gap to the 30 ms default, then with audio running derives it
        // from the buffer duration. E.g. a 4096-byte buffer at 48000 Hz: 4096*1000/2/1/48000 = 42
        // ms by integer division, and 42/42*27 = 27 ms.
        mConfig.setAudioMinInterval(mAudioRecordMinInterval);
        if (mInputBuffers != null) {
            int bitDepth = 2; //16bit
            int channelCount = AUDIO_CHANNEL_COUNT;
            long audioRecordInterval = mInputBuffers[0].capacity()
                    * 1000
                    / bitDepth / channelCount / mConfig.getAudioSampleRate();
            long audioRecordMinInterval = (long) (1.0 * audioRecordInterval / BASE_AUDIO_INTERVAL * BASE_MIN_AUDIO_INTERVAL);
            //更新音频最小录制间隔
            mConfig.setAudioMinInterval(audioRecordMinInterval);

            MLog.i(TAG, "AudioRecordInterval = " + audioRecordInterval + ", AudioRecordMinInterval = " + audioRecordMinInterval);
        }
    }

    private boolean startInnerAudioRecordingMiui() {
        // Passes the current monotonic time in microseconds as the start time; any exception
        // yields false.
        boolean result = false;
        try {
            long time = System.nanoTime() / 1000;
            result = mMiuiAudioRecord.start(time);
        } catch (Exception e) {
            Log.e(getTag(), "mMiuiAudioRecord start fail in start()", e);
        }
        return result;
    }

    private boolean startInnerAudioRecording() {
        // Creates the shared memory and watcher, then starts the Bs recorder writing into it; any
        // failure yields false, and whatever was already created is closed later by clearFDs.
        boolean result = false;
        try {
            mData = new MemoryFile("piggyRecorder", 10 * 1024);
            java.io.FileDescriptor fd = (FileDescriptor) mData.getClass().getDeclaredMethod("getFileDescriptor").invoke(mData);
            mParcelFileDescriptor = ParcelFileDescriptor.class.getConstructor(java.io.FileDescriptor.class).newInstance(fd);
            mBsAudioRecordWatcher = new BsAudioRecordWatcher();
            long time = System.nanoTime() / 1000;

            result = mBsAudioRecord.start(mBsAudioRecordWatcher.getWatcher(), mParcelFileDescriptor, 10 * 1024, time);
        } catch (Exception e) {
            Log.e(getTag(), "mBsAudioRecord start fail in start()", e);
        }
        return result;
    }

    private boolean startAudioRecording() {
        // Returns false, leaving audio off, when there is no playback recorder, the record is not
        // initialized, or it does not enter recording state; only that last case also stops and
        // releases the audio encoder.
        int sampleRate = mConfig.getAudioSampleRate();
        if (mConfig.getSoundType() != RecorderConfig.MIC_SOUND) {
            sampleRate = AUDIO_SAMPLE_RATE_REMOTE_SUBMIX;
        }

        //play capture start
        int bufferSize = AudioRecord.getMinBufferSize(sampleRate,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        // The minimum buffer size is only logged; it is not passed to createRecorder.
        Log.v(getTag(), "audio, AudioRecord, min buffer size = " + bufferSize);
        // Captures mono 16-bit PCM for the app uid on the combined route.
        mAudioRecord = mMiuiAudioPlaybackRecorder == null ? null : mMiuiAudioPlaybackRecorder.createRecorder(sampleRate, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT, mAppUid, ROUTE_FLAG_LOOP_BACK_RENDER);
        if (mAudioRecord == null) {
            MLog.e(TAG, "mAudioRecord is null!");
            return false;
        }
        if (mAudioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
            Log.e(getTag(), "audio, AudioRecord initial failed");
            return false;
        }
        mAudioRecord.startRecording();
        if (mAudioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
            mConfig.setSoundType(RecorderConfig.NO_SOUND);
            if (mAudioEncoder != null) {
                mAudioEncoder.stop();
                mAudioEncoder.release();
                mAudioEncoder = null;
            }
            return false;
        }
        mAudioRecordStarted = true;
        Log.v(getTag(), "start audio recording");
        return true;
    }

    private void encodeToAudioTrack(int index, MediaCodec.BufferInfo bufferInfo) {
        // Mirror of encodeToVideoTrack for audio: stored as type 1, and only while audio recording
        // is enabled.
        ByteBuffer encodedData = mAudioEncoder.getOutputBuffer(index);
        encodedData = processOutputAudioData(encodedData);
        if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
            bufferInfo.size = 0;
        }

        if (bufferInfo.size == 0) {
            encodedData = null;
        }

        if (encodedData != null) {
            if (mConfig.isAudioRecordEnable()) {
                encodedData.position(bufferInfo.offset);
                encodedData.limit(bufferInfo.offset + bufferInfo.size);

                synchronized (mLock) {
                    //to generate what code for debug
                    mDebugFrameIndex = ((mDebugFrameIndex + 1) & 0xFFFFFFFF);
                    mRingBuffer.put(new MediaData(encodedData, 1,
                            bufferInfo, System.currentTimeMillis(), mDebugFrameIndex));
                    encodedData.clear();

                    if (DEBUG)
                        Log.i(getTag(), "insert audio index = " + mDebugFrameIndex);
                }
            } else {
                encodedData.clear();
            }
        }
    }

    private void recordingVideo() {
        //查询编码结果输出缓冲区，超时时间单位微秒
        int index = mVideoEncoder.dequeueOutputBuffer(mBufferInfo, mConfig.getTimeoutUS());
        if (index >= 0) {
            encodeToVideoTrack(index, mBufferInfo);
            //释放输出缓冲区
            mVideoEncoder.releaseOutputBuffer(index, false);

            // are we finished here?
            if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                // End of stream is only logged; the loop continues until mVideoStarted clears.
                Log.v(getTag(), "video, received end-of-stream, stop recording");
            }
        } else if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
            //输出缓冲区暂时不可用
            try {
                // A 10 ms back-off keeps the drain loop from spinning when no output is ready.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Log.e(getTag(), "Error when audio thread sleeping, e = " + e);
            }
        } else if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
            //编码格式改变
            Log.v(getTag(), "video, the output format has changed, reset output format");
            // The format is stored for the saver and for getMediaFmtHashMap under the key video.
            if (mConfig.isVideoRecordEnable()) {
                mSharkTimeSaver.addMediaFormat("video", mVideoEncoder.getOutputFormat());
                mMediaFmtHashMap.put("video", mVideoEncoder.getOutputFormat());
            }
        } else if (index == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
            //输出缓冲区集已更改，请参阅新的一套输出缓存
            Log.v(getTag(), "video, the output buffers have changed, refer to the new set of output buffers");
        } else {
            //异常情况
            Log.w(getTag(), "video, unhandled index, index = " + index);
        }
    }

    /**
     * Drains the audio encoder; joined in release.
     */
    private AudioHandleThread mAudioThread;
    /**
     * True once a capture source is recording; gates the stop and release of mAudioRecord.
     */
    private boolean mAudioRecordStarted = false;
    /**
     * Audio drain loop flag, set on the first tick that has input buffers.
     */
    private volatile AtomicBoolean mAudioStart = new AtomicBoolean(false);
    /**
     * Encoder input buffers, or null when audio capture failed, which disables all audio feeding.
     */
    private ByteBuffer[] mInputBuffers = null;
    private MediaCodec mAudioEncoder;
    /**
     * Delay in ms between recording ticks, set by runEncoder on each start.
     */
    private int mRecordInterval = 0;
    /**
     * Reused by recordingVideo; in a given configuration only one video drain path runs.
     */
    private MediaCodec.BufferInfo mBufferInfo = new MediaCodec.BufferInfo();
    /**
     * Planned time of the last audio read, including any postDelay.
     */
    private long mReadTime;
    /**
     * Count of early audio reads, reset on each start.
     */
    private long mReadTimeOutCount;
    /**
     * Latest media volume, read by getGainRatio.
     */
    private int mMediaVolumn = 0;

    /**
     * 录屏开始时间
     */
    private long mStartTimeMs;

    protected final RecorderConfig getConfig() {
        return mConfig;
    }

    /**
     * Called during prepareVideoEncoder with the encoder surface, width, height and frame rate; a
     * null result falls back to the plain display path.
     */
    protected abstract EglBase createEglContext(Context context, RecorderConfig config, Surface surface, int i, int i2, int i3);

    /**
     * Called on the first recording tick of each start; a null saver skips reset.
     */
    protected abstract BaseSaver createSaver(RecorderConfig config);

    public final String getTag() {
        // Runtime subclass name, so logs show the concrete recorder.
        return getClass().getSimpleName();
    }

    @Override
    public void onMediaVolumnChange(int volumn) {
        // Updates the volume that getGainRatio uses for inner-audio gain.
        mMediaVolumn = volumn;
    }

    /**
     * Starts from STREAM_MUSIC; in communication mode it uses the larger of that and three times
     * the voice-call volume, e.g. music 4 and voice 3 give 9.
     */
    private void initMediaVolumn(Context context) {
        AudioManager audioManager = (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        mMediaVolumn = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        if (audioManager.getMode() == AudioManager.MODE_IN_COMMUNICATION) {
            mMediaVolumn = Math.max(mMediaVolumn, audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL) * 3);
        }

        Log.i(getTag(), "init : mode = " + audioManager.getMode()
                + " , STREAM_MUSIC = " + audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
                + " , STREAM_VOICE_CALL = " + audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL)
                + " , mMediaVolumn = " + mMediaVolumn);
    }

    /**
     * Subclass hooks; the defaults pass data through unchanged. The input hook must return at
     * least length bytes, since that many are copied from its result.
     */
    protected byte[] processInputAudioData(byte[] bytes, int length) {
        return bytes;
    }

    protected ByteBuffer processOutputAudioData(ByteBuffer buffer) {
        return buffer;
    }

    protected ByteBuffer processOutputVideoData(ByteBuffer buffer) {
        return buffer;
    }

    @Override
    public abstract void triggerRecorder(TriggerParams params, StatusBoardSnapShoot snapShoot);

    private void gainAudioRawData(byte[] audio, int size, double ratio) {
        // Scales little-endian 16-bit samples in place with clamping; e.g. 16384 times 2.5 gives
        // 40960, clamped to 32767. size is expected to be even.
        for (int i = 0; i < size; i += 2) {
            int byteH = (audio[i + 1] << 8) & 0xff00;
            int byteL = audio[i] & 0xff;
            short value = (short) (byteH | byteL);
            int gainValue = (int) (value * ratio);
            if (gainValue > Short.MAX_VALUE) {
                gainValue = Short.MAX_VALUE;
            } else if (gainValue < Short.MIN_VALUE) {
                gainValue = Short.MIN_VALUE;
            }
            short gainOut = (short) gainValue;
            audio[i] = (byte) (gainOut & 0xff);
            audio[i + 1] = (byte) ((gainOut >> 8) & 0xff);
        }
    }

    /**
     * Ratio between the level at the 48 dB reference and at the current volume step. Since
     * linearToLog(v) equals 10^(-(100-v)/40), the ratio is 10^((48 - musicDbs[step])/40); e.g.
     * step 3 maps to 24 and gives 10^0.6, about 3.98.
     */
    private double getGainRatio() {
        //music [6-96] 0 - 100 dba
        int musicDbs[] = new int[]{6, 12, 18, 24, 30, 36, 42, 48, 54, 60, 66, 72, 78, 84, 90, 96};
        int measurePoint = 7; // 48db金校点
        int volDb = 0;
        double standardVol = linearToLog(musicDbs[measurePoint]);//db -> vol
        double vol = standardVol;
        // Steps 0 and 7 and above keep vol equal to the reference, so the ratio is 1.
        if (mMediaVolumn > 0 && mMediaVolumn < measurePoint) {
            volDb = musicDbs[mMediaVolumn];
            double volSystem = linearToLog(volDb);//db -> vol
            vol = volSystem;
        }
        return standardVol / vol;
    }

    /**
     * Default minimum audio read gap in ms, restored on each refreshAudioRecordInterval.
     */
    private long mAudioRecordMinInterval = 30L;

    private float dBPerStep = 0.5f;
    /**
     * 0.5 * -ln(10) / 20, so exp(dBConvert * x) equals 10^(-x/40).
     */
    private float dBConvert = dBPerStep * (-2.3025851f) / 20.0f;
    private float dBConvertInverse = 1 / dBConvert;
    private double linearToLog(int volume) {
        // Non-positive volumes map to 0; e.g. 48 gives 10^(-52/40), about 0.050.
        return volume > 0 ? Math.exp(dBConvert * (100 - volume)) : 0;
    }

    /**
     * Returns the live map the drain paths fill under the keys video and audio.
     */
    public final HashMap<String, MediaFormat> getMediaFmtHashMap() {
        return mMediaFmtHashMap;
    }

    private HashMap<String, MediaFormat> mMediaFmtHashMap = new HashMap<>();

    @Override
    public String getCurrentReocrdPkg() {
        return mGamingPkg;
    }

    private void audioSetForceUse(String usageField, String configField) {
        // Looks up AudioSystem.setForceUse and two static int fields by name through reflection
        // and calls it with their values; the receiver is ignored for the static call, and any
        // failure is logged.
        try {
            final Class<?> audioSystem = Class.forName("android.media.AudioSystem");
            final Method method_setForceUse = audioSystem.getMethod("setForceUse", int.class, int.class);
            final Field field_forMedia = audioSystem.getDeclaredField(usageField);
            final Field field_speaker = audioSystem.getDeclaredField(configField);
            int forMedia = field_forMedia.getInt(null);
            int speaker = field_speaker.getInt(null);
            method_setForceUse.invoke(audioSystem, forMedia, speaker);
        } catch (Exception e) {
            Log.e(getTag(), "error while in setForceUsage", e);
        }
    }


    /**
     * 音量大小控制
     *
     * @param targetBytes 输出内存
     * @param bitDepth    采样位数
     */
    private int amplifyPCMData(byte[] bytes, int size, byte[] targetBytes, int bitDepth, float multiple) {
        // Other bit depths leave targetBytes untouched; the return value is always 0.
        if (16 == bitDepth) {
            for (int i = 0; i < size; i += 2) {
                short src = getShortFromPcm(bytes, i);
                // E.g. 20000 times 2.24 is about 44800, clamped to 32767.
                double v = src * multiple;
                //超过最大值
                if (v > Short.MAX_VALUE) {
                    v = Short.MAX_VALUE;
                } else if (v < Short.MIN_VALUE) {
                    v = Short.MIN_VALUE;
                }
                short output = (short) v;
                targetBytes[i] = (byte) (output & 0xff);
                targetBytes[i + 1] = (byte) (output >> 8 & 0xff);
            }
        }
        return 0;
    }

    private short getShortFromPcm(byte[] bytePcm, int byteIndex) {
        // Combines a little-endian pair: the low byte masked to 0..255 and the high byte shifted
        // into the top 8 bits, so bytes 0x34, 0x12 give 0x1234.
        int firstByte = (0x000000FF & ((int) bytePcm[byteIndex]));
        short secondByte = (short) (0xFF00 & ((int) bytePcm[byteIndex + 1] << 8));
        return (short) (firstByte | secondByte);
    }

    /**
     * Drains the audio encoder while mAudioStart holds; started once per recording start and
     * joined in release.
     */
    private class AudioHandleThread extends Thread {
        public AudioHandleThread() {
            super("AHT-" + mGamingPkg);
        }

        @Override
        public void run() {
            int index;
            MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
            while (mAudioStart.get()) {
                // The timeout bounds each wait, so a cleared flag is seen within about
                // getTimeoutUS plus the 10 ms back-off.
                index = mAudioEncoder.dequeueOutputBuffer(bufferInfo, mConfig.getTimeoutUS());
                if (index >= 0) {
                    encodeToAudioTrack(index, bufferInfo);
                    //释放缓存区，交还给编码器，用以送到后续的封装器中
                    mAudioEncoder.releaseOutputBuffer(index, false);
                } else if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
                    //输出缓冲区暂时不可用
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        Log.e(BaseRecorder.this.getTag(), "Error when audio thread sleeping, e = " + e);
                    }
                } else if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    //编码格式改变
                    Log.v(BaseRecorder.this.getTag(), "audio, the output format has changed, reset output format");
                    if (mConfig.isAudioRecordEnable()) {
                        mSharkTimeSaver.addMediaFormat("audio", mAudioEncoder.getOutputFormat());
                        mMediaFmtHashMap.put("audio", mAudioEncoder.getOutputFormat());
                    }
                } else if (index == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                    //输出缓冲区集已更改，请参阅新的一套输出缓存
                    Log.v(BaseRecorder.this.getTag(), "audio, the output buffers have changed, refer to the new set of output buffers");
                } else {
                    //异常情况
                    Log.w(BaseRecorder.this.getTag(), "audio, unhandled index, index = " + index);
                }
            }
        }
    }

    /**
     * Loops recordingVideo until MSG_STOP clears mVideoStarted.
     */
    private class VideoHandleThread extends Thread {
        public VideoHandleThread() {
            super("VHT-" + mGamingPkg);
        }

        @Override
        public void run() {
            while (mVideoStarted.get()) {
                recordingVideo();
            }
        }
    }

    /**
     * Handles the lifecycle messages on the SRT- thread, so preparation, ticks and release never
     * run at once.
     */
    private class WorkHandler extends Handler {
        WorkHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg == null) {
                Log.w(BaseRecorder.this.getTag(), "handleMessage, msg is null, return");
                return;
            }

            switch (msg.what) {
                case MSG_START:
                    // Collapses repeated starts: pending starts and ticks are dropped so only one
                    // tick chain runs.
                    removeMessages(MSG_START);
                    removeMessages(MSG_RECORDING);

                    Log.v(BaseRecorder.this.getTag(), "main working thread start");
                    try {
                        // A stop already queued behind this start skips all preparation.
                        if (hasMessages(MSG_STOP)) {
                            Log.d(BaseRecorder.this.getTag(), "find message to order us stop when starting");
                        } else {
                            // Order: encoders first so mSurface and the EGL wrapper exist for the
                            // display, and audio capture after them because runEncoder takes the
                            // audio encoder's input buffers.
                            prepareEncoder();
                            prepareVirtualDisplay();
                            runEncoder();
                            //reset record timeOutCount
                            mReadTimeOutCount = 0;
                            Log.d(BaseRecorder.this.getTag(), "send message to start recording");
                            sendEmptyMessage(MSG_RECORDING);
                        }
                    } catch (Exception e) {
                        // Any failure queues a stop, which releases whatever was created so far.
                        Log.e(BaseRecorder.this.getTag(), "Error when start recording", e);
                        sendEmptyMessage(MSG_STOP);
                    }
                    break;

                case MSG_RECORDING:
                    try {
                        recording();
                        // A queued stop breaks the chain; otherwise the next tick is scheduled
                        // after mRecordInterval ms.
                        if (hasMessages(MSG_STOP)) {
                            Log.d(BaseRecorder.this.getTag(), "find message to order us stop when recording");
                        } else {
                            //录制间隔
                            sendEmptyMessageDelayed(MSG_RECORDING, mRecordInterval);
                        }
                    } catch (Exception e) {
                        Log.e(BaseRecorder.this.getTag(), "Error when recording", e);
                        sendEmptyMessage(MSG_STOP);
                    }
                    break;

                case MSG_STOP:
                    // Dropping ticks and duplicate stops, then clearing both flags, lets the drain
                    // loops exit before release joins them.
                    removeMessages(MSG_RECORDING);
                    removeMessages(MSG_STOP);

                    mVideoStarted.set(false);
                    mAudioStart.set(false);

                    try {
                        release(false);
                    } catch (Exception e) {
                        Log.e(BaseRecorder.this.getTag(), "Error when releasing", e);
                    }
                    break;

                default:
                    Log.w(BaseRecorder.this.getTag(), "can not handle this message, msg = " + msg.what);
            }
        }
    }

}
