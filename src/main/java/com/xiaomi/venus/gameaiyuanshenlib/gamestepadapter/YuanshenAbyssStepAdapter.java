/*
 * Watches the game screen for the spiral abyss title and, once it appears, fetches advice from the
 * server and shows it as a floating tip. While no check is in flight, screenshots come every 3000
 * ms with two OCR regions chosen by the screen resolution string, and handleScreenShortBitmapData
 * compares the recognized text and hands a match to handlerOcrResult. That method sets
 * abyssCheckState, which drops the OCR regions and makes further frames be ignored until the
 * server answers. A success shows the tip and stops the adapter, a failure clears the flag so
 * scanning resumes, and the fifth consecutive failure or a ten-minute timeout after start also
 * stops it.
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
import com.xiaomi.venus.gameaibaselib.base.game.BaseGameStepAdapter;
import com.xiaomi.venus.gameaibaselib.bean.NetResponse;
import com.xiaomi.venus.gameaibaselib.utils.IntentUriHelper;
import com.xiaomi.venus.gameaibaselib.utils.LogUtils;
import com.xiaomi.venus.gameaibasesolib.bean.BitmapData;
import com.xiaomi.venus.gameaiyuanshenlib.YuanshenFloatManagerAdapter;
import com.xiaomi.venus.gameaiyuanshenlib.bean.YuanshenServerScene;
import com.xiaomi.venus.gameaiyuanshenlib.utils.YuanshenServerModelUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class YuanshenAbyssStepAdapter extends BaseGameStepAdapter<YuanshenFloatManagerAdapter> {


    public static final String TAG = "YuanshenAbyssStepAdapter";

    //分辨率1878*845识别区域（深境螺旋）
    private static final String RESOLUTION_1878_845 = "1878*845";
    /**
     * Each resolution has a center region and a top-left region, both added to one list in the
     * static block and later read back through these same instances.
     */
    private static final OcrRegional ocrResolution1878_845_center = new OcrRegional(1155, 405, 1313, 436);
    private static final OcrRegional ocrResolution1878_845_topleft = new OcrRegional(183, 32, 296, 59);
    private static final List<OcrRegional> ocrResolution1878_845 = new ArrayList<>();
    //分辨率1920*864识别区域（深境螺旋）
    private static final String RESOLUTION_1920_864 = "1920*864";
    private static final OcrRegional ocrResolution1920_864_center = new OcrRegional(1185, 400, 1400, 450);
    private static final OcrRegional ocrResolution1920_864_topleft = new OcrRegional(190, 30, 300, 70);
    private static final List<OcrRegional> ocrResolution1920_864 = new ArrayList<>();
    //分辨率1920*863识别区域（深境螺旋）
    private static final String RESOLUTION_1920_863 = "1920*863";
    /**
     * Same coordinates as 1920*864 but separate instances, so each resolution's lookups use its
     * own objects.
     */
    private static final OcrRegional ocrResolution1920_863_center = new OcrRegional(1185, 400, 1400, 450);
    private static final OcrRegional ocrResolution1920_863_topleft = new OcrRegional(190, 30, 300, 70);
    private static final List<OcrRegional> ocrResolution1920_863 = new ArrayList<>();
    //分辨率2400*1080识别区域（深境螺旋）
    private static final String RESOLUTION_2400_1080 = "2400*1080";
    private static final OcrRegional ocrResolution2400_1080_center = new OcrRegional(1481, 500, 1750, 562);
    private static final OcrRegional ocrResolution2400_1080_topleft = new OcrRegional(238, 37, 375, 88);
    private static final List<OcrRegional> ocrResolution2400_1080 = new ArrayList<>();
    //分辨率2670*1200识别区域（深境螺旋）
    private static final String RESOLUTION_2670_1200 = "2670*1200";
    private static final OcrRegional ocrResolution2670_1200_center = new OcrRegional(1655, 579, 1818, 618);
    private static final OcrRegional ocrResolution2670_1200_topleft = new OcrRegional(267, 47, 403, 82);
    private static final List<OcrRegional> ocrResolution2670_1200 = new ArrayList<>();
    //分辨率2712*1220识别区域（深境螺旋）
    private static final String RESOLUTION_2712_1220 = "2712*1220";
    private static final OcrRegional ocrResolution2712_1220_center = new OcrRegional(1675, 587, 1879, 630);
    private static final OcrRegional ocrResolution2712_1220_topleft = new OcrRegional(260, 48, 428, 84);
    private static final List<OcrRegional> ocrResolution2712_1220 = new ArrayList<>();
    //分辨率2772*1280识别区域（深境螺旋）
    private static final String RESOLUTION_2772_1280 = "2772*1280";
    private static final OcrRegional ocrResolution2772_1280_center = new OcrRegional(1701, 614, 1936, 658);
    private static final OcrRegional ocrResolution2772_1280_topleft = new OcrRegional(285, 52, 435, 87);
    private static final List<OcrRegional> ocrResolution2772_1280 = new ArrayList<>();
    //分辨率3008*1880识别区域（深境螺旋）
    private static final String RESOLUTION_3008_1880 = "3008*1880";
    private static final OcrRegional ocrResolution3008_1880_center = new OcrRegional(1838, 901, 2330, 969);
    private static final OcrRegional ocrResolution3008_1880_topleft = new OcrRegional(212, 64, 482, 120);
    private static final List<OcrRegional> ocrResolution3008_1880 = new ArrayList<>();
    //分辨率3200*1440识别区域（深境螺旋）
    private static final String RESOLUTION_3200_1440 = "3200*1440";
    private static final OcrRegional ocrResolution3200_1440_center = new OcrRegional(1983, 690, 2182, 742);
    private static final OcrRegional ocrResolution3200_1440_topleft = new OcrRegional(321, 57, 484, 98);
    private static final List<OcrRegional> ocrResolution3200_1440 = new ArrayList<>();

    /**
     * Recognized text must equal these exactly; the top-left region accepts either title, the
     * center region only the first.
     */
    private static final String ABYSS_NAME_STR_1 = "深境螺旋";
    private static final String ABYSS_NAME_STR_2 = "深境回廊";

    /**
     * Maps a resolution string to its pair of regions; a resolution not listed here gets null from
     * get, so getScreenShortOcrLocations returns null for it, as it does while a check is in
     * flight.
     */
    public static final Map<String, List<OcrRegional>> ocrResolutions = new HashMap<>();

    static {
        ocrResolution1878_845.add(ocrResolution1878_845_center);
        ocrResolution1878_845.add(ocrResolution1878_845_topleft);
        ocrResolutions.put(RESOLUTION_1878_845, ocrResolution1878_845);
        ocrResolution1920_864.add(ocrResolution1920_864_center);
        ocrResolution1920_864.add(ocrResolution1920_864_topleft);
        ocrResolutions.put(RESOLUTION_1920_864, ocrResolution1920_864);
        ocrResolution1920_863.add(ocrResolution1920_863_center);
        ocrResolution1920_863.add(ocrResolution1920_863_topleft);
        ocrResolutions.put(RESOLUTION_1920_863, ocrResolution1920_863);
        ocrResolution2400_1080.add(ocrResolution2400_1080_center);
        ocrResolution2400_1080.add(ocrResolution2400_1080_topleft);
        ocrResolutions.put(RESOLUTION_2400_1080, ocrResolution2400_1080);
        ocrResolution2670_1200.add(ocrResolution2670_1200_center);
        ocrResolution2670_1200.add(ocrResolution2670_1200_topleft);
        ocrResolutions.put(RESOLUTION_2670_1200, ocrResolution2670_1200);
        ocrResolution2712_1220.add(ocrResolution2712_1220_center);
        ocrResolution2712_1220.add(ocrResolution2712_1220_topleft);
        ocrResolutions.put(RESOLUTION_2712_1220, ocrResolution2712_1220);
        ocrResolution2772_1280.add(ocrResolution2772_1280_center);
        ocrResolution2772_1280.add(ocrResolution2772_1280_topleft);
        ocrResolutions.put(RESOLUTION_2772_1280, ocrResolution2772_1280);
        ocrResolution3008_1880.add(ocrResolution3008_1880_center);
        ocrResolution3008_1880.add(ocrResolution3008_1880_topleft);
        ocrResolutions.put(RESOLUTION_3008_1880, ocrResolution3008_1880);
        ocrResolution3200_1440.add(ocrResolution3200_1440_center);
        ocrResolution3200_1440.add(ocrResolution3200_1440_topleft);
        ocrResolutions.put(RESOLUTION_3200_1440, ocrResolution3200_1440);
    }

    /**
     * Consecutive failed server responses tolerated before the adapter stops; a success sets the
     * count back to zero.
     */
    private static final int NET_ERROR_TIMES_MAX = 5;//联网错误次数 上限

    /**
     * True from the moment a server request starts until it fails, the tip finishes or the adapter
     * is reset; while true, frames are neither OCRed nor handled.
     */
    private volatile boolean abyssCheckState = false;
    private volatile int netErrorTimes = 0;

    /**
     * Holds the handled frame's top and center text joined by a comma and is sent with the tip's
     * report data; a resolution with no branch gives "null,null" because Java concatenates null as
     * that text.
     */
    private String reportOcrResult = "";

    /**
     * Posted with a 600000 ms delay on start, so a session that never finishes on its own stops
     * after ten minutes; stop removes it.
     */
    private final Runnable delayStopTask = new Runnable() {
        @Override
        public void run() {
            if (isRunning()) {
                LogUtils.d(TAG, "原神深境螺旋图像识别超时");
                handleStopAdapter();
            }
        }
    };

    public YuanshenAbyssStepAdapter(Context context, String gamePackageName, YuanshenFloatManagerAdapter floatAdapter, OnActionListener onActionListener) {
        super(context, gamePackageName, floatAdapter, onActionListener);
    }

    @Override
    public void onReadyAdapter() {
        super.onReadyAdapter();
    }


    @Override
    public String getTag() {
        return TAG;
    }

    @Override
    public void onStartAdapter() {
        super.onStartAdapter();
        // Removing first keeps a restart from leaving two timeouts pending.
        getUiHandler().removeCallbacks(delayStopTask);
        LogUtils.d(TAG, "开启原神深境螺旋图像识别");
        netErrorTimes = 0;
        getUiHandler().postDelayed(delayStopTask, 600000);
        // Clears a flag left set by a previous session so scanning resumes with OCR regions.
        resetAbyssCheck();
    }

    @Override
    public void onStopAdapter() {
        super.onStopAdapter();
        LogUtils.d(TAG, "关闭原神深境螺旋图像识别");
        getUiHandler().removeCallbacks(delayStopTask);
        resetAbyssCheck();
        netErrorTimes = 0;
    }

    @Override
    public void onDestroyAdapter() {
        super.onDestroyAdapter();
    }

    /**
     * The synchronized check-and-set flips the flag only once even if called concurrently; after
     * the change it calls handleUpdateScreenShortState, and the two getters below answer
     * differently once the flag is set.
     */
    private synchronized void startAbyssCheck() {
        if (abyssCheckState) {
            return;
        }
        abyssCheckState = true;
        handleUpdateScreenShortState();
    }

    /**
     * Does nothing when no check is active, so the calls from start, stop, failure and tip finish
     * update the screenshot state only when the flag actually changes.
     */
    private synchronized void resetAbyssCheck() {
        if (!abyssCheckState) {
            return;
        }
        abyssCheckState = false;
        handleUpdateScreenShortState();
    }

    @Override
    protected long getScreenShortDuration() {
        // 0 while a request is in flight, otherwise one capture every 3000 ms.
        return abyssCheckState ? 0 : 3000;
    }

    @Override
    protected List<OcrRegional> getScreenShortOcrLocations(int width, int height, String resolution) {
        return abyssCheckState ? null : ocrResolutions.get(resolution);
    }

    @Override
    public void handleScreenShortBitmapData(BitmapData data, Map<OcrRegional, String> ocrResults) {
        // Frames arriving after a request started are dropped, so one visible title triggers one
        // request.
        if (abyssCheckState) {
            return;
        }
        String ocrResultTop = null;
        String ocrResultCenter = null;
        // Each branch reads the results with the exact region instances registered for that
        // resolution; a resolution with no branch leaves both strings null and never matches.
        if (TextUtils.equals(data.getResolution(), RESOLUTION_1920_864)) {
            ocrResultTop = ocrResults.get(ocrResolution1920_864_topleft);
            ocrResultCenter = ocrResults.get(ocrResolution1920_864_center);
        } else if (TextUtils.equals(data.getResolution(), RESOLUTION_1878_845)) {
            ocrResultTop = ocrResults.get(ocrResolution1878_845_topleft);
            ocrResultCenter = ocrResults.get(ocrResolution1878_845_center);
        } else if (TextUtils.equals(data.getResolution(), RESOLUTION_1920_863)) {
            ocrResultTop = ocrResults.get(ocrResolution1920_863_topleft);
            ocrResultCenter = ocrResults.get(ocrResolution1920_863_center);
        } else if (TextUtils.equals(data.getResolution(), RESOLUTION_2400_1080)) {
            ocrResultTop = ocrResults.get(ocrResolution2400_1080_topleft);
            ocrResultCenter = ocrResults.get(ocrResolution2400_1080_center);
        } else if (TextUtils.equals(data.getResolution(), RESOLUTION_2670_1200)) {
            ocrResultTop = ocrResults.get(ocrResolution2670_1200_topleft);
            ocrResultCenter = ocrResults.get(ocrResolution2670_1200_center);
        } else if (TextUtils.equals(data.getResolution(), RESOLUTION_2712_1220)) {
            ocrResultTop = ocrResults.get(ocrResolution2712_1220_topleft);
            ocrResultCenter = ocrResults.get(ocrResolution2712_1220_center);
        } else if (TextUtils.equals(data.getResolution(), RESOLUTION_2772_1280)) {
            ocrResultTop = ocrResults.get(ocrResolution2772_1280_topleft);
            ocrResultCenter = ocrResults.get(ocrResolution2772_1280_center);
        } else if (TextUtils.equals(data.getResolution(), RESOLUTION_3008_1880)) {
            ocrResultTop = ocrResults.get(ocrResolution3008_1880_topleft);
            ocrResultCenter = ocrResults.get(ocrResolution3008_1880_center);
        } else if (TextUtils.equals(data.getResolution(), RESOLUTION_3200_1440)) {
            ocrResultTop = ocrResults.get(ocrResolution3200_1440_topleft);
            ocrResultCenter = ocrResults.get(ocrResolution3200_1440_center);
        }
        // Overwritten on every handled frame; since frames are dropped while a check runs, the
        // report carries the text of the frame that triggered the request.
        reportOcrResult = ocrResultTop + "," + ocrResultCenter;
        // Exact equality is required, so any extra characters read by OCR make the frame miss.
        if (TextUtils.equals(ocrResultTop, ABYSS_NAME_STR_1)
                || TextUtils.equals(ocrResultTop, ABYSS_NAME_STR_2)
                || TextUtils.equals(ocrResultCenter, ABYSS_NAME_STR_1)) {//存在深境螺旋，发起请求；
            handlerOcrResult();
        }
    }

    private void handlerOcrResult() {
        // The state is checked again on the UI thread because several matching frames can queue
        // this task before the first one runs and sets the flag.
        runOnUI(new Runnable() {
            @Override
            public void run() {
                if (!abyssCheckState && isRunning()) {
                    startAbyssCheck();
                    // The response is observed through LiveData on the running lifecycle owner, so
                    // delivery follows that owner's lifecycle.
                    YuanshenServerModelUtils.asynAbyssScene(getPackageName()).observe(getRunningLifecycleOwner(), new Observer<NetResponse<YuanshenServerScene>>() {
                        @Override
                        public void onChanged(NetResponse<YuanshenServerScene> sceneNetResponse) {
                            // A response arriving after stop or reset has cleared the flag is
                            // ignored.
                            if (!abyssCheckState) {//状态已重置
                                return;
                            }
                            if (sceneNetResponse.isSuccess()) {
                                LogUtils.d(TAG, "handleAbyssScene 响应成功 远端模型数据=" + new Gson().toJson(sceneNetResponse.getData()));
                                showSceneAbyssTip(sceneNetResponse.getData());
                                // One successful answer ends the session; the tip's finishStage
                                // clears the flag afterwards only if the adapter is still running.
                                handleStopAdapter();//请求轮次结束，关闭adapter
                                netErrorTimes = 0;
                            } else {
                                LogUtils.d(TAG, "handleAbyssScene 响应失败 code=" + sceneNetResponse.getCode() + "  msg=" + sceneNetResponse.getMsg());
                                // Clearing the flag brings back the 3000 ms OCR scan so the next
                                // match retries; with a limit of 5, the fifth consecutive failure
                                // stops the adapter.
                                resetAbyssCheck();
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

    private void showSceneAbyssTip(YuanshenServerScene data) {
        // Builds the tip from the server's title, subtitle and link; finishStage clears the check
        // flag only while the adapter runs, and a click opens the server URL with the jump type
        // the view passes in.
        AiTipsView aiTipsView = new AiTipsView(getContext(), 0, 5000,
            data.getTitle(), data.getSubTitle(), new HolderViewAdapter() {
            @Override
            public void finishStage() {
                if (isRunning()) {
                    resetAbyssCheck();
                }
            }
        }, new AiTipsView.TipsViewOnClickListener() {
            @Override
            public void onClick(View view, int jumpType) {
                IntentUriHelper.jumpByUrl(getContext(), data.getUrl(), true,jumpType);
            }
        });
        // Report data is attached before the view is handed to the float manager.
        aiTipsView.setReportData(createReportData(data.getTitle(), data.getUrl()));
        mFloatManagerAdapter.tipViewAttachToWindow(aiTipsView);
    }

    /**
     * Title and URL are added only when non-empty, while cvOutput is put on every call with the
     * OCR text of the triggering frame.
     */
    public Map<String, Object> createReportData(String title, String clickUrl) {
        Map<String, Object> reportMap = new HashMap<>();
        reportMap.put("item_pos", "item_ai_tip");
        reportMap.put("feature_key", "venus_gameai_yuanshen_abyss_operate");
        reportMap.put("cvOutput", reportOcrResult);
        if (!TextUtils.isEmpty(title)) {
            reportMap.put("content", title);
        }
        if (!TextUtils.isEmpty(clickUrl)) {
            reportMap.put("clickUrl", clickUrl);
        }
        return reportMap;
    }
}
