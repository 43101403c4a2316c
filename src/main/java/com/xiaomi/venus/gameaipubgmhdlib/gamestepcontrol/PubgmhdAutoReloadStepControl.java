/*
 * Decides when the auto-reload adapter runs, based on game scene reports and a settings switch. A
 * scene report whose id is in the enable set starts the step. Any other id finishes it, and an id
 * in the restart set also schedules a fresh start three seconds later on a shared main-thread
 * handler. The switch acts when it changes, starting or finishing the step while the control runs,
 * and intoStep checks it again, refusing to proceed when it is false.
 */
package com.xiaomi.venus.gameaipubgmhdlib.gamestepcontrol;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;

import com.xiaomi.venus.gameaibaselib.base.game.BaseGameStepAdapter;
import com.xiaomi.venus.gameaibaselib.base.game.BaseGameStepControl;
import com.xiaomi.venus.gameaibaselib.bean.SettingData;
import com.xiaomi.venus.gameaibaselib.settings.AiSettingsManager;
import com.xiaomi.venus.gameaibaselib.utils.LogUtils;
import com.xiaomi.venus.gameaipubgmhdlib.PubgmhdFloatManagerAdapter;
import com.xiaomi.venus.gameaipubgmhdlib.gamestepadapter.PubgmhdAutoReloadStepAdapter;

import java.util.HashSet;
import java.util.Set;

/**
 * 使用过程
 * 1、强开关检查，开关关闭时不启动
 * 2、耶瑟场景指令
 * 2.1 是游戏战斗场景，使能模块功能
 * 2.2 非游戏战斗场景，禁用模块功能
 *
 */
public class PubgmhdAutoReloadStepControl extends BaseGameStepControl<PubgmhdAutoReloadStepAdapter, PubgmhdFloatManagerAdapter> {
    private static final String TAG = "PubgmhdAutoReloadStepControl";

    /**
     * Event name under which scene ids arrive in status changes, and the key
     * canStartStepImmediately reads them back with.
     */
    private static final String PUBGMHD_AUTO_RELOAD_SCENE_KEY = "sceneId";

    /**
     * Scene ids in which the step may run, matched by exact string.
     */
    private static final Set<String> ENABLE_AUTO_RELOAD_SCENE = new HashSet<String>();

    /**
     * 对启动后关闭的步骤进行延时恢复
     */
    private static final Set<String> RESTART_AUTO_RELOAD_SCENE = new HashSet<String>();


    /**
     * 需要根据耶斯讯息，启动或禁用模块功能
     * 以下场景才使能
     */

    static {
        ENABLE_AUTO_RELOAD_SCENE.add("7");
        ENABLE_AUTO_RELOAD_SCENE.add("100");
        ENABLE_AUTO_RELOAD_SCENE.add("101");
        ENABLE_AUTO_RELOAD_SCENE.add("103");
        ENABLE_AUTO_RELOAD_SCENE.add("104");
        ENABLE_AUTO_RELOAD_SCENE.add("106");
        ENABLE_AUTO_RELOAD_SCENE.add("108");
        ENABLE_AUTO_RELOAD_SCENE.add("601");
        ENABLE_AUTO_RELOAD_SCENE.add("201");
        ENABLE_AUTO_RELOAD_SCENE.add("301");
        ENABLE_AUTO_RELOAD_SCENE.add("701");
        ENABLE_AUTO_RELOAD_SCENE.add("401");
        ENABLE_AUTO_RELOAD_SCENE.add("801");
        ENABLE_AUTO_RELOAD_SCENE.add("501");
        ENABLE_AUTO_RELOAD_SCENE.add("902");
    }

    static {
        // An id here is not in the enable set, so its report finishes the step, and only the
        // delayed post below starts it again.
        RESTART_AUTO_RELOAD_SCENE.add("900");
    }

    /**
     * The handler is static, so all instances share one main-thread queue, and delayed restarts
     * run on that thread.
     */
    private static final Handler sHandler = new Handler(Looper.getMainLooper());

    public PubgmhdAutoReloadStepControl(Context context, String gamePackageName, PubgmhdFloatManagerAdapter floatManagerAdapter, BaseGameStepAdapter.OnActionListener actionListener) {
        super(context, gamePackageName, floatManagerAdapter, actionListener);

        // Dropping pending delayed starts on destroy stops one from firing after the control is
        // gone. Because the handler is shared, this also clears posts queued by any other
        // instance.
        getLifecycle().addObserver(new DefaultLifecycleObserver() {
            @Override
            public void onDestroy(@NonNull LifecycleOwner owner) {
                sHandler.removeCallbacksAndMessages(null);
            }
        });
    }


    @Override
    public void bindLiveData() {
        AiSettingsManager.getInstance().getPubgmhdSettingsConfig().getGameAiPubgmhdAutoReloadEnableLiveData()
                .observe(PubgmhdAutoReloadStepControl.this, new Observer<Boolean>() {
                    @Override
                    public void onChanged(Boolean enable) {
                        // The switch only acts on a running control. Null values are skipped.
                        if (enable == null || !isControlRunning()) {
                            return;
                        }
                        if (enable) {
                            LogUtils.d(TAG, "开关触发开启");
                            gameRun();
                        } else {
                            LogUtils.d(TAG, "开关触发关闭");
                            finishStep();
                        }
                    }
                });
    }


    @Override
    protected PubgmhdAutoReloadStepAdapter createNewGameStepAdapter() {
        return new PubgmhdAutoReloadStepAdapter(context, packageName, floatManagerAdapter, actionListener);
    }


    @Override
    public boolean canStartStepImmediately() {
        // A null status is not in the set, so it gives false.
        String sceneStatus = getJoyoseGameStatus(PUBGMHD_AUTO_RELOAD_SCENE_KEY);
        if (ENABLE_AUTO_RELOAD_SCENE.contains(sceneStatus)) {
            LogUtils.d(TAG, " canStartStepImmediately true  sceneStatus = " + sceneStatus);
            return true;
        } else {
            LogUtils.d(TAG, " canStartStepImmediately false  sceneStatus = " + sceneStatus);
            return false;
        }
    }

    @Override
    public synchronized void intoStep() {
        // Only an explicit false blocks the start. A null value lets super.intoStep run.
        if (Boolean.FALSE.equals(AiSettingsManager.getInstance().getPubgmhdSettingsConfig().getGameAiPubgmhdAutoReloadEnableLiveData().getValue())) {
            LogUtils.e(TAG, "开关关闭，启动失败");
            return;
        }
        super.intoStep();
    }

    @Override
    public void onJoyoseGameStatusChange(@NonNull String eventName, String value) {
        // Events under any other name are ignored here.
        if (TextUtils.equals(eventName, PUBGMHD_AUTO_RELOAD_SCENE_KEY)) {
            if (ENABLE_AUTO_RELOAD_SCENE.contains(value)) {
                LogUtils.d(TAG, " onJoyoseGameStatusChange startStep  sceneStatus = " + value);
                startStep();
            } else {
                LogUtils.d(TAG, " onJoyoseGameStatusChange finishStep  sceneStatus = " + value);
                finishStep();
                // For example, scene "900": finishStep runs, any pending post is cancelled, and
                // startStep is posted for 3000 ms later. A burst of "900" reports therefore yields
                // one restart, 3 s after the last report.
                if (RESTART_AUTO_RELOAD_SCENE.contains(value)) {
                    sHandler.removeCallbacksAndMessages(null);
                    sHandler.postDelayed(this::startStep, 3000);
                }
            }

        }
    }

    @NonNull
    @Override
    public String getOperateFeatureKey() {
        return "";
    }

    @Override
    public SettingData getSettingData() {
        return null;
    }
}
