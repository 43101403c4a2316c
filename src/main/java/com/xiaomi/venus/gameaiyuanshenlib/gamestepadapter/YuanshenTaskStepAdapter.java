/*
 * Adds a task icon to the floating ability panel, and tapping it starts a run that screenshots the
 * game and reads one resolution-specific strip of text with OCR. The first non-empty text goes to
 * a server model, and a successful reply shows a tip with a title, a subtitle and a link, then
 * stops the run. The flag taskCheckState gates the pipeline: while it is set, frames are ignored,
 * the screenshot duration is 0 and no OCR regions are returned. A 6 second timer ends a run that
 * finds nothing, and five consecutive failed replies also end it.
 */
package com.xiaomi.venus.gameaiyuanshenlib.gamestepadapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import androidx.lifecycle.Observer;

import com.google.gson.Gson;
import com.xiaomi.ocr.OcrRegional;
import com.xiaomi.venus.gameaibaselib.base.floatview.AiTipsView;
import com.xiaomi.venus.gameaibaselib.base.floatview.HolderViewAdapter;
import com.xiaomi.venus.gameaibaselib.base.floatview.abilityfloat.AbilityItemView;
import com.xiaomi.venus.gameaibaselib.base.game.BaseGameStepAdapter;
import com.xiaomi.venus.gameaibaselib.bean.NetResponse;
import com.xiaomi.venus.gameaibaselib.event_track.EventTrackManager;
import com.xiaomi.venus.gameaibaselib.utils.IntentUriHelper;
import com.xiaomi.venus.gameaibaselib.utils.LogUtils;
import com.xiaomi.venus.gameaibasesolib.bean.BitmapData;
import com.xiaomi.venus.gameaiyuanshenlib.R;
import com.xiaomi.venus.gameaiyuanshenlib.YuanshenFloatManagerAdapter;
import com.xiaomi.venus.gameaiyuanshenlib.bean.YuanshenServerScene;
import com.xiaomi.venus.gameaiyuanshenlib.utils.YuanshenServerModelUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class YuanshenTaskStepAdapter extends BaseGameStepAdapter<YuanshenFloatManagerAdapter> {

    public static final String TAG = "YuanshenTaskStepAdapter";

    @Override
    public String getTag() {
        return TAG;
    }

    /**
     * Keys are "width*height" strings, matched against BitmapData.getResolution() and used as keys
     * of ocrResolutions.
     */
    private static final String RESOLUTION_2400_1080 = "2400*1080";
    private static final String RESOLUTION_2670_1200 = "2670*1200";
    private static final String RESOLUTION_2712_1220 = "2712*1220";
    private static final String RESOLUTION_2772_1280 = "2772*1280";
    private static final String RESOLUTION_3008_1880 = "3008*1880";
    private static final String RESOLUTION_3200_1440 = "3200*1440";

    /**
     * Each supported resolution has exactly one region. The same instance is placed in its list
     * and later used as the key into the OCR result map, so both places must refer to this field.
     */
    private static final OcrRegional ocrResolution2400_1080_task = new OcrRegional(103, 313, 582, 344);
    private static final List<OcrRegional> ocrResolution2400_1080 = new ArrayList<>();
    private static final OcrRegional ocrResolution2670_1200_task = new OcrRegional(115, 348, 647, 380);
    private static final List<OcrRegional> ocrResolution2670_1200 = new ArrayList<>();
    private static final OcrRegional ocrResolution2712_1220_task = new OcrRegional(116, 354, 657, 389);
    private static final List<OcrRegional> ocrResolution2712_1220 = new ArrayList<>();
    private static final OcrRegional ocrResolution2772_1280_task = new OcrRegional(116, 372, 657, 407);
    private static final List<OcrRegional> ocrResolution2772_1280 = new ArrayList<>();
    private static final OcrRegional ocrResolution3008_1880_task = new OcrRegional(139, 487, 750, 544);
    private static final List<OcrRegional> ocrResolution3008_1880 = new ArrayList<>();
    private static final OcrRegional ocrResolution3200_1440_task = new OcrRegional(138, 418, 775, 458);
    private static final List<OcrRegional> ocrResolution3200_1440 = new ArrayList<>();

    /**
     * Maps a resolution to its OCR region list. An unsupported resolution yields null from get, so
     * no region is read.
     */
    public static final Map<String, List<OcrRegional>> ocrResolutions = new HashMap<>();

    static {
        ocrResolution2400_1080.add(ocrResolution2400_1080_task);
        ocrResolutions.put(RESOLUTION_2400_1080, ocrResolution2400_1080);

        ocrResolution2670_1200.add(ocrResolution2670_1200_task);
        ocrResolutions.put(RESOLUTION_2670_1200, ocrResolution2670_1200);

        ocrResolution2712_1220.add(ocrResolution2712_1220_task);
        ocrResolutions.put(RESOLUTION_2712_1220, ocrResolution2712_1220);

        ocrResolution2772_1280.add(ocrResolution2772_1280_task);
        ocrResolutions.put(RESOLUTION_2772_1280, ocrResolution2772_1280);

        ocrResolution3008_1880.add(ocrResolution3008_1880_task);
        ocrResolutions.put(RESOLUTION_3008_1880, ocrResolution3008_1880);

        ocrResolution3200_1440.add(ocrResolution3200_1440_task);
        ocrResolutions.put(RESOLUTION_3200_1440, ocrResolution3200_1440);
    }

    /**
     * Set from the moment OCR text is sent to the server until a failed reply, a finished tip or a
     * start or stop of the adapter clears it. It is volatile so reads outside the synchronized
     * setters see the latest value.
     */
    private volatile boolean taskCheckState = false;
    private static final int NET_ERROR_TIMES_MAX = 5;
    /**
     * Counts consecutive failed server replies. It is reset on start, on stop and on success.
     */
    private volatile int netErrorTimes = 0;

    /**
     * Holds the last recognized OCR text, sent as cvOutput with the tip's report data. It stays ""
     * until a frame has been recognized.
     */
    private String reportOcrResult = "";


    /**
     * Clicking the icon starts the adapter and then reports the click. The third argument reports
     * the icon's exposure.
     */
    private AbilityItemView taskFloatView = new AbilityItemView(
            R.drawable.icon_yuanshen_task,
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleStartAdapter();
                    reportTaskIconClick();
                }
            },
            this::reportTaskIconExpose
    );


    /**
     * Timeout for a run. If the adapter is still running when it fires, it shows a "no task
     * detected" toast and stops. It does not check taskCheckState, so it also fires while a
     * request is pending.
     */
    private final Runnable delayStopTask = new Runnable() {
        @Override
        public void run() {
            if (isRunning()) {
                LogUtils.d(TAG, "原神任务图像识别超时");
                mFloatManagerAdapter.showToast("当前未检测到任务哦", 3000, getGameId(), getOperateFeatureKey());
                handleStopAdapter();
            }
        }
    };

    public YuanshenTaskStepAdapter(Context context, String pkg, YuanshenFloatManagerAdapter floatManagerAdapter, OnActionListener onActionListener) {
        super(context, pkg, floatManagerAdapter, onActionListener);
    }

    private void reportTaskIconExpose() {
        Map<String, Object> extraData = new HashMap<>();
        extraData.put("item_pos", "item_ai_float_3");
        extraData.put("feature_key", "venus_gameai_yuanshen_task_operate");
        EventTrackManager.getInstance().trackExpose(extraData);
    }

    private void reportTaskIconClick() {
        Map<String, Object> extraData = new HashMap<>();
        extraData.put("item_pos", "item_ai_float_3");
        extraData.put("feature_key", "venus_gameai_yuanshen_task_operate");
        EventTrackManager.getInstance().trackClick(extraData);
    }

    @Override
    public void onReadyAdapter() {
        mFloatManagerAdapter.addAbilityItem(taskFloatView);
    }

    @Override
    public void onStartAdapter() {
        super.onStartAdapter();
        // Removing before posting keeps a repeated start from queueing two timeouts.
        getUiHandler().removeCallbacks(delayStopTask);
        LogUtils.d(TAG, "开启原神任务图像识别");
        netErrorTimes = 0;
        getUiHandler().postDelayed(delayStopTask, 6_000L);
        // Clears any gate left over from a previous run so frames are processed again.
        resetTaskCheck();
        mFloatManagerAdapter.showToast("正在识别中", 3000, getGameId(), getOperateFeatureKey());
    }

    @Override
    public void onStopAdapter() {
        super.onStopAdapter();
        LogUtils.d(TAG, "关闭原神任务图像识别");
        // Keeps the timeout from firing a toast after the run has ended.
        getUiHandler().removeCallbacks(delayStopTask);
        resetTaskCheck();
        netErrorTimes = 0;
    }

    @Override
    public void onDestroyAdapter() {
        super.onDestroyAdapter();
        mFloatManagerAdapter.removeAbilityItem(taskFloatView);

    }

    /**
     * Acts only when the flag actually changes, so repeated calls trigger no extra
     * handleUpdateScreenShortState.
     */
    private synchronized void startTaskCheck() {
        if (taskCheckState)
            return;
        taskCheckState = true;
        handleUpdateScreenShortState();
    }

    private synchronized void resetTaskCheck() {
        if (!taskCheckState)
            return;
        taskCheckState = false;
        handleUpdateScreenShortState();
    }

    @Override
    protected long getScreenShortDuration() {
        // Returns 0 while a request is pending and 3_000 otherwise.
        return taskCheckState ? 0 : 3_000;
    }

    @Override
    protected List<OcrRegional> getScreenShortOcrLocations(int width, int height, String resolution) {
        // Null while a request is pending or when the resolution has no entry in ocrResolutions.
        return taskCheckState ? null : ocrResolutions.get(resolution);
    }

    @Override
    public void handleScreenShortBitmapData(BitmapData bitmapData, Map<OcrRegional, String> ocrResults) {
        // Frames that arrive during a pending request or after the adapter has stopped are
        // dropped.
        if (taskCheckState) return;

        if (!isRunning()) return;

        String task = null;
        // The resolution picks the region object used to look up the OCR text. An unmatched
        // resolution leaves task null, which is logged as not recognized.
        if (TextUtils.equals(RESOLUTION_2400_1080, bitmapData.getResolution())) {
            task = ocrResults.get(ocrResolution2400_1080_task);
        } else if (TextUtils.equals(RESOLUTION_2670_1200, bitmapData.getResolution())) {
            task = ocrResults.get(ocrResolution2670_1200_task);
        } else if (TextUtils.equals(RESOLUTION_2712_1220, bitmapData.getResolution())) {
            task = ocrResults.get(ocrResolution2712_1220_task);
        } else if (TextUtils.equals(RESOLUTION_2772_1280, bitmapData.getResolution())) {
            task = ocrResults.get(ocrResolution2772_1280_task);
        } else if (TextUtils.equals(RESOLUTION_3008_1880, bitmapData.getResolution())) {
            task = ocrResults.get(ocrResolution3008_1880_task);
        } else if (TextUtils.equals(RESOLUTION_3200_1440, bitmapData.getResolution())) {
            task = ocrResults.get(ocrResolution3200_1440_task);
        }

        // Both null and empty OCR text count as not recognized, so the next frame is tried.
        if (!TextUtils.isEmpty(task)) {
            //识别到了
            reportOcrResult = task;
            handleTaskScene(task);
        } else {
            //未识别到
            LogUtils.d(TAG, "ocr未识别到 图片分辨率:" + bitmapData.getResolution());
        }
    }

    /**
     * Runs on the UI thread and checks the gate again, because several frames may reach this point
     * before the flag is set. startTaskCheck is called before the request so later frames are
     * dropped at once.
     */
    private void handleTaskScene(final String ocrData) {
        runOnUI(new Runnable() {
            @Override
            public void run() {
                if (!taskCheckState && isRunning()) {
                    startTaskCheck();
                    YuanshenServerModelUtils.asynTaskScene(getPackageName(), ocrData)
                            .observe(getRunningLifecycleOwner(), new Observer<NetResponse<YuanshenServerScene>>() {
                                @Override
                                public void onChanged(NetResponse<YuanshenServerScene> response) {
                                    // Late replies are ignored after the gate was cleared or the
                                    // adapter stopped, so a stale reply cannot show a tip.
                                    if (!taskCheckState) return;
                                    if (!isRunning())
                                        return;
                                    // On success the tip is shown, the run ends and the error
                                    // count restarts at 0.
                                    if (response.isSuccess()) {
                                        LogUtils.d(TAG, "handleTaskScene 响应成功 " +
                                                "远端模型数据=" + new Gson().toJson(response.getData()));
                                        showSceneTaskTip(response.getData());
                                        handleStopAdapter();
                                        netErrorTimes = 0;
                                    } else {
                                        LogUtils.d(TAG, "handleTaskScene 响应失败 " +
                                                "code=" + response.getCode() +
                                                "  msg=" + response.getMsg());
                                        // On failure the gate is cleared so the next recognized
                                        // frame can retry. For example, failures 1 to 4 each allow
                                        // a retry, and the 5th stops the adapter.
                                        resetTaskCheck();
                                        netErrorTimes++;
                                        if (netErrorTimes >= NET_ERROR_TIMES_MAX) {
                                            handleStopAdapter();
                                        }
                                    }
                                }
                            });
                }
            }
        });
    }

    /**
     * Builds a tip from the server scene. When the tip's stage finishes and the adapter is still
     * running, the gate is cleared so recognition can resume.
     */
    private void showSceneTaskTip(YuanshenServerScene scene) {
        AiTipsView aiTipsView = new AiTipsView(
                getContext(),
                0L,
                5000L,
                scene.getTitle(),
                scene.getSubTitle(),
                new HolderViewAdapter() {
                    @Override
                    public void finishStage() {
                        if (isRunning()) {
                            resetTaskCheck();
                        }
                    }
                },
                new AiTipsView.TipsViewOnClickListener() {
                    @Override
                    public void onClick(View view, int position) {
                        // A click on the tip opens the scene's URL and passes the clicked
                        // position.
                        IntentUriHelper.jumpByUrl(getContext(), scene.getUrl(), true, position);
                    }
                }
        );
        aiTipsView.setReportData(createReportData(scene.getTitle(), scene.getUrl()));
        mFloatManagerAdapter.tipViewAttachToWindow(aiTipsView);
    }

    /**
     * Builds the tracking map for the tip. cvOutput is always included, while content and clickUrl
     * are added only when non-empty. For example, a null url gives a map with item_pos,
     * feature_key, cvOutput and content only.
     */
    public Map<String, Object> createReportData(String content, String url) {
        Map<String, Object> extraData = new HashMap<>();
        extraData.put("item_pos", "item_ai_tip");
        extraData.put("feature_key", "venus_gameai_yuanshen_task_operate");
        extraData.put("cvOutput", reportOcrResult);
        if (!TextUtils.isEmpty(content)) {
            extraData.put("content", content);
        }
        if (!TextUtils.isEmpty(url)) {
            extraData.put("clickUrl", url);
        }
        return extraData;
    }
}
