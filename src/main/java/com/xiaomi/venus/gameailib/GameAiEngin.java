/*
 * Routes foreground-app changes to per-game control objects and keeps at most one of them active,
 * held in currentGameControl. The constructor fills a map from package name to control using the
 * settings lists, then hooks a Joyose stop callback and a screen-lock listener. Both hooks release
 * the active control, and the lock listener can also resume it. changeForegroundAppByJoyose is the
 * public entry point: it checks support, then moves the real switch onto the main thread, where
 * changeForegroundApp records targetPackageName and swaps controls. stopEngin tears everything
 * down and moves the lifecycle to DESTROYED.
 */
package com.xiaomi.venus.gameailib;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;

import com.xiaomi.venus.gameaibaselib.Joyose.JoyoseEngin;
import com.xiaomi.venus.gameaibaselib.base.game.BaseGameControl;
import com.xiaomi.venus.gameaibaselib.bean.GameAiPackageData;
import com.xiaomi.venus.gameaibaselib.event_track.EventTrackCommonParams;
import com.xiaomi.venus.gameaibaselib.event_track.EventTrackManager;
import com.xiaomi.venus.gameaibaselib.gamecenter.GameCenterFloatEngin;
import com.xiaomi.venus.gameaibaselib.settings.AiSettingsManager;
import com.xiaomi.venus.gameaibaselib.utils.LogUtils;
import com.xiaomi.venus.gameaibaselib.utils.PermissionUtils;
import com.xiaomi.venus.gameaicommonlib.gamecontrol.HkrpgGameControl;
import com.xiaomi.venus.gameaicommonlib.gamecontrol.MiniWorldGameControl;
import com.xiaomi.venus.gameaicommonlib.gamecontrol.NshmGameControl;
import com.xiaomi.venus.gameaicommonlib.gamecontrol.SkyGameControl;
import com.xiaomi.venus.gameaimingchaolib.MingChaoGameControl;
import com.xiaomi.venus.gameaipubgmhdlib.PubgmhdGameControl;
import com.xiaomi.venus.gameaitftlib.TftGameControl;
import com.xiaomi.venus.gameaitmgplib.TmgpGameControl;
import com.xiaomi.venus.gameaiyuanshenlib.YuanshenGameControl;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A LifecycleOwner whose registry is driven to RESUMED in the constructor and to DESTROYED only by
 * stopEngin.
 */
public class GameAiEngin implements LifecycleOwner {
    private static final String TAG = "GameAiEngin";

    private final Context mContext;
    private WindowManager mWindowManager;
    private final Handler mUiHandler;
    private final GameAiPackageData mGameAiPackageData;
    private final LifecycleRegistry lifecycleRegistry = new LifecycleRegistry(this);
    /**
     * Filled once during construction and never changed afterwards. If a package name appears in
     * two settings lists, the later init call in initGameConfig overwrites the earlier entry, so
     * Pubgmhd wins over Tmgp.
     */
    private final Map<String, BaseGameControl> gameControls = new HashMap<>();
    private final JoyoseEngin mJoyoseEngin;
    private final GameCenterFloatEngin gameCenterFloatEngin;
    private final ScreenLockControl screenLockControl;
    // 需要ai运行的前台包名
    private String targetPackageName;
    // 当前运行中的游戏控制类
    private BaseGameControl currentGameControl;


    /**
     * mWindowManager, mJoyoseEngin and gameCenterFloatEngin must be assigned before initGameConfig
     * runs, because every control captures them in its constructor.
     */
    public GameAiEngin(Context context, GameAiPackageData gameAiPackageData) {
        mContext = context;
        mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        mUiHandler = new Handler(Looper.getMainLooper());
        mGameAiPackageData = gameAiPackageData;
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_CREATE);
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_START);
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_RESUME);
        mJoyoseEngin = new JoyoseEngin(context);
        mJoyoseEngin.registerJoyoseStopCallback(new JoyoseEngin.OnJoyoseStopCallback() {
            @Override
            public void serviceStop() {
                // 服务被杀的回调
                releaseGameControl();

            }
        });
        gameCenterFloatEngin = new GameCenterFloatEngin(context);
        initGameConfig();

        // 注册锁屏监听
        screenLockControl = new ScreenLockControl(context, mWindowManager, new ScreenLockControl.OnScreenLockStateListener() {
            @Override
            public void stateChange(ScreenLockControl.State state, boolean canAiRun) {
                // When the AI cannot run, only the control is released and targetPackageName is
                // kept, so a later state that allows running can restart the same game.
                if (!canAiRun) {
                    LogUtils.d(TAG, "屏幕状态切换至 " + state.toString() + " 停止运行游戏AI");
                    releaseGameControl();

                } else if (!TextUtils.isEmpty(targetPackageName)) {
                    LogUtils.d(TAG, "屏幕状态切换至 " + state.toString() + " 恢复运行游戏AI");
                    // This re-runs the full switch, so the overlay permission and the support
                    // lists are checked again for the remembered package.
                    changeForegroundApp(targetPackageName);
                }
            }
        });
        screenLockControl.register();
    }

    /**
     * Each support list is iterated with for-each, so a null list from settings would throw
     * NullPointerException and the constructor would fail.
     */
    private void initGameConfig() {
        initTmgpConfig(AiSettingsManager.getInstance().getTmgpSettingsConfig().getSupportPackageNames());
        initYuanshenConfig(AiSettingsManager.getInstance().getYuanshenSettingsConfig().getSupportPackageNames());
        initHkrpgConfig(AiSettingsManager.getInstance().getHkrpgSettingsConfig().getSupportPackageNames());
        initMingChaoConfig(AiSettingsManager.getInstance().getMingChaoSettingsConfig().getSupportPackageNames());
        initMiniWorldConfig(AiSettingsManager.getInstance().getMiniWorldSettingsConfig().getSupportPackageNames());
        initNshmConfig(AiSettingsManager.getInstance().getNshmSettingsConfig().getSupportPackageNames());
        initSkyConfig(AiSettingsManager.getInstance().getSkySettingsConfig().getSupportPackageNames());
        initTftConfig(AiSettingsManager.getInstance().getTftSettingsConfig().getSupportPackageNames());
        initPubgmhdConfig(AiSettingsManager.getInstance().getPubgmhdSettingsConfig().getSupportPackageNames());
    }

    private void initTmgpConfig(List<String> supportPackageNames) {
        for (String packageName : supportPackageNames) {
            gameControls.put(packageName, new TmgpGameControl(mContext, packageName, mWindowManager, mJoyoseEngin));
        }
    }


    private void initYuanshenConfig(List<String> supportPackageNames) {
        for (String packageName : supportPackageNames) {
            gameControls.put(packageName, new YuanshenGameControl(mContext, packageName, mWindowManager, mJoyoseEngin, gameCenterFloatEngin));
        }
    }

    private void initHkrpgConfig(List<String> supportPackageNames) {
        for (String packageName : supportPackageNames) {
            gameControls.put(packageName, new HkrpgGameControl(mContext, packageName, mWindowManager, mJoyoseEngin));
        }
    }

    private void initMingChaoConfig(List<String> supportPackageNames) {
        for (String packageName : supportPackageNames) {
            gameControls.put(packageName, new MingChaoGameControl(mContext, packageName, mWindowManager, mJoyoseEngin));
        }
    }

    private void initMiniWorldConfig(List<String> supportPackageNames) {
        for (String packageName : supportPackageNames) {
            gameControls.put(packageName, new MiniWorldGameControl(mContext, packageName, mWindowManager, mJoyoseEngin));
        }
    }

    private void initNshmConfig(List<String> supportPackageNames) {
        for (String packageName : supportPackageNames) {
            gameControls.put(packageName, new NshmGameControl(mContext, packageName, mWindowManager, mJoyoseEngin));
        }
    }

    private void initSkyConfig(List<String> supportPackageNames) {
        for (String packageName : supportPackageNames) {
            gameControls.put(packageName, new SkyGameControl(mContext, packageName, mWindowManager, mJoyoseEngin));
        }
    }

    private void initTftConfig(List<String> supportPackageNames) {
        for (String packageName : supportPackageNames) {
            gameControls.put(packageName, new TftGameControl(mContext, packageName, mWindowManager, mJoyoseEngin));
        }
    }

    private void initPubgmhdConfig(List<String> supportPackageNames) {
        for (String packageName : supportPackageNames) {
            gameControls.put(packageName, new PubgmhdGameControl(mContext, packageName, mWindowManager, mJoyoseEngin));
        }
    }

    /**
     * Called from binder threads. The boolean is returned at once and only means the package
     * passed the same support check as changeForegroundApp, not that the AI has started. The
     * switch itself runs later on the main thread.
     */
    public boolean changeForegroundAppByJoyose(String packageName) {
        if (mGameAiPackageData.getVenusGameAiSupportApps().contains(packageName) && gameControls.containsKey(packageName)) {
            LogUtils.d(TAG, "changeForegroundAppByJoyose切换为" + packageName + "  符合AI支持列表");
            runOnUI(new Runnable() {
                @Override
                public void run() {
                    changeForegroundApp(packageName);
                }
            });
            return true;
        }
        LogUtils.d(TAG, "changeForegroundAppByJoyose切换为" + packageName + "  不符合AI支持列表");
        runOnUI(new Runnable() {
            @Override
            public void run() {
                // 可以直接停止AI了
                releaseGameControl();
                // Clearing the target stops a later screen unlock from resuming a game that is no
                // longer in front.
                targetPackageName = null;
            }
        });

        return false;
    }

    /**
     * Example: if the current control is for "b" and "a" arrives, "b" is released and the control
     * for "a" is readied. If "a" arrives while "a" is already running, nothing changes. While the
     * screen is locked, the target is still recorded but no control runs, and the method returns
     * true.
     */
    private boolean changeForegroundApp(String packageName) {
        if (mGameAiPackageData.getVenusGameAiSupportApps().contains(packageName) && gameControls.containsKey(packageName)) {
            LogUtils.d(TAG, "changeForegroundApp切换为" + packageName);
            targetPackageName = packageName;
            EventTrackCommonParams.updateDyCommonParams(mContext, targetPackageName);
            EventTrackManager.getInstance().trackGAIACT(targetPackageName);
            if (screenLockControl.canRun()) {
                // 切换至的包名属于游戏AI支持列表
                if (currentGameControl != null) {
                    // 当前有包名为running
                    if (TextUtils.equals(currentGameControl.getPackageName(), packageName)) {
                        // 如果跟前台包名一样了，再判断AI有没有启动
                        if (!currentGameControl.isControlRunning() && checkSystemAlertPermission()) {
                            currentGameControl.controlReady();
                        }
                        return true;
                    }
                    // 跟前台包名不一样了，先停掉当前ai
                    releaseGameControl();
                }
                // Never null here, because containsKey was checked above for this same package.
                currentGameControl = gameControls.get(packageName);
                // Without the permission, the control stays current but unstarted, and only an
                // error is logged.
                if (checkSystemAlertPermission()) {
                    currentGameControl.controlReady();
                }
                return true;
            } else {
                // 锁屏解锁状态不符合，不运行
                LogUtils.d(TAG, "当前不是屏幕解锁状态，暂不运行");
                releaseGameControl();
                return true;
            }
        } else {
            // 切换后前台包名不符合AI支持列表，停止AI运行
            releaseGameControl();
            targetPackageName = null;
            return false;
        }
    }

    /**
     * Idempotent: currentGameControl is nulled after controlRelease, so repeated calls do nothing.
     */
    private void releaseGameControl() {
        if (currentGameControl != null) {
            currentGameControl.controlRelease();
            currentGameControl = null;
        }
    }


    // 清理相关资源
    private void release() {
        // The screen listener is unregistered and queued runnables are dropped first, so no
        // callback or pending switch can start a control again during or after teardown.
        screenLockControl.unRegister();
        mUiHandler.removeCallbacksAndMessages(null);
        targetPackageName = null;
        releaseGameControl();
        // joyose取消注册回调
        mJoyoseEngin.clearJoyoseStopCallback();
        // 解绑joyose
        mJoyoseEngin.unbindJoyoseService();
        // 清理悬浮窗
        gameCenterFloatEngin.dismissAll();
        // 解绑服务
        gameCenterFloatEngin.unbindVenusGameAiService();
    }

    /**
     * release runs on every call, but the DESTROYED check keeps lifecycle events from being sent a
     * second time.
     */
    public final void stopEngin() {
        release();
        if (lifecycleRegistry.getCurrentState() != Lifecycle.State.DESTROYED) {
            lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE);
            lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
            lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY);
        }
    }

    @NonNull
    @Override
    public Lifecycle getLifecycle() {
        return lifecycleRegistry;
    }


    private boolean checkSystemAlertPermission() {
        boolean hasPermission = PermissionUtils.checkSystemAlertWindowPermission(mContext);
        if (!hasPermission) {
            LogUtils.e(TAG, "未获取悬浮窗权限");
        }
        return hasPermission;
    }


    /**
     * Compares thread ids with the main looper's thread. On the main thread the work runs
     * synchronously; on any other thread it is posted to mUiHandler, so all control swaps happen
     * on the main thread.
     */
    private void runOnUI(Runnable run) {
        if (Thread.currentThread().getId() == Looper.getMainLooper().getThread().getId()) {
            run.run();
        } else {
            mUiHandler.post(run);
        }
    }

}
