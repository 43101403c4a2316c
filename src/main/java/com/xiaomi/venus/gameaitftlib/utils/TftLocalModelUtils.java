/*
 * Runs on-device model recognitions on a screenshot for the scene, coins, experience and shop
 * heroes. Each method turns the model's JSON string into a LocalModelResponse with Gson. Failures
 * are reported as responses rather than exceptions: -996 for an unknown screen orientation, -997
 * for a null parse and -999 for any thrown exception. Only scene results are cached, for 500 ms,
 * in static fields shared by all callers. Each kind has a flag so that its "in"/"out" debug lines
 * are logged only on the first call.
 */
package com.xiaomi.venus.gameaitftlib.utils;

import android.content.Context;
import android.os.SystemClock;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.xiaomi.venus.gameaibaselib.bean.net.LocalModelResponse;
import com.xiaomi.venus.gameaibaselib.utils.DeviceOrientationUtils;
import com.xiaomi.venus.gameaibaselib.utils.LogUtils;
import com.xiaomi.venus.gameaibasesolib.bean.BitmapData;
import com.xiaomi.venus.gameaitftlib.bean.model.TftExperienceDetail;
import com.xiaomi.venus.gameaitftlib.bean.model.TftMoneyDetail;
import com.xiaomi.venus.gameaitftlib.bean.model.TftSceneDetail;
import com.xiaomi.venus.gameaitftlib.bean.model.TftStoreInfoDetail;
import com.xiaomi.venus.gameaitftsolib.TftAiModelStaticControl;

public class TftLocalModelUtils {

    private static final String TAG = "TftLocalModelUtils";

    /**
     * Time in elapsedRealtime milliseconds when the cached scene JSON was stored. 0 means nothing
     * has been stored yet.
     */
    private static long tftSceneLastTimestamp = 0;

    /**
     * Raw JSON from the last scene recognition. It is reparsed on every cache hit rather than
     * sharing one parsed object.
     */
    private static volatile String tftSceneDetailResult = null;

    /**
     * Each flag is set on the first call of its method, so later calls skip the in/out debug logs.
     */
    private static volatile boolean onceLogIdentifyTftScene = false;
    private static volatile boolean onceLogIdentifyTftMoney = false;
    private static volatile boolean onceLogIdentifyTftExp = false;
    private static volatile boolean onceLogIdentifyTftHero = false;

    public static synchronized LocalModelResponse<TftSceneDetail> identifyTftScene(BitmapData bitmapData, boolean cache, Context context) {
        try {
            long currentTimestamp = SystemClock.elapsedRealtime();
            long lastTimestamp = TftLocalModelUtils.tftSceneLastTimestamp;
            String result = TftLocalModelUtils.tftSceneDetailResult;
            DeviceOrientationUtils.Direction d = null;
            // A cache hit needs all three conditions. For example, a result stored at 10000 ms is
            // reused at 10400 and recomputed at 10600. On a hit, d stays null, so landStyle below
            // is not set on the reparsed result.
            if (cache && (currentTimestamp - lastTimestamp) <= 500 && result != null) {
                LogUtils.i("BITMAP", "identifyTftScene cacheResult 图片本地模型解析结果=" + result, true);
            } else {
                // Reads the old value before setting it, so only the call that saw false logs in
                // and out.
                boolean once = TftLocalModelUtils.onceLogIdentifyTftScene;
                TftLocalModelUtils.onceLogIdentifyTftScene = true;
                if (!once) {
                    LogUtils.d("BITMAP", "identifyTftScene in");
                }
                d = DeviceOrientationUtils.getDeviceOrientation(context);
                // Returns before calling the model, which leaves the cached result and timestamp
                // unchanged.
                if (d == null) {
                    return new LocalModelResponse<>(-996, "屏幕方向错误", null);
                }
                result = TftAiModelStaticControl.getInstance().identifyTFTScene(bitmapData, d.getValue());
                if (!once) {
                    LogUtils.d("BITMAP", "identifyTftScene out");
                }
                // The timestamp is taken after the model returns, so the 500 ms window counts from
                // completion rather than from the start.
                TftLocalModelUtils.tftSceneLastTimestamp = SystemClock.elapsedRealtime();
                TftLocalModelUtils.tftSceneDetailResult = result;
                LogUtils.i("BITMAP", "identifyTftScene 耗时=" + (SystemClock.elapsedRealtime() - currentTimestamp) + " 图片本地模型解析结果=" + result, true);
            }
            Gson gson = new Gson();
            LocalModelResponse<TftSceneDetail> localModelResponse = gson.fromJson(result, new TypeToken<LocalModelResponse<TftSceneDetail>>() {
            }.getType());
            // Gson yields null for null or empty JSON, which is reported as -997.
            if(localModelResponse == null){
                return new LocalModelResponse<>(-997, "模型返回为null", null);
            }
            // d is non-null only when the model was just run. LEFT maps to "positive" and any
            // other direction to "reverse". If the parsed data is absent, the resulting exception
            // is turned into -999 below.
            if (d != null) {
                localModelResponse.getData().setLandStyle(d == DeviceOrientationUtils.Direction.LEFT ? "positive" : "reverse");
            }
            return localModelResponse;
        } catch (Exception e) {
            LogUtils.d("BITMAP", "identifyTftScene " + e.getMessage(), true);
            return new LocalModelResponse<>(-999, e.getMessage(), null);
        }
    }

    /**
     * Synchronized like identifyTftScene, so the two do not run at the same time. isLeft is passed
     * to the model as "left" or "right".
     */
    public static synchronized LocalModelResponse<TftMoneyDetail> identifyTftMoney(BitmapData bitmapData, boolean isLeft) {
        try {
            long startTime = SystemClock.elapsedRealtime();
            boolean once = TftLocalModelUtils.onceLogIdentifyTftMoney;
            TftLocalModelUtils.onceLogIdentifyTftMoney = true;
            if (!once) {
                LogUtils.d("BITMAP", "identifyTftScene in");
            }
            String result = TftAiModelStaticControl.getInstance().identifyTFTCoins(bitmapData, isLeft ? "left" : "right");
            if (!once) {
                LogUtils.d("BITMAP", "identifyTftScene out");
            }
            LogUtils.i("BITMAP", "identifyTFTScene 耗时=" + (SystemClock.elapsedRealtime() - startTime) + " isLandLeft="+isLeft+" 图片本地模型解析结果=" + result, true);
            Gson gson = new Gson();
            LocalModelResponse<TftMoneyDetail> localModelResponse = gson.fromJson(result, new TypeToken<LocalModelResponse<TftMoneyDetail>>() {
            }.getType());
            if(localModelResponse == null){
                return new LocalModelResponse<>(-997, "模型返回为null", null);
            }
            return localModelResponse;
        } catch (Exception e) {
            LogUtils.d("BITMAP", "identifyTftScene " + e.getMessage(), true);
            return new LocalModelResponse<>(-999, e.getMessage(), null);
        }
    }

    /**
     * Not synchronized, so it can run while another recognition is in progress.
     */
    public static LocalModelResponse<TftExperienceDetail> identifyTftExp(BitmapData bitmapData, boolean isLeft) {
        try {
            long startTime = SystemClock.elapsedRealtime();
            boolean once = TftLocalModelUtils.onceLogIdentifyTftExp;
            TftLocalModelUtils.onceLogIdentifyTftExp = true;
            if (!once) {
                LogUtils.d("BITMAP", "identifyTftExp in");
            }
            String result = TftAiModelStaticControl.getInstance().identifyTFTExp(bitmapData, isLeft ? "left" : "right");
            if (!once) {
                LogUtils.d("BITMAP", "identifyTftExp out");
            }
            LogUtils.i("BITMAP", "identifyTFTExp 耗时=" + (SystemClock.elapsedRealtime() - startTime) + " isLandLeft="+isLeft+" 图片本地模型解析结果=" + result, true);
            Gson gson = new Gson();
            LocalModelResponse<TftExperienceDetail> localModelResponse = gson.fromJson(result, new TypeToken<LocalModelResponse<TftExperienceDetail>>() {
            }.getType());
            if(localModelResponse == null){
                return new LocalModelResponse<>(-997, "模型返回为null", null);
            }
            return localModelResponse;
        } catch (Exception e) {
            LogUtils.d("BITMAP", "identifyTftExp " + e.getMessage(), true);
            return new LocalModelResponse<>(-999, e.getMessage(), null);
        }
    }

    /**
     * Shares its first-call flag with no other method. isIngWaiter and priceOCR go straight to the
     * model, and isIngWaiter is what the log labels isPrice.
     */
    public static LocalModelResponse<TftStoreInfoDetail> identifyTftStore(BitmapData bitmapData, boolean isLeft, boolean isIngWaiter, boolean priceOCR) {
        try {
            long startTime = SystemClock.elapsedRealtime();
            boolean once = TftLocalModelUtils.onceLogIdentifyTftHero;
            TftLocalModelUtils.onceLogIdentifyTftHero = true;
            if (!once) {
                LogUtils.d("BITMAP", "identifyTftStore in");
            }
            String result = TftAiModelStaticControl.getInstance().identifyTFTHeroes(bitmapData, isLeft ? "left" : "right", isIngWaiter, priceOCR);
            if (!once) {
                LogUtils.d("BITMAP", "identifyTftStore out");
            }
            LogUtils.i("BITMAP", "identifyTftStore 耗时=" + (SystemClock.elapsedRealtime() - startTime) + " isPrice=" +isIngWaiter + " 图片本地模型解析结果=" + result, true);
            Gson gson = new Gson();
            LocalModelResponse<TftStoreInfoDetail> localModelResponse = gson.fromJson(result, new TypeToken<LocalModelResponse<TftStoreInfoDetail>>() {
            }.getType());
            if(localModelResponse == null){
                return new LocalModelResponse<>(-997, "模型返回为null", null);
            }
            return localModelResponse;
        } catch (Exception e) {
            LogUtils.d("BITMAP", "identifyTftStore " + e.getMessage(), true);
            return new LocalModelResponse<>(-999, e.getMessage(), null);
        }
    }

}
