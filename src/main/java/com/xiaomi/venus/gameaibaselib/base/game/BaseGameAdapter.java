/*
 * Drives one game's assistant session from set-up to shutdown. The constructor moves the lifecycle
 * to resumed and lets the subclass fill the step-controller list. ready() requests permission and
 * binds the Joyose service, and updateRunningState() calls run() once every start condition holds.
 * run() registers the freeform and shoulder-key channel listeners, starts the controllers and
 * subscribes to Joyose callbacks; each source then fans its events out to every controller, mostly
 * through main-thread handlers that recheck isRunning(). Screenshots run at the shortest positive
 * interval any controller asks for, and each frame is OCR'd once for all due controllers. stop()
 * clears the flags and releases everything, and repeated capture failures end in a toast and
 * stop().
 */
package com.xiaomi.venus.gameaibaselib.base.game;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.WindowManager;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;

import com.xiaomi.ocr.OcrRegional;
import com.xiaomi.venus.gameaibaselib.Joyose.JoyoseEngin;
import com.xiaomi.venus.gameaibaselib.Joyose.JoyoseInfoCallback;
import com.xiaomi.venus.gameaibaselib.ScreenShortEngin;
import com.xiaomi.venus.gameaibaselib.base.floatview.BaseFloatManagerAdapter;
import com.xiaomi.venus.gameaibaselib.base.floatview.BaseFloatView;
import com.xiaomi.venus.gameaibaselib.base.floatview.HolderViewAdapter;
import com.xiaomi.venus.gameaibaselib.bean.ScreenShortType;
import com.xiaomi.venus.gameaibaselib.event_track.EventTrackManager;
import com.xiaomi.venus.gameaibaselib.utils.LogUtils;
import com.xiaomi.venus.gameaibasesolib.bean.BitmapData;
import com.xiaomi.venus.gameaiocrsolib.AiOcrStaticControl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import miui.app.IFreeformCallback;
import miui.app.MiuiFreeFormManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 基类游戏适配
 */
public abstract class BaseGameAdapter<T extends BaseFloatManagerAdapter> implements LifecycleOwner, BaseGameStepAdapter.OnActionListener {

    /**
     * 游戏包名 和JOYOSE对应的包名 所有相关都使用该包名获取对应的状态
     */
    private final String mPackageName;
    /**
     * 对应的各自游戏的ID
     */
    private String mGameId;
    private final Context mContext;

    /**
     * Used to find the default display for freeform queries and handed to each new screenshot
     * engine.
     */
    private final WindowManager mWindowManager;

    public final JoyoseEngin mJoyoseEngin;

    /**
     * Shows the capture-failure toast and is told to close all floats in stop() when non-null.
     */
    public final T mFloatManagerAdapter;
    /**
     * Main-thread handler shared by Joyose dispatch, the capture-failure toast and runOnUI();
     * run() and stop() drop all its pending messages, so work queued in one session never runs in
     * the next.
     */
    private final Handler joyoseUiHandler = new Handler(Looper.getMainLooper());

    /**
     * lifecycle
     **/
    private final LifecycleRegistry lifecycleRegistry = new LifecycleRegistry(this);

    /**
     * Set only by ready() and cleared by stop(); run(), updateRunningState() and the Joyose
     * connect callbacks do nothing while it is false.
     */
    private volatile boolean readyState = false;
    /**
     * Set only by ready() and cleared by stop(); while false updateRunningState() never starts the
     * session.
     */
    private volatile boolean runTarget = false;
    /**
     * True from run() until stop(); every listener and posted task checks it through isRunning()
     * before acting.
     */
    private volatile boolean runState = false;
    /**
     * Once true it stays latched until stop(), so changeSpPermission() does not query the
     * permission again.
     */
    private volatile boolean hasSpPermission = false;
    /**
     * Tracks the last Joyose bind result; the session starts only while it is true.
     */
    private volatile boolean joyoseConnectState = false;

    /**
     * Read when startScreenShort() builds a new engine and forwarded to the controllers by
     * setScreenShortType().
     */
    private ScreenShortType screenShortType;
    /**
     * Null whenever no capture is running; created by startScreenShort() and nulled by
     * stopScreenShort().
     */
    private ScreenShortEngin mScreenShortEngin;

    public BaseGameAdapter(Context mContext, String mPackageName, String mGameId, WindowManager mWindowManager, JoyoseEngin mJoyoseEngin, T mFloatManagerAdapter) {
        this.mContext = mContext;
        this.mPackageName = mPackageName;
        this.mGameId = mGameId;
        this.mWindowManager = mWindowManager;
        this.mJoyoseEngin = mJoyoseEngin;
        this.mFloatManagerAdapter = mFloatManagerAdapter;

        // The owner goes straight to RESUMED, so observers added against it are active at once;
        // stopAdapter() later drives it to DESTROYED.
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_CREATE);
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_START);
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_RESUME);

        // Runs inside the base constructor, before the subclass constructor body and its field
        // initializers, so an override must not rely on subclass fields; the list itself already
        // exists because base field initializers run before this body.
        initGameStepControl(gameStepControls);
    }

    ////////////////////////////////////////////////////////////////////////////////////

    /**
     * Joyose 状态变化 通知各步骤控制器
     */
    public void onJoyoseGameStatusChange(String key, String value) {
        // Reached on the main thread from tasks posted by MJoyoseInfoCallback; every controller
        // receives each key/value pair, in list order.
        for (BaseGameStepControl gameStepControl : gameStepControls) {
            gameStepControl.handleJoyoseGameStatusChange(key, value);
        }
    }

    /**
     * Joyose 被动回调
     */
    private class MJoyoseInfoCallback extends JoyoseInfoCallback {

        /**
         * Expects a JSON object whose gameName equals this adapter's package; every other
         * non-empty field is dispatched as its own pair. Example: {"gameName": pkg, "a": "1", "b":
         * ""} posts one dispatch for a = 1 and skips b.
         */
        @Override
        public void onGameInfoChange(String value) {
            if (TextUtils.isEmpty(value)) {
                return;
            }
            LogUtils.i("JOYOSE", getTag() + " Joyose被动回调 value=" + value, true);

            // Malformed JSON is swallowed by the catch below and the whole callback is dropped.
            try {
                JSONObject jsonObject = new JSONObject(value);
                /* 判断当前包名是否匹配**/
                String packageName = jsonObject.optString("gameName");
                if (!TextUtils.equals(packageName, getPackageName())) {
                    // Events meant for another package are ignored without logging.
                    return;
                }

                Iterator<String> it = jsonObject.keys();
                while (it.hasNext()) {
                    String key = it.next();
                    if (TextUtils.equals("gameName", key)) {
                        /* 过滤**/
                        continue;
                    }
                    String v = jsonObject.optString(key);
                    if (TextUtils.isEmpty(v)) {
                        continue;
                    }
                    // Each pair is posted separately, and isRunning() is checked when the task
                    // runs because stop() can happen between posting and execution.
                    joyoseUiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (!isRunning()) {
                                return;
                            }
                            onJoyoseGameStatusChange(key, v);
                        }
                    });
                }
            } catch (JSONException ignored) {
            }
        }

        /**
         * Scene changes and boolean status changes are not acted on.
         */
        @Override
        public void onGameScenceChange(String value) {
        }

        @Override
        public void onGameStatusChange(String key, boolean value) {
        }
    }

    /**
     * JOYOSE service连接
     */
    private void requestConnectJoyose() {
        // Both results are ignored unless ready, so a bind result arriving after stop() cannot
        // restart the session; a failure clears the flag, which keeps updateRunningState() from
        // starting.
        mJoyoseEngin.bindJoyoseService(new JoyoseEngin.OnJoyoseServiceConnectCallback() {

            @Override
            public void connectSuccess() {
                if (!isReady()) {
                    return;
                }
                joyoseConnectState = true;
                updateRunningState();
            }

            @Override
            public void connectFail() {
                if (!isReady()) {
                    return;
                }
                joyoseConnectState = false;
                LogUtils.e(getTag(), "joyose 连接失败");
                updateRunningState();
            }
        });
    }

    /**
     * One shared instance, so unRegisterCallback() in stop() removes the same object that run()
     * registered.
     */
    private final JoyoseInfoCallback mJoyoseInfoCallback = new MJoyoseInfoCallback();

    /**
     * 主动获取状态
     *
     * @param key 状态key
     * @return 返回状态值
     */
    @Override
    public String getJoyoseGameStatus(String key) {
        // Pull lookup: the service answers with a JSON object, and the value for key is returned
        // only when gameName matches this package. The result is null for an empty answer, a
        // package mismatch or bad JSON, and "" when the key is absent, because optString yields an
        // empty string.
        String value = mJoyoseEngin.getGameStatus(key);
        LogUtils.i("JOYOSE", getTag() + " Joyose主动获取 key=" + key + "  gameStatus=" + value, true);

        if (!TextUtils.isEmpty(value)) {
            try {
                JSONObject jsonObject = new JSONObject(value);
                /* 判断当前包名是否匹配**/
                String jPackageName = jsonObject.optString("gameName");
                if (TextUtils.equals(jPackageName, getPackageName())) {
                    String v = jsonObject.optString(key);
                    return v;
                }
            } catch (JSONException ignored) {
            }
        }
        return null;
    }

    /**
     * Forwarded to every controller; an engine that is already running is not rebuilt, and the
     * value takes effect when startScreenShort() next creates one.
     */
    public void setScreenShortType(ScreenShortType screenShortType) {
        this.screenShortType = screenShortType;

        for (BaseGameStepControl gameStepControl : gameStepControls) {
            gameStepControl.setScreenShortType(screenShortType);
        }
    }

    /**
     * 由子类请求运行所需的权限
     */
    public abstract void requestSpPermission();

    public abstract boolean checkSpPermission();

    /**
     * Synchronized with ready(), run(), stop() and updateRunningState() on this instance, so
     * permission and start checks do not interleave; each call ends by re-running the start gate.
     */
    public final synchronized void changeSpPermission() {
        if (hasSpPermission) {
            /* 权限已经满足了 不需要再次检查了**/
            updateRunningState();
            return;
        }
        hasSpPermission = checkSpPermission();
        updateRunningState();
    }

    /**
     * miui 分屏
     **/
    private void onMiuiFreeformStateusChange(boolean state) {
        /* 通知各步骤控制器**/
        for (BaseGameStepControl gameStepControl : gameStepControls) {
            // Runs on the main thread; true means no unpinned freeform window is on the default
            // display.
            gameStepControl.handleMiuiFreeformStateusChange(state);
        }
    }

    /**
     * Keeps the last known full-screen state in fullscreen; only the main-thread handler tasks,
     * register() and unRegister() change it.
     */
    private class MFreeformCallbackManager extends IFreeformCallback.Stub {

        private final Handler miuiFreeformUiHandler = new Handler(Looper.getMainLooper());

        /**
         * Starts as full screen and is reset to it by unRegister().
         */
        private boolean fullscreen = true;
        private boolean hasRegister = false;
        /**
         * Tags the delayed recheck so that any later stack event or unRegister() can cancel it.
         */
        private final Object fullscreenCheckToken = new Object();

        @Override
        public void dispatchFreeFormStackModeChanged(int action, MiuiFreeFormManager.MiuiFreeFormStackInfo info) throws RemoteException {
            // Arrives on a binder thread; the early check avoids posting while stopped, and the
            // check is repeated on the main thread before acting.
            if (!isRunning()) {
                return;
            }
            miuiFreeformUiHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (!isRunning()) {
                        return;
                    }
                    String packagename = info.packageName;
                    switch (action) {
                        // For actions 3, 5 and 10 the event is not trusted on its own: a recheck
                        // runs 500 ms later and reports full screen only if getScreenState() then
                        // finds no unpinned freeform window. Another event within those 500 ms
                        // cancels the pending recheck.
                        case 3:
                        case 5:
                        case 10: {
                            /* 检测全屏**/
                            miuiFreeformUiHandler.removeCallbacksAndMessages(fullscreenCheckToken);
                            if (!fullscreen) {
                                /* 记录**/
                                LogUtils.i("MIUIFREEFORM", "MiuiFreeform 被动回调 无小窗 " + action + "  packageName=" + packagename);
                                miuiFreeformUiHandler.postAtTime(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (fullscreen) {
                                            return;
                                        }
                                        fullscreen = getScreenState();
                                        if (fullscreen) {
                                            /* 变为全屏了 恢复**/
                                            onMiuiFreeformStateusChange(fullscreen);
                                        }
                                    }
                                }, fullscreenCheckToken, SystemClock.uptimeMillis() + 500);
                            }
                            break;
                        }
                        // Actions 0, 1, 2, 4 and 12 mark freeform as present at once; controllers
                        // hear only the switch away from full screen, so repeated events do not
                        // repeat the notice. Any pending recheck is cancelled first so it cannot
                        // flip the state back. Other action values are ignored.
                        case 0:
                        case 1:
                        case 2:
                        case 4:
                        case 12: {
                            /* 检测全屏**/
                            miuiFreeformUiHandler.removeCallbacksAndMessages(fullscreenCheckToken);
                            if (fullscreen) {
                                fullscreen = false;
                                /* 记录**/
                                LogUtils.i("MIUIFREEFORM", "MiuiFreeform 被动回调 有小窗 " + action + "  packageName=" + packagename);
                                onMiuiFreeformStateusChange(fullscreen);
                            }
                            break;
                        }
                    }
                }
            });
        }

        /**
         * 是否全屏
         *
         * @return true 全屏
         */
        public boolean isFullScreen() {
            // Read through checkMiuiFreeformFullScreen() from whichever thread asks.
            return fullscreen;
        }

        /**
         * Repeat calls do nothing until unRegister(); stale handler work is cleared and fullscreen
         * is seeded by a direct query before listening. hasRegister is set even when registration
         * throws, so unRegister() still attempts removal and logs any error.
         */
        public void register() {
            if (hasRegister) {
                return;
            }

            miuiFreeformUiHandler.removeCallbacksAndMessages(null);
            fullscreen = getScreenState();
            try {
                MiuiFreeFormManager.registerFreeformCallback(this);
            } catch (Exception e) {
                LogUtils.e(getTag(), "registerFreeformCallback error " + e.toString(), e);
            }

            hasRegister = true;
        }

        /**
         * Pending rechecks are dropped and the state goes back to full screen, so queries after
         * stop() report full screen.
         */
        public void unRegister() {
            miuiFreeformUiHandler.removeCallbacksAndMessages(null);
            /* 重置全屏**/
            fullscreen = true;
            if (hasRegister) {
                try {
                    MiuiFreeFormManager.unregisterFreeformCallback(this);
                } catch (Exception e) {
                    LogUtils.e(getTag(), "unregisterFreeformCallback error " + e.toString(), e);
                }
            }
            hasRegister = false;
        }

        /**
         * 主动获取是否全屏
         *
         * @return true 全屏
         */
        private boolean getScreenState() {
            // Any failure in the query leaves the answer as full screen.
            boolean fullscreen = true;
            try {
                int defaultDisplayId;
                // On API 30 and above the context's own display is tried first; if that throws,
                // the window manager's default display is used.
                if (Build.VERSION.SDK_INT >= 30) {
                    try {
                        defaultDisplayId = getContext().getDisplay().getDisplayId();
                    } catch (Exception e) {
                        defaultDisplayId = mWindowManager.getDefaultDisplay().getDisplayId();
                    }
                } else {
                    defaultDisplayId = mWindowManager.getDefaultDisplay().getDisplayId();
                }
                List<MiuiFreeFormManager.MiuiFreeFormStackInfo> allFreeFormStackInfos = MiuiFreeFormManager.getAllFreeFormStackInfosOnDisplay(defaultDisplayId);
                fullscreen = true;
                if (allFreeFormStackInfos == null || allFreeFormStackInfos.isEmpty()) {
                    /* 目前的小窗列表为空   全屏**/
                    fullscreen = true;
                } else {
                    // Pinned windows are skipped and one unpinned window means not full screen.
                    // Example: [pinned, unpinned] gives false; [pinned] or an empty list gives
                    // true.
                    for (MiuiFreeFormManager.MiuiFreeFormStackInfo miuiFreeFormStackInfo : allFreeFormStackInfos) {
                        if (miuiFreeFormStackInfo.inPinMode) {
                            /* pin 模式的小窗不计入**/
                            continue;
                        }
                        fullscreen = false;
                        break;
                    }
                }
                LogUtils.i("MIUIFREEFORM", "MiuiFreeform 主动获取 全屏?" + fullscreen);
            } catch (Exception e) {
                LogUtils.e("MIUIFREEFORM", "MiuiFreeform 主动获取 全屏?" + true + " e=" + e.toString(), e);
            }
            return fullscreen;
        }

    }

    private final MFreeformCallbackManager mFreeformCallback = new MFreeformCallbackManager();

    /**
     * ActionChannel
     **/
    private void onActionChannelChange(String channel) {
        /* 通知各步骤控制器**/
        for (BaseGameStepControl gameStepControl : gameStepControls) {
            // Every controller receives the channel string taken from the broadcast, in list
            // order.
            gameStepControl.handleActionChannelChange(channel);
        }
    }

    /**
     * Listens for shoulder-key channel change broadcasts and forwards each non-empty channel extra
     * to the controllers.
     */
    private class MActionChannelChangeReceiveManager extends BroadcastReceiver {

        private boolean hasRegister = false;

        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts that arrive while not running, or that lack a channel extra, are dropped.
            if (!isRunning()) {
                return;
            }
            if (intent == null) {
                return;
            }
            try {
                String channel = intent.getStringExtra("channel");
                if (TextUtils.isEmpty(channel)) {
                    return;
                }
                /* 记录**/
                LogUtils.i("ACTION_CHANNEL", "ActionChannel 被动回调 channel=" + channel, true);
                onActionChannelChange(channel);
            } catch (Exception e) {
                LogUtils.e(getTag(), "MActionChannelChangeReceiveManager onReceive error " + e.toString(), e);
            }
        }

        /**
         * Repeat calls do nothing until unRegister(); a registration error is only logged, and
         * hasRegister is still set, so no retry happens until unRegister().
         */
        public void register() {
            if (hasRegister) {
                return;
            }

            IntentFilter intentFilters = new IntentFilter();
            intentFilters.addAction("com.android.server.input.shoulderkey.ACTION_CHANNEL_CHANGED");

            /* Android 14 动态注册的广播需要指定 RECEIVER_EXPORTED**/
            try {
                if (Build.VERSION.SDK_INT >= 34) {
                    getContext().registerReceiver(this, intentFilters, Context.RECEIVER_EXPORTED);
                } else {
                    getContext().registerReceiver(this, intentFilters);
                }
            } catch (Exception e) {
                LogUtils.e(getTag(), "ActionChannel register error e=" + e.toString(), e);
            }
            hasRegister = true;
        }

        public void unRegister() {
            // Unregistering is only tried after a register() call, and its errors are logged.
            if (hasRegister) {
                try {
                    getContext().unregisterReceiver(this);
                } catch (Exception e) {
                    LogUtils.e(getTag(), "ActionChannel unRegister error e=" + e.toString(), e);
                }
            }
            hasRegister = false;
        }

    }

    private final MActionChannelChangeReceiveManager mActionChannelChangeReceiveManager = new MActionChannelChangeReceiveManager();

    /**
     * 运行状态发生改变 根据不同的状态来开启或者关闭相关服务
     */
    private synchronized void updateRunningState() {
        // Gates run in order: ready, allowed to run, not already running, permission, Joyose
        // connection. ready(), changeSpPermission() and the connect callbacks all call this, so
        // whichever condition is satisfied last starts the session.
        if (!isReady()) {
            return;
        }
        if (!runTarget) {
            /* 强制不允许运行**/
            return;
        }
        if (runState) {
            /* 已经是正在运行 不再重复处理状态**/
            return;
        }
        if (!hasSpPermission) {
            /* 没有spd权限  不处理**/
            return;
        }
        if (!joyoseConnectState) {
            /* joyose未连接   暂不处理**/
            return;
        }
        run();
    }

    /**
     * 初始化所有的游戏
     * 在构造中就被调用
     */
    public abstract void initGameStepControl(List<BaseGameStepControl> gameStepControls);

    /**
     * 游戏分辨率 不同的分辨率需要对应的匹配
     */
    public abstract boolean checkSupportScreenShortResolution(int bitmapWidth, int bitmapHeight, String aspect);

    /**
     * Used as the log tag and inside Joyose log lines.
     */
    public abstract String getTag();

    /**
     * Runs once until stop() clears readyState. initScreenShotFail(null) resets the failure count
     * without reporting; the final updateRunningState() covers conditions that were already met by
     * the time the requests return.
     */
    public final synchronized void ready() {
        if (readyState) {
            return;
        }
        readyState = true;
        runTarget = true;
        /* 初始化截图状态 不进行打点**/
        initScreenShotFail(null);

        requestSpPermission();
        requestConnectJoyose();

        updateRunningState();
    }


    /**
     * Still requires ready and not already running, but skips the permission and connection gates
     * when called directly. runState is set before listeners and controllers start, so a
     * handleUpdateScreenShortState() call made while controllers start already passes its
     * isRunning() check.
     */
    public synchronized void run() {
        if (!isReady()) {
            return;
        }
        if (runState) {
            /* 已经是正在运行 不再重复处理状态**/
            return;
        }
        LogUtils.d(getTag(), "packageName=" + mPackageName + "  run");

        runState = true;

        mFreeformCallback.register();
        mActionChannelChangeReceiveManager.register();

        for (BaseGameStepControl gameStepControl : gameStepControls) {
            gameStepControl.gameRun();
        }

        // Stale Joyose tasks from an earlier session are dropped before the callback is
        // subscribed.
        joyoseUiHandler.removeCallbacksAndMessages(null);
        mJoyoseEngin.registerCallback(mJoyoseInfoCallback);
    }


    /**
     * Flags are cleared first so that callbacks and queued tasks that check isRunning() or
     * isReady() become no-ops; then controllers stop, capture ends and every listener is removed.
     * It is also reached from the main thread by the capture-failure path.
     */
    public synchronized void stop() {
        LogUtils.d(getTag(), "packageName=" + mPackageName + "  stop");

        readyState = false;
        runTarget = false;
        runState = false;
        hasSpPermission = false;

        for (BaseGameStepControl gameStepControl : gameStepControls) {
            gameStepControl.gameStop();
        }

        /* 释放截图实例 停止截图**/
        stopScreenShort();

        joyoseUiHandler.removeCallbacksAndMessages(null);
        mJoyoseEngin.unRegisterCallback(mJoyoseInfoCallback);
        mFreeformCallback.unRegister();
        mActionChannelChangeReceiveManager.unRegister();
        if (null != mFloatManagerAdapter) {
            mFloatManagerAdapter.closeAllFloat();
        }
    }

    /**
     * The state check keeps lifecycle events from being sent again once the owner is already
     * DESTROYED.
     */
    public final synchronized void stopAdapter() {
        stop();
        if (lifecycleRegistry.getCurrentState() != Lifecycle.State.DESTROYED) {
            lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE);
            lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
            lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY);
        }
    }

    public String getPackageName() {
        return mPackageName;
    }

    public String getGameId() {
        return mGameId;
    }

    public ScreenShortType getScreenShortType() {
        return screenShortType;
    }

    public boolean isRunning() {
        return runState;
    }

    public boolean isReady() {
        return readyState;
    }

    public Context getContext() {
        return mContext;
    }

    @Override
    public Lifecycle getLifecycle() {
        return lifecycleRegistry;
    }

    /**
     * Runs inline on the main thread, otherwise posts to the shared handler; posted work is
     * discarded if run() or stop() clears that handler first.
     */
    public void runOnUI(Runnable runnable) {
        if (Thread.currentThread().getId() == Looper.getMainLooper().getThread().getId()) {
            runnable.run();
        } else {
            joyoseUiHandler.post(runnable);
        }
    }

    ///////////////////截图控制/////////////////////

    /**
     * 截图策略控制器
     * 由子类提供
     */
    private final List<BaseGameStepControl> gameStepControls = new ArrayList<>();

    /**
     * Last frame timestamp handed to each controller; a missing entry counts as 0, so a
     * controller's first frame goes through as soon as timestamp is at least its duration.
     */
    private final Map<BaseGameStepControl, Long> gameStepControlLastBitmapTimestamp = new HashMap<>();

    private class MScreenShortCallback implements ScreenShortEngin.OnScreenShortCallback {

        @Override
        public void onScreenChange(long timestamp, Bitmap bitmap) {
            if (!isRunning()) {
                return;
            }
            if (null == mScreenShortEngin) {
                return;
            }

            // A null frame counts as one consecutive capture failure.
            if (null == bitmap) {
                addScreenShotFail();
                return;
            }

            BitmapData bitmapData = new BitmapData(bitmap);

            /* 重置截图失败状态 同时进行打点**/
            initScreenShotFail(bitmapData.getResolution());

            // Unsupported frames are dropped after the failure count has been reset, so they do
            // not count as failures.
            if (!checkSupportScreenShortResolution(bitmapData.getWidth(), bitmapData.getHeight(), bitmapData.getResolution())) {
                LogUtils.d(getTag(), "不支持的分辨率 " + bitmapData.getResolution(), true);
                return;
            }

            List<BaseGameStepControl> needReadControl = new ArrayList<>();
            List ocrLocations = new ArrayList<>();
            for (BaseGameStepControl gameStepControl : gameStepControls) {
                long screenShortDuration = gameStepControl.getScreenShortDuration();
                long lastBitmapTime = 0L;
                Long temp = gameStepControlLastBitmapTimestamp.get(gameStepControl);
                if (null != temp) {
                    lastBitmapTime = temp;
                }

                // Per-controller throttle: with duration 1000 and last dispatch 5000, a frame at
                // 5800 is skipped and one at 6000 is dispatched and becomes the new last time.
                // Controllers whose duration is 0 or less never receive frames.
                if (screenShortDuration > 0L && (timestamp - lastBitmapTime) >= screenShortDuration) {
                    /* 记录本次分发的时间**/
                    gameStepControlLastBitmapTimestamp.put(gameStepControl, timestamp);
                    needReadControl.add(gameStepControl);

                    /* 检测是否有ocr识别**/
                    List gameOcrLocations = gameStepControl.getScreenShortOcrLocations(bitmapData.getWidth(), bitmapData.getHeight(), bitmapData.getResolution());
                    if (null != gameOcrLocations) {
                        ocrLocations.addAll(gameOcrLocations);
                    }
                }
            }

            // Checked again because stop() may have run while the regions were being collected.
            if (!isRunning()) {
                return;
            }

            /* OCR识别**/
            Map<OcrRegional, String> ocrResultMap = new HashMap<>();
            try {
                // One OCR pass over the union of all due controllers' regions, with the result map
                // shared by all of them; if OCR throws, the map stays empty and frames are still
                // dispatched.
                ocrResultMap.putAll(AiOcrStaticControl.getInstance().doOCRRegionRecognizeDetail(bitmapData, ocrLocations));
            } catch (Exception e) {
                LogUtils.d(getTag(), "OCR识别异常 e=" + e.toString(), true);
            }


            /* 图片分发**/
            for (BaseGameStepControl gameStepControl : needReadControl) {
                // Checked for each controller because a handler may call stop() partway through
                // the loop.
                if (!isRunning()) {
                    /* 非运行中 不再处理任何截图事件**/
                    return;
                }
                gameStepControl.handleScreenShortBitmapData(bitmapData, ocrResultMap);
            }
        }
    }

    private final ScreenShortEngin.OnScreenShortCallback mScreenShortCallback = new MScreenShortCallback();

    /**
     * A live engine is kept and only its interval changes; a dead or stopped engine is released
     * and a new one is built with the current screenshot type.
     */
    private synchronized void startScreenShort(long duration) {
        if (null != mScreenShortEngin) {
            if (!mScreenShortEngin.isAlive() || mScreenShortEngin.isStop()) {
                stopScreenShort();
            }
        }
        if (null == mScreenShortEngin) {
            LogUtils.d(getTag(), "截图开启 截图间隔 " + duration, true);

            mScreenShortEngin = new ScreenShortEngin(mWindowManager, getScreenShortType(), mScreenShortCallback);
            mScreenShortEngin.setDuration(duration);
            mScreenShortEngin.start();
        } else {
            LogUtils.d(getTag(), "截图截图间隔修改为 " + duration, true);
            mScreenShortEngin.setDuration(duration);
        }
    }

    private synchronized void stopScreenShort() {
        if (null != mScreenShortEngin) {
            LogUtils.d(getTag(), "截图关闭", true);

            mScreenShortEngin.stopEngin();
            mScreenShortEngin = null;
        }
    }

    /**
     * The engine interval is the smallest positive controller duration; for durations 0, 500 and
     * 200 it is 200, and when none is positive capture stops. Each controller is then throttled to
     * its own duration in the callback.
     */
    private void updatScreenShortState() {
        long screenShortDuration = 0L;
        for (BaseGameStepControl gameStepControl : gameStepControls) {
            long duration = gameStepControl.getScreenShortDuration();
            if (duration <= 0L) {
                continue;
            }
            if (screenShortDuration <= 0L) {
                screenShortDuration = duration;
            } else {
                screenShortDuration = Math.min(duration, screenShortDuration);
            }
        }
        if (screenShortDuration > 0L) {
            /* 添加截图逻辑**/
            startScreenShort(screenShortDuration);
        } else {
            /* 取消截图逻辑**/
            stopScreenShort();
        }
    }

    @Override
    public final void handleUpdateScreenShortState() {
        if (!isRunning()) {
            return;
        }
        updatScreenShortState();
    }

    /**
     * 用于计数截图失败
     */
    private volatile int screenShotFailCount = 0;
    /**
     * -1 未提示
     * 0 提示显示中
     * 1 提示已关闭
     */
    private volatile int screenShotFailWarnState = -1;

    /**
     * 是否已打点
     * 1 截图成功
     * 0 截图失败
     */
    private volatile boolean screenShotReport = false;

    /**
     * Each good frame resets the consecutive-failure count; the first one with a resolution
     * reports success once, and a null resolution only resets. screenShotReport is not cleared by
     * stop(), so at most one outcome is reported during the adapter's life.
     */
    private synchronized void initScreenShotFail(String resolution) {
        screenShotFailCount = 0;
        if (!TextUtils.isEmpty(resolution)) {
            if(!screenShotReport){
                screenShotReport = true;
                EventTrackManager.getInstance().trackScreenShot(1, resolution);
            }
        }
    }

    private synchronized void addScreenShotFail() {
        // The count stops at 100, so long failure runs cannot overflow it.
        if (screenShotFailCount < 100) {
            screenShotFailCount = screenShotFailCount + 1;
        }
        // The count first exceeds 20 on the 21st consecutive failure; a failure outcome is
        // reported then only if no outcome was reported earlier.
        if (screenShotFailCount > 20 && !screenShotReport) {
            /* 打点**/
            screenShotReport = true;
            EventTrackManager.getInstance().trackScreenShot(0, null);
        }
        // While no toast is showing, each failure past 20 posts a task: in state -1 it shows a 3 s
        // toast and sets state 0, and closing the toast sets 1 and stops; in state 1 it stops at
        // once. The state is not reset by stop(), so a later session stops without a second toast.
        if (screenShotFailCount > 20 && 0 != screenShotFailWarnState) {
            joyoseUiHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (!isRunning()) {
                        return;
                    }
                    if (screenShotFailWarnState < 0) {
                        LogUtils.e(getTag(), "截图连续失败>=20次，触发提示");
                        mFloatManagerAdapter.showToast("游戏AI功能无法生效，请尝试更新游戏AI服务或重启设备", 3000, mGameId, "", new HolderViewAdapter() {
                            @Override
                            public void finish(BaseFloatView baseFloatView) {
                                screenShotFailWarnState = 1;
                                if (!isRunning()) {
                                    return;
                                }
                                /* 停止服务**/
                                LogUtils.e(getTag(), "截图连续失败>=20次，提示关闭，关闭服务");
                                stop();
                            }
                        });
                        screenShotFailWarnState = 0;
                    } else if (screenShotFailWarnState > 0) {
                        LogUtils.e(getTag(), "截图连续失败>=20次，提示已显示过，关闭服务");
                        stop();
                    }
                }
            });
        }
    }

    @Override
    public boolean checkMiuiFreeformFullScreen() {
        // Returns the cached state from the freeform tracker rather than querying the system
        // again.
        return mFreeformCallback.isFullScreen();
    }

}
