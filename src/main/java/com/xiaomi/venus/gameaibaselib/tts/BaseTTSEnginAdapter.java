/*
 * Abstract base for a TTS engine. Subclasses implement init, release, speak and the speaking
 * state. The shared callbackList holds the init callbacks that are waiting; callbackSuccess or
 * callbackFail notifies all of them and then empties the list.
 */
package com.xiaomi.venus.gameaibaselib.tts;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseTTSEnginAdapter {

    /**
     * Subclasses add callers here during initTTS so that one init result can answer several
     * callers. The list is public and mutable.
     */
    public final List<OnBindTTSCallback> callbackList = new ArrayList<>();

    //初始化TTS
    public abstract void initTTS(Context context, OnBindTTSCallback callback);

    //释放TTS
    public abstract void releaseTTS();

    //开始播报
    public abstract void speak(Context context, String text);

    //是否正在说话
    public abstract boolean isSpeaking();

    public interface OnBindTTSCallback {

        void success();

        void fail();
    }

    /**
     * 适配器初始化结果 ->通知
     */
    public synchronized void callbackSuccess() {
        if (!callbackList.isEmpty()) {
            for (OnBindTTSCallback callback : callbackList) {
                callback.success();
            }
            // Clearing after the loop means a later init result does not notify these callers a
            // second time.
            callbackList.clear();
        }
    }


    public synchronized void callbackFail() {
        if (!callbackList.isEmpty()) {
            for (OnBindTTSCallback callback : callbackList) {
                callback.fail();
            }
            callbackList.clear();
        }
    }


}
