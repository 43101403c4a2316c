/*
 * Watches a few screen pixels through the platform's composition sampling listener and, when their
 * colors match a fixed pattern, injects a macro-mode tap near the matched spot and records a
 * tracking event. The singleton's init builds the listener only when the device reports pixel
 * sampling as allowed. initColorPick must then run to read the screen size, choose six sample
 * points by gravity mode or resolution, compute release points and build the flat rect list.
 * registerColorPicker and unRegisterColorPicker toggle the listener with that list, guarded by a
 * shared flag, and each callback splits the returned colors into two triples judged by
 * checkPickColor.
 */
package com.xiaomi.venus.gameaiyuanshenlib.colorpick

import android.annotation.SuppressLint
import android.app.Application
import android.content.Context
import android.os.Handler
import android.os.HandlerExecutor
import android.util.DisplayMetrics
import android.util.Log
import android.view.Gravity
import android.view.HyperCompositionSamplingListener
import android.view.WindowManager
import com.xiaomi.venus.gameaibaselib.event_track.EventTrackManager
import com.xiaomi.venus.gameaibaselib.utils.PadUtils
import com.xiaomi.venus.gameaibaselib.utils.ReflectUtil
import com.xiaomi.venus.gameaicommonlib.input.GameAssistInputManager
import com.xiaomi.venus.gameaicommonlib.input.InputMode

@SuppressLint("StaticFieldLeak")
object ColorPickManager {
    /**
     * Horizontal shift applied to the first point of a matched triple when tapping; with location1
     * at (1595, 610) the tap lands at (1577, 610).
     */
    private const val OFFSET = 18
    /**
     * Keeps register and unregister idempotent; set only after a registration call actually
     * happens.
     */
    private var mSamplingColorRegistered: Boolean = false
    /**
     * Flat rect list of left, top, right, bottom, four ints per 1x1 pixel; set by initColorPick
     * and required by registerColorPicker.
     */
    private lateinit var pixelRects: List<Int>
    /**
     * Six sample points in order; the callback's color array is read in this same order.
     */
    private lateinit var pickLocation: List<IntArray>
    private lateinit var autoReleaseLocation: List<IntArray>
    private lateinit var mApplication: Application
    private var screenWidth: Int = 0
    private var screenHeight: Int = 0
    private lateinit var location1: IntArray
    private lateinit var location2: IntArray
    private lateinit var location3: IntArray
    private lateinit var location4: IntArray
    private lateinit var location5: IntArray
    private lateinit var location6: IntArray
    private lateinit var releaseLocation1: IntArray
    private lateinit var releaseLocation2: IntArray
    private lateinit var releaseLocation3: IntArray
    private lateinit var releaseLocation4: IntArray
    private lateinit var releaseLocation5: IntArray
    private lateinit var releaseLocation6: IntArray
    /**
     * Stays null when sampling is not allowed, which turns registration into a no-op.
     */
    private var mSamplingListener: Any? = null

    /**
     * Runs on first access to the object; Handler() binds to the calling thread's looper, so
     * callbacks are delivered on that thread.
     */
    init {
        //检查是否支持自动拾取
        if (isAllowAutoPick()) {
            //初始化监听器，拾取指定6像素色值
            val executor = HandlerExecutor(Handler())
            mSamplingListener = object : HyperCompositionSamplingListener(executor) {
                override fun onPixelColorCollected(color: IntArray) {
                    val colors = ArrayList<List<Int>>()
                    color.forEach {
                        val blue = it and 0xff
                        val green = (it shr 8) and 0xff
                        val red = (it shr 16) and 0xff
                        // Each entry is [blue, green, red, sum]; for 0xFF3C5032 that is [50, 80,
                        // 60, 190], and alpha is dropped.
                        colors.add(mutableListOf(blue, green, red, blue + green + red))
                    }
                    // The first three samples come from location1 to location3, the next three
                    // from location4 to location6; subList(3, 6) needs at least six colors.
                    val list1 = colors.subList(0, 3)
                    val list2 = colors.subList(3, 6)
                    // The first triple wins when both match, so at most one tap is sent per
                    // callback.
                    if(checkPickColor(list1)){
                        Log.d(TAG, "onPixelColorCollected1: PickSuccess ${location1[0] - OFFSET}")
                        GameAssistInputManager.createClickGesture((location1[0] - OFFSET).toFloat(), location1[1].toFloat(), InputMode.MODE_MACRO)
                        trackAutoPickClick()
                    } else if (checkPickColor(list2)){
                        Log.e(TAG, "onPixelColorCollected2: PickSuccess ${location4[0] - OFFSET}")
                        GameAssistInputManager.createClickGesture((location4[0] - OFFSET).toFloat(), location4[1].toFloat(), InputMode.MODE_MACRO)
                        trackAutoPickClick()
                    }
                }
            }

        }
    }

    /**
     * Fills the lateinit fields read by registration and by the callback, so it must run before
     * registerColorPicker.
     */
    fun initColorPick(application: Application) {
        mApplication = application
        //获取屏幕尺寸
        initScreenSize()
        //初始化检测点
        initPickLocation()
        //初始化释放点
        initReleaseLocation()
        //初始化触摸系统
        GameAssistInputManager.init(application)
        //注册色彩检测点
        val pixelRectList = ArrayList<Int>()
        // Each point becomes a 1x1 rect, e.g. (1595, 610) gives 1595, 610, 1596, 611.
        for (i in pickLocation.indices) {
            pixelRectList.add(pickLocation[i][0])
            pixelRectList.add(pickLocation[i][1])
            pixelRectList.add(pickLocation[i][0] + 1)
            pixelRectList.add(pickLocation[i][1] + 1)
        }
        // Adds a seventh rect at the tap point, location1 shifted left by OFFSET.
        pixelRectList.add(location1[0] - OFFSET)
        pixelRectList.add(location1[1])
        pixelRectList.add(location1[0] - OFFSET + 1)
        pixelRectList.add(location1[1] + 1)
        pixelRects = pixelRectList
    }

    private fun initScreenSize() {
        val point = DisplayMetrics()
        val windowManager = mApplication.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        windowManager.defaultDisplay.getRealMetrics(point)
        // Taking max and min stores the landscape size whatever the current rotation, e.g.
        // 1220x2712 becomes 2712 by 1220.
        screenWidth = Math.max(point.widthPixels, point.heightPixels)
        screenHeight = Math.min(point.widthPixels, point.heightPixels)
        Log.d(TAG, "initScreenSize: $screenWidth, $screenHeight")
    }

    private fun initPickLocation() {
        // Only TOP, CENTER and BOTTOM assign the six points; any other value leaves them unset,
        // and building pickLocation below then throws UninitializedPropertyAccessException.
        if (PadUtils.isGravityMode()) {
            if (PadUtils.getGravityMode() == Gravity.TOP) {
                location1 = intArrayOf(1769, 672)
                location2 = intArrayOf(1773, 672)
                location3 = intArrayOf(1775, 672)
                location4 = intArrayOf(1769, 617)
                location5 = intArrayOf(1773, 617)
                location6 = intArrayOf(1775, 617)
            } else if (PadUtils.getGravityMode() == Gravity.CENTER) {
                location1 = intArrayOf(1769, 937)
                location2 = intArrayOf(1773, 937)
                location3 = intArrayOf(1775, 937)
                location4 = intArrayOf(1769, 878)
                location5 = intArrayOf(1773, 878)
                location6 = intArrayOf(1775, 878)
            } else if (PadUtils.getGravityMode() == Gravity.BOTTOM) {
                location1 = intArrayOf(1769, 1199)
                location2 = intArrayOf(1773, 1199)
                location3 = intArrayOf(1775, 1199)
                location4 = intArrayOf(1769, 1145)
                location5 = intArrayOf(1773, 1145)
                location6 = intArrayOf(1775, 1145)
            }
        } else {
            if (screenWidth == 0 || screenHeight == 0) {
                initScreenSize()
            }
            // Exact resolutions use fixed coordinates; in each set, points 4 to 6 share the x
            // values of points 1 to 3 with a smaller y.
            if (screenWidth == 2712 && screenHeight == 1220) {
                location1 = intArrayOf(1595, 610)
                location2 = intArrayOf(1599, 610)
                location3 = intArrayOf(1606, 610)
                location4 = intArrayOf(1595, 560)
                location5 = intArrayOf(1599, 560)
                location6 = intArrayOf(1606, 560)
            } else if (screenWidth == 2772 && screenHeight == 1280) {
                location1 = intArrayOf(1623, 638)
                location2 = intArrayOf(1626, 638)
                location3 = intArrayOf(1633, 638)
                location4 = intArrayOf(1623, 584)
                location5 = intArrayOf(1626, 584)
                location6 = intArrayOf(1633, 584)
            } else if (screenWidth == 3008 && screenHeight == 1880) {
                location1 = intArrayOf(1745, 935)
                location2 = intArrayOf(1748, 935)
                location3 = intArrayOf(1753, 935)
                location4 = intArrayOf(1745, 861)
                location5 = intArrayOf(1748, 861)
                location6 = intArrayOf(1753, 861)
            } else {
                // Height is divided by 360 in integer math before scaling; for 2400x1080, 1080/360
                // is 3, so location1 is (1200 + 211, 540) and location4's y is 495.
                location1 = intArrayOf(screenWidth / 2 + (screenHeight / 360 * 70.5).toInt(), screenHeight / 2)
                location2 = intArrayOf(screenWidth / 2 + (screenHeight / 360 * 71.5).toInt(), screenHeight / 2)
                location3 = intArrayOf(screenWidth / 2 + (screenHeight / 360 * 73.5).toInt(), screenHeight / 2)
                location4 = intArrayOf(screenWidth / 2 + (screenHeight / 360 * 70.5).toInt(), screenHeight / 360 * 165)
                location5 = intArrayOf(screenWidth / 2 + (screenHeight / 360 * 71.5).toInt(), screenHeight / 360 * 165)
                location6 = intArrayOf(screenWidth / 2 + (screenHeight / 360 * 73.5).toInt(), screenHeight / 360 * 165)
            }
        }
        pickLocation = mutableListOf(location1, location2, location3, location4, location5, location6)
    }

    private fun initReleaseLocation() {
        if (screenWidth == 0 || screenHeight == 0) {
            initScreenSize()
        }
        // Both divisions are integer before any double math; for 2400x1080, releaseLocation1 is
        // (1200 + 505, 540 - 7) = (1705, 533).
        releaseLocation1 = intArrayOf(screenWidth / 2 + (screenHeight / 360 * 168.5).toInt(), screenHeight / 2 - (screenWidth / 320))
        releaseLocation2 = intArrayOf(screenWidth / 2 + (screenHeight / 360 * 173.5).toInt(), screenHeight / 2 + (screenWidth / 320))
        releaseLocation3 = intArrayOf(screenWidth / 2 + (screenHeight / 360 * 162.5).toInt(), (screenHeight / 2 - screenWidth / 320 * 3.2).toInt())
        releaseLocation4 = intArrayOf(screenWidth / 2 + (screenHeight / 360 * 179.5).toInt(), screenHeight / 2 + (screenWidth / 320 * 3.3).toInt())
        releaseLocation5 = intArrayOf(screenWidth / 2 + (screenHeight / 360 * 163.5).toInt(), screenHeight / 2 + (screenWidth / 320 * 3.0).toInt())
        releaseLocation6 = intArrayOf(screenWidth / 2 + (screenHeight / 360 * 178.5).toInt(), screenHeight / 2 - (screenWidth / 320 * 3.0).toInt())
        autoReleaseLocation = mutableListOf(releaseLocation1, releaseLocation2, releaseLocation3, releaseLocation4, releaseLocation5, releaseLocation6)
    }

    /**
     * Sends one click event with fixed item and feature keys after every injected tap.
     */
    internal fun trackAutoPickClick(){
        val properties: MutableMap<String, Any> = HashMap()
        properties["item_pos"] = "item_ai_autopick"
        properties["feature_key"] = "venus_gameai_yuanshen_autopick_operate"
        EventTrackManager.getInstance().trackClick(properties)
    }

    /**
     * Expects six color entries: the first two must each sum above 450, and the other four must
     * all have blue above 130 and green plus red more than 140 below that of entry one or entry
     * two.
     */
    private fun checkAutoRelease(autoRelease: List<List<Int>>): Boolean{
        val location1 = autoRelease[0]
        val location2 = autoRelease[1]
        val is2BlackBox = location1[3] > 450 && location2[3] > 450
        val keyLocation = listOf(autoRelease[2], autoRelease[3], autoRelease[4], autoRelease[5])
        val isAllWhiteNearBox = keyLocation.all { l5 ->
            l5[1] + l5[2] < location1[1] + location1[2] - 140
        } || keyLocation.all { l6 ->
            l6[1] + l6[2] < location2[1] + location2[2] - 140
        }
        val isWhiteColored = keyLocation.all { l5 ->
            l5[0] > 130
        }

        return is2BlackBox && isAllWhiteNearBox && isWhiteColored
    }

    /**
     * Takes one triple from the callback; all four conditions must hold, e.g. a middle entry [50,
     * 80, 60, 190] passes the first test.
     */
    internal fun checkPickColor(colorArgb: List<List<Int>>): Boolean {
        val blueTop = colorArgb[0]
        val blueBottom = colorArgb[1]
        val whiteColor = colorArgb[2]

        // 黑色特征值
        val isFontBottom = 160 <= blueBottom[3] && blueBottom[0] in 20..110 && blueBottom[1] in 60..115 &&
                blueBottom[2] in 30..115
        // 单个蓝色特征值
        val isBlueTop = blueTop[3] < blueBottom[3] - 20 && blueTop[2] <= 90
        val isBlueBottom = whiteColor[3] < blueBottom[3] - 20 && whiteColor[2] <= 90
        // With the check above, the bottom entry's sum must lie in a window below the middle's:
        // for a middle sum of 190, from 60 up to 169.
        val isSumBottom = blueBottom[3] - whiteColor[3] <= 130

        return isFontBottom && isBlueTop && isBlueBottom && isSumBottom
    }

    /**
     * 注册拾色器
     *
     */
    fun registerColorPicker() {
        // Repeated calls do nothing while already registered.
        if (mSamplingColorRegistered) {
            return
        }
        // Without a listener nothing registers and the flag stays false; pixelRects must already
        // be set by initColorPick.
        if (mSamplingListener != null ) {
            HyperCompositionSamplingListener.registerPixelColorListener(
                    mSamplingListener as HyperCompositionSamplingListener, 0, pixelRects.toIntArray())
            mSamplingColorRegistered = true
        }
    }

    /**
     * 反注册拾色器
     *
     */
    fun unRegisterColorPicker() {
        // Unregistering when not registered returns at once, so calls may repeat.
        if (!mSamplingColorRegistered) {
            return
        }
        if (mSamplingListener != null) {
            HyperCompositionSamplingListener.unregisterPixelColorListener(mSamplingListener as HyperCompositionSamplingListener)
            mSamplingColorRegistered = false
        }
    }

    /**
     * 当前设备是否支持像素色值获取
     */
    fun isAllowAutoPick(): Boolean {
        var isAllow = false
        // Any exception, including a missing class or method, leaves the answer false.
        try {
            val samplingListenerClass = Class.forName("android.view.HyperCompositionSamplingListener")
            isAllow = ReflectUtil.callStaticObjectMethod(samplingListenerClass, Boolean::class.java, "isPixelColorAllow", arrayOf<Class<*>>()) as Boolean
        } catch (e: Exception) {
            Log.d(TAG, "isAllowAutoPick:$e ")
        }
        Log.d(TAG, "isAllowAutoPick: isAllow$$isAllow")
        return isAllow
    }

    /**
     * Log tag shared by every message in this object.
     */
    const val TAG = "ColorPickManager"
}
