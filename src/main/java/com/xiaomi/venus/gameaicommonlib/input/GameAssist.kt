package com.xiaomi.venus.gameaicommonlib.input

import android.app.Application
import android.content.Context
import android.graphics.Point
import android.graphics.PointF
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.view.Gravity
import android.view.MotionEvent
import android.view.WindowManager
import com.google.gson.Gson
import com.xiaomi.venus.gameaibaselib.CommonDataManager
import com.xiaomi.venus.gameaibaselib.utils.LogUtils
import com.xiaomi.venus.gameaibaselib.utils.PadUtils
import com.xiaomi.venus.gameaicommonlib.bean.CircleArea
import com.xiaomi.venus.gameaicommonlib.bean.GameInputConfig
import com.xiaomi.venus.gameaicommonlib.bean.InterruptItem
import com.xiaomi.venus.gameaicommonlib.bean.PositionItem
import com.xiaomi.venus.gameaicommonlib.bean.RectArea
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

/**
 * Auto-running for one game: holds the joystick pushed forward (run lock), turns the view with
 * the phone's gyroscope when gyroscope steering is on, and reports the user's own touches so the
 * lock can stop. Positions come from the game's cloud config (GameInputConfig), in pixels for
 * the known screen sizes, else relative to the screen.
 */
class GameAssist(private val application: Application) {

    fun interface InterruptListener {
        fun onInterrupt(x: Float?, y: Float?)
    }

    private class Position(
        val handlerStart: PointF,
        val handlerEnd: PointF,
        val visionPoint: PointF,
        val visionBar: Float,
        val button: PointF,
        val pointToPointTime: Int
    )

    private val mInjector = GameInputInjector.getInstance()
    private val mMainHandler = Handler(Looper.getMainLooper())

    @Volatile
    private var mPosition: Position? = null
    @Volatile
    private var mCircleAreas: List<CircleArea> = emptyList()
    @Volatile
    private var mRectAreas: List<RectArea> = emptyList()
    @Volatile
    private var mSensitivity = DEFAULT_SENSITIVITY
    @Volatile
    private var mGyroSteering = false
    @Volatile
    private var mRunLocked = false
    @Volatile
    private var mInterruptListener: InterruptListener? = null
    private var mRunDownTime = 0L
    private var mGyroscopeOn = false
    private var mSlideThread: Thread? = null
    private var mLastGyroTimestamp = 0L
    private var mPendingSlide = 0f
    private var mSlideCount = 0

    private val mTouchMonitor = GameInputInjector.TouchMonitor { event -> onUserTouch(event) }

    private val mGyroscopeListener = object : SensorEventListener {
        override fun onSensorChanged(event: SensorEvent) {
            onGyroscopeChanged(event.values[0], event.timestamp)
        }

        override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {
        }
    }

    /**
     * 0..10; higher turns the view further for the same rotation of the phone.
     */
    fun adjustSensitivity(sensitivity: Int) {
        mSensitivity = min(MAX_SENSITIVITY, max(0, sensitivity))
    }

    fun parseConfigData(configData: String?) {
        if (configData.isNullOrEmpty()) {
            return
        }
        try {
            val config = Gson().fromJson(configData, GameInputConfig::class.java) ?: return
            applyConfig(config)
        } catch (e: Exception) {
            LogUtils.e(TAG, "parseConfigData error=$e")
        }
    }

    /**
     * true: the gyroscope turns the view while running; false: the user turns it on screen.
     */
    fun changeGyroSteering(enable: Boolean) {
        mGyroSteering = enable
        if (!enable) {
            SlidePointDeque.clear()
        }
    }

    fun turnOnGyroscope() {
        if (mGyroscopeOn) {
            return
        }
        val sensorManager = application.getSystemService(Context.SENSOR_SERVICE) as SensorManager?
        val gyroscope = sensorManager?.getDefaultSensor(Sensor.TYPE_GYROSCOPE)
        if (sensorManager == null || gyroscope == null) {
            LogUtils.e(TAG, "no gyroscope")
            return
        }
        mGyroscopeOn = true
        mLastGyroTimestamp = 0L
        sensorManager.registerListener(mGyroscopeListener, gyroscope, SensorManager.SENSOR_DELAY_GAME)
        mSlideThread = Thread({ runSlides() }, "GameAssistSlide").apply { start() }
    }

    fun getFloatWindowPosition(): Pair<Int, Int> {
        val position = mPosition ?: return Pair(0, 0)
        return Pair(position.button.x.toInt(), position.button.y.toInt())
    }

    fun registerInterruptListener(listener: InterruptListener) {
        mInterruptListener = listener
        mInjector.registerTouchMonitor(mTouchMonitor)
    }

    fun unregisterInterruptListener() {
        mInterruptListener = null
        mInjector.unregisterTouchMonitor(mTouchMonitor)
    }

    /**
     * Pushes the joystick from its centre to its end and keeps it there.
     */
    @Synchronized
    fun turnOnRunLock() {
        val position = mPosition
        if (position == null) {
            LogUtils.e(TAG, "turnOnRunLock no config")
            return
        }
        if (mRunLocked) {
            return
        }
        mRunDownTime = SystemClock.uptimeMillis()
        inject(mRunDownTime, MotionEvent.ACTION_DOWN, position.handlerStart)
        inject(mRunDownTime, MotionEvent.ACTION_MOVE, position.handlerEnd)
        mRunLocked = true
    }

    @Synchronized
    fun turnOffRunLock() {
        val position = mPosition
        if (!mRunLocked || position == null) {
            return
        }
        mRunLocked = false
        SlidePointDeque.clear()
        inject(mRunDownTime, MotionEvent.ACTION_UP, position.handlerEnd)
    }

    fun onDestroy() {
        turnOffRunLock()
        unregisterInterruptListener()
        if (mGyroscopeOn) {
            mGyroscopeOn = false
            (application.getSystemService(Context.SENSOR_SERVICE) as SensorManager?)
                ?.unregisterListener(mGyroscopeListener)
            mSlideThread?.interrupt()
            mSlideThread = null
        }
        mMainHandler.removeCallbacksAndMessages(null)
    }

    private fun applyConfig(config: GameInputConfig) {
        val size = Point()
        (application.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay.getRealSize(size)
        // The game runs in landscape.
        val width = max(size.x, size.y)
        val height = min(size.x, size.y)
        val (item, interrupt) = pickResolution(config, width, height)
        if (item != null) {
            mPosition = Position(
                point(item.handlerStart), point(item.handlerEnd), point(item.visionPoint),
                item.visionBar, point(item.button), item.pointToPointTime
            )
            mCircleAreas = interrupt?.circle?.map { CircleArea(it[0], it[1], it[2]) } ?: emptyList()
            mRectAreas = interrupt?.rect?.map { RectArea(it[0], it[1], it[2], it[3]) } ?: emptyList()
        } else {
            val relative = config.relativePosition
            // handler: [x, y, h] and visionPoint: [x, y, w] times [W, H, H]; button: [x, y] times [W, H].
            val start = PointF(relative.handler[0] * width, relative.handler[1] * height)
            mPosition = Position(
                start, PointF(start.x, start.y - relative.handler[2] * height),
                PointF(relative.visionPoint[0] * width, relative.visionPoint[1] * height),
                relative.visionPoint[2] * height,
                PointF(relative.button[0] * width, relative.button[1] * height),
                relative.pointToPointTime
            )
            val relativeInterrupt = config.relativeInterrupt
            mCircleAreas = relativeInterrupt?.circle?.map {
                CircleArea((it[0] * width).toInt(), (it[1] * height).toInt(), (it[2] * height).toInt())
            } ?: emptyList()
            mRectAreas = relativeInterrupt?.rect?.map {
                RectArea((it[0] * width).toInt(), (it[1] * height).toInt(), (it[2] * width).toInt(), (it[3] * height).toInt())
            } ?: emptyList()
        }
        LogUtils.d(TAG, "config for ${width}x$height pixel=${item != null}")
    }

    /**
     * The pixel block for this screen: tablets by their gravity mode, else by size (1440, 1200 and
     * 1080 high: 2k, 15k, 1k). Null (relative positions) for other sizes or a block the config
     * lacks.
     */
    private fun pickResolution(config: GameInputConfig, width: Int, height: Int): Pair<PositionItem?, InterruptItem?> {
        if (CommonDataManager.getInstance().isO88Device() && PadUtils.isGravityMode()) {
            when (PadUtils.getGravityMode()) {
                Gravity.TOP -> return Pair(config.resolutiono88top, config.interrupto88top)
                Gravity.BOTTOM -> return Pair(config.resolutiono88bottom, config.interrupto88bottom)
                Gravity.CENTER -> return Pair(config.resolutiono88center, config.interrupto88center)
            }
        }
        return when {
            width == 3008 -> Pair(config.resolution3008, config.interrupt3008)
            width == 2772 -> Pair(config.resolution2772, config.interrupt2772)
            width == 2712 -> Pair(config.resolution2712, config.interrupt2712)
            height == 1440 -> Pair(config.resolution2k, config.interrupt2k)
            height == 1200 -> Pair(config.resolution15k, config.interrupt15k)
            height == 1080 -> Pair(config.resolution1k, config.interrupt1k)
            else -> Pair(null, null)
        }
    }

    private fun point(values: List<Float>): PointF = PointF(values[0], values[1])

    private fun onUserTouch(event: MotionEvent) {
        if (event.actionMasked != MotionEvent.ACTION_DOWN) {
            return
        }
        val x = event.rawX
        val y = event.rawY
        // With interrupt areas, only a touch inside one counts; without, every touch does.
        if (mCircleAreas.isNotEmpty() || mRectAreas.isNotEmpty()) {
            val inCircle = mCircleAreas.any { (x - it.x) * (x - it.x) + (y - it.y) * (y - it.y) <= it.r.toFloat() * it.r }
            val inRect = mRectAreas.any { x >= it.x && x <= it.x + it.w && y >= it.y && y <= it.y + it.h }
            if (!inCircle && !inRect) {
                return
            }
        }
        mMainHandler.post { mInterruptListener?.onInterrupt(x, y) }
    }

    /**
     * Turns the phone's rotation into horizontal slides of the view, queued for the slide thread.
     */
    private fun onGyroscopeChanged(angularSpeed: Float, timestampNs: Long) {
        val last = mLastGyroTimestamp
        mLastGyroTimestamp = timestampNs
        val position = mPosition
        if (last == 0L || position == null || !mRunLocked || !mGyroSteering) {
            mPendingSlide = 0f
            return
        }
        val angle = angularSpeed * (timestampNs - last) / 1_000_000_000f
        mPendingSlide += -angle * position.visionBar * mSensitivity / SLIDE_SCALE
        if (abs(mPendingSlide) < 1f) {
            return
        }
        val distance = max(-position.visionBar, min(position.visionBar, mPendingSlide))
        mPendingSlide = 0f
        SlidePointDeque.addLast(
            SlidePointDeque.sliding_point_info(
                isFirst = SlidePointDeque.isEmpty(),
                x = position.visionPoint.x + distance,
                y = position.visionPoint.y,
                pointToNextpointDistance = abs(distance),
                pointToNextpointTime = position.pointToPointTime.toLong(),
                direction = if (distance > 0) 1 else -1,
                num = ++mSlideCount
            )
        )
    }

    private fun runSlides() {
        while (!Thread.currentThread().isInterrupted) {
            val slide = SlidePointDeque.pollFirst()
            val position = mPosition
            try {
                if (slide == null || position == null || !mRunLocked) {
                    Thread.sleep(SLIDE_IDLE_MS)
                    continue
                }
                val downTime = SystemClock.uptimeMillis()
                inject(downTime, MotionEvent.ACTION_DOWN, position.visionPoint)
                inject(downTime, MotionEvent.ACTION_MOVE, PointF(slide.x, slide.y))
                inject(downTime, MotionEvent.ACTION_UP, PointF(slide.x, slide.y))
                Thread.sleep(max(1L, slide.pointToNextpointTime))
            } catch (e: InterruptedException) {
                return
            }
        }
    }

    private fun inject(downTime: Long, action: Int, point: PointF) {
        val event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, point.x, point.y, 0)
        if (!mInjector.injectMotionEvent(event, InputMode.MODE_INJECT.value)) {
            LogUtils.e(TAG, "inject fail action=$action")
        }
        event.recycle()
    }

    companion object {
        private const val TAG = "GameAssist"
        private const val DEFAULT_SENSITIVITY = 5
        private const val MAX_SENSITIVITY = 10
        private const val SLIDE_SCALE = 5f
        private const val SLIDE_IDLE_MS = 20L
    }
}
