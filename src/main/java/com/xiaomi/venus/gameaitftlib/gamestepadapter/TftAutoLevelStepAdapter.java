package com.xiaomi.venus.gameaitftlib.gamestepadapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.text.TextUtils;

import com.xiaomi.ocr.OcrRegional;
import com.xiaomi.venus.gameaibaselib.base.game.BaseGameStepAdapter;
import com.xiaomi.venus.gameaibaselib.bean.net.LocalModelResponse;
import com.xiaomi.venus.gameaibaselib.config.AiConfigManager;
import com.xiaomi.venus.gameaibaselib.event_track.EventTrackManager;
import com.xiaomi.venus.gameaibaselib.utils.LogUtils;
import com.xiaomi.venus.gameaibaselib.utils.screenshort.ScreenShortUtils;
import com.xiaomi.venus.gameaibasesolib.bean.BitmapData;
import com.xiaomi.venus.gameaicommonlib.input.GameAssistInputManager;
import com.xiaomi.venus.gameaitftlib.R;
import com.xiaomi.venus.gameaitftlib.TftFloatManagerAdapter;
import com.xiaomi.venus.gameaitftlib.bean.model.TftExperienceDetail;
import com.xiaomi.venus.gameaitftlib.bean.model.TftMoneyDetail;
import com.xiaomi.venus.gameaitftlib.bean.model.TftSceneDetail;
import com.xiaomi.venus.gameaitftlib.utils.TftLocalModelUtils;
import com.xiaomi.venus.gameaitftlib.widget.tipview.TftAutoLevelView;
import com.xiaomi.venus.gameaitftsolib.TftAiModelStaticControl;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 云顶之弈助手 自动升级规则控制类
 */
public class TftAutoLevelStepAdapter extends BaseGameStepAdapter<TftFloatManagerAdapter> {

    /**
     * run() divides by these two values to turn remaining gold and needed experience into click
     * counts.
     */
    private static final int LEVEL_BY_ONCE = 4;// 每次升级增加4点经验
    private static final int GOLD_BY_ONCE = 4;// 每次升级花费4金币

    private static final String RESOLUTION_2400_1080 = "2400*1080";
    private static final String RESOLUTION_2772_1280 = "2772*1280";
    private static final String RESOLUTION_3008_1880 = "3008*1880";

    // 经验购买按钮的位置
    private static final Point clickResolution2400_1080 = new Point(153, 954);
    private static final Point clickResolution2772_1280 = new Point(228, 1134);
    private static final Point clickResolution3008_1880 = new Point(534, 1628);

    // 所有支持模型计算处理的分辨率
    public static final Map<String, Point> clickResolutions = new HashMap<>();

    static {
        // Keys must match BitmapData.getResolution() exactly. Any other resolution dismisses the
        // view or ends the task. run() looks up its click point here without a null check.
        clickResolutions.put(RESOLUTION_2400_1080, clickResolution2400_1080);
        clickResolutions.put(RESOLUTION_2772_1280, clickResolution2772_1280);
        clickResolutions.put(RESOLUTION_3008_1880, clickResolution3008_1880);
    }

    /**
     * Written both from the screenshot callback and from UI-thread runnables, hence volatile.
     * showFloatView and dismissFloatView re-check it, so a duplicate posted runnable does nothing.
     */
    private volatile boolean isAutoLevelState = false;

    private volatile TftAutoLevelView tftAutoLevelView;

    // 自动升级的任务线程
    private AutoLevelThread task;

    public TftAutoLevelStepAdapter(Context context, String ownerHostPackageName, TftFloatManagerAdapter floatManagerAdapter, OnActionListener actionListener) {
        super(context, ownerHostPackageName, floatManagerAdapter, actionListener);
        GameAssistInputManager.INSTANCE.init(getContext());
    }

    @Override
    protected long getScreenShortDuration() {
        if (TftAiModelStaticControl.getInstance().getCurrentLoadLevel() == 2) {
            return 1200;// 高配机型1.2s
        }
        return 800L; // 低配 0.8s
    }

    @Override
    protected List<OcrRegional> getScreenShortOcrLocations(int width, int height, String currentResolution) {
        // No OCR regions are requested; the scene model runs on the whole bitmap in
        // handleScreenShortBitmapData instead.
        return null; // 此模式下需要单独处理分辨率转换
    }

    @Override
    public void handleScreenShortBitmapData(BitmapData bitmapData, Map<OcrRegional, String> ocrResult) {
        // 先判断是否支持该分辨率
        if (!clickResolutions.containsKey(bitmapData.getResolution())) {
            LogUtils.d(getTag(), "handleScreenShortBitmapData 不支持的分辨率");
            if (isAutoLevelState) {
                runOnUI(new Runnable() {
                    @Override
                    public void run() {
                        dismissFloatView();
                    }
                });
            }
            return;
        }
        // 模型截图识别
        LocalModelResponse<TftSceneDetail> sceneResponse = TftLocalModelUtils.identifyTftScene(bitmapData, true, getContext());
        // The view shows only while the module runs and the model reports scene 301008. Any
        // failed, empty or null result counts as leaving the scene.
        if (isRunning() && sceneResponse.isSuccess() && sceneResponse.getData() != null && sceneResponse.getData().getSceneIds() != null && sceneResponse.getData().containScene("301008")) {
            if (!isAutoLevelState) {// 命中自动升级场景
                runOnUI(new Runnable() {
                    @Override
                    public void run() {
                        showFloatView();
                    }
                });
            }
        } else {
            if (isAutoLevelState) { // 退出自动升级场景
                runOnUI(new Runnable() {
                    @Override
                    public void run() {
                        dismissFloatView();
                    }
                });
            }
        }
    }

    @Override
    public String getTag() {
        return "TftAutoLevelStepAdapter";
    }

    @Override
    public void onDestroyAdapter() {
        dismissFloatView();
    }

    private void dismissFloatView() {
        // This guard releases the view at most once per show, even when onDestroyAdapter and a
        // scene-exit post both arrive.
        if (!isAutoLevelState) {
            return;
        }
        isAutoLevelState = false;
        mFloatManagerAdapter.releaseTftAutoLevelView();
    }

    private void stopAutoLevelTask() {
        if (task != null) {
            // cancel() only sets a flag, so the old thread stops at its next isRun() check rather
            // than at once.
            task.cancel();
            task = null;
        }
    }

    private void startAutoLevelTask() {
        // 先停止已有的task
        stopAutoLevelTask();
        // Only the newest task is tracked. A replaced thread may still finish its current sleep or
        // click batch before it sees its flag.
        task = new AutoLevelThread();
        task.start();
    }

    /**
     * 展示自动升级的悬浮窗
     */
    private void showFloatView() {
        if (isAutoLevelState) {
            return;
        }
        isAutoLevelState = true;

        // The view and its listener are built once and reused on later shows. The listener checks
        // isRunning() when clicked, not when it was created.
        if (tftAutoLevelView == null) {
            tftAutoLevelView = new TftAutoLevelView(getContext(), true, 0, 0, null);
            tftAutoLevelView.setOnClickListener(new TftAutoLevelView.OnClickListener() {
                @Override
                public void onClick() {
                    if (isRunning()) {
                        startAutoLevelTask();
                        // 升级点击上报
                        reportAutoLevelClick();
                    }
                }
            });
        }
        mFloatManagerAdapter.autoLevelViewAttachToWindow(tftAutoLevelView);
        // 升级按钮曝光
        reportAutoLevelExpose();
    }

    /**
     * 自动升级模式下场景判断数据错误
     */
    private void showDataErrorToast() {
        showToast(getContext().getString(R.string.tft_auto_level_data_error));
    }

    /**
     * 自动升级模式下金币不足
     */
    private void showNoMoneyToast() {
        showToast(getContext().getString(R.string.tft_auto_level_no_enough));
    }

    /**
     * 展示提示浮窗
     *
     * @param data
     */
    private void showToast(final String data) {
        runOnUI(new Runnable() {
            @Override
            public void run() {
                mFloatManagerAdapter.showToast(data, 3000);
            }
        });
    }

    /**
     * 上报升级按钮的曝光
     */
    private void reportAutoLevelExpose() {
        Map<String, Object> map = new HashMap<>();
        map.put("item_pos", "item_ai_oneclickupgrade");
        map.put("feature_key", "venus_gameai_tft_autolevel_operate");
        EventTrackManager.getInstance().trackExpose(map);
    }

    /**
     * 上报识别升级按钮的点击
     */
    private void reportAutoLevelClick() {
        Map<String, Object> map = new HashMap<>();
        map.put("item_pos", "item_ai_oneclickupgrade_click");
        map.put("feature_key", "venus_gameai_tft_autolevel_operate");
        EventTrackManager.getInstance().trackClick(map);
    }

    public class AutoLevelThread extends Thread {

        // 需要计算的数学目标值
        private int targetLevel = -1;
        private int errorTimes = 0;
        private volatile boolean isCancel = false;
        private boolean isNoMoney = false;

        public void cancel() {
            LogUtils.d(getTag(), "AutoLevelThread cancel");
            isCancel = true;
        }

        private boolean isRun() {
            return !isCancel && isRunning(); // 当前模块、当前线程都没有被取消
        }

        /**
         * Reads scene, experience and gold from one screenshot. It returns null for a recoverable
         * miss, which run() counts as one error. It throws TftAutoLevelErrorStopException when the
         * task must end without a toast.
         */
        public AutoLevelNeedModelData getAutoLevelNeedModelData() throws TftAutoLevelErrorStopException {
            // The bitmap is recycled in the finally block on every exit, including throws and null
            // returns, so bitmapData must not outlive this call.
            Bitmap bitmap = ScreenShortUtils.getScreenShort(mFloatManagerAdapter.getWindowManager(), getScreenShortType());
            try {
                // 线程已经停止 不运行
                if (!isRun()) {
                    throw new TftAutoLevelErrorStopException("自动升级任务被取消");
                }
                // 截图失败
                if (bitmap == null) {
                    throw new TftAutoLevelErrorStopException("截图失败");
                }
                BitmapData bitmapData = new BitmapData(bitmap);
                // 不支持的分辨率
                if (!clickResolutions.containsKey(bitmapData.getResolution())) {
                    throw new TftAutoLevelErrorStopException("不支持的分辨率");
                }
                // 模型场景识别
                LocalModelResponse<TftSceneDetail> sceneResponse = TftLocalModelUtils.identifyTftScene(bitmapData, false, getContext());
                // Cancellation is re-checked after each model call, since it may arrive while that
                // call runs.
                if (!isRun()) {
                    throw new TftAutoLevelErrorStopException("自动升级任务被取消");
                }
                if (!sceneResponse.isSuccess() || sceneResponse.getData() == null || sceneResponse.getData().getSceneIds() == null || !sceneResponse.getData().containScene("301008")) {
                    // 不在自动升级场景内
                    LogUtils.d(getTag(), "handleOcrResult 非自动升级目标场景");
                    return null;
                }
                // 经验识别
                LocalModelResponse<TftExperienceDetail> experienceResponse = TftLocalModelUtils.identifyTftExp(bitmapData, sceneResponse.getData().isPositiveLand());
                if (!isRun()) {
                    throw new TftAutoLevelErrorStopException("自动升级任务被取消");
                }
                if (!experienceResponse.isSuccess() || experienceResponse.getData() == null) {
                    return null;
                }
                // 金币识别
                LocalModelResponse<TftMoneyDetail> moneyResponse = TftLocalModelUtils.identifyTftMoney(bitmapData, sceneResponse.getData().isPositiveLand());
                if (!isRun()) {
                    throw new TftAutoLevelErrorStopException("自动升级任务被取消");
                }
                if (!moneyResponse.isSuccess() || moneyResponse.getData() == null) {
                    return null;
                }
                TftMoneyDetail moneyDetail = moneyResponse.getData();
                TftExperienceDetail tftExperienceDetail = experienceResponse.getData();
                // Both strings must be non-empty. run() parses them and counts a non-numeric value
                // as one more error.
                if (!TextUtils.isEmpty(tftExperienceDetail.getNeedExp()) && !TextUtils.isEmpty(moneyDetail.getGold())) {
                    // 获取数据成功 进行下一步的逻辑判断、决策
                    return new AutoLevelNeedModelData(tftExperienceDetail, moneyDetail, bitmapData.getResolution());
                } else {
                    LogUtils.d(getTag(), "handleOcrResult 识别失败");
                    return null;
                }
            } finally {
                if (bitmap != null) {
                    bitmap.recycle();
                }
            }
        }

        @Override
        public void run() {
            // The loop ends after three counted failures. A level-up, max level, cancellation or
            // interruption returns early and shows no toast.
            for (; errorTimes < 3; ) {
                try {
                    // 保留间隔 尝试计算3次
                    if (errorTimes != 0) {
                        sleep(600L);
                    }
                    AutoLevelNeedModelData modelData = getAutoLevelNeedModelData();
                    if (modelData == null) {
                        errorTimes++;
                        continue;
                    }
                    // 进行升级逻辑的判断
                    TftMoneyDetail tftMoneyDetail = modelData.getTftMoneyDetail();
                    TftExperienceDetail tftExperienceDetail = modelData.getTftExperienceDetail();
                    int currentLevel;
                    int needExp;
                    int currentGold;
                    try {
                        // 解析识别出的等级、所需经验和金币
                        currentLevel = Integer.parseInt(tftExperienceDetail.getLevel());
                        // 已满级
                        if (TextUtils.equals("已满", tftExperienceDetail.getNeedExp())) {
                            return;
                        }
                        needExp = Integer.parseInt(tftExperienceDetail.getNeedExp());
                        currentGold = Integer.parseInt(tftMoneyDetail.getGold());
                    } catch (NumberFormatException nf) {
                        LogUtils.d(getTag(), "handleOcrResult 识别结果解析失败");
                        errorTimes++;
                        continue;
                    }
                    // 经验升级逻辑判断
                    if (currentLevel >= 10 || needExp <= 0) {
                        LogUtils.d(getTag(), "handleOcrResult 已经满级 currentLevel=" + currentLevel + "   needExp=" + needExp);
                        return;
                    }
                    // The target is fixed on the first successful read. Resetting errorTimes means
                    // misses before it do not count toward the limit of three.
                    if (targetLevel == -1) {// 第一次 计算目标值
                        // 以lv后+1为目标 计算需要的点击次数 进行操作
                        targetLevel = currentLevel + 1;
                        errorTimes = 0;
                    } else {
                        // A read still below target counts as a failure, but it falls through and
                        // buys again with the fresh numbers.
                        if (currentLevel < targetLevel) {
                            LogUtils.d(getTag(), "handleOcrResult 升级失败");
                            errorTimes++;
                        } else if (currentLevel == targetLevel) { // 命中目标值 升级成功
                            LogUtils.d(getTag(), "handleOcrResult 升级成功");
                            return;
                        }
                    }
                    // 计算需要点击的次数
                    int autoLevelLimitMoney = AiConfigManager.getInstance().getTftConfig().getConfig().getAutoLevelLimitMoney();
                    // 防止低于最小阈值
                    currentGold = currentGold - autoLevelLimitMoney;
                    // 避免4的倍数 刚好点满 进1位 避免临界值超率
                    needExp = needExp + LEVEL_BY_ONCE;
                    // Adding 4 and then taking (needExp - 1) / 4 gives ceil(needExp / 4): needExp
                    // 6 becomes 10 and needs 2 clicks, and 8 becomes 12 and also needs 2. With 30
                    // gold and a limit of 10, 20 / 4 allows 5 clicks. Gold below the limit goes
                    // negative and allows 0 clicks at most. At least 1 click is always needed, so
                    // that case is reported as no money.
                    int clickDataTimes = currentGold / GOLD_BY_ONCE;
                    int clickNeedTimes = (needExp - 1) / LEVEL_BY_ONCE;
                    if (clickDataTimes < clickNeedTimes) {
                        errorTimes++;
                        isNoMoney = true;
                        continue;
                    }
                    isNoMoney = false;
                    // 获取当前的分辨率对应的坐标点
                    Point point = clickResolutions.get(modelData.getResolution());
                    // 执行操作命令
                    try {
                        // The resolution was already checked against clickResolutions in
                        // getAutoLevelNeedModelData, so point is non-null. The wait of 1000 ms
                        // plus 100 ms per click (1200 ms for 2 clicks) comes before the next read.
                        clickPoint(point, clickNeedTimes);
                        // 保存执行后的缓冲时间（操作时长）
                        sleep(1000 + clickNeedTimes * 100);
                    } catch (InterruptedException e) {
                        LogUtils.d(getTag(), "handleOcrResult sleep被中断");
                        // 代表任务被取消 需要中断任务
                        return;
                    }
                } catch (TftAutoLevelErrorStopException e) {
                    LogUtils.d(getTag(), "AutoLevelThread" + e.getMsg());
                    return; // 任务取消、截图失败等原因 导致线程中断
                } catch (InterruptedException e) {
                    LogUtils.d(getTag(), "handleOcrResult sleep被中断");
                    return;// 代表任务被取消 需要中断任务
                }
            }
            // isNoMoney holds the outcome of the last round that reached the gold check. Any other
            // final failure shows the data-error toast.
            if (isNoMoney) {
                showNoMoneyToast();
            } else {
                showDataErrorToast();
            }
        }

        /**
         * 点击点位
         *
         * @param point
         * @param times 点击的次数
         */
        private void clickPoint(Point point, int times) throws InterruptedException {
            // Each click checks only the module state, not isCancel, so a cancelled task still
            // finishes its batch. Once the module stops, the remaining iterations are skipped
            // without sleeping.
            for (int i = 0; i < times; i++) {
                if (isRunning()) {
                    GameAssistInputManager.INSTANCE.createClickGesture(point.x, point.y);
                    sleep(100L);
                }
            }
        }

    }

    /**
     * Holds the parsed model results and the resolution string but not the bitmap, so it stays
     * usable after the screenshot is recycled.
     */
    public static class AutoLevelNeedModelData {

        private TftMoneyDetail tftMoneyDetail;
        private TftExperienceDetail tftExperienceDetail;
        private String resolution;

        public AutoLevelNeedModelData(TftExperienceDetail tftExperienceDetail, TftMoneyDetail tftMoneyDetail, String resolution) {
            this.tftMoneyDetail = tftMoneyDetail;
            this.tftExperienceDetail = tftExperienceDetail;
            this.resolution = resolution;
        }

        public TftMoneyDetail getTftMoneyDetail() {
            return tftMoneyDetail;
        }

        public void setTftMoneyDetail(TftMoneyDetail tftMoneyDetail) {
            this.tftMoneyDetail = tftMoneyDetail;
        }

        public TftExperienceDetail getTftExperienceDetail() {
            return tftExperienceDetail;
        }

        public void setTftExperienceDetail(TftExperienceDetail tftExperienceDetail) {
            this.tftExperienceDetail = tftExperienceDetail;
        }

        public String getResolution() {
            return resolution;
        }

        public void setResolution(String resolution) {
            this.resolution = resolution;
        }
    }

    /**
     * Ends the thread without a toast. The message is stored in its own field rather than passed
     * to the superclass, so getMessage() returns null; log it with getMsg().
     */
    public static class TftAutoLevelErrorStopException extends Exception {

        private String msg;

        public String getMsg() {
            return msg;
        }

        public void setMsg(String msg) {
            this.msg = msg;
        }

        public TftAutoLevelErrorStopException(String msg) {
            this.msg = msg;
        }
    }


}
