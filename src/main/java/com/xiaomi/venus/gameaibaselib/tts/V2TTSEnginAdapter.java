/*
 * Local TTS adapter. initTTS starts the shared model through TTSAiModelStaticControl; on success
 * it builds a streaming mono 16-bit AudioTrack and fires the queued base callbacks. speak submits
 * text to the model, and the model's listener writes each PCM chunk into the track. playState
 * marks a synthesis in progress. It is cleared on the main thread when the last chunk arrives or
 * an error is reported. speak drops new text while playState is set, so one utterance plays at a
 * time. releaseTTS removes pending main-thread posts, tears down the track and cancels model work.
 */
package com.xiaomi.venus.gameaibaselib.tts;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Handler;
import android.os.Looper;

import com.xiaomi.ai.local.tts.Request;
import com.xiaomi.ai.local.tts.ResultListener;
import com.xiaomi.venus.gameaibaselib.utils.LogUtils;
import com.xiaomi.venus.gameaibasesolib.utils.TTSAiModelStaticControl;

public class V2TTSEnginAdapter extends BaseTTSEnginAdapter {

    private static final String TAG = "V2TTSEnginAdapter";

    private volatile boolean isTTSIniting = false;
    private volatile boolean isTTSInitSuccess = false;
    /**
     * Set by a successful synthesize call and cleared when the last chunk arrives or an error is
     * reported. changePlayState keeps the AudioTrack's play and stop in step with this flag.
     */
    private volatile boolean playState = false;
    //V2 采样率
    private final static float SPEECH_RATE = 1.1f;

    private volatile AudioTrack audioTrack;

    /**
     * Used to post playState resets to the main thread. releaseTTS removes any pending posts so
     * that an old reset does not run after teardown.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    public void initTTS(Context context, OnBindTTSCallback callback) {
        // Ready only when a track exists and the success flag is set.
        if (audioTrack != null && isTTSInitSuccess) {
            if (callback != null) {
                callback.success();
            }
            return;
        }

        if (callback != null) {
            callbackList.add(callback);
        }
        isTTSInitSuccess = false;
        // Later callers are only queued while the model loads, so only one model init is started.
        if (isTTSIniting) {
            return;
        }
        isTTSIniting = true;

        TTSAiModelStaticControl.init(context, new TTSAiModelStaticControl.OnInitListener() {
            @Override
            public void success() {
                // A failure while building the track is treated as an init failure, which also
                // releases everything through callbackInitFail.
                try {
                    initAudioTrack();
                    callbackInitSuccess();
                } catch (Exception e) {
                    LogUtils.e(TAG, "initAudioTrack init fail e=" + e.toString(), e);
                    callbackInitFail();
                }
            }

            @Override
            public void fail(String msg) {
                LogUtils.e(TAG, "TTSAiModelStaticControl init fail e=" + msg);
                callbackInitFail();
            }
        });
    }

    private void initAudioTrack() throws Exception {
        try {
            // Any earlier track is released first, so re-initialising never keeps two tracks.
            releaseAudioTrack();
            int speechRate = (int) (16000 * SPEECH_RATE);
            // The buffer is the minimum the platform reports for this rate and format. MODE_STREAM
            // means audio is fed later by the write calls in speak's listener.
            int minBufferSize = AudioTrack.getMinBufferSize(speechRate, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
            audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC,
                    speechRate, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT,
                    minBufferSize, AudioTrack.MODE_STREAM);
            audioTrack.setVolume(0.5f);
        } catch (Exception e) {
            // On failure the field is reset to null so that speak and initTTS treat the adapter as
            // not ready. The exception is then rethrown to the success handler, which turns it
            // into callbackInitFail.
            audioTrack = null;
            throw e;
        }
    }

    private void callbackInitSuccess() {
        isTTSIniting = false;
        isTTSInitSuccess = true;
        // Clears playState and stops the new track, so the first speak starts from idle.
        changePlayState(false);
        callbackSuccess();
    }

    private void callbackInitFail() {
        isTTSIniting = false;
        isTTSInitSuccess = false;
        // releaseTTS stops and frees the track and cancels model work before the queued callers
        // hear of the failure.
        releaseTTS();
        callbackFail();
    }

    @Override
    public void speak(Context context, String text) {
        // Speaking requires a completed init. Text that arrives during init or after release is
        // dropped, not queued.
        if (!isTTSInitSuccess || audioTrack == null) {
            if (isTTSIniting) {
                LogUtils.d(TAG, "正在初始化 text=" + text + " 播报取消");
            } else {
                LogUtils.d(TAG, "正在初始化 text=" + text + " 播报取消");
            }
            return;
        }

        if (playState) {
            LogUtils.d(TAG, "TTS正在说话，放弃 text= " + text);
            return;
        }

        // synthesize returns the model state. Only SUCCESS marks the adapter as speaking; ING or
        // any other state drops the text.
        final TTSAiModelStaticControl.InitState result = TTSAiModelStaticControl.synthesize(new Request(text, new ResultListener() {
            @Override
            public void onData(byte[] audioData,boolean isLast) {
                // The field is read into a local on every chunk, because releaseTTS may null it
                // while data is still arriving.
                AudioTrack temp = audioTrack;
                if (temp == null) {
                    return;
                }
                temp.write(audioData, 0, audioData.length);
                if (isLast) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            changePlayState(false);
                        }
                    });
                }
            }

            @Override
            public void onError(int code, String msg) {
                // A code of 0 is not treated as an error and leaves playState unchanged.
                if (code != 0) {
                    LogUtils.e(TAG, "speak error code=" + code + "  msg=" + msg);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            changePlayState(false);
                        }
                    });
                }
            }
        }));

        // Setting playState here also calls play() on the track, which starts output of the
        // streamed data.
        if (result == TTSAiModelStaticControl.InitState.SUCCESS) {
            changePlayState(true);
        } else if (result == TTSAiModelStaticControl.InitState.ING) {
            LogUtils.d(TAG, "TTSAiModelStaticControl正在初始化 text=" + text + " 播报取消");
        } else {
            LogUtils.d(TAG, "TTSAiModelStaticControl初始化失败 text=" + text + " 播报取消");
        }
    }

    @Override
    public void releaseTTS() {
        // Pending posts are removed first so that a reset queued before release cannot stop a
        // track created by a later init.
        mainHandler.removeCallbacksAndMessages(null);
        releaseAudioTrack();
        isTTSIniting = false;
        isTTSInitSuccess = false;
        TTSAiModelStaticControl.cancelAll();
    }

    @Override
    public boolean isSpeaking() {
        return playState;
    }

    private void releaseAudioTrack() {
        // Runs before the null check so that playState is cleared even when no track exists.
        changePlayState(false);
        if (audioTrack != null) {
            audioTrack.stop();
            audioTrack.release();
            audioTrack = null;

        }
    }

    private void changePlayState(boolean state) {
        playState = state;
        // Without a track only the flag changes.
        if (audioTrack == null) {
            return;
        }
        if (playState) {
            audioTrack.play();
        } else {
            audioTrack.stop();
        }
    }
}
