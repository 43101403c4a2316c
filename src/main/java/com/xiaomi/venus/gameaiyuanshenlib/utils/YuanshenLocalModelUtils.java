/*
 * Runs the local main-scene recognition model on a bitmap and parses its JSON result into a
 * LocalModelResponse. The last raw result and its time are cached in static fields. When useCache
 * is set and the previous run finished at most 200 ms ago with a non-empty result, that result is
 * reused instead of calling the model. Once the first model call has happened, later calls skip
 * the extra in/out debug logs.
 */
package com.xiaomi.venus.gameaiyuanshenlib.utils;

import android.os.SystemClock;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.xiaomi.venus.gameaibaselib.bean.net.LocalModelResponse;
import com.xiaomi.venus.gameaibaselib.utils.LogUtils;
import com.xiaomi.venus.gameaibasesolib.bean.BitmapData;
import com.xiaomi.venus.gameaiyuanshenlib.bean.model.YuanshenLocalMainSceneDetail;
import com.xiaomi.venus.gameaiyuanshensolib.YuanshenAiModelStaticControl;

public class YuanshenLocalModelUtils {
    private static final String TAG = "YuanshenLocalMainSceneDetail";
    /**
     * Elapsed-realtime stamp of when the last model run finished; it starts at 0.
     */
    private static long yuanshenMainSceneLastTimestamp; //地图类型识别上一次时间
    private static volatile boolean onceLogIdentifyYuanshenMainScene; //地图类型识别首次日志

    private static volatile String yuanshenMainSceneResult;        //地图type类型 缓存值 用缓存时该值


    public static LocalModelResponse<YuanshenLocalMainSceneDetail> identifyYuanshenMainScene(BitmapData bitmap, boolean checkBottom, boolean useCache) {
        String result;
        try {
            // Both statics are copied to locals first, so the cache test below reads each field
            // once.
            long lastTime = yuanshenMainSceneLastTimestamp;
            String lastResult = yuanshenMainSceneResult;
            long nowTime = SystemClock.elapsedRealtime();
            // Example: if a run finished at 10000 ms, a call at 10150 ms reuses its result, while
            // a call at 10250 ms runs the model again.
            if (useCache && (nowTime - lastTime) <= 200 && !TextUtils.isEmpty(lastResult)) {
                result = lastResult;
                LogUtils.i("BITMAP", "identifyYuanshenMainScene cacheResult 图片本地模型解析结果=" + result, true);
            } else {
                // The flag is set before the model call, so later calls see hadRun as true and
                // skip the in/out logs.
                boolean hadRun = onceLogIdentifyYuanshenMainScene;
                onceLogIdentifyYuanshenMainScene = true;
                if (!hadRun) {
                    LogUtils.d("BITMAP", "identifyYuanshenMainScene in");
                }
                result = YuanshenAiModelStaticControl.getInstance().identifyYuanshenMainScene(bitmap, checkBottom);
                if (!hadRun) {
                    LogUtils.d("BITMAP", "identifyYuanshenMainScene out");
                }
                // The timestamp is taken after the model returns, so the 200 ms window counts from
                // the end of the run.
                yuanshenMainSceneLastTimestamp = SystemClock.elapsedRealtime();
                yuanshenMainSceneResult = result;
                LogUtils.i("BITMAP", "identifyYuanshenMainScene \u8017\u65f6=" + (SystemClock.elapsedRealtime() - nowTime) + " 图片本地模型解析结果=" + result + "---" + checkBottom, true);
            }
            LocalModelResponse<YuanshenLocalMainSceneDetail> response = new Gson().fromJson(result, new TypeToken<LocalModelResponse<YuanshenLocalMainSceneDetail>>() {
            }.getType());
            if (response != null) {
                return response;
            } else {
                // -997 marks a result that parsed to null, such as an empty string. The -999 below
                // marks any thrown exception, including malformed JSON.
                return new LocalModelResponse<>(-997, "模型返回为null", null);
            }
        } catch (Exception e) {
            LogUtils.d("BITMAP", "identifyYuanshenMainScene " + e.getMessage(), true);
            return new LocalModelResponse<>(-999, e.getMessage(), null);
        }

    }


}
