/*
 * Runs one game's business logic inside two nested lifecycles that a controlling object drives: a
 * whole lifecycle from ready to destroyed, and a running lifecycle from start to stop. The
 * controller calls handleReadyAdapter, which by default chains into handleStartAdapter through
 * onReadyAdapter, and later calls handleStopAdapter and handleDestroyAdapter. These final methods
 * move the two LifecycleRegistry objects and set the volatile readyState and runState flags, while
 * subclasses supply behaviour through the on* hooks. Screenshot, OCR, game status and action
 * channel calls pass through final wrappers that reach the subclass only while it is running.
 * OnActionListener carries calls back out to the framework.
 */
package com.xiaomi.venus.gameaibaselib.base.game;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;

import com.xiaomi.ocr.OcrRegional;
import com.xiaomi.venus.gameaibaselib.base.floatview.BaseFloatManagerAdapter;
import com.xiaomi.venus.gameaibaselib.bean.ScreenShortType;
import com.xiaomi.venus.gameaibaselib.settings.AiSettingsManager;
import com.xiaomi.venus.gameaibaselib.utils.LogUtils;
import com.xiaomi.venus.gameaibasesolib.bean.BitmapData;

import java.util.List;
import java.util.Map;

/**
 * 子游戏的真正业务组件基类。
 *
 * <P>每个子游戏中：</P>
 * <P>1、开发者需要实现，并且在实现类中处理 SDK 传递到子游戏 Adapter 的回调，实现自定义的逻辑；</P>
 * <P>2、SDK 需要使用游戏的业务组件 Adapter 来控制游戏的运行状态。</P>
 */
@SuppressWarnings("unused")
public abstract class BaseGameStepAdapter<T extends BaseFloatManagerAdapter> {

    private final Context mContext;
    private final String mPackageName;
    /**
     * Resolved once in the constructor; if the lookup throws, it stays an empty string.
     */
    private String mGameId;
    public final T mFloatManagerAdapter;
    private final OnActionListener mActionListener;

    /**
     * 使用 READY 到 DESTROYED 作为这个 Adapter 的生命周期。<br/>
     * 注意：Adapter 需要由 Control 来管理，对外流转的是 Adapter。
     */
    private final LifecycleOwner wholeLifecycleOwner;
    private final LifecycleRegistry wholeLifecycleRegistry;

    /**
     * 使用 START 到 DESTROYED 作为这个 Adapter 业务的生命周期。<br/>
     * Adapter 对外接口应该检查这个生命周期，只有 START 之后开始业务
     */
    private final LifecycleOwner runningLifecycleOwner;
    private final LifecycleRegistry runningLifecycleRegistry;

    /**
     * Makes sure onReadyAdapter runs only once per ready cycle; only handleDestroyAdapter resets
     * it.
     */
    private volatile boolean readyState = false;   // 是否处在就绪状态中
    /**
     * Backs isRunning, which gates OCR locations, screenshot duration, bitmap delivery and status
     * changes.
     */
    private volatile boolean runState = false;   // 是否处在运行状态中
    /**
     * Bound to the main looper; handleStopAdapter clears its queue, so runnables posted through
     * runOnUI or getUiHandler that have not run yet are dropped on stop.
     */
    private Handler uiHandler = new Handler(Looper.getMainLooper());
    private ScreenShortType screenShortType;
    private String mOperateFeatureKey;


    /**
     * Base Adapter 的构造函数
     *
     * @param mContext          宿主 Context
     * @param mPackageName      对应游戏包名
     * @param mFloatManagerAdapter 浮窗展示控制器
     * @param mActionListener   来自于框架层面的行为接口
     */
    public BaseGameStepAdapter(Context mContext, String mPackageName, T mFloatManagerAdapter, OnActionListener mActionListener) {
        this.mContext = mContext;
        this.mPackageName = mPackageName;
        // If the lookup throws, construction still completes, with an empty id in place of the
        // real one.
        try {
            mGameId = AiSettingsManager.getInstance().checkGameIdByPackageName(mContext, mPackageName);
        } catch (Exception e) {
            mGameId = "";
        }
        this.mFloatManagerAdapter = mFloatManagerAdapter;
        this.mActionListener = mActionListener;

        // Each anonymous owner reads the registry field through the outer instance only when
        // getLifecycle is called, so it can exist before the registry. Each registry needs its
        // owner when it is built, which is why the owner is created first.
        wholeLifecycleOwner = new LifecycleOwner() {
            @NonNull
            @Override
            public Lifecycle getLifecycle() {
                return BaseGameStepAdapter.this.wholeLifecycleRegistry;
            }
        };
        wholeLifecycleRegistry = new LifecycleRegistry(wholeLifecycleOwner);

        runningLifecycleOwner = new LifecycleOwner() {
            @NonNull
            @Override
            public Lifecycle getLifecycle() {
                return BaseGameStepAdapter.this.runningLifecycleRegistry;
            }
        };
        runningLifecycleRegistry = new LifecycleRegistry(runningLifecycleOwner);

    }

    //-------------------------FOR CONTROL 1：Adapter 生命周期调用接口 START-------------------------//

    /**
     * 进入 Ready 状态<br/>
     * Control 来调用
     */
    @CallSuper
    public final synchronized void handleReadyAdapter() {
        LogUtils.d(getTag(), "readyAdapter");
        // Sending ON_CREATE to a registry that is already RESUMED would move it back down to
        // CREATED and notify observers. The guard makes a repeated ready call leave the state
        // alone.
        if (wholeLifecycleRegistry.getCurrentState() != Lifecycle.State.RESUMED) {
            wholeLifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_CREATE);
            wholeLifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_START);
            wholeLifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_RESUME);
        }

        // The flag is set before the hook runs. The default hook calls handleStartAdapter while
        // this lock is still held; that works because the lock is reentrant.
        if (!readyState) {
            readyState = true;
            // Lazy Ready
            onReadyAdapter();
        }
    }

    /**
     * 进入 Start 状态<br/>
     * Control 来调用
     */
    @CallSuper
    public final synchronized void handleStartAdapter() {
        // Same guard as for the whole lifecycle, applied to the running registry.
        if (runningLifecycleRegistry.getCurrentState() != Lifecycle.State.RESUMED) {
            runningLifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_CREATE);
            runningLifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_START);
            runningLifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_RESUME);
        }

        // onStartAdapter runs before the SDK is notified, so when the SDK asks for duration and
        // OCR locations it sees isRunning true and the subclass already set up.
        if (!runState) {
            runState = true;
            // Lazy Start
            onStartAdapter();
            handleUpdateScreenShortState();
        }
    }

    /**
     * 进入 Stop 状态<br/>
     * Control 来调用
     */
    @CallSuper
    public final synchronized void handleStopAdapter() {
        // 停用期间不允许继续发送消息
        uiHandler.removeCallbacksAndMessages(null);

        // Cleared before the hooks run, so OCR, duration and bitmap calls stop reaching the
        // subclass at once.
        runState = false;
        // Skips the events if the registry is already destroyed, for example when
        // handleDestroyAdapter repeats a stop that already ran.
        if (runningLifecycleRegistry.getCurrentState() != Lifecycle.State.DESTROYED) {
            runningLifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE);
            runningLifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
            runningLifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY);
        }
        // Unlike onStartAdapter, onStopAdapter and the SDK notification run on every call, even
        // when the adapter was already stopped.
        onStopAdapter();
        // Runs after runState is cleared, so the SDK's next getRealScreenShortDuration returns 0.
        handleUpdateScreenShortState();
    }

    /**
     * 进入 Destroy 状态<br/>
     * Control 来调用
     */
    @CallSuper
    public final synchronized void handleDestroyAdapter() {
        // 销毁前总是先执行 stop 流程
        handleStopAdapter();
        // Cleared so that a later handleReadyAdapter runs onReadyAdapter again.
        readyState = false;
        if (wholeLifecycleRegistry.getCurrentState() != Lifecycle.State.DESTROYED) {
            wholeLifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE);
            wholeLifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
            wholeLifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY);
        }

        LogUtils.d(getTag(), "destroyAdapter");
        // 可以看到这里将最后一段工作放到 onDestroyAdapter 中，从而在外界看来，并不需要关注 handleDestroyAdapter 逻辑
        onDestroyAdapter();
    }

    /**
     * 初始化完成后需要执行的方法，这里默认执行 start。
     */
    public void onReadyAdapter() {
        // A subclass that overrides this without calling super must call handleStartAdapter
        // itself, or the adapter never runs.
        handleStartAdapter();
    }

    public void onStartAdapter() {
    }

    public void onStopAdapter() {
    }

    public void onDestroyAdapter() {
    }

    //-------------------------FOR CONTROL 1：Adapter 生命周期调用接口 END-------------------------//



    //-------------------------FOR CONTROL 2：Adapter Override 接口 START-------------------------//

    /**
     * 传递当前后台截屏 Ocr 区域，获取对应的 Ocr 需要的 Regional 对象。
     *
     * @param screenShortWidth  截屏宽度
     * @param screenShortHeight 截屏高度
     * @param rotate            旋转参数
     * @return Ocr Regional 对象，可能为 null
     */
    @Nullable
    protected abstract List<OcrRegional> getScreenShortOcrLocations(int screenShortWidth, int screenShortHeight, String rotate);

    /**
     * Returns null without asking the subclass when the adapter is not running.
     */
    @Nullable
    public final List<OcrRegional> getRealScreenShortOcrLocations(int screenShortWidth, int screenShortHeight, String rotate) {
        if (isRunning()) {
            return getScreenShortOcrLocations(screenShortWidth, screenShortHeight, rotate);
        }
        return null;
    }

    /**
     * 检查当前截屏间隔时间
     */
    protected abstract long getScreenShortDuration();
    /**
     * Returns 0 when the adapter is not running; the subclass is not asked.
     */
    public final long getRealScreenShortDuration() {
        if (isRunning()) {
            return getScreenShortDuration();
        }
        return 0;
    }

    /**
     * 传递当前后台截屏 Ocr 对象
     *
     * @param bitmapData 传递截屏的内容
     * @param ocrTexts   返回的每个 Ocr 区域的对应文本
     */
    public abstract void handleScreenShortBitmapData(@NonNull BitmapData bitmapData, @NonNull Map<OcrRegional, String> ocrTexts);

    /**
     * 更新 SDK 的截屏状态
     */
    public void handleUpdateScreenShortState() {
        // Without a listener this does nothing.
        if (mActionListener != null) {
            mActionListener.handleUpdateScreenShortState();
        }
    }

    //-------------------------FOR CONTROL 2：Adapter Override 接口 END-------------------------//


    //-------------------------FOR CONTROL 3：Game Status Change 联动 START-------------------------//

    /**
     * Adapter 处理唤醒状态改变回调。
     *
     * @param gameStatus 游戏状态
     * @param statusValue 状态值
     */
    public final void handleJoyoseGameStatusChange(String gameStatus, String statusValue) {
        // Status changes are dropped unless canAcceptGameStatusChange allows them; by default that
        // means while running.
        if (canAcceptGameStatusChange()) {
            onJoyoseGameStatusChange(gameStatus, statusValue);
        }
    }

    public void onJoyoseGameStatusChange(String gameStatus, String statusValue) {
    }

    /**
     * 接受动作通道改变回调并进行处理。
     */
    public final void handleActionChannelChange(String action) {
        if (canAcceptGameStatusChange()) {
            onActionChannelChange(action);
        }
    }

    /**
     * 动作通道改变回调
     */
    public void onActionChannelChange(String action) {
    }

    /**
     * 子类可通过重写 Adapter，改变 Adapter 接收到 Active 状态改变后的处理逻辑。
     * Control 进入 Adapter 可用的状态后，Adapter 如果不处在 Active 地位，则不应该处理运行逻辑。
     */
    public boolean canAcceptGameStatusChange() {
        // Subclasses can widen or narrow this gate. Both status and action channel changes use it.
        return isRunning();
    }

    @Nullable
    public String getJoyoseGameStatus(String gameStatus) {
        // Returns null when no listener was supplied.
        if (mActionListener != null) {
            return mActionListener.getJoyoseGameStatus(gameStatus);
        }

        return null;
    }

    //-------------------------FOR CONTROL 3：Game Status Change 联动 END-------------------------//


    @NonNull
    public Context getContext() {
        return mContext;
    }

    public boolean isRunning() {
        return runState;
    }

    public boolean isReady() {
        return readyState;
    }

    @NonNull
    public Handler getUiHandler() {
        return uiHandler;
    }

    @NonNull
    public String getPackageName() {
        return mPackageName;
    }

    @NonNull
    public String getGameId() {
        return mGameId;
    }

    @Nullable
    public String getOperateFeatureKey() {
        return mOperateFeatureKey;
    }

    @NonNull
    public LifecycleOwner getWholeLifecycleOwner() {
        return wholeLifecycleOwner;
    }

    @NonNull
    public LifecycleOwner getRunningLifecycleOwner() {
        return runningLifecycleOwner;
    }

    /**
     * create LogUtil.tag value
     *
     * @return tag
     */
    public abstract String getTag();

    public void runOnUI(Runnable runnable) {
        // Compares thread ids. On the main thread the runnable runs at once, inside this call; on
        // any other thread it is queued on uiHandler, and a stop removes it if it has not run yet.
        if ((Thread.currentThread().getId() == Looper.getMainLooper().getThread().getId())) {
            runnable.run();
        } else {
            uiHandler.post(runnable);
        }
    }

    /**
     * Calls from the adapter or control back into the framework. Only the control calls
     * checkMiuiFreeformFullScreen.
     */
    public interface OnActionListener {
        void handleUpdateScreenShortState();

        @Nullable
        String getJoyoseGameStatus(String gameStatus);

        boolean checkMiuiFreeformFullScreen();
    }

    /**
     * The control sets this when it creates the adapter, from its own getOperateFeatureKey.
     */
    public void setOperateFeatureKey(@NonNull String operateFeatureKey) {
        mOperateFeatureKey = operateFeatureKey;
    }

    public ScreenShortType getScreenShortType() {
        return screenShortType;
    }

    public void setScreenShortType(ScreenShortType screenShortType) {
        this.screenShortType = screenShortType;
    }
}
