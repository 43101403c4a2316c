/*
 * Singleton TTS front. On init it builds a V2TTSEnginAdapter and tracks it as pendingAdapter until
 * that adapter's callback arrives. On success it promotes the adapter to adapter and notifies
 * every queued caller through the base class list. speak and isSpeaking delegate to the promoted
 * adapter. releaseTTS clears pendingAdapter, so a late init result from an older adapter is
 * ignored or released. Callers must call initTTS first, because speak does nothing until init
 * succeeds.
 */
package com.xiaomi.venus.gameaibaselib.tts;

import android.content.Context;

import com.xiaomi.venus.gameaibaselib.utils.LogUtils;

/**
 * 通用TTS播报器
 * 暂时使用 v2
 */
public class TTSEnginManager extends BaseTTSEnginAdapter {
    private static final String TAG = "TTSEngin";

    //是否正在初始化TTS
    private volatile boolean isTTSIniting = false;
    //是否TTS成功
    private volatile boolean isTTSInitSuccess = false;

    private BaseTTSEnginAdapter adapter;

    //正在初始化中的adapter
    private volatile BaseTTSEnginAdapter pendingAdapter;

    public static TTSEnginManager getInstance() {
        return InstanceHolder.instance;
    }

    private static class InstanceHolder {
        static final TTSEnginManager instance = new TTSEnginManager();
    }

    private TTSEnginManager() {
    }

    @Override
    public void initTTS(Context context, OnBindTTSCallback callback) {
        // When init has already succeeded, the caller is answered at once and is not queued.
        if (adapter != null && isTTSInitSuccess) {
            if (callback != null) {
                callback.success();
            }
            return;
        }

        if (callback != null) {
            callbackList.add(callback);
        }
        isTTSInitSuccess = false;
        // A caller that arrives while an init is in flight is only queued. The first caller starts
        // the work, and all queued callers are answered together.
        if (isTTSIniting) {
            return;
        }
        isTTSIniting = true;

        final V2TTSEnginAdapter v2Adapter = new V2TTSEnginAdapter();
        pendingAdapter = v2Adapter;
        v2Adapter.initTTS(context, new OnBindTTSCallback() {
            @Override
            public void success() {
                // The identity check drops a stale result. If releaseTTS ran, or another init
                // replaced pendingAdapter, this adapter is released instead of being promoted.
                if (pendingAdapter != v2Adapter) {
                    v2Adapter.releaseTTS();
                    return;
                }
                pendingAdapter = null;
                isTTSIniting = false;
                isTTSInitSuccess = true;
                adapter = v2Adapter;
                LogUtils.d(TAG, "tts_v2初始化成功");
                callbackSuccess();
            }

            @Override
            public void fail() {
                LogUtils.e(TAG, "tts_v2初始化失败");
                // A stale failure is only logged. The flags and the queued callbacks are left as
                // they are.
                if (pendingAdapter != v2Adapter) {
                    return;
                }
                pendingAdapter = null;
                isTTSIniting = false;
                isTTSInitSuccess = false;
                callbackFail();
            }
        });
    }

    @Override
    public void speak(Context context, String text) {
        if(isTTSInitSuccess){
            // The field is copied to a local so that a concurrent releaseTTS that nulls adapter
            // cannot cause a call on null between the check and the call.
            BaseTTSEnginAdapter current = adapter;
            if(current != null){
                current.speak(context,text);
            }
        }
    }

    @Override
    public void releaseTTS() {
        LogUtils.d(TAG, "tts release");
        // Clearing pendingAdapter first makes a later success from an in-flight init release its
        // adapter instead of installing it.
        pendingAdapter = null;
        isTTSIniting = false;
        isTTSInitSuccess = false;
        BaseTTSEnginAdapter current = adapter;
        if(current != null){
            current.releaseTTS();
            adapter = null;
        }
    }

    @Override
    public boolean isSpeaking() {
        BaseTTSEnginAdapter current = adapter;
        if(current == null){
            return false;
        }
        return current.isSpeaking();
    }
}
