/*
 * Turns the color-block auto pick on while a local model sees the game's main interface and off
 * when it does not. Every 1000 ms a screenshot without OCR goes to the local model; a positive
 * uiState starts picking on the UI thread, and a zero or negative one stops it. The model is told
 * to check the margin on the first frame and on every tenth valid frame. Two zero results in a row
 * may raise a warning toast when YuanshenTempStateDataManager allows it.
 */
package com.xiaomi.venus.gameaiyuanshenlib.gamestepadapter;

import android.app.Application;
import android.content.Context;

import com.xiaomi.ocr.OcrRegional;
import com.xiaomi.venus.gameaibaselib.base.game.BaseGameStepAdapter;
import com.xiaomi.venus.gameaibaselib.bean.net.LocalModelResponse;
import com.xiaomi.venus.gameaibaselib.utils.LogUtils;
import com.xiaomi.venus.gameaibasesolib.bean.BitmapData;
import com.xiaomi.venus.gameaiyuanshenlib.R;
import com.xiaomi.venus.gameaiyuanshenlib.YuanshenFloatManagerAdapter;
import com.xiaomi.venus.gameaiyuanshenlib.YuanshenTempStateDataManager;
import com.xiaomi.venus.gameaiyuanshenlib.bean.model.YuanshenLocalMainSceneDetail;
import com.xiaomi.venus.gameaiyuanshenlib.colorpick.ColorPickManager;
import com.xiaomi.venus.gameaiyuanshenlib.utils.YuanshenLocalModelUtils;

import java.util.List;
import java.util.Map;

/**
 * 原神自动拾取操作处理   本地模型
 * ui主页面时，触发自动拾取（色块点击）
 */
public class YuanshenAutoPickStepAdapter extends BaseGameStepAdapter<YuanshenFloatManagerAdapter> {


    public static final String TAG = "YuanshenAutoPickAdapter";

    /**
     * Valid frames between margin checks; with 10, nine frames skip the check and the tenth turns
     * it back on for the next call.
     */
    private static final int MAX_WITHOUT_CHECK_MARGIN_TIMES = 10;

    private volatile boolean autoPickState = false;

    /**
     * Last non-positive result and the count of consecutive frames that produced it; starting at 1
     * makes the first non-positive result count as a change.
     */
    private int mainSceneModelResult = 1;
    /*游戏界面连续同值次数*/
    private int mainSceneModelSameTimes = 0;

    /**
     * Passed to the model on every frame; true after start, after picking stops and after every
     * tenth valid frame.
     */
    private boolean isNeedCheckMargin = true;

    private int withoutCheckMarginTimes = 0;


    public YuanshenAutoPickStepAdapter(Context context, String gamePackageName, YuanshenFloatManagerAdapter floatAdapter, OnActionListener onActionListener) {
        super(context, gamePackageName, floatAdapter, onActionListener);
    }

    /**
     * Registers the color picker once; the flag blocks a second registration.
     */
    private void startAutoPick() {
        if (autoPickState) {
            return;
        }
        LogUtils.d(TAG, "符合识别条件，开启自动拾取操作");
        ColorPickManager.INSTANCE.registerColorPicker();
        autoPickState = true;
    }

    /**
     * Also resets margin state so the next main-interface frame is checked with the margin.
     */
    private void stopAutoPick() {
        if (!autoPickState) {
            return;
        }
        LogUtils.d(TAG, "关闭自动拾取操作");
        ColorPickManager.INSTANCE.unRegisterColorPicker();
        autoPickState = false;
        isNeedCheckMargin = true;
        withoutCheckMarginTimes = 0;
    }

    private boolean autoPickRunning() {
        return autoPickState;
    }

    @Override
    public void onReadyAdapter() {
        // Initialized with the application context, cast to Application, before the base class
        // readies the adapter.
        ColorPickManager.INSTANCE.initColorPick((Application) getContext().getApplicationContext());
        super.onReadyAdapter();
    }

    @Override
    public String getTag() {
        return TAG;
    }

    @Override
    public void onStartAdapter() {
        super.onStartAdapter();
        // Counters shared with the frame handler are reset under the same lock it uses.
        synchronized (this) {
            mainSceneModelResult = 1;
            mainSceneModelSameTimes = 0;
        }
        isNeedCheckMargin = true;
        withoutCheckMarginTimes = 0;
    }

    @Override
    public void onStopAdapter() {
        super.onStopAdapter();
        synchronized (this) {
            mainSceneModelResult = 1;
            mainSceneModelSameTimes = 0;
        }
        isNeedCheckMargin = true;
        withoutCheckMarginTimes = 0;
    }

    @Override
    public void onDestroyAdapter() {
        super.onDestroyAdapter();
        // onStopAdapter does not call stopAutoPick, so destroy is where a still-registered picker
        // is released.
        stopAutoPick();
    }

    @Override
    protected long getScreenShortDuration() {
        return 1000;
    }

    @Override
    protected List<OcrRegional> getScreenShortOcrLocations(int width, int height, String resolution) {
        // Only the local model reads the frame, so no OCR regions are requested.
        return null;
    }

    @Override
    public void handleScreenShortBitmapData(BitmapData data, Map<OcrRegional, String> ocrResults) {
        // The model runs before the running check, so a result that finishes after stop is
        // discarded.
        LocalModelResponse<YuanshenLocalMainSceneDetail> response = YuanshenLocalModelUtils.identifyYuanshenMainScene(data, isNeedCheckMargin, true);
        if (!isRunning()) {
            return;
        }
        if (response.isSuccess() && response.getData() != null) {
            handleYuanshenMainScene(response.getData().getUiState());
        }
    }

    private void handleYuanshenMainScene(int result) {
        // Any positive uiState counts as the main interface and clears the non-main streak.
        if (result > 0) {//主页面有效状态
            synchronized (this) {
                mainSceneModelResult = 1;//结果重置
                mainSceneModelSameTimes = 0;
            }
            // Example: from 0, valid frames one to nine set the flag false; the tenth reaches 10,
            // sets it true and resets to 0, so the next call checks the margin.
            withoutCheckMarginTimes++;
            if (withoutCheckMarginTimes >= MAX_WITHOUT_CHECK_MARGIN_TIMES) {//超过一定轮次，检测一次margin图片判断
                isNeedCheckMargin = true;
                withoutCheckMarginTimes = 0;
            } else {//非margin检测轮次
                isNeedCheckMargin = false;
            }
            // Checked before posting to avoid queuing start tasks while picking is on;
            // startAutoPick still ignores duplicates.
            if (!autoPickRunning()) {
                runOnUI(new Runnable() {
                    @Override
                    public void run() {
                        // Rechecked on the UI thread because the adapter may stop between posting
                        // and running.
                        if (!isRunning()) {
                            return;
                        }
                        startAutoPick();
                    }
                });
            }
        } else {
            // Example: results 0, 0, 0 give counts 1, 2, 3, while -1 followed by 0 gives 1 and 1
            // because the value changed.
            synchronized (YuanshenAutoPickStepAdapter.this) {
                if (mainSceneModelResult == result) {
                    mainSceneModelSameTimes++;
                } else {
                    mainSceneModelResult = result;
                    mainSceneModelSameTimes = 1;
                }
            }
            // Fires only when the count equals exactly 2 for result 0, so a streak of zeros raises
            // at most one toast and negative results raise none.
            if (mainSceneModelSameTimes == 2 && mainSceneModelResult == 0) {
                if (YuanshenTempStateDataManager.getInstance().ifNeedShowMainSceneLimitWarnToast()) {
                    runOnUI(new Runnable() {
                        @Override
                        public void run() {
                            if (!isRunning()) {
                                return;
                            }
                            mFloatManagerAdapter.showToast(getContext().getString(R.string.yuanshen_autopick_mainscene), 3000, getGameId(), getOperateFeatureKey());
                        }
                    });
                }
            }
            // After the update above the count is at least 1, so any non-positive frame stops a
            // running picker.
            if (mainSceneModelSameTimes >= 1) {//非主页面有效状态，关闭拾取
                if (autoPickRunning()) {
                    runOnUI(new Runnable() {
                        @Override
                        public void run() {
                            if (!isRunning()) {
                                return;
                            }
                            stopAutoPick();
                        }
                    });
                }
            }
        }
    }

    @Override
    public void onJoyoseGameStatusChange(String pkg, String key) {
        super.onJoyoseGameStatusChange(pkg, key);
    }


}
