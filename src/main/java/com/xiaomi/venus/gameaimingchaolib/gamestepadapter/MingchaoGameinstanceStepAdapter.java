/*
 * Detects a game-instance screen in periodic screenshots, reads the instance name by OCR and shows
 * a server-provided tip for it as a floating view. A frame passes the local scene check and OCR on
 * the capture side, then a UI-thread step filters recent repeats and starts an asynchronous server
 * lookup. The lookup's observer shows a MingchaoTipsView or drops the result as a repeat of the
 * last tip. gameinstanceCheckState marks a pending lookup and sets the screenshot interval;
 * hasShowGameInstanceData blocks repeated lookups within one visit. Name, URL and tip time are
 * static, so the three-minute repeat window is shared across instances and restarts.
 */
package com.xiaomi.venus.gameaimingchaolib.gamestepadapter;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;

import androidx.lifecycle.Observer;

import com.google.gson.Gson;
import com.xiaomi.ocr.OcrRegional;
import com.xiaomi.venus.gameaibaselib.base.floatview.HolderViewAdapter;
import com.xiaomi.venus.gameaibaselib.base.game.BaseGameStepAdapter;
import com.xiaomi.venus.gameaibaselib.bean.NetResponse;
import com.xiaomi.venus.gameaibaselib.bean.net.LocalModelResponse;
import com.xiaomi.venus.gameaibaselib.utils.IntentUriHelper;
import com.xiaomi.venus.gameaibaselib.utils.LogUtils;
import com.xiaomi.venus.gameaibasesolib.bean.BitmapData;
import com.xiaomi.venus.gameaimingchaolib.MingchaoFloatManagerAdapter;
import com.xiaomi.venus.gameaimingchaolib.bean.MingchaoLocalGameinstanceSceneDetail;
import com.xiaomi.venus.gameaimingchaolib.bean.MingchaoServerScene;
import com.xiaomi.venus.gameaimingchaolib.utils.MingchaoLocalModelUtils;
import com.xiaomi.venus.gameaimingchaolib.utils.MingchaoServerModelUtils;
import com.xiaomi.venus.gameaimingchaolib.widget.tipview.MingchaoTipsView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MingchaoGameinstanceStepAdapter extends BaseGameStepAdapter<MingchaoFloatManagerAdapter> {
    public static final String TAG = "MingchaoGameinstanceStepAdapter";

    /**
     * Raised by startGameinstanceCheck when a lookup begins and lowered by resetGameinstanceCheck
     * when its response arrives or the adapter starts or stops. Volatile because it is read
     * outside those synchronized methods.
     */
    private volatile boolean gameinstanceCheckState = false;
    /**
     * Becomes true after a successful server lookup even if its tip was suppressed. Any frame that
     * is not a confirmed instance scene clears it, as do start and stop, which allows a new lookup
     * on the next visit.
     */
    private volatile boolean hasShowGameInstanceData = false;

    /**
     * Static fields outlive a single adapter: they are not reset by onStartAdapter or
     * onStopAdapter. They describe the last tip shown, together with lastGameinstanceTipTime.
     */
    private static String lastGameinstanceName;
    private static String lastServerSceneUrl;

    private static final String RESOLUTION_1848_848 = "1848*848";
    private static final OcrRegional ocrResolution1848_848_gameinstance = new OcrRegional(138, 43, 234, 65);
    private static final List<OcrRegional> ocrResolution1848_848 = new ArrayList<>();

    private static final String RESOLUTION_2336_1080 = "2336*1080";
    private static final OcrRegional ocrResolution2336_1080_gameinstance = new OcrRegional(174, 54, 289, 84);
    private static final List<OcrRegional> ocrResolution2336_1080 = new ArrayList<>();

    private static final String RESOLUTION_2400_1080 = "2400*1080";
    private static final OcrRegional ocrResolution2400_1080_gameinstance = new OcrRegional(177, 54, 350, 85);
    private static final List<OcrRegional> ocrResolution2400_1080 = new ArrayList<>();

    private static final String RESOLUTION_2408_1080 = "2408*1080";
    private static final OcrRegional ocrResolution2408_1080_gameinstance = new OcrRegional(177, 54, 350, 85);
    private static final List<OcrRegional> ocrResolution2408_1080 = new ArrayList<>();

    private static final String RESOLUTION_3200_1440 = "3200*1440";
    private static final OcrRegional ocrResolution3200_1440_gameinstance = new OcrRegional(236, 75, 483, 112);
    private static final List<OcrRegional> ocrResolution3200_1440 = new ArrayList<>();

    private static final String RESOLUTION_3008_1880 = "3008*1880";
    private static final OcrRegional ocrResolution3008_1880_gameinstance = new OcrRegional(163, 74, 360, 146);
    private static final List<OcrRegional> ocrResolution3008_1880 = new ArrayList<>();
    /**
     * Resolution key in width*height form mapped to a one-element list with the instance-name
     * region for that size. The 2400*1080 and 2408*1080 entries share the same numbers.
     */
    public static final Map<String,List<OcrRegional>> ocrResolutions = new HashMap<>();
    static {
        ocrResolution1848_848.add(ocrResolution1848_848_gameinstance);
        ocrResolutions.put(RESOLUTION_1848_848,ocrResolution1848_848);

        ocrResolution2336_1080.add(ocrResolution2336_1080_gameinstance);
        ocrResolutions.put(RESOLUTION_2336_1080,ocrResolution2336_1080);

        ocrResolution2400_1080.add(ocrResolution2400_1080_gameinstance);
        ocrResolutions.put(RESOLUTION_2400_1080,ocrResolution2400_1080);

        ocrResolution2408_1080.add(ocrResolution2408_1080_gameinstance);
        ocrResolutions.put(RESOLUTION_2408_1080,ocrResolution2408_1080);

        ocrResolution3200_1440.add(ocrResolution3200_1440_gameinstance);
        ocrResolutions.put(RESOLUTION_3200_1440,ocrResolution3200_1440);

        ocrResolution3008_1880.add(ocrResolution3008_1880_gameinstance);
        ocrResolutions.put(RESOLUTION_3008_1880,ocrResolution3008_1880);
    }


    public MingchaoGameinstanceStepAdapter(Context context, String gamePackageName, MingchaoFloatManagerAdapter floatManagerAdapter, BaseGameStepAdapter.OnActionListener onActionListener) {
        super(context, gamePackageName, floatManagerAdapter, onActionListener);
    }

    @Override
    public void onStartAdapter() {
        super.onStartAdapter();
        LogUtils.d(TAG, "开启鸣潮副本图像识别");
        hasShowGameInstanceData = false;
        resetGameinstanceCheck();
    }

    @Override
    public void onStopAdapter() {
        super.onStopAdapter();
        LogUtils.d(TAG, "关闭鸣潮副本图像识别");
        hasShowGameInstanceData = false;
        // Clearing the flag makes any lookup still pending from before the stop ignore its
        // response in onChanged.
        resetGameinstanceCheck();
    }

    @Override
    public void onDestroyAdapter() {
        super.onDestroyAdapter();
    }

    /**
     * Changes the flag only from false to true. handleUpdateScreenShortState is called just on
     * that change, and synchronization keeps two callers from both passing the check.
     */
    private synchronized void startGameinstanceCheck() {
        if (gameinstanceCheckState) {
            return;
        }
        gameinstanceCheckState = true;
        handleUpdateScreenShortState();
    }

    /**
     * The mirror of startGameinstanceCheck: only a true-to-false change is applied and reported.
     * Repeated calls from onChanged, finishStage and start/stop are therefore harmless.
     */
    private synchronized void resetGameinstanceCheck() {
        if (!gameinstanceCheckState) {
            return;
        }
        gameinstanceCheckState = false;
        handleUpdateScreenShortState();
    }

    @Override
    protected long getScreenShortDuration() {
        // Returns 0 while a lookup is pending and 1000 otherwise, following the flag that the
        // start/reset methods change just before handleUpdateScreenShortState.
        return gameinstanceCheckState ? 0 : 1000;
    }

    @Override
    protected List<OcrRegional> getScreenShortOcrLocations(int cropWidth, int cropHeight, String resolution) {
        // Returns null; the instance name is read instead by
        // MingchaoLocalModelUtils.getGameInstanceOcrResult during frame handling.
        return null;
    }

    @Override
    public void handleScreenShortBitmapData(BitmapData data, Map<OcrRegional, String> ocrResultMap) {
        // No frame work at all, not even the local scene check, while a lookup is pending.
        if (gameinstanceCheckState) {
            return;
        }
        LocalModelResponse<MingchaoLocalGameinstanceSceneDetail> response =
                MingchaoLocalModelUtils.checkGameinstanceScene(data);
        // Both a failed local check and a non-instance frame reach the else branch, which re-arms
        // detection for the next visit.
        if (response.isSuccess() && response.getData().isGameinstanceScene()) {
            // The current visit already produced a successful lookup, so OCR is skipped until the
            // scene is left.
            if (hasShowGameInstanceData) {
                return;
            }
            LogUtils.d(TAG, "识别到副本场景 执行ocr");
            String ocrResult = MingchaoLocalModelUtils.getGameInstanceOcrResult(data);
            // An empty OCR result does nothing and leaves detection armed, so the next qualifying
            // frame tries again.
            if (!TextUtils.isEmpty(ocrResult)) {
                LogUtils.d(TAG, "ocrResult = " + ocrResult);
                handleGameinstanceScene(ocrResult);
            }
        } else {
            hasShowGameInstanceData = false;
        }
    }

    private void handleGameinstanceScene(String ocrResult) {
        // The flags are read again on the UI thread because a lookup may have started, or the
        // adapter stopped, after this runnable was posted.
        runOnUI(new Runnable() {
            @Override
            public void run() {
                if (gameinstanceCheckState) {
                    return;
                }
                if (!isRunning()) {
                    return;
                }

                // Example: a tip for name "B" shown at minute 0. "B" read again at minute 2 stops
                // here; at minute 4 it passes. Before any tip has been shown, lastServerSceneUrl
                // is null and nothing is filtered.
                if (!TextUtils.isEmpty(lastServerSceneUrl)
                        && TextUtils.equals(ocrResult, lastGameinstanceName)
                        && SystemClock.elapsedRealtime() - lastGameinstanceTipTime < 3 * 60 * 1000) {
                    LogUtils.i(getTag(), "lastGameinstanceName = " + lastGameinstanceName + "  相同场景在3分钟之内提示过，不再给予ai提示");
                    return;
                }

                LogUtils.i(getTag(), "ocrResult = " + ocrResult);
                // Raising the flag first shuts off frame processing until onChanged resets it.
                startGameinstanceCheck();
                MingchaoServerModelUtils.asynGameinstanceScene(getPackageName(), ocrResult)
                        .observe(getRunningLifecycleOwner(),
                                new Observer<NetResponse<MingchaoServerScene>>() {
                                    @Override
                                    public void onChanged(NetResponse<MingchaoServerScene> response) {
                                        // The flag is false when the adapter was started or
                                        // stopped after the request was sent; such a late response
                                        // is ignored.
                                        if (!gameinstanceCheckState) {
                                            return;
                                        }

                                        if (response.isSuccess()) {
                                            LogUtils.d(TAG, "handleGameinstanceScene 响应成功 远端模型数据=" + new Gson().toJson(response.getData()));
                                            // Set on success before the URL check, so a suppressed
                                            // tip still ends lookups for this visit. Failure
                                            // leaves it false and allows a retry.
                                            hasShowGameInstanceData = true;
                                            // Suppresses by URL: two different OCR readings that
                                            // the server maps to the same URL within three minutes
                                            // give one tip. The stored name and time are not
                                            // refreshed then.
                                            if (SystemClock.elapsedRealtime() - lastGameinstanceTipTime < 3 * 60 * 1000
                                                    && TextUtils.equals(lastServerSceneUrl, response.getData().getUrl())) {
                                                LogUtils.d(TAG, "handleGameinstanceScene 服务器结果命中3分钟前缓存，不展示tips");
                                            } else {
                                                showSceneGameinstanceTip(ocrResult, response.getData());
                                                lastGameinstanceName = ocrResult;
                                                lastServerSceneUrl = response.getData().getUrl();
                                                lastGameinstanceTipTime = SystemClock.elapsedRealtime();
                                            }
                                        } else {
                                            LogUtils.d(TAG, "handleGameinstanceScene 响应失败 code=" + response.getCode() + "  msg=" + response.getMsg());
                                        }

                                        // Called on both success and failure so the screenshot
                                        // interval returns to 1000 and frames are handled again.
                                        resetGameinstanceCheck();
                                    }
                                });
            }
        });
    }

    // Starts one interval in the past so the first tip is never suppressed.
    private static long lastGameinstanceTipTime = -3 * 60 * 1000;

    private void showSceneGameinstanceTip(String ocrResult, MingchaoServerScene data) {
        MingchaoTipsView tipsView = new MingchaoTipsView(getContext(),
                0, 5000, data.getTitle(), data.getSubTitle(), new HolderViewAdapter() {
            @Override
            public void finishStage() {
                // Usually a no-op, since onChanged resets the flag right after attaching the tip.
                // It matters only if a new check is active when the tip finishes.
                if (MingchaoGameinstanceStepAdapter.this.isRunning()) {
                    resetGameinstanceCheck();
                }
            }
        }, new MingchaoTipsView.MingchaoTipsOnClickListener() {
            @Override
            public void onClick(View floatImageView, int from) {
                // Opens the server-provided URL, passing through the from value supplied by the
                // tips view.
                IntentUriHelper.jumpByUrl(MingchaoGameinstanceStepAdapter.this.getContext(), data.getUrl(), true, from);
            }
        });
        tipsView.setReportData(createReportData(ocrResult, data.getTitle(), data.getUrl()));
        mFloatManagerAdapter.tipViewAttachToWindow(tipsView);
    }

    /**
     * content receives the tip URL and goes under clickUrl. Title and URL are added only when
     * non-empty, while cvOutput always carries the OCR text.
     */
    public Map<String, Object> createReportData(String ocrResult, String title, String content) {
        Map<String, Object> data = new HashMap<>();
        data.put("item_pos", "item_ai_tip");
        data.put("feature_key", "venus_gameai_mingchao_gameinstance_operate");
        data.put("cvOutput", ocrResult);
        if (!TextUtils.isEmpty(title)) {
            data.put("content", title);
        }
        if (!TextUtils.isEmpty(content)) {
            data.put("clickUrl", content);
        }
        return data;
    }

    @Override
    public String getTag() {
        return TAG;
    }
}
