/*
 * Turns periodic screenshots into pick/ban tips. A local model sorts each frame into scene 100001,
 * 100002, 100003 or 100004. The matching handler moves to the UI thread, raises bpCheckState,
 * sends the model result to the server and shows a floating tip built from the reply. The check is
 * lowered by resetBpCheck when a request fails, when a 100003 reply repeats, or when a tip's
 * finishStage fires while running; a successful 100004 reply stops the adapter. Start and stop
 * both clear the pick cache, reset the check and zero the error count.
 */
package com.xiaomi.venus.gameaitmgplib.gamestepadapter;

import android.content.Context;
import android.text.TextUtils;

import androidx.lifecycle.Observer;

import com.google.gson.Gson;
import com.xiaomi.ocr.OcrRegional;
import com.xiaomi.venus.gameaibaselib.base.floatview.BaseFloatView;
import com.xiaomi.venus.gameaibaselib.base.floatview.HolderViewAdapter;
import com.xiaomi.venus.gameaibaselib.base.game.BaseGameStepAdapter;
import com.xiaomi.venus.gameaibaselib.bean.NetResponse;
import com.xiaomi.venus.gameaibaselib.bean.net.LocalModelResponse;
import com.xiaomi.venus.gameaibaselib.utils.LogUtils;
import com.xiaomi.venus.gameaibaselib.utils.StringUtils;
import com.xiaomi.venus.gameaibasesolib.bean.BitmapData;
import com.xiaomi.venus.gameaitmgplib.TmgpFloatManagerAdapter;
import com.xiaomi.venus.gameaitmgplib.TmgpTempDataManager;
import com.xiaomi.venus.gameaitmgplib.TmgpTempStateDataManager;
import com.xiaomi.venus.gameaitmgplib.bean.model.TmgpLocalBpModelDetail;
import com.xiaomi.venus.gameaitmgplib.bean.net.TmgpServerBanHero;
import com.xiaomi.venus.gameaitmgplib.bean.net.TmgpServerHeroConfirm;
import com.xiaomi.venus.gameaitmgplib.bean.net.TmgpServerPickHero;
import com.xiaomi.venus.gameaitmgplib.bean.net.TmgpServerWinHero;
import com.xiaomi.venus.gameaitmgplib.utils.TmgpLocalModelUtils;
import com.xiaomi.venus.gameaitmgplib.utils.TmgpServerModelUtils;
import com.xiaomi.venus.gameaitmgplib.widget.tipview.TmgpBpStepScene100001View;
import com.xiaomi.venus.gameaitmgplib.widget.tipview.TmgpBpStepScene100002View;
import com.xiaomi.venus.gameaitmgplib.widget.tipview.TmgpBpStepScene100003Style1001View;
import com.xiaomi.venus.gameaitmgplib.widget.tipview.TmgpBpStepScene100003Style1002View;
import com.xiaomi.venus.gameaitmgplib.widget.tipview.TmgpBpStepScene100003Style1003View;
import com.xiaomi.venus.gameaitmgplib.widget.tipview.TmgpBpStepScene100004View;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * 王者荣耀的bp阶段适配器
 */
public class TmgpGameBpStepAdapter extends BaseGameStepAdapter<TmgpFloatManagerAdapter> {
    public static final String TAG = "TmgpGameBpStepAdapter";
    /**
     * True from the moment a scene request starts until it fails or its tip finishes. While it is
     * true, screenshot frames are dropped and the capture duration is 0. It is volatile because it
     * is also read outside the synchronized setters.
     */
    private volatile boolean bpCheckState = false;//bp检查状态

    /**
     * Pick replies already shown in the current run of 100003 frames. A reply equal to a cached
     * one is not shown again. Every other scene clears it, so duplicates are only suppressed
     * between consecutive 100003 detections.
     */
    private final Set<TmgpServerPickHero> scene100003NetCache = new HashSet<>();

    /**
     * Count of failed requests since the last success. Replies with code -998 are not counted, and
     * any success sets it back to 0. When it reaches NET_ERROR_TIMES_MAX the adapter stops itself.
     */
    private volatile int netErrorTimes = 0;
    private static final int NET_ERROR_TIMES_MAX = 10;

    /**
     * Scene ids, such as "bp100004", for which image error reporting is enabled. Guarded by this
     * object's monitor.
     */
    private final Set<String> excReportConfig = new HashSet<>();

    /**
     * Read once at construction from the session detail. Every server call and every report map
     * carries it.
     */
    private final String sessionId;

    /**
     * Local model result of the last request that succeeded, or of a 100003 request answered with
     * -998. Each handler uses it to skip repeat requests: scenes 100001, 100002 and 100004 match
     * on scene id alone, while 100003 needs an equal detail.
     */
    private TmgpLocalBpModelDetail currentLocalModelDetail;

    /**
     * Assumes TmgpTempDataManager already holds a session detail, since its id is read here. The
     * given report list is copied into the set.
     */
    public TmgpGameBpStepAdapter(Context context, String packageName, TmgpFloatManagerAdapter floatManagerAdapter, OnActionListener actionListener, List<String> excReportConfig) {
        super(context, packageName, floatManagerAdapter, actionListener);
        this.sessionId = TmgpTempDataManager.getInstance().getSessionDetail().getId();

        updateExcReportConfig(excReportConfig);
    }

    @Override
    public void onReadyAdapter() {
        super.onReadyAdapter();

    }


    @Override
    public void onStartAdapter() {
        super.onStartAdapter();

        // Resetting the counters before resetBpCheck means the first frames after a start are
        // judged with a clean error count and an empty pick cache.
        this.netErrorTimes = 0;
        synchronized (this) {
            this.scene100003NetCache.clear();
        }
        resetBpCheck();
    }

    @Override
    public void onStopAdapter() {
        super.onStopAdapter();

        synchronized (this) {
            this.scene100003NetCache.clear();
        }
        resetBpCheck();
        this.netErrorTimes = 0;
    }

    @Override
    public void onDestroyAdapter() {
        super.onDestroyAdapter();

        // Removes any tip still on screen, since no finishStage will come after destruction.
        this.mFloatManagerAdapter.closeAllFloat();
    }

    /**
     * Sets the check only when it is not already set, so handleUpdateScreenShortState runs once
     * per change. Synchronized so that the callers on different paths cannot both flip it.
     */
    private synchronized void startBpCheck() {
        if (this.bpCheckState) {
            return;
        }
        this.bpCheckState = true;
        handleUpdateScreenShortState();
    }

    /**
     * Mirror of startBpCheck: notifies handleUpdateScreenShortState only when the flag actually
     * goes from true to false.
     */
    private synchronized void resetBpCheck() {
        if (!this.bpCheckState) {
            return;
        }
        this.bpCheckState = false;
        handleUpdateScreenShortState();
    }


    /**
     * No OCR regions are requested, so the ocrResult handed to handleScreenShortBitmapData is not
     * used by this adapter.
     */
    @Override
    protected List<OcrRegional> getScreenShortOcrLocations(int width, int height, String packageName) {
        //bp不需要ocr
        return null;
    }

    @Override
    public long getScreenShortDuration() {
        // 0 while a check is active, 2000 otherwise; handleUpdateScreenShortState is called on
        // each flip of the flag.
        return bpCheckState ? 0 : 2000;
    }

    @Override
    public void handleScreenShortBitmapData(BitmapData bitmapData, Map<OcrRegional, String> ocrResult) {
        // Frames that arrive while a request or tip is active are ignored entirely, before any
        // model work is done.
        if (this.bpCheckState) {
            return;
        }
        //先进行本地模型检测
        LocalModelResponse<TmgpLocalBpModelDetail> localModelResponse = TmgpLocalModelUtils.identifyTMGPBp(bitmapData);
        // Only a successful response with non-null data that reports isValid goes on to scene
        // dispatch.
        if (!localModelResponse.isSuccess() || localModelResponse.getData() == null || !localModelResponse.getData().isValid()) {
            return;
        }
        // JSON of the local detection. It travels to the tip and ends up as cvOutput in its report
        // data.
        String reportOcrResult = new Gson().toJson(localModelResponse.getData());

        // A scene id outside the four known ones falls through and does nothing. Every branch
        // except 100003 clears the pick cache first.
        if (TextUtils.equals(localModelResponse.getData().getScene(), "100001")) {
            synchronized (this) {
                this.scene100003NetCache.clear();
            }
            handleScene100001(reportOcrResult, localModelResponse.getData());
        } else if (TextUtils.equals(localModelResponse.getData().getScene(), "100002")) {
            synchronized (this) {
                this.scene100003NetCache.clear();
            }
            handleScene100002(reportOcrResult, localModelResponse.getData());
        } else if (TextUtils.equals(localModelResponse.getData().getScene(), "100003")) {
            handleScene100003(reportOcrResult, localModelResponse.getData());
        } else if (TextUtils.equals(localModelResponse.getData().getScene(), "100004")) {
            synchronized (this) {
                this.scene100003NetCache.clear();
            }
            //进行错误上报的检测
            if (!this.bpCheckState && isRunning() && checkErrorReportState("bp100004")) {
                //满足上报规则
                if (checkBp100004ErrorReport(localModelResponse.getData())) {
                    //需要进行上报
                    String reportBitmapData = new Gson().toJson(localModelResponse);
                    TmgpTempStateDataManager.getInstance().updateImgExcReportScene(getContext(), bitmapData, getPackageName(), "bp100004", reportBitmapData);
                }
            }
            handleScene100004(reportOcrResult, localModelResponse.getData());
        }
    }

    //region 处理bp1阶段 禁用
    private void handleScene100001(String reportOcrResult, TmgpLocalBpModelDetail modelDetail) {
        // Checked here and again inside the Runnable, because the flag or the running state may
        // change between posting and running on the UI thread.
        if (this.bpCheckState || !isRunning()) {
            return;
        }
        runOnUI(new Runnable() {
            @Override
            public void run() {
                if (bpCheckState || !isRunning()) {
                    return;
                }
                //判断上一次的数据与这一次是否重复
                if (currentLocalModelDetail != null && TextUtils.equals(currentLocalModelDetail.getScene(), "100001")) {
                    return;
                }
                // The check is raised before the request goes out, so later frames are dropped
                // while it is pending.
                startBpCheck();
                LogUtils.d(TAG, "Scene100001 开始响应 本地模型数据=" + new Gson().toJson(modelDetail));
                TmgpServerModelUtils.asynBanHero(sessionId, getPackageName(), modelDetail).observe(getRunningLifecycleOwner(), new Observer<NetResponse<TmgpServerBanHero>>() {
                    @Override
                    public void onChanged(NetResponse<TmgpServerBanHero> tmgpServerBanHeroNetResponse) {
                        if (!isRunning()) {
                            return;
                        }
                        // On success, the detail is recorded and the tip shown. The check stays
                        // raised until the tip's finishStage lowers it.
                        if (tmgpServerBanHeroNetResponse.isSuccess()) {
                            LogUtils.d(TAG, "Scene100001 响应成功 远端模型数据=" + new Gson().toJson(tmgpServerBanHeroNetResponse.getData()));
                            currentLocalModelDetail = modelDetail;
                            showScene100001Tip(reportOcrResult, tmgpServerBanHeroNetResponse.getData());
                            netErrorTimes = 0;
                        } else {
                            LogUtils.d(TAG, "Scene100001 响应失败 code=" + tmgpServerBanHeroNetResponse.getCode() + "  msg=" + tmgpServerBanHeroNetResponse.getMsg());
                            // Lowering the check lets the next frame retry the same scene. For
                            // example, after nine counted failures a tenth non -998 failure makes
                            // netErrorTimes 10, which reaches the maximum and stops the adapter.
                            resetBpCheck();
                            if (tmgpServerBanHeroNetResponse.getCode() != -998) {
                                netErrorTimes += 1;
                            }
                            //处理请求失败
                            if (netErrorTimes >= NET_ERROR_TIMES_MAX) {
                                handleStopAdapter();
                            }
                        }
                    }
                });

            }
        });
    }

    //endregion

    //region 处理bp2阶段  路线
    private void handleScene100002(String reportOcrResult, TmgpLocalBpModelDetail modelDetail) {
        if (this.bpCheckState || !isRunning()) {
            return;
        }
        runOnUI(new Runnable() {
            @Override
            public void run() {
                if (bpCheckState || !isRunning()) {
                    return;
                }
                //判断上一次的数据与这一次是否重复
                if (currentLocalModelDetail != null && TextUtils.equals(currentLocalModelDetail.getScene(), "100002")) {
                    return;
                }
                startBpCheck();
                LogUtils.d(TAG, "Scene100002 开始响应 本地模型数据=" + new Gson().toJson(modelDetail));
                TmgpServerModelUtils.asynRoutesWinHero(sessionId, getPackageName(), modelDetail).observe(getRunningLifecycleOwner(), new Observer<NetResponse<TmgpServerWinHero>>() {
                    @Override
                    public void onChanged(NetResponse<TmgpServerWinHero> tmgpServerWinHeroNetResponse) {
                        if (!isRunning()) {
                            return;
                        }
                        if (tmgpServerWinHeroNetResponse.isSuccess()) {
                            LogUtils.d(TAG, "Scene100002 响应成功 远端模型数据=" + new Gson().toJson(tmgpServerWinHeroNetResponse.getData()));
                            currentLocalModelDetail = modelDetail;
                            showScene100002Tip(reportOcrResult, tmgpServerWinHeroNetResponse.getData());
                            netErrorTimes = 0;
                        } else {
                            LogUtils.d(TAG, "Scene100002 响应失败 code=" + tmgpServerWinHeroNetResponse.getCode() + "  msg=" + tmgpServerWinHeroNetResponse.getMsg());
                            resetBpCheck();
                            if (tmgpServerWinHeroNetResponse.getCode() != -998) {
                                netErrorTimes += 1;
                            }
                            //处理请求失败
                            if (netErrorTimes >= NET_ERROR_TIMES_MAX) {
                                handleStopAdapter();
                            }
                        }
                    }
                });

            }
        });

    }

    //endregion

    //region 处理bp 3 阶段 选择英雄
    private void handleScene100003(String reportOcrResult, TmgpLocalBpModelDetail modelDetail) {
        if (this.bpCheckState || !isRunning()) {
            return;
        }
        runOnUI(new Runnable() {
            @Override
            public void run() {
                if (bpCheckState || !isRunning()) {
                    return;
                }
                // Uses full equality instead of scene id, so a changed pick state triggers a new
                // request even right after another 100003.
                if (currentLocalModelDetail != null && Objects.equals(currentLocalModelDetail, modelDetail)) {
                    return;
                }
                startBpCheck();
                LogUtils.d(TAG, "Scene100003 开始响应 本地模型数据=" + new Gson().toJson(modelDetail));
                TmgpServerModelUtils.asynPickHero(sessionId, getPackageName(), modelDetail).observe(getRunningLifecycleOwner(), new Observer<NetResponse<TmgpServerPickHero>>() {
                    @Override
                    public void onChanged(NetResponse<TmgpServerPickHero> tmgpServerPickHeroNetResponse) {
                        if (!isRunning()) {
                            return;
                        }
                        if (tmgpServerPickHeroNetResponse.isSuccess()) {
                            LogUtils.d(TAG, "Scene100003 响应成功 远端模型数据=" + new Gson().toJson(tmgpServerPickHeroNetResponse.getData()));
                            currentLocalModelDetail = modelDetail;
                            // Locks the outer instance, the same monitor used by start, stop and
                            // dispatch when they clear the cache. A repeated reply lowers the
                            // check without a tip. currentLocalModelDetail is already set, so the
                            // same local detail will not be sent again.
                            synchronized (TmgpGameBpStepAdapter.this) {
                                if (scene100003NetCache.contains(tmgpServerPickHeroNetResponse.getData())) {
                                    LogUtils.d(TAG, "Scene100003 响应结果重复");
                                    resetBpCheck();
                                    return;
                                }
                                scene100003NetCache.add(tmgpServerPickHeroNetResponse.getData());
                            }
                            showScene100003Tip(reportOcrResult, tmgpServerPickHeroNetResponse.getData());
                            netErrorTimes = 0;
                        } else {
                            LogUtils.d(TAG, "Scene100003 响应失败 code=" + tmgpServerPickHeroNetResponse.getCode() + "  msg=" + tmgpServerPickHeroNetResponse.getMsg());
                            resetBpCheck();
                            if (tmgpServerPickHeroNetResponse.getCode() != -998) {
                                // A -998 failure is not counted, but it records the detail so the
                                // identical frame is not re-sent. Other failures leave the detail
                                // unchanged, so that frame can be retried.
                                netErrorTimes += 1;
                            } else {
                                //上一次的数据
                                currentLocalModelDetail = modelDetail;
                            }
                            //处理请求失败
                            if (netErrorTimes >= NET_ERROR_TIMES_MAX) {
                                handleStopAdapter();
                            }
                        }
                    }
                });

            }
        });
    }

    //endregion

    //region 处理bp 4 阶段 确认
    private void handleScene100004(String reportOcrResult, TmgpLocalBpModelDetail modelDetail) {
        if (this.bpCheckState || !isRunning()) {
            return;
        }
        runOnUI(new Runnable() {
            @Override
            public void run() {
                if (bpCheckState || !isRunning()) {
                    return;
                }
                //判断上一次的数据与这一次是否重复
                if (currentLocalModelDetail != null && TextUtils.equals(currentLocalModelDetail.getScene(), "100004")) {
                    return;
                }
                startBpCheck();
                LogUtils.d(TAG, "Scene100004 开始响应 本地模型数据=" + new Gson().toJson(modelDetail));
                //保存当前bp信息
                TmgpTempDataManager.getInstance().getBpTempData().setTmgpLocalBpModelDetail(modelDetail);
                // Each confirm request carries a fresh random UUID.
                TmgpServerModelUtils.asynHeroConfirm(sessionId, getPackageName(), modelDetail, StringUtils.randomUUID()).observe(getRunningLifecycleOwner(), new Observer<NetResponse<TmgpServerHeroConfirm>>() {
                    @Override
                    public void onChanged(NetResponse<TmgpServerHeroConfirm> tmgpServerHeroConfirmNetResponse) {
                        // Unlike the other scenes, this callback tests bpCheckState rather than
                        // isRunning, so replies that arrive after the check was lowered are
                        // ignored.
                        if (!bpCheckState) {
                            return;
                        }
                        if (tmgpServerHeroConfirmNetResponse.isSuccess()) {
                            LogUtils.d(TAG, "Scene100004 响应成功 远端模型数据=" + new Gson().toJson(tmgpServerHeroConfirmNetResponse.getData()));
                            currentLocalModelDetail = modelDetail;
                            showScene100004Tip(reportOcrResult, tmgpServerHeroConfirmNetResponse.getData());
                            // Confirmation ends the pick/ban flow: the tip is shown and the
                            // adapter is stopped right away.
                            handleStopAdapter();
                            netErrorTimes = 0;
                        } else {
                            // Code -1 stops the adapter at once, without lowering the check or
                            // counting an error.
                            if (tmgpServerHeroConfirmNetResponse.getCode() == -1) {
                                //不再进行轮询
                                LogUtils.d(TAG, "Scene100004 响应失败 code=-1 不再轮询获取结果");
                                handleStopAdapter();
                                return;
                            }
                            LogUtils.d(TAG, "Scene100004 响应失败 code=" + tmgpServerHeroConfirmNetResponse.getCode() + "  msg=" + tmgpServerHeroConfirmNetResponse.getMsg());
                            resetBpCheck();
                            if (tmgpServerHeroConfirmNetResponse.getCode() != -998) {
                                netErrorTimes += 1;
                            }
                            //处理请求失败
                            if (netErrorTimes >= NET_ERROR_TIMES_MAX) {
                                handleStopAdapter();
                            }
                        }
                    }
                });
            }
        });
    }

    //endregion

    //region bp1阶段 禁用Tip
    private void showScene100001Tip(String reportOcrResult, TmgpServerBanHero tipData) {
        // A finished tip lowers the check only while the adapter is still running, which reopens
        // frame processing.
        TmgpBpStepScene100001View bpStepScene100001View = new TmgpBpStepScene100001View(getContext(), new HolderViewAdapter() {
            @Override
            public void finishStage() {
                if (isRunning()) {
                    resetBpCheck();
                }
            }
        });
        bpStepScene100001View.setData(tipData);
        bpStepScene100001View.setReportData(createReportData("100001", new Gson().toJson(tipData), "", reportOcrResult));
        this.mFloatManagerAdapter.tipViewAttachToWindow(bpStepScene100001View);
    }
    //endregion

    //region bp2阶段 路线Tip
    private void showScene100002Tip(String reportOcrResult, TmgpServerWinHero tipData) {
        // Same finishStage handling as the 100001 tip: a finished tip lowers the check while
        // running.
        TmgpBpStepScene100002View bpStepScene100002View = new TmgpBpStepScene100002View(getContext(), new HolderViewAdapter() {
            @Override
            public void finishStage() {
                if (isRunning()) {
                    resetBpCheck();
                }
            }
        });
        bpStepScene100002View.setData(tipData);
        bpStepScene100002View.setReportData(createReportData("100002", new Gson().toJson(tipData), "", reportOcrResult));
        this.mFloatManagerAdapter.tipViewAttachToWindow(bpStepScene100002View);
    }
    //endregion

    //region bp3阶段 选择英雄Tip
    private void showScene100003Tip(String reportOcrResult, TmgpServerPickHero tipData) {

        // One callback object is shared by whichever style view gets built.
        HolderViewAdapter holderViewAdapter = new HolderViewAdapter() {
            @Override
            public void finishStage() {
                if (isRunning()) {
                    resetBpCheck();
                }
            }
        };
        BaseFloatView pickHeroView = null;
        // styleId picks the view class. An unknown style builds no view, so the check is lowered
        // straight away. The reply stays in scene100003NetCache, so if the same reply comes back
        // it counts as a repeat.
        if (TextUtils.equals(tipData.getStyleId(), "s1001")) {
            TmgpBpStepScene100003Style1001View style1001View = new TmgpBpStepScene100003Style1001View(getContext(), holderViewAdapter);
            pickHeroView = style1001View;
            style1001View.setData(tipData);
        } else if (TextUtils.equals(tipData.getStyleId(), "s1002")) {
            TmgpBpStepScene100003Style1002View style1002View = new TmgpBpStepScene100003Style1002View(getContext(), holderViewAdapter);
            pickHeroView = style1002View;
            style1002View.setData(tipData);
        } else if (TextUtils.equals(tipData.getStyleId(), "s1003")) {
            TmgpBpStepScene100003Style1003View style1003View = new TmgpBpStepScene100003Style1003View(getContext(), holderViewAdapter);
            pickHeroView = style1003View;
            style1003View.setData(tipData);
        }
        if (pickHeroView != null) {
            pickHeroView.setReportData(createReportData("100003", new Gson().toJson(tipData), "", reportOcrResult));
            this.mFloatManagerAdapter.tipViewAttachToWindow(pickHeroView);
        } else {
            resetBpCheck();
        }
    }
    //endregion

    //region bp4阶段 确认Tip
    private void showScene100004Tip(String reportOcrResult, TmgpServerHeroConfirm tipData) {
        // Its finishStage only matters if the adapter is still running, because a successful
        // confirm stops it right after the tip is attached.
        TmgpBpStepScene100004View bpStepScene100004View = new TmgpBpStepScene100004View(getContext(), new HolderViewAdapter() {
            @Override
            public void finishStage() {
                if (isRunning()) {
                    resetBpCheck();
                }
            }
        });
        bpStepScene100004View.setData(tipData);
        // Only this scene passes a click URL into the report; the other tips pass "".
        bpStepScene100004View.setReportData(createReportData("100004", new Gson().toJson(tipData), tipData.getUrl(), reportOcrResult));
        this.mFloatManagerAdapter.tipViewAttachToWindow(bpStepScene100004View);
    }
    //endregion

    //region 构造上报数据
    private Map<String, Object> createReportData(String sceneId, String content, String clickUrl, String cvOutput) {

        // The first four keys are always present. cvOutput, content and clickUrl are left out when
        // they are null or empty; for example, a 100001 report has no clickUrl key.
        Map<String, Object> map = new HashMap<>();
        map.put("item_pos", "item_ai_bp");
        map.put("feature_key", "venus_gameai_tmgp_bp_operate");
        map.put("sessionId", sessionId);
        map.put("sceneId", sceneId);
        if (!TextUtils.isEmpty(cvOutput)) {
            map.put("cvOutput", cvOutput);
        }
        if (!TextUtils.isEmpty(content)) {
            map.put("content", content);
        }
        if (!TextUtils.isEmpty(clickUrl)) {
            map.put("clickUrl", clickUrl);
        }
        return map;
    }


    //endregion

    //region 错误检测

    /**
     * 更新错误配置
     *
     * @param excReportConfig 新的数据
     */
    public synchronized void updateExcReportConfig(List<String> excReportConfig) {
        // Replaces the whole set. A null or empty list turns off every scene report.
        this.excReportConfig.clear();
        if (excReportConfig != null && !excReportConfig.isEmpty()) {
            this.excReportConfig.addAll(excReportConfig);
        }
    }

    /**
     * @param sceneId 检测的场景类型
     * @return 是否开启了此场景上报
     */
    private boolean checkErrorReportState(String sceneId) {
        //是否被屏蔽
        synchronized (this) {
            // Only the set lookup is locked; the state manager is asked outside the lock.
            if (!excReportConfig.contains(sceneId)) {
                //不需要进行此场景检测
                return false;
            }
        }
        //是否需要上报
        return TmgpTempStateDataManager.getInstance().checkNeedImgExcReportScene(sceneId);
    }

    /**
     * 检测100004上报数据是否满足要求
     *
     * @param tmgpModelData 本地模型数据
     * @return true需要上报
     */
    private boolean checkBp100004ErrorReport(TmgpLocalBpModelDetail tmgpModelData) {
        // Returns true (report) when our hero routes are null or empty, or when the play hero or
        // play route is empty.
        if (tmgpModelData.getOurHeroRoute() == null || tmgpModelData.getOurHeroRoute().isEmpty() || TextUtils.isEmpty(tmgpModelData.getPlayHero()) || TextUtils.isEmpty(tmgpModelData.getPlayRoute())) {
            return true;
        }
        Set<String> heroUniqueList = new HashSet<>();
        // Returns true when two entries share a route. For example, with routes [a, b, a], the
        // third entry finds a already in the set; with routes [a, b, c], the method returns false.
        for (TmgpLocalBpModelDetail.HeroRoute heroRoute : tmgpModelData.getOurHeroRoute()) {
            if (heroUniqueList.contains(heroRoute.getRoute())) {
                //位置重复
                return true;
            }
            heroUniqueList.add(heroRoute.getRoute());
        }
        return false;
    }

    //endregion

    @Override
    public String getTag() {
        // Returns TAG, the name also used for this class's log lines.
        return TAG;
    }
}
