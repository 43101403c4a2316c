/*
 * Reads the gun and bullet count from weapon screenshots and taps the on-screen reload key when
 * the count is low. Producers hand frames to emitScreenshot, which feeds a shared flow. run
 * collects that flow only while the owner is RESUMED and passes each frame through gun
 * recognition, then bullet-count recognition, then performReload. Each collected frame's bitmap is
 * recycled afterwards. A successful reload stores its time, and canSkipScreenshot uses that time
 * to report a protection window.
 */
package com.xiaomi.venus.gameaipubgmhdlib

import android.content.Context
import android.graphics.Bitmap
import android.text.TextUtils
import android.util.Log
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.xiaomi.gameaipubgmhdsolib.StaticControl
import com.xiaomi.venus.gameaibaselib.utils.LogUtils
import com.xiaomi.venus.gameaicommonlib.input.GameAssistInputManager
import com.xiaomi.venus.gameaipubgmhdlib.utils.AutoReloadAssistManager
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject
import java.util.concurrent.atomic.AtomicLong

class AutoReloadRunner(
    private val appContext: Context,
    private val autoReloadRunningLifecycleOwner: LifecycleOwner
) {

    companion object {
        private const val TAG = "AutoReloadRunner"
        private const val AUTO_RELOAD_DELAY_TIME = 300L
        private const val AUTO_RELOAD_PROTECT_TIME = 3000L
        private const val IDENTIFY_PREDICTED_LABEL = "predicted_label"
    }

    /**
     * isPrimary selects big-gun or hand-gun bullet recognition, and timestamp is compared with the
     * time the collector resumed.
     */
    data class WeaponData(val bitmap: Bitmap, val isPrimary: Boolean, val timestamp: Long)

    /**
     * Holds 0 until the first successful reload, so the protection window starts out closed.
     */
    private val mLastReloadTime = AtomicLong(0L)
    /**
     * Has no replay and one extra slot, so a waiting frame is replaced by a newer one and the
     * collector sees only the latest.
     */
    private val mScreenshotFlow = MutableSharedFlow<WeaponData>(
        extraBufferCapacity = 1,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )

    private val mAutoReloadExceptionHandler =
        CoroutineExceptionHandler { _, throwable ->
            Log.e(TAG, "AutoReloadRunner coroutine  exception", throwable)
        }

    fun emitScreenshot(data: WeaponData) {
        // With DROP_OLDEST this never suspends, and frames emitted while nothing is collecting are
        // not kept.
        mScreenshotFlow.tryEmit(data)
    }

    private suspend fun performReload(weaponType: String, bulletResult: String): Boolean {
        // 只有当识别出的子弹数不为0且不超过该武器的阈值时，才自动换弹
        val threshold = AutoReloadAssistManager.getBulletThreshold(weaponType)
        LogUtils.d(TAG, "weaponType: $weaponType bulletResult: $bulletResult threshold: $threshold")
        if (threshold == 0) return false                                                                        // 阈值为0时不换弹
        try {
            // Takes the part before the slash, so "12/40" with threshold 15 reloads, while "0/40"
            // and "20/40" do not; text that is not a number throws and ends in the catch.
            val bullet = bulletResult.split("/")[0].toInt()
            return if (bullet == 0 || bullet > threshold) {
                false
            } else {
                // Entry 3 of the region list is used as the reload key, and the tap goes to its
                // center.
                val reloadRect = AutoReloadAssistManager.getRegionRectF()[3]            // 获取换弹键位置
                // The tap cannot be interrupted by the lifecycle leaving RESUMED partway through.
                withContext(NonCancellable) {
                    GameAssistInputManager.createClickGesture(            // 点击换弹键位置
                        reloadRect.centerX(),
                        reloadRect.centerY()
                    )
                }
                true
            }
        } catch (e: Throwable) {
            //截图无子弹数时，或识别出的子弹数有误时，不换弹
            return false
        }
    }

    fun canSkipScreenshot(): Boolean {
        // For a reload at time t, this returns true up to t+3000 ms and false from t+3001.
        return System.currentTimeMillis() - mLastReloadTime.get() <=
                AUTO_RELOAD_PROTECT_TIME
    }

    @Suppress("EXPERIMENTAL_API_USAGE")
    fun run() {
        autoReloadRunningLifecycleOwner.lifecycleScope.launch(
            mAutoReloadExceptionHandler + Dispatchers.Default
        ) {
            // The block is cancelled on leaving RESUMED and restarted on resume, so resumeTime
            // resets each time.
            autoReloadRunningLifecycleOwner.repeatOnLifecycle(Lifecycle.State.RESUMED) {
                val resumeTime = System.currentTimeMillis()
                LogUtils.d(TAG, "AutoReloadRunner real start")
                mScreenshotFlow.collect { weaponData ->
                    weaponData.use {
                        // Drops frames captured earlier than 300 ms after resume, including any
                        // captured before it.
                        if (weaponData.timestamp < resumeTime + AUTO_RELOAD_DELAY_TIME) return@use
                        val inferenceResult =
                            StaticControl.identifyGun(appContext, weaponData.bitmap)
                        // Checks for cancellation after the recognition call, so no further
                        // recognition runs once the lifecycle has stopped.
                        ensureActive()

                        val weaponType = JSONObject(inferenceResult)
                            .optString(IDENTIFY_PREDICTED_LABEL)
                        if (TextUtils.isEmpty(weaponType)) return@use

                        val recognitionKind = (if (weaponData.isPrimary)
                            StaticControl.GunKind.BIG_GUN
                        else StaticControl.GunKind.HAND_GUN)
                        val bulletResult =
                            StaticControl.identifyBulletNumber(
                                appContext, weaponData.bitmap, recognitionKind
                            )

                        LogUtils.d(TAG, "weaponType: $weaponType, bulletResult: $bulletResult")
                        ensureActive()
                        if (TextUtils.isEmpty(bulletResult)) return@use

                        if (performReload(weaponType, bulletResult)) {
                            LogUtils.d(TAG, "reload success")
                            // Starts the 3000 ms window that canSkipScreenshot reports.
                            mLastReloadTime.set(System.currentTimeMillis())
                        }
                    }
                }
            }
        }

    }

    // 执行处理并记录异常，结束后回收截图
    private inline fun WeaponData.use(block: (WeaponData) -> Unit) {
        // Errors from one frame are logged and collection continues, and the finally block also
        // recycles the bitmap on early return@use exits.
        try {
            block(this)
        } catch (e: Exception) {
            LogUtils.e(TAG, "AutoReloadRunner exception", e)
        } finally {
            if (!bitmap.isRecycled) {
                bitmap.recycle()
            }
        }
    }

}
