package com.xiaomi.venus.gameaicommonlib.input

import android.content.Context
import android.os.SystemClock
import android.view.MotionEvent
import com.xiaomi.venus.gameaibaselib.utils.LogUtils

/**
 * Taps on the game screen through the system's input injection, for the assistants that operate
 * the game (auto level, auto pick, auto reload...).
 */
object GameAssistInputManager {
    private const val TAG = "GameAssistInputManager"
    private const val CLICK_DURATION_MS = 50L

    private var mContext: Context? = null

    fun init(context: Context) {
        mContext = context.applicationContext
    }

    /**
     * Whether the framework supports injecting operations into the game.
     */
    fun isInjectAvailable(): Boolean {
        return GameInputInjector.getInstance().isSupported
    }

    /**
     * A tap at (x, y) in screen pixels: down, then up after a short press.
     */
    @JvmOverloads
    fun createClickGesture(x: Float, y: Float, mode: InputMode = InputMode.MODE_INJECT): Boolean {
        val downTime = SystemClock.uptimeMillis()
        val down = MotionEvent.obtain(downTime, downTime, MotionEvent.ACTION_DOWN, x, y, 0)
        val up = MotionEvent.obtain(downTime, downTime + CLICK_DURATION_MS, MotionEvent.ACTION_UP, x, y, 0)
        val injector = GameInputInjector.getInstance()
        val result = injector.injectMotionEvent(down, mode.value) && injector.injectMotionEvent(up, mode.value)
        down.recycle()
        up.recycle()
        if (!result) {
            LogUtils.e(TAG, "createClickGesture fail x=$x y=$y mode=$mode")
        }
        return result
    }
}
