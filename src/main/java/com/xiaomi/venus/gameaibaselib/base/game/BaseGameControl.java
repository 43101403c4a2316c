/*
 * Drives the AI feature for one game package. It uses the subclass's setting list to decide
 * whether to start a game adapter; if not, it may schedule a delayed guide tip that asks the user
 * to turn the feature on. controlReady starts everything and moves its own LifecycleRegistry to
 * RESUMED, so subclasses can observe LiveData against it in bindLiveData. controlRelease cancels
 * any pending guide and stops the adapter and floats. The start and stop methods are synchronized
 * on the instance, and controlRunning is volatile so the delayed guide runnable reads its current
 * value.
 */
package com.xiaomi.venus.gameaibaselib.base.game;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;

import com.xiaomi.venus.gameaibaselib.Joyose.JoyoseEngin;
import com.xiaomi.venus.gameaibaselib.R;
import com.xiaomi.venus.gameaibaselib.base.floatview.AiTipsView;
import com.xiaomi.venus.gameaibaselib.base.floatview.BaseFloatManagerAdapter;
import com.xiaomi.venus.gameaibaselib.bean.GameUsageGuideData;
import com.xiaomi.venus.gameaibaselib.bean.GuideSettingConfig;
import com.xiaomi.venus.gameaibaselib.bean.ScreenShortType;
import com.xiaomi.venus.gameaibaselib.bean.SettingData;
import com.xiaomi.venus.gameaibaselib.config.AiConfigManager;
import com.xiaomi.venus.gameaibaselib.manager.GameUsageGuideDataManager;
import com.xiaomi.venus.gameaibaselib.settings.AiSettingsManager;
import com.xiaomi.venus.gameaibaselib.utils.IntentUriHelper;
import com.xiaomi.venus.gameaibaselib.utils.LogUtils;
import com.xiaomi.venus.gameaibaselib.utils.PadUtils;
import com.xiaomi.venus.gameaibaselib.utils.screenshort.ScreenShortUtils;

import java.util.List;

public abstract class BaseGameControl<T extends BaseGameAdapter, S extends BaseFloatManagerAdapter> implements LifecycleOwner {

    private final Context context;
    private final String packageName;
    private final WindowManager windowManager;
    private final JoyoseEngin joyoseEngin;
    private final List<SettingData> settingDataList;
    // 生命周期管理类
    private final LifecycleRegistry lifecycleRegistry = new LifecycleRegistry(this);

    // 运行控制
    private volatile boolean controlRunning = false;

    // UI管理类
    private S floatManagerAdapter;

    private String gameId;

    // 数据适配类
    protected T gameAdapter;

    // 截图方式
    protected ScreenShortType screenShortType;

    // handler
    private final Handler uiHandler = new Handler(Looper.getMainLooper());
    private OpenGuideRunnable openGuideRunnable;
    /**
     * True from the moment a guide runnable is scheduled until it fires or is cancelled; it blocks
     * duplicate scheduling.
     */
    private boolean isCheckingGuideSetting = false;

    public BaseGameControl(Context context, String packageName, WindowManager windowManager, JoyoseEngin joyoseEngin) {
        this.context = context;
        this.packageName = packageName;
        this.windowManager = windowManager;
        this.joyoseEngin = joyoseEngin;
        // getNeedCheckedSettingDataList runs inside the constructor, before any subclass field
        // initializers, so implementations must not depend on subclass fields.
        this.settingDataList = getNeedCheckedSettingDataList();
        try {
            gameId = AiSettingsManager.getInstance().checkGameIdByPackageName(context, packageName);
        } catch (Exception e) {
            // If the lookup fails, the game id is left empty rather than null.
            gameId = "";
        }
    }

    public abstract S createNewFloatManager();
    public abstract T createNewGameAdapter();
    public abstract List<SettingData> getNeedCheckedSettingDataList();
    public abstract ScreenShortType createScreenShortType();

    /**
     * 初始化
     *
     */
    public synchronized final void controlReady() {
        // Repeat calls while running do nothing until controlRelease clears the flag.
        if (controlRunning) {
            return;
        }
        controlRunning = true;
        // The float manager is created once and kept across release and later ready calls.
        if (floatManagerAdapter == null) {
            floatManagerAdapter = createNewFloatManager();
        }
        // 启动 Adapter
        startAdapter();

        // 恢复状态
        if (lifecycleRegistry.getCurrentState() != Lifecycle.State.RESUMED) {
            // Nothing in this class moves the lifecycle back, so after the first call it stays
            // RESUMED and bindLiveData runs only once per instance.
            lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_CREATE);
            lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_START);
            lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_RESUME);
            bindLiveData();
        }
    }

    public abstract void bindLiveData();

    public synchronized void startAdapter() {
        // An existing adapter is kept; stopAdapter sets it to null, so the next call builds a
        // fresh one.
        if (gameAdapter != null) {
            return;
        }
        if (checkSwitchOpen()) {
            PadUtils.updateGravityMode(context, getPackageName());
            // 创建ScreenShort
            screenShortType = createScreenShortType();
            // A null screenshot type skips the capability check, and the adapter is still created
            // with a null type.
            if (screenShortType != null) {
                ScreenShortUtils.init(getContext(), getWindowManager());
                // Without screenshot capability no adapter is created, so a later startAdapter
                // call will try again.
                if (!ScreenShortUtils.checkCanScreenShort(screenShortType)) {
                    LogUtils.d(getClass().getSimpleName(), "无截图能力，无法开启AI功能");
                    return;
                }
            }

            gameAdapter = createNewGameAdapter();
            gameAdapter.setScreenShortType(screenShortType);
            gameAdapter.ready();
        } else if (checkSwitchCloudOpen()){
            checkNeedShowGuideTips();
        }
    }

    protected void checkNeedShowGuideTips() {
        if (isCheckingGuideSetting) {
            return;
        }
        GameUsageGuideData gameUsageGuideData = GameUsageGuideDataManager.getInstance().getGameUsageGuideDataSpByGameId(getContext(), getGameId());
        // No tip is shown when the stored guide data reports isOpened, or when no guide config
        // exists for this game id.
        if (gameUsageGuideData.isOpened()) {
            return;
        }
        GuideSettingConfig guideSettingConfig = AiConfigManager.getInstance().getGuideConfig().getConfigByGameId(getGameId());
        if (guideSettingConfig == null) {
            return;
        }
        if (guideSettingConfig.checkNeedShowGuide(gameUsageGuideData)) {
            isCheckingGuideSetting = true;
            // Any earlier pending runnable is cancelled, so only the newest one fires.
            if (openGuideRunnable != null) {
                uiHandler.removeCallbacks(openGuideRunnable);
            }
            openGuideRunnable = new OpenGuideRunnable(guideSettingConfig, gameUsageGuideData);
            // The delay is configured in seconds; a delay of 5 becomes 5000 ms on the main looper.
            uiHandler.postDelayed(openGuideRunnable, guideSettingConfig.getDelayTime() * 1000L);
        }
    }

    private class OpenGuideRunnable implements Runnable {

        private GuideSettingConfig guideSettingConfig;
        private GameUsageGuideData gameUsageGuideData;

        public OpenGuideRunnable(GuideSettingConfig guideSettingConfig, GameUsageGuideData gameUsageGuideData) {
            this.guideSettingConfig = guideSettingConfig;
            this.gameUsageGuideData = gameUsageGuideData;
        }

        @Override
        public void run() {
            // Cleared first, so later checks may schedule again even if this run shows nothing.
            isCheckingGuideSetting = false;
            if (guideSettingConfig == null) {
                return;
            }
            if (gameUsageGuideData == null) {
                return;
            }
            // The conditions are checked again because settings or the running state may have
            // changed during the delay.
            if (controlRunning && !checkSwitchOpen() && checkSwitchCloudOpen()) {
                // The duration is also configured in seconds; tapping the tip opens the config's
                // link with the click type.
                floatManagerAdapter.showTipsView(guideSettingConfig.getContent(), getContext().getString(R.string.open_guide_button_text), guideSettingConfig.getDuration() * 1000L, gameId, new AiTipsView.TipsViewOnClickListener() {
                    @Override
                    public void onClick(View view, int clickType) {
                        IntentUriHelper.jumpByUrl(getContext(), guideSettingConfig.getLink(), true, clickType);
                    }
                });
                // Records the show time and increments the count, then saves both, so the next
                // checkNeedShowGuide receives the updated record.
                gameUsageGuideData.setLastGuideTime(System.currentTimeMillis());
                gameUsageGuideData.setFrequencyTimes(gameUsageGuideData.getFrequencyTimes() + 1);
                GameUsageGuideDataManager.getInstance().updateGameUsageGuideDataSpByGameId(getContext(), getGameId(), gameUsageGuideData);
            }
        }
    }

    /**
     * True if any setting's enable LiveData holds TRUE; a null value counts as off. A null or
     * empty list counts as open, so in that case the cloud branch in startAdapter is never taken.
     */
    public boolean checkSwitchOpen() {
        if (settingDataList != null && !settingDataList.isEmpty()) {
            for (SettingData settingData : settingDataList) {
                if (Boolean.TRUE.equals(settingData.getEnableLiveData().getValue())) {
                    return true;
                }
            }
            return false;
        } else {
            return true;
        }
    }

    /**
     * True if any setting's cloud state is above zero; a null or empty list also yields true.
     */
    public boolean checkSwitchCloudOpen() {
        if (settingDataList != null && !settingDataList.isEmpty()) {
            for (SettingData settingData : settingDataList) {
                if (settingData.getCloudState() > 0) {
                    return true;
                }
            }
            return false;
        } else {
            return true;
        }
    }

    /**
     * Stops and drops the adapter and closes all floats, but keeps the float manager and leaves
     * the controlRunning flag unchanged.
     */
    public final synchronized void stopAdapter() {
        if (gameAdapter != null) {
            gameAdapter.stopAdapter();
            gameAdapter = null;
        }
        if (floatManagerAdapter != null) {
            floatManagerAdapter.closeAllFloat();
        }
    }

    public final synchronized void controlRelease() {
        // The pending guide is cancelled even when the control is not running.
        if (openGuideRunnable != null) {
            uiHandler.removeCallbacks(openGuideRunnable);
        }
        isCheckingGuideSetting = false;
        if (!controlRunning) {
            return;
        }
        controlRunning = false;
        stopAdapter();
    }

    @Override
    public Lifecycle getLifecycle() {
        return lifecycleRegistry;
    }

    public Context getContext() {
        return context;
    }

    public String getPackageName() {
        return packageName;
    }

    public WindowManager getWindowManager() {
        return windowManager;
    }

    public T getGameAdapter() {
        return gameAdapter;
    }

    public S getFloatManagerAdapter() {
        return floatManagerAdapter;
    }

    public boolean isControlRunning() {
        return controlRunning;
    }

    public JoyoseEngin getJoyoseEngin() {
        return joyoseEngin;
    }

    public String getGameId() {
        return gameId;
    }

    public ScreenShortType getScreenShortType() {
        return screenShortType;
    }
}
