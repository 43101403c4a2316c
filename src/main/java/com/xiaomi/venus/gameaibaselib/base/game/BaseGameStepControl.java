/*
 * Owns at most one game step adapter at a time and relays framework events to it. gameRun first
 * starts a step if canStartStepImmediately allows it, then marks the control running, drives the
 * control's own lifecycle to RESUMED, observes the setting's enable LiveData for event tracking
 * and calls bindLiveData. startStep records a tracking event, may show a toast for a suspended
 * feature at most once every seven days, then intoStep creates the adapter lazily and readies it.
 * finishStep destroys the adapter and drops it; gameStop destroys the lifecycle first and then
 * finishes the step. Query methods read the volatile adapter reference into a local and return
 * defaults when there is no adapter.
 */
package com.xiaomi.venus.gameaibaselib.base.game;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;

import com.xiaomi.ocr.OcrRegional;
import com.xiaomi.venus.gameaibaselib.base.floatview.BaseFloatManagerAdapter;
import com.xiaomi.venus.gameaibaselib.bean.ScreenShortType;
import com.xiaomi.venus.gameaibaselib.bean.SettingCommonCloudState;
import com.xiaomi.venus.gameaibaselib.bean.SettingData;
import com.xiaomi.venus.gameaibaselib.event_track.EventTrackManager;
import com.xiaomi.venus.gameaibaselib.settings.AiSettingsManager;
import com.xiaomi.venus.gameaibaselib.utils.LogUtils;
import com.xiaomi.venus.gameaibaselib.utils.SharedPreferenceUtils;
import com.xiaomi.venus.gameaibasesolib.bean.BitmapData;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class BaseGameStepControl<T extends BaseGameStepAdapter, S extends BaseFloatManagerAdapter> implements LifecycleOwner {

    protected final Context context;
    protected final String packageName;
    protected final S floatManagerAdapter;
    protected final BaseGameStepAdapter.OnActionListener actionListener;

    /**
     * The control is its own LifecycleOwner, so LiveData observers registered with this in gameRun
     * are removed when gameStop destroys the registry.
     */
    private final LifecycleRegistry lifecycleRegistry = new LifecycleRegistry(this);
    private volatile boolean controlRunning = false;
    /**
     * Volatile, and copied into a local by methods that are not synchronized, so a concurrent
     * finishStep setting it to null cannot slip in between the null check and the call.
     */
    private volatile T gameStepAdapter;
    private ScreenShortType screenShortType;

    public BaseGameStepControl(Context context,
                               String packageName,
                               S floatManagerAdapter,
                               BaseGameStepAdapter.OnActionListener actionListener) {
        this.context = context;
        this.packageName = packageName;
        this.floatManagerAdapter = floatManagerAdapter;
        this.actionListener = actionListener;
        this.controlRunning = false;
    }

    public final synchronized void gameRun() {
        // Runs before controlRunning becomes true and before the lifecycle resumes, so events
        // gated on isControlRunning are still dropped while the step starts.
        if (canStartStepImmediately()) {
            startStep();
        }
        controlRunning = true;
        // Observers and bindLiveData are registered only when the registry is not already RESUMED,
        // so repeated gameRun calls do not add duplicates.
        if (lifecycleRegistry.getCurrentState() != Lifecycle.State.RESUMED) {
            lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_CREATE);
            lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_START);
            lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_RESUME);
            if (getSettingData() != null) {
                // LiveData delivers its latest value to an observer whose owner is active, so if a
                // value is already set this tracks once right away, and again on every change.
                getSettingData().getEnableLiveData().observe(this, settingEnable -> {
                    trackEventAdapterControl();
                });
            }
            bindLiveData();
        }
    }

    private void trackEventAdapterControl() {
        SettingData data = getSettingData();
        // Nothing is tracked without setting data or a non-empty feature key.
        if (data != null && !TextUtils.isEmpty(getOperateFeatureKey())) {
            // Falls back to the package name if the lookup throws, whereas the adapter falls back
            // to an empty string.
            String gameId = packageName;
            try {
                gameId = AiSettingsManager.getInstance().checkGameIdByPackageName(context, packageName);
            } catch (Exception e) {
                e.printStackTrace();
            }
            Map<String, Object> params = new HashMap<>();
            params.put("game_id", gameId);
            params.put("feature_key", getOperateFeatureKey());
            // 1 when enabled is exactly TRUE; -1 for FALSE or no value yet.
            params.put("type", Boolean.TRUE.equals(data.getEnableLiveData().getValue()) ? 1 : -1);
            EventTrackManager.getInstance().trackEventAdapterControl(params);
        }
    }

    /**
     * 由 Control 进行进行处理
     */
    public abstract void onJoyoseGameStatusChange(String gameStatus, String statusValue);
    public final void handleJoyoseGameStatusChange(String gameStatus, String statusValue) {
        // The control's hook always runs first. The adapter call is not gated on controlRunning
        // here; the adapter applies its own canAcceptGameStatusChange gate.
        onJoyoseGameStatusChange(gameStatus, statusValue);
        T adapter = gameStepAdapter;
        if (adapter != null) {
            adapter.handleJoyoseGameStatusChange(gameStatus, statusValue);
        }
    }

    public void onMiuiFreeformStateusChange(boolean state) {

    }
    public final void handleMiuiFreeformStateusChange(boolean state) {
        // Freeform changes are dropped while the control is not running.
        if (isControlRunning()) {
            onMiuiFreeformStateusChange(state);
        }
    }

    public void onActionChannelChange(String newActionChannel) {
    }
    public final void handleActionChannelChange(String actionChannel) {
        // Both the control's hook and the adapter are skipped while the control is not running;
        // the adapter then applies its own gate.
        if (isControlRunning()) {
            onActionChannelChange(actionChannel);

            T adapter = gameStepAdapter;
            if (adapter != null) {
                adapter.handleActionChannelChange(actionChannel);
            }
        }
    }

    /**
     * @return true 则在 gameRun 时立即开始 step；false 需要之后自行调用 startStep
     */
    public abstract boolean canStartStepImmediately();

    public final synchronized void startStep() {
        // Only one adapter per step: a repeated startStep returns here, and neither tracking nor
        // the toast is repeated.
        if (gameStepAdapter != null) {
            return;
        }
        trackEventACT();
        try {
            SettingData settingData = getSettingData();
            // Shows the toast only when the feature is switched off, the cloud state parses as
            // SUSPEND and the operate state is positive.
            if (settingData != null
                    && settingData.getEnableLiveData().getValue() == Boolean.FALSE
                    && SettingCommonCloudState.parse(settingData.getCloudState()) == SettingCommonCloudState.SUSPEND
                    && settingData.getOperateState() > 0) {
                String toast = settingData.getCloudStateText();
                if (!TextUtils.isEmpty(toast)) {
                    // Rate limit shared across start and finish through one per-package timestamp.
                    boolean canShowWarn = checkShowFunctionVaildWarn();
                    if (canShowWarn) {
                        updateShowFunctionVaildTimestamp();
                        // Shows the toast for 3 * 1000 = 3000 ms; the timestamp is stored just
                        // before.
                        floatManagerAdapter.showToast(toast, 3*1000L);
                    }
                }
            }
        } catch (Exception e) {
            LogUtils.e("BaseGameStepControl", "startStep showToast error e=" + e.toString(), e);
        }
        intoStep();
    }

    /**
     * 仅仅负责创建StepAdapter，不检测播报提示
     */
    public synchronized void intoStep() {
        // If an adapter already exists, creation is skipped but handleReadyAdapter still runs;
        // readyState keeps that from repeating the ready hook.
        if (gameStepAdapter == null) {
            gameStepAdapter = createNewGameStepAdapter();
            // Copied once at creation; later calls to setScreenShortType on the control do not
            // reach an adapter that already exists.
            gameStepAdapter.setScreenShortType(screenShortType);
            gameStepAdapter.setOperateFeatureKey(getOperateFeatureKey());
        }
        gameStepAdapter.handleReadyAdapter();

    }

    private void trackEventACT() {
        if (getSettingData() != null && !TextUtils.isEmpty(getOperateFeatureKey())) {
            Map<String, Object> params = new HashMap<>();
            String featureKey = getOperateFeatureKey();
            params.put("type", getSettingType(getSettingData()));
            params.put("feature_key", featureKey);
            EventTrackManager.getInstance().trackEventACT(params);
        }
    }

    /**
     * Example: operate 2 and cloud 1 give 1; operate 2 and cloud 0 give -1; operate 0 gives 0
     * whatever the cloud state.
     */
    private int getSettingType(SettingData data) {
        if (data == null) {
            return 0;
        }
        int operateState = data.getOperateState();
        int cloudState = data.getCloudState();
        if (operateState > 0 && cloudState > 0) {
            return 1;
        }
        if(operateState > 0 && cloudState <= 0) {
            return -1;
        }
        return 0;
    }

    public synchronized void finishStep() {
        if (gameStepAdapter != null) {
            // The adapter is destroyed before the toast check. A toast shown at start less than
            // seven days earlier suppresses this one.
            gameStepAdapter.handleDestroyAdapter();
            try {
                SettingData settingData = getSettingData();
                if (settingData != null
                        && settingData.getEnableLiveData().getValue() == Boolean.FALSE
                        && SettingCommonCloudState.parse(settingData.getCloudState()) == SettingCommonCloudState.SUSPEND
                        && settingData.getOperateState() > 0) {
                    String toast = settingData.getCloudStateText();
                    if (!TextUtils.isEmpty(toast)) {
                        boolean canShowWarn = checkShowFunctionVaildWarn();
                        if (canShowWarn) {
                            updateShowFunctionVaildTimestamp();
                            floatManagerAdapter.showToast(toast, 3*1000L);
                        }
                    }
                }
            } catch (Exception e) {
                LogUtils.e("BaseGameStepControl", "finishStep showToast error e=" + e.toString(), e);
            }
        }
        // Cleared even when it was already null, so the next startStep creates a new adapter.
        gameStepAdapter = null;
    }

    public final List<OcrRegional> getScreenShortOcrLocations(int screenShortWidth, int screenShortHeight, String rotate) {
        T adapter = gameStepAdapter;
        // With no adapter, OCR locations are null; the adapter itself also returns null when it is
        // not running.
        if (adapter == null) {
            return null;
        }

        return adapter.getRealScreenShortOcrLocations(screenShortWidth, screenShortHeight, rotate);
    }

    public final long getScreenShortDuration() {
        T adapter = gameStepAdapter;
        // With no adapter the duration is 0, the same value a stopped adapter returns.
        if (adapter == null) {
            return 0;
        }

        return adapter.getRealScreenShortDuration();
    }

    public final void handleScreenShortBitmapData(BitmapData bitmapData, Map<OcrRegional, String> ocrTexts) {
        T adapter = gameStepAdapter;
        if (adapter == null) {
            return;
        }

        // Bitmaps reach the subclass only while the adapter is running.
        if (adapter.isRunning()) {
            adapter.handleScreenShortBitmapData(bitmapData, ocrTexts);
        }
    }

    @Nullable
    public final String getJoyoseGameStatus(String gameStatus) {
        if (actionListener != null) {
            return actionListener.getJoyoseGameStatus(gameStatus);
        }

        return null;
    }

    public final boolean checkMiuiFreeformFullScreen() {
        if (actionListener != null) {
            return actionListener.checkMiuiFreeformFullScreen();
        }

        // Without a listener this reports full screen.
        return true;
    }

    public final void gameStop() {
        // Cleared first so freeform and action channel events stop before teardown; the lifecycle
        // is destroyed before finishStep, which removes the observers registered in gameRun.
        controlRunning = false;
        if (lifecycleRegistry.getCurrentState() != Lifecycle.State.DESTROYED) {
            lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE);
            lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
            lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY);
        }
        finishStep();
    }

    @NonNull
    @Override
    public final Lifecycle getLifecycle() {
        return lifecycleRegistry;
    }



    /**
     * Called only from intoStep, under the lock, once per step.
     */
    protected abstract T createNewGameStepAdapter();


    public final boolean isControlRunning() {
        return controlRunning;
    }

    @Nullable
    public T getGameStepAdapter() {
        return gameStepAdapter;
    }

    @NonNull
    public Context getContext() {
        return context;
    }

    public abstract String getOperateFeatureKey();

    /**
     * May return null; every caller here checks for it.
     */
    public abstract SettingData getSettingData();

    /**
     * Called from gameRun each time the lifecycle moves up to RESUMED, after the enable observer
     * is added.
     */
    public abstract void bindLiveData();

    public ScreenShortType getScreenShortType() {
        return screenShortType;
    }

    public void setScreenShortType(ScreenShortType screenShortType) {
        this.screenShortType = screenShortType;
    }

    // 距上次提示满 7 天才允许再次提示
    private boolean checkShowFunctionVaildWarn() {
        // Reads the time of the last toast from per-package preferences; the default of 0 lets the
        // first check pass. 604800000 ms is 7 × 24 × 3600 × 1000. Example: last shown at time t,
        // checked at t + 6 days, the difference of 518400000 is below the limit, so the result is
        // false.
        long timeStamp = SharedPreferenceUtils.getSpLong(context, packageName+"_warn_state",
                "last_show_functionvaild_warn_timestamp", 0L);
        long now = System.currentTimeMillis();
        return (now - timeStamp) >= 604800000L;
    }

    private void updateShowFunctionVaildTimestamp() {
        // Written before the toast is shown, so a toast that fails to show still starts the
        // seven-day wait.
        SharedPreferenceUtils.setSpLong(context, packageName+"_warn_state",
                "last_show_functionvaild_warn_timestamp", System.currentTimeMillis());
    }
}
