package com.xiaomi.venus.gameaitmgplib.gamestepadapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import androidx.lifecycle.Observer;

import com.google.gson.Gson;
import com.xiaomi.ocr.OcrRegional;
import com.xiaomi.venus.gameaibaselib.base.floatview.FailedTipView;
import com.xiaomi.venus.gameaibaselib.base.floatview.HolderViewAdapter;
import com.xiaomi.venus.gameaibaselib.base.floatview.KeywordsTipView;
import com.xiaomi.venus.gameaibaselib.base.game.BaseGameStepAdapter;
import com.xiaomi.venus.gameaibaselib.bean.NetResponse;
import com.xiaomi.venus.gameaibaselib.bean.net.LocalModelResponse;
import com.xiaomi.venus.gameaibaselib.utils.IntentUriHelper;
import com.xiaomi.venus.gameaibaselib.utils.LogUtils;
import com.xiaomi.venus.gameaibaselib.utils.StringUtils;
import com.xiaomi.venus.gameaibasesolib.bean.BitmapData;
import com.xiaomi.venus.gameaitmgplib.TmgpFloatManagerAdapter;
import com.xiaomi.venus.gameaitmgplib.TmgpTempDataManager;
import com.xiaomi.venus.gameaitmgplib.TmgpTempStateDataManager;
import com.xiaomi.venus.gameaitmgplib.bean.model.TmgpFinalClassify;
import com.xiaomi.venus.gameaitmgplib.bean.net.TmgpFinalSummaryKeywordsQuery;
import com.xiaomi.venus.gameaitmgplib.bean.net.TmgpFinalSummaryKeywordsResponse;
import com.xiaomi.venus.gameaitmgplib.bean.net.TmgpReqFinalInfo;
import com.xiaomi.venus.gameaitmgplib.bean.net.TmpgLevelQuery;
import com.xiaomi.venus.gameaitmgplib.bean.ocr.TmgpGlobalSummaryPageOcrResult;
import com.xiaomi.venus.gameaitmgplib.bean.ocr.TmgpPersonalPageAndDetailOcrResult;
import com.xiaomi.venus.gameaitmgplib.utils.TmgpFinalOcrUtils;
import com.xiaomi.venus.gameaitmgplib.utils.TmgpLocalModelUtils;
import com.xiaomi.venus.gameaitmgplib.utils.TmgpServerModelUtils;
import com.xiaomi.venus.gameaitmgplib.widget.tipview.TmgpFinalStepSceneLoadingView;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 王者荣耀的对局结束 战斗总结适配器
 * 结算页识别(个人页/个人详情页/全局页) -> OCR -> 上报 -> 轮询关键词 -> 关键词Tip
 */
public class TmgpGameBattleSummarizeStepAdapter extends BaseGameStepAdapter<TmgpFloatManagerAdapter> {
    public static final String TAG = "TmgpGameBattleSummarizeStepAdapter";

    // 结算页模型 scene_id
    private static final String SCENE_PERSONAL_PAGE = "1";
    private static final String SCENE_PERSONAL_DETAIL_PAGE = "2";
    private static final String SCENE_GLOBAL_PAGE = "3";

    private static final int KEYWORDS_POLL_TIMES_MAX = 10;
    private static final long KEYWORDS_POLL_INTERVAL = 3 * 1000L;

    private final Set<String> excReportConfig = new HashSet<>();

    private final String sessionId;
    private String clientSeqId;

    // 已上报总结 不再需要截图
    private volatile boolean summaryUploadState = false;
    private TmgpPersonalPageAndDetailOcrResult personalOcrResult;
    private TmgpGlobalSummaryPageOcrResult globalOcrResult;
    private String matchResult;

    public TmgpGameBattleSummarizeStepAdapter(Context context, String packageName, TmgpFloatManagerAdapter floatManagerAdapter, OnActionListener actionListener, List<String> excReportConfig) {
        super(context, packageName, floatManagerAdapter, actionListener);
        this.sessionId = TmgpTempDataManager.getInstance().getSessionDetail().getId();

        updateExcReportConfig(excReportConfig);
    }

    @Override
    public void onStartAdapter() {
        super.onStartAdapter();
        resetSummary();
        clientSeqId = StringUtils.randomUUID();
    }

    @Override
    public void onStopAdapter() {
        super.onStopAdapter();
        resetSummary();
    }

    private synchronized void resetSummary() {
        summaryUploadState = false;
        personalOcrResult = null;
        globalOcrResult = null;
        matchResult = null;
    }

    @Override
    protected List<OcrRegional> getScreenShortOcrLocations(int width, int height, String rotate) {
        // 结算页自行按场景进行OCR
        return null;
    }

    @Override
    public long getScreenShortDuration() {
        return summaryUploadState ? 0 : 1000;
    }

    @Override
    public void handleScreenShortBitmapData(BitmapData bitmapData, Map<OcrRegional, String> ocrResult) {
        if (summaryUploadState) {
            return;
        }
        LocalModelResponse<TmgpFinalClassify> localModelResponse = TmgpLocalModelUtils.identifyTMGPEnding(bitmapData);
        if (!localModelResponse.isSuccess() || localModelResponse.getData() == null) {
            return;
        }
        TmgpFinalClassify classify = localModelResponse.getData();
        TmgpPersonalPageAndDetailOcrResult personal = null;
        TmgpGlobalSummaryPageOcrResult global = null;
        if (TextUtils.equals(classify.scene_id, SCENE_PERSONAL_PAGE)) {
            personal = TmgpFinalOcrUtils.getPersonalPageOrcResult(bitmapData);
        } else if (TextUtils.equals(classify.scene_id, SCENE_PERSONAL_DETAIL_PAGE)) {
            personal = TmgpFinalOcrUtils.getPersonalDetailOrcResult(bitmapData);
        } else if (TextUtils.equals(classify.scene_id, SCENE_GLOBAL_PAGE)) {
            global = TmgpFinalOcrUtils.getGlobalOrcResult(bitmapData, getTeamSide());
        } else {
            return;
        }
        boolean ready;
        synchronized (this) {
            if (personal != null && personal.isValid()) {
                personalOcrResult = personal;
            } else if (global != null && global.isValid()) {
                globalOcrResult = global;
            } else {
                personal = null;
                global = null;
            }
            if (!TextUtils.isEmpty(classify.result)) {
                matchResult = classify.result;
            }
            ready = personalOcrResult != null && globalOcrResult != null;
        }
        if (personal == null && global == null) {
            LogUtils.d(TAG, "结算页OCR结果无效 scene_id=" + classify.scene_id);
            if (isRunning() && checkErrorReportState("finalOCR")) {
                TmgpTempStateDataManager.getInstance().updateImgExcReportScene(getContext(), bitmapData, getPackageName(), "finalOCR", new Gson().toJson(classify));
            }
            return;
        }
        if (ready) {
            runOnUI(new Runnable() {
                @Override
                public void run() {
                    uploadSummary();
                }
            });
        }
    }

    /**
     * 局内锁定的红蓝方优先 否则取加载页阵营
     */
    private int getTeamSide() {
        Integer teamSide = TmgpTempDataManager.getInstance().getPlayGamingTempData().getCachedTeamSide();
        if (teamSide != null && teamSide != 0) {
            return teamSide;
        }
        return TmgpTempDataManager.getInstance().getPlayLoadingTempData().getCamp();
    }

    private void uploadSummary() {
        TmgpReqFinalInfo finalInfo;
        String level;
        synchronized (this) {
            if (summaryUploadState || !isRunning()) {
                return;
            }
            summaryUploadState = true;
            finalInfo = TmgpReqFinalInfo.merge(getPackageName(), sessionId, clientSeqId, matchResult, personalOcrResult, globalOcrResult);
            level = personalOcrResult.level;
        }
        handleUpdateScreenShortState();
        LogUtils.d(TAG, "上报结算数据 " + new Gson().toJson(finalInfo));
        TmgpServerModelUtils.uploadLevel(new TmpgLevelQuery(getPackageName(), sessionId, clientSeqId, new TmpgLevelQuery.Data(level)));

        TmgpFinalStepSceneLoadingView loadingView = new TmgpFinalStepSceneLoadingView(getContext(), null);
        loadingView.setReportData(createReportData(null));
        mFloatManagerAdapter.tipViewAttachToWindow(loadingView);

        TmgpServerModelUtils.asyncUploadFinalSummaryData(finalInfo).observe(getRunningLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean success) {
                if (!isRunning()) {
                    return;
                }
                if (Boolean.TRUE.equals(success)) {
                    requestKeywords(0);
                } else {
                    LogUtils.d(TAG, "结算数据上报失败");
                    showFailedTip();
                }
            }
        });
    }

    private void requestKeywords(int index) {
        if (!isRunning()) {
            return;
        }
        TmgpServerModelUtils.getFinalSummaryKeyWords(new TmgpFinalSummaryKeywordsQuery(getPackageName(), sessionId, clientSeqId))
                .observe(getRunningLifecycleOwner(), new Observer<NetResponse<TmgpFinalSummaryKeywordsResponse>>() {
                    @Override
                    public void onChanged(NetResponse<TmgpFinalSummaryKeywordsResponse> response) {
                        if (!isRunning()) {
                            return;
                        }
                        if (response.isSuccess()) {
                            showKeywordsTip(response.getData());
                        } else if (index + 1 >= KEYWORDS_POLL_TIMES_MAX) {
                            LogUtils.d(TAG, "关键词轮询超时 code=" + response.getCode() + "  msg=" + response.getMsg());
                            showFailedTip();
                        } else {
                            getUiHandler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    requestKeywords(index + 1);
                                }
                            }, KEYWORDS_POLL_INTERVAL);
                        }
                    }
                });
    }

    private void showKeywordsTip(TmgpFinalSummaryKeywordsResponse data) {
        String keywords = data.keyword == null ? "" : TextUtils.join("、", data.keyword);
        KeywordsTipView keywordsTipView = new KeywordsTipView(getContext(), 8000L, 15000L, keywords, "查看详情", new HolderViewAdapter(),
                new KeywordsTipView.TipsViewOnClickListener() {
                    @Override
                    public void onClick(View view, int displayId) {
                        IntentUriHelper.jumpByUrl(getContext(), data.url, true, displayId);
                    }
                });
        keywordsTipView.setReportData(createReportData(data.url));
        mFloatManagerAdapter.tipViewAttachToWindow(keywordsTipView);
        handleStopAdapter();
    }

    private void showFailedTip() {
        FailedTipView failedTipView = new FailedTipView(getContext(), 0L, 5000L, "本局战斗总结生成失败", "知道了", new HolderViewAdapter(), null);
        failedTipView.setReportData(createReportData(null));
        mFloatManagerAdapter.tipViewAttachToWindow(failedTipView);
        handleStopAdapter();
    }

    private Map<String, Object> createReportData(String clickUrl) {
        Map<String, Object> map = new HashMap<>();
        map.put("feature_key", "venus_gameai_tmgp_playing_operate");
        map.put("sessionId", sessionId);
        if (!TextUtils.isEmpty(clickUrl)) {
            map.put("clickUrl", clickUrl);
        }
        return map;
    }

    /**
     * 更新异常指标
     */
    public synchronized void updateExcReportConfig(List<String> configList) {
        excReportConfig.clear();
        if (configList != null && !configList.isEmpty()) {
            excReportConfig.addAll(configList);
        }
    }

    private boolean checkErrorReportState(String excIndex) {
        synchronized (this) {
            if (!excReportConfig.contains(excIndex)) {
                return false;
            }
        }
        return TmgpTempStateDataManager.getInstance().checkNeedImgExcReportScene(excIndex);
    }

    @Override
    public String getTag() {
        return TAG;
    }
}
