/*
 * Recognises the three rune names on the rune-choice screen and shows a recommendation from the
 * server in a floating view. Each screenshot first goes through the local scene model. While scene
 * "301004" is present, the rune names are read by OCR from regions chosen by screen resolution and
 * orientation. A new triple is stored in the last-rune fields and handed to NetRunnable on the UI
 * thread, which sends the request and attaches or updates the view. Every check against the stored
 * triple drops stale work. When the scene is absent, the counters and caches are reset and the
 * view is removed.
 */
package com.xiaomi.venus.gameaitftlib.gamestepadapter;

import android.content.Context;
import android.text.TextUtils;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import com.google.gson.Gson;
import com.xiaomi.ocr.OcrRegional;
import com.xiaomi.venus.gameaibaselib.base.game.BaseGameStepAdapter;
import com.xiaomi.venus.gameaibaselib.bean.NetResponse;
import com.xiaomi.venus.gameaibaselib.bean.net.LocalModelResponse;
import com.xiaomi.venus.gameaibaselib.utils.LogUtils;
import com.xiaomi.venus.gameaibaselib.utils.StringUtils;
import com.xiaomi.venus.gameaibasesolib.bean.BitmapData;
import com.xiaomi.venus.gameaiocrsolib.AiOcrStaticControl;
import com.xiaomi.venus.gameaitftlib.TftFloatManagerAdapter;
import com.xiaomi.venus.gameaitftlib.TftTempDataManager;
import com.xiaomi.venus.gameaitftlib.bean.TftGameLineupDetail;
import com.xiaomi.venus.gameaitftlib.bean.TftGameModelDetail;
import com.xiaomi.venus.gameaitftlib.bean.model.TftSceneDetail;
import com.xiaomi.venus.gameaitftlib.bean.net.TftRecommendRune;
import com.xiaomi.venus.gameaitftlib.utils.TftLocalModelUtils;
import com.xiaomi.venus.gameaitftlib.utils.TftServerModelUtils;
import com.xiaomi.venus.gameaitftlib.widget.TftRunesRecommendView;
import com.xiaomi.venus.gameaitftsolib.TftAiModelStaticControl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TftRunesRecommendStepAdapter extends BaseGameStepAdapter<TftFloatManagerAdapter> {
    private static final String TAG = "TftRunesRecommendStepAdapter";
    /**
     * These keys must match bitmapData.getResolution() exactly; a frame at any other resolution
     * finds no regions and is skipped.
     */
    private static final String RESOLUTION_2400_1080 = "2400*1080";
    private static final String RESOLUTION_2772_1280 = "2772*1280";
    private static final String RESOLUTION_3008_1880 = "3008*1880";

    //cache，防抖使用
    private volatile String lastOcrRune1;
    /**
     * The three last-rune fields hold the last accepted OCR triple. Similarity to them suppresses
     * repeated frames, and exact equality tells a request or response whether a newer triple has
     * replaced it. They are written on the screenshot path and read in UI-thread callbacks, hence
     * volatile.
     */
    private volatile String lastOcrRune2;
    private volatile String lastOcrRune3;
    /**
     * Last recommendation shown; an equal response is dropped so the view is not refreshed with
     * the same data, and it is nulled when the scene disappears so the same result can show again
     * later.
     */
    private volatile TftRecommendRune lastNetCache;
    /**
     * True from the moment the view is attached until dismissFloatView runs; it is the guard that
     * makes dismissal happen at most once per attach.
     */
    private volatile boolean isRuneRecommendScene = false;
    /**
     * Failed requests since the scene was last absent; retries stop once it reaches three.
     */
    private int errorTimes = 0;
    /**
     * Kept across responses so later results update the same view instead of building a new one;
     * dismissFloatView nulls it so the next success creates a fresh view.
     */
    private TftRunesRecommendView tftRunesRecommendView;

    public TftRunesRecommendStepAdapter(Context context, String packageName, TftFloatManagerAdapter tftFloatManagerAdapter, OnActionListener onActionListener) {
        super(context, packageName, tftFloatManagerAdapter, onActionListener);
    }

    @Override
    protected long getScreenShortDuration() {
        // Screenshots are taken less often at load level 2: 1200 ms instead of 800 ms.
        return TftAiModelStaticControl.getInstance().getCurrentLoadLevel() == 2 ? 1200L : 800;
    }

    //正向横屏时三个符文名称的识别区域
    private static final OcrRegional ocrResolution2400_1080_1_positive = new OcrRegional(390, 528, 780, 566);
    private static final OcrRegional ocrResolution2400_1080_2_positive = new OcrRegional(996, 528, 1380, 566);
    private static final OcrRegional ocrResolution2400_1080_3_positive = new OcrRegional(1600, 528, 1975, 566);
    /**
     * Each list holds the three name regions in increasing first coordinate, so index 0, 1 and 2
     * map to rune1, rune2 and rune3 in the handler.
     */
    private static final List<OcrRegional> ocrResolution2400_1080_positive = new ArrayList<>();

    private static final OcrRegional ocrResolution2772_1280_1_positive = new OcrRegional(428, 626, 888, 671);
    private static final OcrRegional ocrResolution2772_1280_2_positive = new OcrRegional(1138, 626, 1602, 671);
    private static final OcrRegional ocrResolution2772_1280_3_positive = new OcrRegional(1846, 626, 2314, 671);
    private static final List<OcrRegional> ocrResolution2772_1280_positive = new ArrayList<>();

    private static final OcrRegional ocrResolution3008_1880_1_positive = new OcrRegional(551, 968, 973, 1010);
    private static final OcrRegional ocrResolution3008_1880_2_positive = new OcrRegional(1268, 968, 1689, 1010);
    private static final OcrRegional ocrResolution3008_1880_3_positive = new OcrRegional(1986, 968, 2400, 1010);
    private static final List<OcrRegional> ocrResolution3008_1880_positive = new ArrayList<>();

    /**
     * Lookup table for landscape in the positive orientation; every list put here must have at
     * least three regions because the handler reads indices 0 to 2 without a size check.
     */
    public static final Map<String, List<OcrRegional>> ocrResolutions_positive = new HashMap<>();

    static {
        ocrResolution2400_1080_positive.add(ocrResolution2400_1080_1_positive);
        ocrResolution2400_1080_positive.add(ocrResolution2400_1080_2_positive);
        ocrResolution2400_1080_positive.add(ocrResolution2400_1080_3_positive);
        ocrResolutions_positive.put(RESOLUTION_2400_1080, ocrResolution2400_1080_positive);

        ocrResolution2772_1280_positive.add(ocrResolution2772_1280_1_positive);
        ocrResolution2772_1280_positive.add(ocrResolution2772_1280_2_positive);
        ocrResolution2772_1280_positive.add(ocrResolution2772_1280_3_positive);
        ocrResolutions_positive.put(RESOLUTION_2772_1280, ocrResolution2772_1280_positive);

        ocrResolution3008_1880_positive.add(ocrResolution3008_1880_1_positive);
        ocrResolution3008_1880_positive.add(ocrResolution3008_1880_2_positive);
        ocrResolution3008_1880_positive.add(ocrResolution3008_1880_3_positive);
        ocrResolutions_positive.put(RESOLUTION_3008_1880, ocrResolution3008_1880_positive);
    }

    //反向横屏时三个符文名称的识别区域
    private static final OcrRegional ocrResolution2400_1080_1_reverse = new OcrRegional(390, 528, 780, 566);
    private static final OcrRegional ocrResolution2400_1080_2_reverse = new OcrRegional(996, 528, 1380, 566);
    private static final OcrRegional ocrResolution2400_1080_3_reverse = new OcrRegional(1600, 528, 1975, 566);
    private static final List<OcrRegional> ocrResolution2400_1080_reverse = new ArrayList<>();

    /**
     * For 2400*1080 and 3008*1880 the reverse regions equal the positive ones; only 2772*1280
     * differs, its first coordinates sitting 49, 51 and 47 pixels lower than the positive values
     * (428 vs 379, 1138 vs 1087, 1846 vs 1799).
     */
    private static final OcrRegional ocrResolution2772_1280_1_reverse = new OcrRegional(379, 626, 843, 671);
    private static final OcrRegional ocrResolution2772_1280_2_reverse = new OcrRegional(1087, 626, 1555, 671);
    private static final OcrRegional ocrResolution2772_1280_3_reverse = new OcrRegional(1799, 626, 2268, 671);
    private static final List<OcrRegional> ocrResolution2772_1280_reverse = new ArrayList<>();

    private static final OcrRegional ocrResolution3008_1880_1_reverse = new OcrRegional(551, 968, 973, 1010);
    private static final OcrRegional ocrResolution3008_1880_2_reverse = new OcrRegional(1268, 968, 1689, 1010);
    private static final OcrRegional ocrResolution3008_1880_3_reverse = new OcrRegional(1986, 968, 2400, 1010);
    private static final List<OcrRegional> ocrResolution3008_1880_reverse = new ArrayList<>();

    public static final Map<String, List<OcrRegional>> ocrResolutions_reverse = new HashMap<>();

    static {
        ocrResolution2400_1080_reverse.add(ocrResolution2400_1080_1_reverse);
        ocrResolution2400_1080_reverse.add(ocrResolution2400_1080_2_reverse);
        ocrResolution2400_1080_reverse.add(ocrResolution2400_1080_3_reverse);
        ocrResolutions_reverse.put(RESOLUTION_2400_1080, ocrResolution2400_1080_reverse);

        ocrResolution2772_1280_reverse.add(ocrResolution2772_1280_1_reverse);
        ocrResolution2772_1280_reverse.add(ocrResolution2772_1280_2_reverse);
        ocrResolution2772_1280_reverse.add(ocrResolution2772_1280_3_reverse);
        ocrResolutions_reverse.put(RESOLUTION_2772_1280, ocrResolution2772_1280_reverse);

        ocrResolution3008_1880_reverse.add(ocrResolution3008_1880_1_reverse);
        ocrResolution3008_1880_reverse.add(ocrResolution3008_1880_2_reverse);
        ocrResolution3008_1880_reverse.add(ocrResolution3008_1880_3_reverse);
        ocrResolutions_reverse.put(RESOLUTION_3008_1880, ocrResolution3008_1880_reverse);
    }

    @Override
    public void handleScreenShortBitmapData(BitmapData bitmapData, Map<OcrRegional, String> oldOcrResultMap) {
        LocalModelResponse<TftSceneDetail> tftSceneDetailLocalModelResponse = TftLocalModelUtils.identifyTftScene(bitmapData, true, getContext());

        // The rune path runs only when the local model succeeded, returned scene ids, and those
        // include "301004"; any other outcome takes the reset branch below.
        if (tftSceneDetailLocalModelResponse.isSuccess() && tftSceneDetailLocalModelResponse.getData() != null && tftSceneDetailLocalModelResponse.getData().getSceneIds() != null
                && tftSceneDetailLocalModelResponse.getData().containScene("301004")) {
            if (isRunning()) {//符文选择场景
                List<OcrRegional> ocrRegionals;
                // Orientation comes from the scene result, not from the bitmap, and picks which
                // region table to use.
                if (tftSceneDetailLocalModelResponse.getData().isPositiveLand()) {
                    ocrRegionals = ocrResolutions_positive.get(bitmapData.getResolution());
                } else {
                    ocrRegionals = ocrResolutions_reverse.get(bitmapData.getResolution());
                }
                if (ocrRegionals == null || ocrRegionals.isEmpty()) {
                    LogUtils.d(TAG, "handleScreenShortBitmapData 不支持的分辨率");
                    return;
                }
                try {
                    // One OCR call covers all three regions, and its result map is keyed by the
                    // same region objects, so the lookups below must use the list entries
                    // themselves.
                    Map<OcrRegional, String> ocrRuneResultMap = AiOcrStaticControl.getInstance().doOCRRegionRecognizeDetail(bitmapData, ocrRegionals);
                    String ocrRune1 = ocrRuneResultMap.get(ocrRegionals.get(0));
                    String ocrRune2 = ocrRuneResultMap.get(ocrRegionals.get(1));
                    String ocrRune3 = ocrRuneResultMap.get(ocrRegionals.get(2));
                    // Checked again because the adapter may have stopped while OCR ran.
                    if (isRunning()) {
                        if (checkOcrResult(ocrRune1, ocrRune2, ocrRune3)) {
                            handleRunePromptScene(ocrRune1, ocrRune2, ocrRune3);
                        }
                    }
                } catch (Exception e) {
                    LogUtils.e(TAG, "符文推荐ocr识别失败" + e.getMessage(), e);
                }
            }
        } else {// 清除所有状态缓存
            // Leaving the scene restores the three retries, forgets the last response and empties
            // the rune cache, so returning to the scene with the same runes triggers a new request
            // and shows the result again.
            errorTimes = 0;
            lastNetCache = null;
            clearCacheData();
            if (isRuneRecommendScene) {//不是符文选择场景，但当前界面有符文推荐弹窗，则关闭
                // The view is removed on the UI thread; dismissFloatView rechecks the flag there.
                runOnUI(new Runnable() {
                    @Override
                    public void run() {
                        dismissFloatView();
                    }
                });
            }
        }
    }

    private void dismissFloatView() {
        if (!isRuneRecommendScene) {
            return;
        }
        // The flag is cleared and the reference dropped before removal, so a later success builds
        // and attaches a new view.
        isRuneRecommendScene = false;
        tftRunesRecommendView = null;
        mFloatManagerAdapter.runeRecommendViewRemoveFromWindow();
    }

    @Override
    protected List<OcrRegional> getScreenShortOcrLocations(int screenWidth, int screenHeight, String gameModel) {
        return null;
    }

    @Override
    public void onDestroyAdapter() {
        super.onDestroyAdapter();
        LogUtils.d(TAG, "关闭符文推荐场景");
        dismissFloatView();
    }

    private void handleRunePromptScene(final String ocrRune1, final String ocrRune2, final String ocrRune3) {
        // The triple is stored before posting, so NetRunnable and its observer can compare their
        // own copy against the latest one and drop themselves if a newer triple has arrived
        // meanwhile.
        lastOcrRune1 = ocrRune1;
        lastOcrRune2 = ocrRune2;
        lastOcrRune3 = ocrRune3;
        runOnUI(new NetRunnable(ocrRune1, ocrRune2, ocrRune3));
    }

    /**
     * Captures one triple by value; both run() and the response observer compare that copy with
     * the shared last-rune fields.
     */
    private class NetRunnable implements Runnable {
        private final String ocrRune1;
        private final String ocrRune2;
        private final String ocrRune3;

        public NetRunnable(String ocrRune1, String ocrRune2, String ocrRune3) {
            this.ocrRune1 = ocrRune1;
            this.ocrRune2 = ocrRune2;
            this.ocrRune3 = ocrRune3;
        }

        @Override
        public void run() {
            if (!isRunning()) {
                return;
            }
            // If a newer triple replaced the cache, or clearCacheData nulled it, before this ran,
            // no request is sent.
            if (TextUtils.equals(ocrRune1, lastOcrRune1) && TextUtils.equals(ocrRune2, lastOcrRune2) && TextUtils.equals(ocrRune3, lastOcrRune3)) {

                // Without a lineup or a non-empty model id it returns quietly. The stored triple
                // still blocks similar frames, so no request is made for these runes until they
                // change or the scene is left.
                TftGameLineupDetail tftGameLineupDetail = TftTempDataManager.getInstance().getTftLineupLiveData().getValue();
                if (tftGameLineupDetail == null) {
                    return;
                }
                String lineupId = tftGameLineupDetail.getLineupId();
                List<String> runes = new ArrayList<>();
                runes.add(ocrRune1);
                runes.add(ocrRune2);
                runes.add(ocrRune3);

                TftGameModelDetail tftGameModelDetail = TftTempDataManager.getInstance().getTftModelLiveData().getValue();
                if (tftGameModelDetail == null || TextUtils.isEmpty(tftGameModelDetail.getModel_id())) {
                    return;
                }
                String modelId = tftGameModelDetail.getModel_id();
                String packageName = getPackageName();
                // Each request gets a fresh random UUID alongside the lineup, the three runes and
                // the model id.
                String random = StringUtils.randomUUID();
                LiveData<NetResponse<TftRecommendRune>> responseAsyncRecommendRune = TftServerModelUtils.asyncRecommendRune(packageName, random, lineupId, runes, modelId);
                // Every request creates a new LiveData and observer, tied to the running lifecycle
                // owner.
                responseAsyncRecommendRune.observe(getRunningLifecycleOwner(), new Observer<NetResponse<TftRecommendRune>>() {
                    @Override
                    public void onChanged(NetResponse<TftRecommendRune> tftTemperatureNetResponse) {
                        if (!isRunning()) {
                            return;
                        }
                        // A response for a triple that is no longer the latest is ignored, so a
                        // slow reply cannot overwrite the view for newer runes.
                        if (TextUtils.equals(ocrRune1, lastOcrRune1)
                                && TextUtils.equals(ocrRune2, lastOcrRune2)
                                && TextUtils.equals(ocrRune3, lastOcrRune3)) {
                            if (tftTemperatureNetResponse.isSuccess()) {
                                if (tftTemperatureNetResponse.getData() == null) {
                                    return;
                                }
                                TftRecommendRune tftRecommendRune = tftTemperatureNetResponse.getData();
                                // Uses TftRecommendRune.equals; an equal result leaves the view
                                // untouched.
                                if (tftRecommendRune.equals(lastNetCache)) {
                                    return;
                                } else {
                                    lastNetCache = tftRecommendRune;
                                }

                                LogUtils.d(TAG, "handleRunePromptScene 响应成功" + " 远端模型数据=" + new Gson().toJson(tftTemperatureNetResponse.getData()));
                                // The first result builds and attaches the view; later results
                                // call updateDate and reattach only if the view is not in the
                                // window.
                                if (tftRunesRecommendView == null) {
                                    tftRunesRecommendView = new TftRunesRecommendView(getContext(), 0, 0, null, tftRecommendRune);
                                    isRuneRecommendScene = true;
                                    mFloatManagerAdapter.runeRecommendViewAttachToWindow(tftRunesRecommendView);
                                } else {
                                    tftRunesRecommendView.updateDate(tftRecommendRune);
                                    if (!tftRunesRecommendView.isAddToWindow()) {
                                        isRuneRecommendScene = true;
                                        mFloatManagerAdapter.runeRecommendViewAttachToWindow(tftRunesRecommendView);
                                    }
                                }
                            } else {
                                LogUtils.d(TAG, "handleRunePromptScene 响应失败" + " code=" + tftTemperatureNetResponse.getCode() + "  msg=" + tftTemperatureNetResponse.getMsg());
                                // The first and second failures clear the rune cache, so the next
                                // frame with the same runes passes checkOcrResult and sends again.
                                // On the third failure errorTimes is 3, the cache stays, and
                                // similar frames are filtered until the scene is left.
                                errorTimes++;
                                if (errorTimes < 3) {// 错误次数更改，清除缓存，跳出死循环
                                    clearCacheData();
                                }
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Returns true only when all three names are non-empty and not all similar to the stored
     * triple. One differing name is enough to accept the frame.
     */
    private boolean checkOcrResult(String ocrRune1, String ocrRune2, String ocrResult3) {
        if (TextUtils.isEmpty(ocrRune1) || TextUtils.isEmpty(ocrRune2) || TextUtils.isEmpty(ocrResult3)) {
            return false;
        }

        if (checkCacheDataChanged(ocrRune1, ocrRune2, ocrResult3)) {
            return false;
        }
        return true;
    }

    /**
     * Returns true when every name is similar to its stored counterpart by StringUtils.similar,
     * which makes checkOcrResult reject the frame.
     */
    public boolean checkCacheDataChanged(String ocrRune1, String ocrRune2, String ocrRune3) {
        if (StringUtils.similar(ocrRune1, lastOcrRune1)
                && StringUtils.similar(ocrRune2, lastOcrRune2)
                && StringUtils.similar(ocrRune3, lastOcrRune3)) {
            return true;
        }
        return false;
    }

    /**
     * Resetting the three fields is the only way to let an unchanged triple through again; the
     * reset branch and the failure path both call it.
     */
    public synchronized void clearCacheData() {
        lastOcrRune1 = null;
        lastOcrRune2 = null;
        lastOcrRune3 = null;
    }

    @Override
    public String getTag() {
        return TAG;
    }
}
