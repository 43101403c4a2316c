/*
 * Watches game screenshots for a boss health bar, reads the boss name by OCR from a region chosen
 * per screen resolution, and asks the server for a matching guide to show as a floating tip.
 * Frames arrive through handleScreenShortBitmapData, and a hit is passed to handleBossScene on the
 * UI thread. There bossCheckState is set before the server request, so later frames are ignored
 * and the capture interval changes. A successful reply shows the tip, unless the same boss or
 * guide was shown in the last ten minutes, and then stops the adapter; a failed reply clears the
 * flag so scanning resumes. onStartAdapter arms a 15-second timeout that stops the adapter if it
 * is still running then.
 */
package com.xiaomi.venus.gameaiyuanshenlib.gamestepadapter;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;

import androidx.lifecycle.Observer;

import com.google.gson.Gson;
import com.xiaomi.ocr.OcrRegional;
import com.xiaomi.venus.gameaibaselib.base.floatview.AiTipsView;
import com.xiaomi.venus.gameaibaselib.base.floatview.HolderViewAdapter;
import com.xiaomi.venus.gameaibaselib.base.game.BaseGameStepAdapter;
import com.xiaomi.venus.gameaibaselib.bean.NetResponse;
import com.xiaomi.venus.gameaibaselib.utils.IntentUriHelper;
import com.xiaomi.venus.gameaibaselib.utils.LogUtils;
import com.xiaomi.venus.gameaibasesolib.bean.BitmapData;
import com.xiaomi.venus.gameaiocrsolib.AiOcrStaticControl;
import com.xiaomi.venus.gameaiyuanshenlib.YuanshenFloatManagerAdapter;
import com.xiaomi.venus.gameaiyuanshenlib.bean.YuanshenServerScene;
import com.xiaomi.venus.gameaiyuanshenlib.utils.YuanShenBossSceneUtils;
import com.xiaomi.venus.gameaiyuanshenlib.utils.YuanshenServerModelUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class YuanshenBossStepAdapter extends BaseGameStepAdapter<YuanshenFloatManagerAdapter> {
    public static final String TAG = "YuanshenBossStepAdapter";
    /**
     * Resolution keys are "width*height" strings compared against BitmapData.getResolution(). A
     * frame whose resolution is not one of these nine gets no region list, and its OCR result is
     * never read.
     */
    private static final String RESOLUTION_1878_845 = "1878*845";
    private static final String RESOLUTION_1920_864 = "1920*864";
    private static final String RESOLUTION_1920_863 = "1920*863";
    private static final String RESOLUTION_2400_1080 = "2400*1080";
    private static final String RESOLUTION_2670_1200 = "2670*1200";
    private static final String RESOLUTION_2712_1220 = "2712*1220";
    private static final String RESOLUTION_2772_1280 = "2772*1280";
    private static final String RESOLUTION_3008_1880 = "3008*1880";
    private static final String RESOLUTION_3200_1440 = "3200*1440";

    /**
     * 1878*845
     */
    private static final OcrRegional ocrResolution1878_845_boss = new OcrRegional(670, 19, 1209, 48);
    /**
     * Each resolution gets a one-element list holding its boss region. The list is what the OCR
     * call takes, while the lone OcrRegional is the key used to read the result back out.
     */
    private static final List<OcrRegional> ocrResolution1878_845 = new ArrayList<>();

    /**
     * 1920*864
     */
    private static final OcrRegional ocrResolution1920_864_boss = new OcrRegional(700, 10, 1200, 60);
    private static final List<OcrRegional> ocrResolution1920_864 = new ArrayList<>();

    /**
     * 1920*863
     */
    private static final OcrRegional ocrResolution1920_863_boss = new OcrRegional(700, 17, 1200, 48);
    private static final List<OcrRegional> ocrResolution1920_863 = new ArrayList<>();

    /**
     * 2400*1080
     */
    private static final OcrRegional ocrResolution2400_1080_boss = new OcrRegional(875, 21, 1500, 60);
    private static final List<OcrRegional> ocrResolution2400_1080 = new ArrayList<>();

    /**
     * 2670*1200
     */
    private static final OcrRegional ocrResolution2670_1200_boss = new OcrRegional(1050, 27, 1630, 68);
    private static final List<OcrRegional> ocrResolution2670_1200 = new ArrayList<>();

    /**
     * 2712*1220
     */
    private static final OcrRegional ocrResolution2712_1220_boss = new OcrRegional(971, 27, 1746, 72);
    private static final List<OcrRegional> ocrResolution2712_1220 = new ArrayList<>();

    /**
     * 2772_1280
     */
    private static final OcrRegional ocrResolution2772_1280_boss = new OcrRegional(1036, 27, 1740, 71);
    private static final List<OcrRegional> ocrResolution2772_1280 = new ArrayList<>();

    /**
     * 3008_1880
     */
    private static final OcrRegional ocrResolution3008_1880_boss = new OcrRegional(1023, 36, 1928, 94);
    private static final List<OcrRegional> ocrResolution3008_1880 = new ArrayList<>();

    /**
     * 3200_1440
     */
    private static final OcrRegional ocrResolution3200_1440_boss = new OcrRegional(1200, 33, 1990, 83);
    private static final List<OcrRegional> ocrResolution3200_1440 = new ArrayList<>();

    /**
     * Filled once in the static block below, mapping each resolution key to its region list; a
     * lookup with an unlisted key returns null.
     */
    public static final Map<String, List<OcrRegional>> ocrResolutions = new HashMap<>();

    // 只有BOSS场景弹窗并且展示后才记录
    private static long lastBossTipTime = -10 * 60 * 1000L; //10分钟
    /**
     * These three are static, so the ten-minute repeat suppression carries across adapter
     * instances. lastBossTipTime starts at minus ten minutes so the first boss is never
     * suppressed, even shortly after boot: at elapsedRealtime 5000 ms the difference is 605000 ms,
     * which is not below 600000.
     */
    private static String lastServerSceneUrl;
    private static String lastBossName;

    /**
     * True from the moment a boss name is sent to the server until resetBossCheck runs (failed
     * reply, tip closed, adapter start or stop). While it is true, incoming frames are dropped and
     * getScreenShortDuration returns 0. It is volatile because it is also read outside the
     * synchronized setters, in the frame handler and the UI callbacks.
     */
    private volatile boolean bossCheckState = false;

    static {
        ocrResolution1878_845.add(ocrResolution1878_845_boss);
        ocrResolutions.put(RESOLUTION_1878_845, ocrResolution1878_845);

        ocrResolution1920_864.add(ocrResolution1920_864_boss);
        ocrResolutions.put(RESOLUTION_1920_864, ocrResolution1920_864);

        ocrResolution1920_863.add(ocrResolution1920_863_boss);
        ocrResolutions.put(RESOLUTION_1920_863, ocrResolution1920_863);

        ocrResolution2400_1080.add(ocrResolution2400_1080_boss);
        ocrResolutions.put(RESOLUTION_2400_1080, ocrResolution2400_1080);

        ocrResolution2670_1200.add(ocrResolution2670_1200_boss);
        ocrResolutions.put(RESOLUTION_2670_1200, ocrResolution2670_1200);

        ocrResolution2712_1220.add(ocrResolution2712_1220_boss);
        ocrResolutions.put(RESOLUTION_2712_1220, ocrResolution2712_1220);

        ocrResolution2772_1280.add(ocrResolution2772_1280_boss);
        ocrResolutions.put(RESOLUTION_2772_1280, ocrResolution2772_1280);

        ocrResolution3008_1880.add(ocrResolution3008_1880_boss);
        ocrResolutions.put(RESOLUTION_3008_1880, ocrResolution3008_1880);

        ocrResolution3200_1440.add(ocrResolution3200_1440_boss);
        ocrResolutions.put(RESOLUTION_3200_1440, ocrResolution3200_1440);
    }

    public YuanshenBossStepAdapter(Context context,
                                   String packageName,
                                   YuanshenFloatManagerAdapter floatManagerAdapter,
                                   OnActionListener listener) {
        super(context, packageName, floatManagerAdapter, listener);
    }

    @Override
    public void onStartAdapter() {
        super.onStartAdapter();
        // Removing any pending timeout before posting gives a restart a fresh 15 seconds instead
        // of letting an earlier timer stop the new run. resetBossCheck then clears a flag left
        // over from a previous run.
        getUiHandler().removeCallbacks(delayStopTask);
        LogUtils.d(TAG, "开启原神BOSS图像识别");
        getUiHandler().postDelayed(delayStopTask, 15 * 1000L);
        resetBossCheck();
    }

    @Override
    public void onStopAdapter() {
        super.onStopAdapter();
        LogUtils.d(TAG, "关闭原神BOSS图像识别");
        // Cancels the timeout so it cannot fire after the stop, and clears the flag so the next
        // start scans with the non-zero interval.
        getUiHandler().removeCallbacks(delayStopTask);
        resetBossCheck();
    }

    @Override
    public void onDestroyAdapter() {
        super.onDestroyAdapter();
    }

    /**
     * Fires 15 seconds after start and stops the adapter only if it is still running, so a run
     * already ended by a boss result is left alone.
     */
    private final Runnable delayStopTask = new Runnable() {
        @Override
        public void run() {
            if (isRunning()) {
                LogUtils.d(TAG, "原神BOSS图像识别超时");
                handleStopAdapter();
            }
        }
    };

    /**
     * Acts only on a false-to-true change, so repeated calls do not call
     * handleUpdateScreenShortState again; being synchronized keeps the check and the set atomic
     * with respect to resetBossCheck.
     */
    private synchronized void startBossCheck() {
        if (bossCheckState) {
            return;
        }
        bossCheckState = true;
        handleUpdateScreenShortState();
    }

    /**
     * Mirror of startBossCheck: only a true-to-false change clears the flag and updates the
     * screenshot state, so it is harmless to call when no check is running.
     */
    private synchronized void resetBossCheck() {
        if (!bossCheckState) {
            return;
        }
        bossCheckState = false;
        handleUpdateScreenShortState();
    }

    /**
     * The interval depends on bossCheckState, which is why both flag setters call
     * handleUpdateScreenShortState after changing it.
     */
    @Override
    protected long getScreenShortDuration() {
        return bossCheckState ? 0 : 3000;
    }

    /**
     * Supplies no regions here; OCR is run inside handleScreenShortBitmapData, and only after a
     * frame passes the boss-bar check.
     */
    @Override
    protected List<OcrRegional> getScreenShortOcrLocations(int screenShortW, int screenShortH, String resolution) {
        return null;
    }

    @Override
    public void handleScreenShortBitmapData(BitmapData bitmapData, Map<OcrRegional, String> ocrResultMap) {
        // Frames arriving while a server request or tip is in progress are dropped.
        if (bossCheckState) {
            return;
        }
        // The health-bar check runs before OCR so that OCR only runs on frames judged to show a
        // boss.
        if (!YuanShenBossSceneUtils.checkBossScene(bitmapData)) {
            //非关卡Boss血条
            return;
        }
        // 识别文字区域
        Map<OcrRegional, String> ocrResultMapBoss;
        // An OCR failure is caught and only this frame is skipped; the next frame gets another
        // try.
        try {
            List<OcrRegional> locations = ocrResolutions.get(bitmapData.getResolution());
            ocrResultMapBoss = AiOcrStaticControl
                    .getInstance().doOCRRegionRecognizeDetail(bitmapData, locations);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        String ocrResult = null;
        // The result is looked up by the same OcrRegional instance that was passed in, so each
        // resolution needs its own branch. For example, a 2400*1080 frame reads the entry keyed by
        // ocrResolution2400_1080_boss. An unmatched resolution leaves ocrResult null, and nothing
        // happens.
        if (TextUtils.equals(RESOLUTION_1920_864, bitmapData.getResolution())) {
            ocrResult = ocrResultMapBoss.get(ocrResolution1920_864_boss);
        } else if (TextUtils.equals(RESOLUTION_1878_845, bitmapData.getResolution())) {
            ocrResult = ocrResultMapBoss.get(ocrResolution1878_845_boss);
        } else if (TextUtils.equals(RESOLUTION_1920_863, bitmapData.getResolution())) {
            ocrResult = ocrResultMapBoss.get(ocrResolution1920_863_boss);
        } else if (TextUtils.equals(RESOLUTION_2400_1080, bitmapData.getResolution())) {
            ocrResult = ocrResultMapBoss.get(ocrResolution2400_1080_boss);
        } else if (TextUtils.equals(RESOLUTION_2670_1200, bitmapData.getResolution())) {
            ocrResult = ocrResultMapBoss.get(ocrResolution2670_1200_boss);
        } else if (TextUtils.equals(RESOLUTION_2712_1220, bitmapData.getResolution())) {
            ocrResult = ocrResultMapBoss.get(ocrResolution2712_1220_boss);
        } else if (TextUtils.equals(RESOLUTION_2772_1280, bitmapData.getResolution())) {
            ocrResult = ocrResultMapBoss.get(ocrResolution2772_1280_boss);
        } else if (TextUtils.equals(RESOLUTION_3008_1880, bitmapData.getResolution())) {
            ocrResult = ocrResultMapBoss.get(ocrResolution3008_1880_boss);
        } else if (TextUtils.equals(RESOLUTION_3200_1440, bitmapData.getResolution())) {
            ocrResult = ocrResultMapBoss.get(ocrResolution3200_1440_boss);
        }
        // Null or empty text, meaning OCR read nothing, is ignored.
        if (!TextUtils.isEmpty(ocrResult)) {
            handleBossScene(ocrResult);
        }
    }

    private void handleBossScene(String ocrResult) {
        // The flag is checked again on the UI thread because several frames may post here before
        // the first one sets bossCheckState; only the first proceeds.
        runOnUI(new Runnable() {
            @Override
            public void run() {
                if (bossCheckState || !isRunning()) {
                    return;
                }
                // Early repeat check: if a tip was shown before and the same boss name was read
                // within ten minutes, the adapter stops without contacting the server. For
                // example, with the last tip at 100000 ms and now at 400000 ms, 300000 is below
                // 600000, so it stops.
                if (!TextUtils.isEmpty(lastServerSceneUrl)) {
                    if (TextUtils.equals(ocrResult, lastBossName)) {
                        if (SystemClock.elapsedRealtime() - lastBossTipTime < 10 * 60 * 1000) {
                            LogUtils.d(getTag(), "lastBossName = " + lastBossName + "  相同场景在10分钟之内提示过，不再给予ai提示");
                            handleStopAdapter();
                            return;
                        }
                    }
                }
                LogUtils.d(getTag(), "ocrResult = " + ocrResult);
                // Set before the request so that frames are ignored and the interval switches
                // while the reply is pending.
                startBossCheck();
                //检测到血条，通知服务器
                YuanshenServerModelUtils.asynBossScene(getPackageName(), ocrResult)
                        .observe(getRunningLifecycleOwner(), new Observer<NetResponse<YuanshenServerScene>>() {
                            @Override
                            public void onChanged(NetResponse<YuanshenServerScene> response) {
                                // A reply that arrives after the flag was cleared, by a stop, a
                                // restart or an earlier failure, is ignored.
                                if (!bossCheckState) {
                                    return;
                                }
                                if (response.isSuccess()) {
                                    LogUtils.d(TAG, "handleBossScene 响应成功 " + "远端模型数据=" + new Gson().toJson(response.getData()));
                                    // Second repeat check, by guide URL instead of boss name: a
                                    // different OCR reading that maps to the same guide within ten
                                    // minutes shows no tip. Otherwise the tip is shown and the
                                    // three static fields are updated; this is the only place they
                                    // are written.
                                    if ((SystemClock.elapsedRealtime() - lastBossTipTime < 10 * 60 * 1000)
                                            && TextUtils.equals(lastServerSceneUrl, response.getData().getUrl())) {
                                        LogUtils.d(TAG, "handleBossScene 服务器结果命中10分钟前缓存，不展示tips");
                                    } else {
                                        // show tip
                                        showSceneBossTip(ocrResult, response.getData());
                                        lastBossName = ocrResult;
                                        lastServerSceneUrl = response.getData().getUrl();
                                        lastBossTipTime = SystemClock.elapsedRealtime();
                                    }
                                    // Either outcome of a successful reply ends this run.
                                    handleStopAdapter();
                                } else {
                                    LogUtils.d(TAG, "handleBossScene 响应失败 "
                                            + "code=" + response.getCode() + "  msg=" + response.getMsg());
                                    // A failed reply clears the flag so screenshot scanning
                                    // resumes and the boss can be tried again on a later frame.
                                    resetBossCheck();
                                }
                            }
                        });
            }
        });
    }

    /**
     * Builds the tip from the server's title and subtitle. Tapping it opens the server URL with
     * the click's custom intent data. When the tip's stage finishes and the adapter is still
     * running, the flag is cleared so scanning resumes.
     */
    private void showSceneBossTip(String ocrResult, YuanshenServerScene serverScene) {

        AiTipsView.TipsViewOnClickListener tipsViewOnClickListener = new AiTipsView.TipsViewOnClickListener() {
            @Override
            public void onClick(View view, int customIntentData) {
                IntentUriHelper.jumpByUrl(getContext(), serverScene.getUrl(), true, customIntentData);
            }
        };
        AiTipsView aiTipsView = new AiTipsView(getContext(), 0, 5 * 1000L,
                serverScene.getTitle(),
                serverScene.getSubTitle(),
                new HolderViewAdapter() {
                    @Override
                    public void finishStage() {
                        if (isRunning()) {
                            // 关闭提示，恢复任务间隔检测
                            resetBossCheck();
                        }
                    }
                }, tipsViewOnClickListener);
        // The report data ties the OCR text to the title and URL that were shown.
        aiTipsView.setReportData(createReportData(ocrResult, serverScene.getTitle(), serverScene.getUrl()));
        mFloatManagerAdapter.tipViewAttachToWindow(aiTipsView);
    }

    /**
     * The map always holds item_pos, feature_key and cvOutput; content and clickUrl are added only
     * when non-empty.
     */
    public Map<String, Object> createReportData(String cvOutput, String content, String clickUrl) {
        Map<String, Object> reportData = new HashMap<>();
        reportData.put("item_pos", "item_ai_tip");
        reportData.put("feature_key", "venus_gameai_yuanshen_boss_operate");
        reportData.put("cvOutput", cvOutput);
        if (!TextUtils.isEmpty(content)) {
            reportData.put("content", content);
        }
        if (!TextUtils.isEmpty(clickUrl)) {
            reportData.put("clickUrl", clickUrl);
        }
        return reportData;
    }

    @Override
    public String getTag() {
        return TAG;
    }
}
