package com.xiaomi.venus.gameaibaselib;

import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.WindowManager;

import com.xiaomi.venus.gameaibaselib.bean.ScreenShortType;
import com.xiaomi.venus.gameaibaselib.utils.LogUtils;
import com.xiaomi.venus.gameaibaselib.utils.screenshort.ScreenShortUtils;

/**
 * Captures the game every duration ms on its own thread and hands each frame (null when the
 * capture failed) to the callback, until stopEngin.
 */
public class ScreenShortEngin extends Thread {
    private static final String TAG = "ScreenShortEngin";

    public interface OnScreenShortCallback {
        void onScreenChange(long timestamp, Bitmap bitmap);
    }

    private final WindowManager mWindowManager;
    private final ScreenShortType mScreenShortType;
    private final OnScreenShortCallback mCallback;
    private volatile long mDuration = 1000L;
    private volatile boolean mStop = false;

    public ScreenShortEngin(WindowManager windowManager, ScreenShortType screenShortType, OnScreenShortCallback callback) {
        super(TAG);
        mWindowManager = windowManager;
        mScreenShortType = screenShortType;
        mCallback = callback;
    }

    public void setDuration(long duration) {
        mDuration = duration;
    }

    public boolean isStop() {
        return mStop;
    }

    public void stopEngin() {
        mStop = true;
        interrupt();
    }

    @Override
    public void run() {
        while (!mStop) {
            long start = SystemClock.elapsedRealtime();
            Bitmap bitmap = ScreenShortUtils.getScreenShort(mWindowManager, mScreenShortType);
            if (mStop) {
                break;
            }
            try {
                mCallback.onScreenChange(start, bitmap);
            } catch (Exception e) {
                LogUtils.e(TAG, "onScreenChange error=" + e, e);
            }
            try {
                Thread.sleep(mDuration);
            } catch (InterruptedException e) {
                break;
            }
        }
        LogUtils.d(TAG, "stop");
    }
}
