/*
 * Hot-word listener built on the Baidu speech SDK's wake-up ("wp") event manager. applyModel must
 * run first: it creates the manager and registers this worker as its listener, and start and stop
 * both send commands through that manager. start fetches the result handler from WorkerFarm and
 * sends "wp.start" with the keyword file path. The SDK then calls onEvent. A successful "wp.data"
 * event becomes a hotword map that sendResult posts to the handler on channel 21. stop sends
 * "wp.stop"; state is set to 1 after start and 2 after stop.
 */
package com.xiaomi.migameservice.ml;

import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.baidu.speech.EventListener;
import com.baidu.speech.EventManager;
import com.baidu.speech.EventManagerFactory;
import com.xiaomi.migameservice.ml.datas.JobResult;
import com.xiaomi.migameservice.ml.datas.ModelInfo;

import java.util.HashMap;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class BaiduASRWorker extends Worker implements EventListener {

    public static final boolean DEBUG = true;
    public static final int RESULT_CHANNEL_HOTWORD = 21;
    public static final String BAIDU_ASR_APP_ID = "YOUR_BAIDU_ASR_APP_ID";
    private static final String TAG = "BaiduASRWorker";
    private EventManager mASRManager;
    protected Application mAppContext;
    private Handler mResultHandler;

    protected BaiduASRWorker(Builder builder) {
        super(builder);

        // Example: model "kws", game 3, tag 1 gives "BaiduASRWorker_kws_g3_t1"; game and tag come
        // from the inherited Worker fields.
        name = TAG + "_" + modelInfo.getModelName() + "_g" + game + "_t" + tag;
    }

    @Override
    public synchronized boolean start() {
        Log.i(TAG, this.toString() + " starting.");
        // Captured here, not in applyModel, so sendResult drops results until start has run at
        // least once.
        mResultHandler = WorkerFarm.getInstance().getBossHandler(this);

        TreeMap<String, Object> params = new TreeMap<>();
        params.put("appid", BAIDU_ASR_APP_ID);
        // 音量反馈
        params.put("accept-audio-volume", false);
        // The keyword file is the model's local path, so updateModel must have placed the file
        // there before start.
        params.put("kws-file", modelInfo.getLocalModelPath());
        JSONObject json = new JSONObject(params);

        // Throws NullPointerException if applyModel was never called, because mASRManager is only
        // assigned there.
        mASRManager.send("wp.start", json.toString(), null, 0, 0);

        state = 1;
        return true;
    }

    @Override
    public synchronized boolean stop() {
        mASRManager.send("wp.stop", null, null, 0, 0);

        state = 2;
        return true;
    }

    @Override
    public boolean applyModel(Application app) {
        mAppContext = app;
        // A new manager is created on each call; only the latest one is kept and used by start and
        // stop.
        mASRManager = EventManagerFactory.create(app, "wp");
        mASRManager.registerListener(this);
        return true;
    }

    @Override
    public boolean updateModel(Application app, ModelInfo modelInfo) {
        return super.updateModel(app, modelInfo);
    }

    // 重载 百度语音识别事件
    @Override
    public void onEvent(String name, String params, byte[] data, int offset, int length) {
        switch (name) {
            case "wp.data": {   //识别结果
                try {
                    JSONObject json = new JSONObject(params);
                    // A missing errorCode or word key throws JSONException, which is caught below,
                    // so no result is sent for that event.
                    int error = json.getInt("errorCode");
                    if (error == 0) {
                        HashMap<String, String> map = new HashMap<>();
                        // Consumers identify a hotword hit by type "MSG_ACTIVE" and the spotted
                        // word under "hotword".
                        map.put("type", MsgEnum.MSG_ACTIVE.toString());
                        map.put("hotword", json.getString("word"));
                        sendResult(new JobResult<HashMap<String, String>>(0, map));
                        logEvent(name, params, data, offset, length);
                    } else {
                        logEvent(name, params, data, offset, length);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            }
            default:
                logEvent(name, params, data, offset, length);
                break;
        }
    }

    protected void logEvent(String name, String params, byte[] data, int offset, int length) {
        StringBuilder logTxt = new StringBuilder();
        logTxt.append("name: ").append(name);
        // Non-empty params are logged in preference to data, so the byte length shows only when
        // params is null or empty.
        if (params != null && !params.isEmpty()) {
            logTxt.append(" ;params :").append(params);
        } else if (data != null) {
            logTxt.append(" ;data length=").append(data.length);
        }

        String log = logTxt.toString();
        Log.i(TAG, "onEvent -> " + log);
    }

    protected void sendResult(JobResult result) {
        if (mResultHandler != null) {
            Message msg = Message.obtain();
            Bundle bundle = result.toBundle();
            // Added after toBundle, so this "channel" value overwrites any "channel" key the
            // result itself wrote.
            bundle.putInt("channel", RESULT_CHANNEL_HOTWORD);
            msg.setData(bundle);
            mResultHandler.sendMessage(msg);
        } else {
            Log.d(TAG, "mResultHandler is null and do not send result");
        }
    }

    public enum MsgEnum {
        MSG_VAD_END,
        MSG_VAD_NOSPEECH,
        MSG_VAD_SPEECH,
        MSG_VOLUME_NOTIFY,
        MSG_WAV_DATAINFO,
        MSG_RECORD_START,
        MSG_RECORD_STOP,
        MSG_ACTIVE,
        MSG_ERROR,
        MSG_INFO;

        /**
         * Looks up by ordinal, e.g. 7 gives MSG_ACTIVE; an index outside 0..9 throws
         * ArrayIndexOutOfBoundsException.
         */
        public static MsgEnum getMsgEnum(int index) {
            MsgEnum result = MsgEnum.values()[index];
            return result;
        }
    }

    public static class Builder extends Worker.Builder<Builder> {
        @Override
        public BaiduASRWorker build() {
            return new BaiduASRWorker(this);
        }
    }
}
