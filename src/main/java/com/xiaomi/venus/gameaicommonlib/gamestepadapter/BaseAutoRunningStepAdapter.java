/*
 * Runs an in-game auto-run feature. A floating button turns a run lock in GameAssist on and off,
 * and a long press on it opens a tip float that switches steering between screen touch and
 * gyroscope. The constructor pushes the steering mode, sensitivity and config data into
 * GameAssist. onReadyAdapter turns the gyroscope on, onStartAdapter rebuilds and shows the button
 * and registers an interrupt listener, and onStopAdapter stops running, destroys GameAssist and
 * releases both floats. The click handlers, interrupt listener and tracking reports all share
 * autoRunningState and mAutoRunningDirectionEnable, while subclasses decide how the floats are
 * shown and released.
 */
package com.xiaomi.venus.gameaicommonlib.gamestepadapter;

import android.app.Application;
import android.content.Context;

import com.xiaomi.venus.gameaibaselib.base.floatview.BaseFloatManagerAdapter;
import com.xiaomi.venus.gameaibaselib.base.floatview.BaseFloatView;
import com.xiaomi.venus.gameaibaselib.base.game.BaseGameStepAdapter;
import com.xiaomi.venus.gameaibaselib.event_track.EventTrackManager;
import com.xiaomi.venus.gameaibaselib.utils.DensityUtils;
import com.xiaomi.venus.gameaibaselib.utils.LogUtils;
import com.xiaomi.venus.gameaicommonlib.R;
import com.xiaomi.venus.gameaicommonlib.input.GameAssist;
import com.xiaomi.venus.gameaicommonlib.widget.tipview.AutoRunningFloatView;
import com.xiaomi.venus.gameaicommonlib.widget.tipview.AutoRunningTipFloatView;

import java.util.HashMap;
import java.util.Map;

import kotlin.Pair;

public abstract class BaseAutoRunningStepAdapter<T extends BaseFloatManagerAdapter> extends BaseGameStepAdapter<T> {

    private final GameAssist mGameAssist;
    private final OnAutoRunningCallback autoRunningCallback;
    private AutoRunningFloatView autoRunningFloatView;
    private AutoRunningTipFloatView autoRunningTipFloatView;
    /**
     * Steering mode, where -1 means screen touch and 1 means gyroscope; updateTipViewState only
     * ever writes these two values, which is what lets changeGyroscopeState toggle by negation.
     */
    private int mAutoRunningDirectionEnable = -1; //默认屏幕自动奔跑
    /**
     * True while the run lock is on; startAutoRunning and stopAutoRunning check it first, so
     * calling either twice in a row has no further effect.
     */
    private boolean autoRunningState = false;

    private final String featureKey;

    public BaseAutoRunningStepAdapter(Context context, String packageName,
                                      String featureKey,
                                      T floatManagerAdapter,
                                      OnActionListener onActionListener,
                                      OnAutoRunningCallback autoRunningCallback,
                                      boolean autoRunningDirectionEnable,
                                      int autoRunningSensitivity,
                                      String autoRunningConfigData) {
        super(context, packageName, floatManagerAdapter, onActionListener);
        this.featureKey = featureKey;
        this.autoRunningCallback = autoRunningCallback;
        this.mGameAssist = new GameAssist((Application) context.getApplicationContext());
        // Runs before any tip float exists, so here it only sets the mode field and GameAssist
        // gyro steering.
        handleUpdateDirectionEnable(autoRunningDirectionEnable);
        handleUpdateSensitivity(autoRunningSensitivity);
        handleUpdateConfigData(autoRunningConfigData);
    }

    public void handleUpdateDirectionEnable(boolean directionEnable) {
        updateTipViewState(directionEnable);
    }

    public void handleUpdateSensitivity(int sensitivity) {
        mGameAssist.adjustSensitivity(sensitivity);
    }

    public void handleUpdateConfigData(String configData) {
        mGameAssist.parseConfigData(configData);
    }

    private void changeGyroscopeState() {
        // Negation flips -1 to 1 or 1 to -1, and updateTipViewState then writes the same value
        // back while syncing GameAssist and the tip view; switching from screen to gyroscope
        // passes 1 to the callback.
        mAutoRunningDirectionEnable = -mAutoRunningDirectionEnable;
        updateTipViewState(mAutoRunningDirectionEnable == 1);
        LogUtils.d(getTag(), "changeGyroscopeState: mAutoRunningDirectionEnable = " + mAutoRunningDirectionEnable);
        if (autoRunningCallback != null) {
            autoRunningCallback.changeAutoRunningDirectionEnable(mAutoRunningDirectionEnable);
        }
    }

    /**
     * Keeps the mode field, GameAssist gyro steering and the tip view's indicator in step, so none
     * of them can disagree after a change.
     */
    private void updateTipViewState(boolean state) {
        if (state) {
            mAutoRunningDirectionEnable = 1;
            mGameAssist.changeGyroSteering(true);
            if (autoRunningTipFloatView != null) {
                autoRunningTipFloatView.updateTipViewState(true);
            }
        } else {
            mAutoRunningDirectionEnable = -1;
            mGameAssist.changeGyroSteering(false);
            if (autoRunningTipFloatView != null) {
                autoRunningTipFloatView.updateTipViewState(false);
            }
        }
    }

    @Override
    public void onReadyAdapter() {
        // The gyroscope is switched on before the superclass ready step; whether it steers is
        // decided separately through changeGyroSteering.
        mGameAssist.turnOnGyroscope();
        super.onReadyAdapter();
    }

    @Override
    public void onStartAdapter() {
        super.onStartAdapter();
        // 展示自动奔跑悬浮窗
        handleReleaseAutoRunningFloat();
        // After both releases the float fields are null, so a new button float is built below at
        // the position GameAssist reports, with x first and y second in the pair.
        handleReleaseAutoRunningTipFloat();
        Pair<Integer, Integer> floatWindowPosition = mGameAssist.getFloatWindowPosition();
        if (autoRunningFloatView != null) {
            autoRunningFloatView.updatePosition(floatWindowPosition.getFirst(), floatWindowPosition.getSecond());
        } else {
            autoRunningFloatView = new AutoRunningFloatView(getContext(), floatWindowPosition.getFirst(), floatWindowPosition.getSecond(),
                    new AutoRunningFloatView.ClickProxy() {
                        @Override
                        public void onClick() {
                            // State changes before reportAutoRunningClick runs, so the report sees
                            // the state after the click.
                            if (autoRunningState) {
                                stopAutoRunning();
                                mFloatManagerAdapter.showToast(getContext().getString(R.string.run_lock_off_toast), 3000L, getGameId(), getOperateFeatureKey());
                            } else {
                                mFloatManagerAdapter.showToast(getContext().getString(R.string.run_lock_on_toast), 3000L, getGameId(), getOperateFeatureKey());
                                startAutoRunning();
                            }
                            reportAutoRunningClick();
                            LogUtils.d(getTag(), "click auto running " + autoRunningState);
                        }

                        @Override
                        public void onLongClick() {
                            // Places the tip float 25dp right of and 30dp above the button's
                            // window origin; at density 2 with the button at (100, 400) it lands
                            // at (150, 340). Falls back to 0 when the button is null.
                            int tipFloatViewX = autoRunningFloatView == null ? 0
                                    : autoRunningFloatView.getWindowLayoutParams().x + DensityUtils.dp2px(getContext(), 25);
                            int tipFloatViewY = autoRunningFloatView == null ? 0
                                    : autoRunningFloatView.getWindowLayoutParams().y - DensityUtils.dp2px(getContext(), 30);
                            if (autoRunningTipFloatView == null) {
                                // Built on a long press with the current mode; a later long press
                                // repositions and refreshes it, but starting or stopping auto-run
                                // releases it, so it is rebuilt after that.
                                autoRunningTipFloatView = new AutoRunningTipFloatView(getContext(), null,
                                        new AutoRunningTipFloatView.TipClickProxy() {
                                            @Override
                                            public void onTipClick() {
                                                changeGyroscopeState();
                                                // Reads the mode after the toggle, so -1 picks the
                                                // screen toast and 1 the gyroscope toast.
                                                mFloatManagerAdapter.showToast(getContext().getString(
                                                        mAutoRunningDirectionEnable == -1
                                                                ? R.string.run_lock_tip_screen_toast
                                                                : R.string.run_lock_tip_gyroscope_toast),
                                                        3000L, getGameId(), getOperateFeatureKey());
                                                reportAutoRunningSensitiveClick();
                                            }
                                        }, tipFloatViewX, tipFloatViewY, mAutoRunningDirectionEnable == 1);
                            } else {
                                autoRunningTipFloatView.updatePosition(tipFloatViewX, tipFloatViewY);
                                autoRunningTipFloatView.updateTipViewState(mAutoRunningDirectionEnable == 1);
                            }
                            showAutoRunningTipFloat(autoRunningTipFloatView);
                            reportAutoRunningSensitiveExpose();
                        }
                    });
        }
        showAutoRunningFloat(autoRunningFloatView);
        mGameAssist.registerInterruptListener(new GameAssist.InterruptListener() {

            @Override
            public void onInterrupt(Float x, Float y) {
                // Acts only while running. Touches that land inside either float are ignored, so
                // tapping the button is left to its own click handler instead of being treated as
                // an interrupt.
                if (autoRunningState) {
                    // 手动停止自动奔跑
                    if (checkClickInFloatView(x, y)) {
                        return;
                    }
                    LogUtils.d(getTag(), "interrupt auto running");
                    stopAutoRunning();
                    mFloatManagerAdapter.showToast(getContext().getString(R.string.run_lock_off_toast), 3000L, getGameId(), getOperateFeatureKey());
                }
            }
        });
    }

    private boolean checkClickInFloatView(Float x, Float y) {
        // Null or negative coordinates count as outside both floats.
        if (x != null && y != null && !(x < 0) && !(y < 0)) {
            return checkClickInView(autoRunningFloatView, x, y) || checkClickInView(autoRunningTipFloatView, x, y);
        }
        return false;
    }

    /**
     * Hit test against on-screen bounds with inclusive edges; a view at (100, 200) measuring 60 by
     * 60 accepts x from 100 to 160 and y from 200 to 260. Returns false when the view is not
     * attached or not measured yet.
     */
    private boolean checkClickInView(BaseFloatView baseFloatView, float x, float y) {
        if (baseFloatView == null) {
            return false;
        }
        if (!baseFloatView.isAddToWindow()) {
            return false;
        }
        if (baseFloatView.getMeasuredWidth() > 0 && baseFloatView.getMeasuredHeight() > 0) {
            int[] location = new int[2];
            baseFloatView.getLocationOnScreen(location);
            int viewStartX = location[0];
            int viewEndX = viewStartX + baseFloatView.getMeasuredWidth();
            if (x < viewStartX || x > viewEndX) {
                return false;
            }
            int viewStartY = location[1];
            int viewEndY = viewStartY + baseFloatView.getMeasuredHeight();
            if (y < viewStartY || y > viewEndY) {
                return false;
            }
            return true;
        }
        return false;
    }

    @Override
    public void onActionChannelChange(String channel) {
        super.onActionChannelChange(channel);
        // A channel containing this game's package name or the button class name keeps running;
        // any other channel, such as another float window, stops auto-run. The channel must not be
        // null.
        if (channel.contains(getPackageName())) {
            return;
        }
        if (channel.contains(AutoRunningFloatView.class.getCanonicalName())) {
            return;
        }
        if (!autoRunningState) {
            return;
        }
        LogUtils.d(getTag(), "触摸外部悬浮窗，强制停止自动奔跑 channel=" + channel);
        stopAutoRunning();
    }

    /**
     * The subclass release runs before the field is cleared, and the null check makes repeat calls
     * do nothing.
     */
    public final void handleReleaseAutoRunningFloat() {
        if (autoRunningFloatView != null) {
            releaseAutoRunningFloat();
            autoRunningFloatView = null;
        }
    }

    public final void handleReleaseAutoRunningTipFloat() {
        if (autoRunningTipFloatView != null) {
            releaseAutoRunningTipFloat();
            autoRunningTipFloatView = null;
        }
    }

    @Override
    public void onStopAdapter() {
        super.onStopAdapter();
        if (autoRunningState) {
            // The run lock is turned off while GameAssist is still alive, before onDestroy.
            stopAutoRunning();
        }
        mGameAssist.onDestroy();
        handleReleaseAutoRunningFloat();
        handleReleaseAutoRunningTipFloat();
    }

    private void startAutoRunning() {
        if (autoRunningState) {
            return;
        }
        autoRunningState = true;
        if (autoRunningFloatView != null) {
            autoRunningFloatView.setAutoRunningClickLevel(true);
        }
        mGameAssist.turnOnRunLock();
        // Any change of run state also closes the tip float.
        handleReleaseAutoRunningTipFloat();
    }

    private void stopAutoRunning() {
        if (!autoRunningState) {
            return;
        }
        autoRunningState = false;
        if (autoRunningFloatView != null) {
            autoRunningFloatView.setAutoRunningClickLevel(false);
        }
        mGameAssist.turnOffRunLock();
        handleReleaseAutoRunningTipFloat();
    }

    public abstract void showAutoRunningFloat(AutoRunningFloatView floatView);

    public abstract void showAutoRunningTipFloat(AutoRunningTipFloatView floatView);

    public abstract void releaseAutoRunningFloat();

    public abstract void releaseAutoRunningTipFloat();


    /**
     * Tells the owner when the user toggles steering from the tip float;
     * handleUpdateDirectionEnable does not call it.
     */
    public interface OnAutoRunningCallback {

        /**
         * 改变自动奔跑方式
         * @param enable -1: 触屏；1：陀螺仪
         */
        void changeAutoRunningDirectionEnable(int enable);
    }


    /**
     * 自动奔跑曝光和点击打点
     */

    public void reportAutoRunningExpose() {
        Map<String, Object> params = new HashMap<>();
        params.put("item_pos", "item_ai_auto_running");
        params.put("feature_key", featureKey);
        EventTrackManager.getInstance().trackExpose(params);
    }

    public void reportAutoRunningClick() {
        Map<String, Object> params = new HashMap<>();
        params.put("item_pos", "item_ai_auto_running");
        params.put("feature_key", featureKey);
        // clickType is 1 when the click left auto-run on; gyroType is added only then and is 1 for
        // gyroscope steering.
        params.put("clickType", autoRunningState ? 1 : 0);
        if (autoRunningState) {
            params.put("gyroType", mAutoRunningDirectionEnable == 1 ? 1 : 0);
        }
        EventTrackManager.getInstance().trackClick(params);
    }

    public void reportAutoRunningSensitiveExpose() {
        Map<String, Object> params = new HashMap<>();
        params.put("item_pos", "itam_ai_auto_running_sensitivity");
        params.put("feature_key", featureKey);

        // buttonType reports the steering mode current when the tip float is shown.
        params.put("buttonType", mAutoRunningDirectionEnable == 1 ? 1 : 0);
        EventTrackManager.getInstance().trackExpose(params);
    }

    public void reportAutoRunningSensitiveClick() {
        Map<String, Object> params = new HashMap<>();
        params.put("item_pos", "itam_ai_auto_running_sensitivity");
        params.put("feature_key", featureKey);

        // Called after changeGyroscopeState, so clickType is the mode the user just switched to, 1
        // for gyroscope.
        params.put("clickType", mAutoRunningDirectionEnable == 1 ? 1 : 0);
        EventTrackManager.getInstance().trackClick(params);
    }

}
