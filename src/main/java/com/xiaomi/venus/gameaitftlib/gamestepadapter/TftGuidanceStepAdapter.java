/*
 * Reads the game's stage-round label by OCR from fixed screen regions and shows server-provided
 * operation guidance in a floating tip when the stage changes. getScreenShortOcrLocations picks
 * the regions for the screen resolution, and returns null during a 15 s pause after guidance is
 * shown. handleScreenShortBitmapData drops repeated OCR text, and handleOCRResult turns the text
 * into a stage code and detects a change. TftGuidanceTaskRunnable then requests guidance for the
 * selected lineup and model and updates the tip. The volatile lastStage is shared by these steps,
 * and each step rechecks it to discard results for a stage that is no longer current.
 */
package com.xiaomi.venus.gameaitftlib.gamestepadapter;

import android.content.Context;
import android.text.TextUtils;

import androidx.lifecycle.Observer;

import com.xiaomi.ocr.OcrRegional;
import com.xiaomi.venus.gameaibaselib.base.game.BaseGameStepAdapter;
import com.xiaomi.venus.gameaibaselib.bean.NetResponse;
import com.xiaomi.venus.gameaibaselib.event_track.EventTrackManager;
import com.xiaomi.venus.gameaibaselib.utils.LogUtils;
import com.xiaomi.venus.gameaibaselib.utils.StringUtils;
import com.xiaomi.venus.gameaibasesolib.bean.BitmapData;
import com.xiaomi.venus.gameaitftlib.TftFloatManagerAdapter;
import com.xiaomi.venus.gameaitftlib.TftTempDataManager;
import com.xiaomi.venus.gameaitftlib.bean.TftGameLineupDetail;
import com.xiaomi.venus.gameaitftlib.bean.TftGameModelDetail;
import com.xiaomi.venus.gameaitftlib.bean.net.TftOperationGuidance;
import com.xiaomi.venus.gameaitftlib.utils.TftServerModelUtils;
import com.xiaomi.venus.gameaitftlib.widget.tipview.TftGuidanceTips;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TftGuidanceStepAdapter extends BaseGameStepAdapter<TftFloatManagerAdapter> {

    /**
     * Resolution keys use the "width*height" form and are looked up with the resolution string of
     * the captured bitmap.
     */
    public static final String RESOLUTION_2400_1080 = "2400*1080";
    private static final String RESOLUTION_2772_1280 = "2772*1280";
    private static final String RESOLUTION_3008_1880 = "3008*1880";

    private static final String TAG = "TftGuidanceStepAdapter";

    //2400*1080
    private static final OcrRegional location_2400_1080_stage_closed = new OcrRegional(840, 3, 1059, 32);
    private static final OcrRegional location_2400_1080_stage_open = new OcrRegional(866, 14, 1044, 45);
    /**
     * List order is significant: index 0 holds the closed-map region and index 1 the open-map
     * region, and handleScreenShortBitmapData reads them by those indices.
     */
    private static final List<OcrRegional> ocrResolution2400_1080 = new ArrayList<>();

    //2772*1280
    private static final OcrRegional location_2772_1280_stage_closed = new OcrRegional(830, 3, 1182, 28);
    private static final OcrRegional location_2772_1280_stage_open = new OcrRegional(776, 16, 1152, 54);
    private static final List<OcrRegional> ocrResolution2772_1280 = new ArrayList<>();

    //3008*1880
    private static final OcrRegional location_3008_1880_stage_open = new OcrRegional(723, 11, 1310, 62);
    /**
     * Holds only an open-map region, so handleScreenShortBitmapData treats the text from its
     * single entry as the open-map text.
     */
    private static final List<OcrRegional> ocrResolution3008_1880 = new ArrayList<>();

    /**
     * 存储支持的分辨率对应的OCR待识别区域 List<OcrRegional>
     */
    public static Map<String, List<OcrRegional>> ocrResolutions = new HashMap<>();

    static {
        // The closed region is added first so that it sits at index 0.
        ocrResolution2400_1080.add(location_2400_1080_stage_closed);
        ocrResolution2400_1080.add(location_2400_1080_stage_open);

        ocrResolutions.put(RESOLUTION_2400_1080, ocrResolution2400_1080);

        ocrResolution2772_1280.add(location_2772_1280_stage_closed);
        ocrResolution2772_1280.add(location_2772_1280_stage_open);

        ocrResolutions.put(RESOLUTION_2772_1280, ocrResolution2772_1280);

        ocrResolution3008_1880.add(location_3008_1880_stage_open);

        ocrResolutions.put(RESOLUTION_3008_1880, ocrResolution3008_1880);

    }

    /**
     * Created on the first successful guidance response and reused for every later tip.
     */
    private TftGuidanceTips tftGuidanceTips;

    /**
     * Pause in milliseconds after guidance is shown, during which getScreenShortOcrLocations
     * returns no regions.
     */
    private static final long NEXT_SCREEN_SHORT_DURATION = 15000;

    /**
     * Last accepted stage code (stage * 10 + round); it is written on the screenshot path and read
     * on the UI thread, hence volatile. It is reset to 0 after a failed request so the same stage
     * can be requested again.
     */
    private volatile int lastStage;

    /**
     * 用于判断与上一次的 OCR 结果是否相同
     */
    private String lastStringClosed;
    /**
     * Open-map counterpart of lastStringClosed, compared in checkAndEqualsLastString.
     */
    private String lastStringOpen;

    /**
     * Counts failed guidance responses; only while it is below 3 does a failure clear lastStage
     * for a retry.
     */
    private int errorTimes = 0;
    /**
     * Epoch millis until which OCR is paused; -1 means no pause is active.
     */
    private volatile long nextScreenShortTime = -1;

    public TftGuidanceStepAdapter(Context context, String gamePackage, TftFloatManagerAdapter floatManagerAdapter, OnActionListener onActionListener) {
        super(context, gamePackage, floatManagerAdapter, onActionListener);
    }

    @Override
    protected long getScreenShortDuration() {
        // Interval value handed to the base class for screen capture: 3000 ms.
        return 3000L;
    }

    @Override
    protected List<OcrRegional> getScreenShortOcrLocations(int width, int height, String resolution) {
        // Example: guidance shown at t = 100000 sets the limit to 115000, so no regions are
        // returned up to and including 115000 ms.
        if(nextScreenShortTime != -1 && System.currentTimeMillis() <= nextScreenShortTime) {
            return null;
        }
        // Unsupported resolutions yield null, so no OCR regions are requested.
        return ocrResolutions.get(resolution);
    }

    @Override
    public void handleScreenShortBitmapData(BitmapData bitmapData, Map<OcrRegional, String> resultMap) {
        // Regions are looked up again from the bitmap's own resolution so that the map keys match
        // the ones that produced resultMap.
        List<OcrRegional> locations = ocrResolutions.get(bitmapData.getResolution());
        if (locations == null || locations.isEmpty()) {
            LogUtils.d(TAG, "运营指导：非目标分辨率");
            return;
        }
        String stageStringClosed;
        String stageStringOpen;
        //因为金铲铲的地图 关闭 和 展开一样会有 on off 识别的区域不一样 根据一个区域来判断当前状态
        if (locations.size() == 1) {
            stageStringOpen = resultMap.get(locations.get(0));
            stageStringClosed = null;
        } else {
            stageStringClosed = resultMap.get(locations.get(0));
            stageStringOpen = resultMap.get(locations.get(1));
        }
        // Stops here when both texts are empty, or when both equal the previous call's texts, so
        // an unchanged label triggers no further parsing.
        if (!checkAndEqualsLastString(stageStringClosed, stageStringOpen)) {
            return;
        }
        // The texts are remembered only once they differ, so the next call compares against the
        // latest distinct reading.
        lastStringClosed = stageStringClosed;
        lastStringOpen = stageStringOpen;

        handleOCRResult(stageStringClosed, stageStringOpen);
    }

    @Override
    public void onDestroyAdapter() {
        super.onDestroyAdapter();
        mFloatManagerAdapter.guidanceViewRemoveFromWindow();
    }

    private void handleOCRResult(String stageStringClosed, String stageStringOpen) {
        // A null closed text makes contains throw inside parseStringToStage; the exception is
        // caught there and 0 is returned, so a single-region resolution falls back to the open
        // text.
        int stage = parseStringToStage(stageStringClosed);
        int stageOpen = parseStringToStage(stageStringOpen);
        // Valid codes are 11 to 99, which excludes 0 (unparsed) and 10 ("1-0"). When both regions
        // parse, the closed-map value wins.
        if (stage > 10 && stage < 100) {
            //闭合状态的地图识别到了 以闭合状态的结果为准
        } else if (stageOpen > 10 && stageOpen < 100) {
            stage = stageOpen;
        } else {//都没识别到
            return;
        }
        // The same stage read again does not trigger another guidance request.
        if (stage == lastStage) {
            return;
        }
        lastStage = stage;

        LogUtils.d(TAG, "运营指导：发生阶段变化" + lastStage);
        // The runnable keeps the stage it was created for, so it can detect that lastStage has
        // moved on before it runs.
        runOnUI(new TftGuidanceTaskRunnable(lastStage));
    }

    /**
     * @param stageString 目标格式如 4—1 或 4-1 => 阶段 4 回合 1
     * @return 阶段 * 10 + 回合, 比如 4—1 返回 41, 无法识别返回 0
     */
    private int parseStringToStage(String stageString) {
        try {
            // A plain hyphen is checked before the long dash, so text containing both is split on
            // the hyphen.
            String split = "—";
            if (stageString.contains("-")) {
                split = "-";
            } else if (stageString.contains("—")) {
                split = "—";
            } else {
                return 0;
            }
            // Only the last character of the left part and the first character of the right part
            // are used. For example, "Stage 4-1 x" gives 41, while text with two separators gives
            // three parts and returns 0.
            String[] splits = stageString.split(split);
            if (splits.length == 2) {
                // An empty left part, as in "-1" which splits into "" and "1", makes charAt throw;
                // the catch below turns that into 0.
                Character charXX = splits[0].charAt(splits[0].length() - 1);
                Character charX = splits[1].charAt(0);
                // getNumericValue returns -1 for non-digits but 10 or more for letters. Only values
                // 0..9 are accepted, so "a-1" or "4-l" returns 0.
                int stageX = Character.getNumericValue(charXX);
                int stageY = Character.getNumericValue(charX);
                if (stageX >= 0 && stageX <= 9 && stageY >= 0 && stageY <= 9) {
                    return stageX * 10 + stageY;
                }
            }
        } catch (Exception e) {
        }
        return 0;
    }

    /**
     * 检查两个字符串与上次的字符串是否相同 全部相同或两个都为空返回false
     * 其中一个不同返回true
     */
    public boolean checkAndEqualsLastString(String stageStringClosed, String stageStringOpen) {
        // TextUtils.isEmpty treats null and "" alike, so a missing OCR entry counts as empty.
        if (TextUtils.isEmpty(stageStringClosed) && TextUtils.isEmpty(stageStringOpen)) {
            return false;
        }
        // TextUtils.equals is null-safe, so a region that changes from null to text counts as
        // changed.
        return !TextUtils.equals(stageStringClosed, lastStringClosed) || !TextUtils.equals(stageStringOpen, lastStringOpen);
    }

    /**
     * Runs on the UI thread. It requests guidance for one stage and shows it only if that stage is
     * still current when the response arrives.
     */
    private class TftGuidanceTaskRunnable implements Runnable {
        private final int stage;

        public TftGuidanceTaskRunnable(int lastStage) {
            this.stage = lastStage;
        }

        @Override
        public void run() {
            // Drops the task if the adapter stopped running after the task was posted.
            if (!isRunning()) {
                return;
            }
            if (stage != lastStage) {
                return;
            }
            // Guidance needs both a selected lineup id and a model id; without either nothing is
            // requested.
            TftGameLineupDetail lineupLiveData = TftTempDataManager.getInstance().getTftLineupLiveData().getValue();
            if(lineupLiveData == null || TextUtils.isEmpty(lineupLiveData.getLineupId())) {
                return;
            }
            TftGameModelDetail modelLiveData = TftTempDataManager.getInstance().getTftModelLiveData().getValue();
            if(modelLiveData == null || TextUtils.isEmpty(modelLiveData.getModel_id())) {
                return;
            }
            // Each request carries a fresh random UUID. The observer is bound to the running
            // lifecycle owner, so its callbacks end with that lifecycle.
            TftServerModelUtils.ayncOperationGuidance(getPackageName(), StringUtils.randomUUID(), lineupLiveData.getLineupId(), modelLiveData.getModel_id(), stage)
                .observe(getRunningLifecycleOwner(), new Observer<NetResponse<TftOperationGuidance>>() {
                    @Override
                    public void onChanged(NetResponse<TftOperationGuidance> tftOperationGuidanceNetResponse) {
                        if (!isRunning()) {
                            return;
                        }
                        // The response is asynchronous, so the stage may have changed while it was
                        // pending; stale guidance is discarded.
                        if (stage != lastStage) {
                            return;
                        }
                        if (tftOperationGuidanceNetResponse.isSuccess()) {
                            TftOperationGuidance operationGuidance = tftOperationGuidanceNetResponse.getData();
                            if (operationGuidance == null) {
                                return;
                            }
                            String tips = operationGuidance.getGuidance();
                            if(TextUtils.isEmpty(tips)) {
                                return;
                            }
                            if (tftGuidanceTips == null) {
                                tftGuidanceTips = new TftGuidanceTips(getContext(), true, 0L, 10000L, null);
                            }
                            tftGuidanceTips.updateData(tips);
                            // The expose event is reported only when the tip is newly attached,
                            // not when text is updated in a tip already on screen.
                            if (!tftGuidanceTips.isAddToWindow()) {
                                mFloatManagerAdapter.guidanceViewAttachToWindow(tftGuidanceTips);
                                reportGuidanceViewExpose(stage);
                            }
                            nextScreenShortTime = System.currentTimeMillis() + NEXT_SCREEN_SHORT_DURATION;
                        } else {
                            // After the third failure lastStage is left as it is, so the same
                            // stage is not requested again until the stage text changes.
                            errorTimes++;
                            if (errorTimes < 3) {
                                lastStage = 0;//做到最多容忍3次错误
                            }
                        }
                    }
                });
        }
    }

    @Override
    public String getTag() {
        return TAG;
    }

    /**
     * Sends an expose analytics event that records the stage code that produced the shown
     * guidance.
     */
    private void reportGuidanceViewExpose(int stage) {
        Map<String, Object> params = new HashMap<>();
        params.put("item_pos", "item_ai_operationguidance");
        params.put("cv_output", stage);
        params.put("feature_key", "venus_gameai_tft_guidance_operate");

        EventTrackManager.getInstance().trackExpose(params);
    }
}
