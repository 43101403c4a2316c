/*
 * Tracks whether the screen is unlocked or off and notifies a listener on each change. The
 * ACTION_USER_PRESENT broadcast moves the state to SCREEN_UNLOCK. A DisplayManager callback moves
 * it to SCREEN_OFF when the default display is off and the device is not interactive. The listener
 * fires only on an actual transition, with canRun true only in SCREEN_UNLOCK. register sets the
 * starting state from the display and attaches both sources; unRegister detaches them and resets
 * to SCREEN_UNLOCK.
 */
package com.xiaomi.venus.gameailib;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.display.DisplayManager;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.Display;
import android.view.WindowManager;

import com.xiaomi.venus.gameaibaselib.utils.LogUtils;

/***
 * 监听屏幕锁屏相关的广播
 */
public class ScreenLockControl {
    private static final String TAG = "ScreenLockControl";
    /**
     * Main-thread handler on which display callbacks are requested; register and unRegister clear
     * anything posted to it.
     */
    private final Handler uiHandler = new Handler(Looper.getMainLooper());

    public enum State {
        /**
         * 屏幕解锁
         */
        SCREEN_UNLOCK("屏幕解锁"),
        /**
         * 屏幕熄屏
         */
        SCREEN_OFF("屏幕熄灭");
        /**
         * Readable label returned by toString.
         */
        String data;

        State(String data) {
            this.data = data;
        }

        @Override
        public String toString() {
            return data;
        }
    }

    public interface OnScreenLockStateListener {
        /**
         * 锁屏状态改变
         *
         * @param state  当前锁屏状态
         * @param canRun 当前是否可以正常运行
         */
        public void stateChange(State state, boolean canRun);
    }

    /**
     * Volatile so that canRun sees the latest transition from any thread; it starts as
     * SCREEN_UNLOCK.
     */
    private volatile State state = State.SCREEN_UNLOCK;
    private final Context context;
    private final Display defaultDisplay;
    private final DisplayManager displayManager;
    private final PowerManager powerManager;
    private final BroadcastReceiver screenReceiver;
    private final DisplayManager.DisplayListener displayListener;


    /**
     * listener may be null; every notification checks it first.
     */
    public ScreenLockControl(Context context, WindowManager windowManager, OnScreenLockStateListener listener) {
        this.context = context;
        defaultDisplay = windowManager.getDefaultDisplay();
        displayManager = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
        powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        screenReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, Intent intent) {
                if (intent == null) {
                    return;
                }
                try {
                    // Only the unlock broadcast is handled here; screen-off detection comes from
                    // the display listener. Repeated broadcasts while already unlocked do not
                    // notify again.
                    if (TextUtils.equals(intent.getAction(), Intent.ACTION_USER_PRESENT)) {
                        if (state != State.SCREEN_UNLOCK) {
                            state = State.SCREEN_UNLOCK;
                            if (listener != null) {
                                listener.stateChange(state, canRun());
                            }
                        }
                    }
                } catch (Exception e) {
                    LogUtils.e(TAG, "onReceive error=" + e.toString(), e);
                }
            }
        };
        displayListener = new DisplayManager.DisplayListener() {
            @Override
            public void onDisplayAdded(int displayId) {
            }

            @Override
            public void onDisplayChanged(int displayId) {
                if (defaultDisplay != null && powerManager != null) {
                    // Checks the default display regardless of which displayId changed, and
                    // requires both display off and a non-interactive device before switching to
                    // SCREEN_OFF.
                    if (Display.STATE_OFF == defaultDisplay.getState()) {
                        if (state != State.SCREEN_OFF && !powerManager.isInteractive()) {
                            state = State.SCREEN_OFF;
                            if (listener != null) {
                                listener.stateChange(state, canRun());
                            }
                        }
                    }
                }
            }

            @Override
            public void onDisplayRemoved(int displayId) {
            }
        };
    }

    /***
     * 注册监听
     */
    public void register() {
        uiHandler.removeCallbacksAndMessages(null);
        try {
            // Only STATE_OFF counts as off; every other display state starts as SCREEN_UNLOCK. The
            // listener is not notified of this starting state.
            if (Display.STATE_OFF == defaultDisplay.getState()) {
                state = State.SCREEN_OFF;
            } else {
                state = State.SCREEN_UNLOCK;
            }
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(Intent.ACTION_USER_PRESENT);
            // Registration failures are logged; the display listener is still attempted in its own
            // try block.
            context.registerReceiver(screenReceiver, intentFilter);
        } catch (Exception e) {
            LogUtils.e(TAG, "registerReceiver error e=" + e.toString(), e);
        }
        try {
            displayManager.registerDisplayListener(displayListener, uiHandler);
        } catch (Exception e) {
            LogUtils.e(TAG, "registerDisplayListener e=" + e.toString(), e);
        }
    }

    /***
     * 注销监听
     */
    public void unRegister() {
        uiHandler.removeCallbacksAndMessages(null);
        // Reset so that canRun returns true once monitoring stops.
        state = State.SCREEN_UNLOCK;
        try {
            // Unregistering a receiver that was never registered throws IllegalArgumentException;
            // it is caught and logged here.
            context.unregisterReceiver(screenReceiver);
        } catch (Exception e) {
            LogUtils.e(TAG, "unregisterReceiver error e=" + e.toString(), e);
        }
        try {
            displayManager.unregisterDisplayListener(displayListener);
        } catch (Exception e) {
            LogUtils.e(TAG, "unregisterDisplayListener e=" + e.toString(), e);
        }
    }

    /***
     * 当前是否可以正常运行（屏幕解锁状态下，只有可以正常运行）
     */
    public boolean canRun() {
        // True only in SCREEN_UNLOCK; SCREEN_OFF returns false.
        if (state == State.SCREEN_UNLOCK) {
            return true;
        } else {
            return false;
        }
    }
}
