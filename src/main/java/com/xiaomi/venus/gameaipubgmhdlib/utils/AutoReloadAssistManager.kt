/*
 * Keeps a list of screen rectangles and uses the first three of them to find which weapon slot in
 * a screenshot shows a highlighted colour. The list comes from a JSON string saved in shared
 * preferences, or, if none is saved, from default tables keyed by screen width or by gravity mode.
 * init or updateRegionRectF must run before getMainWeaponRectF, because that method indexes
 * entries 0 to 2 of the list. notifyRegionRectFChanged replaces the list and writes it back as
 * JSON, so a later updateRegionRectF reloads the same rectangles. Once a slot is found,
 * getMainWeaponBitmap crops it from the screenshot.
 */
package com.xiaomi.venus.gameaipubgmhdlib.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.RectF
import android.text.TextUtils
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.WindowManager
import com.xiaomi.venus.gameaibaselib.utils.LogUtils
import com.xiaomi.venus.gameaibaselib.utils.PadUtils
import com.xiaomi.venus.gameaibaselib.utils.SharedPreferenceUtils
import com.xiaomi.venus.gameaicommonlib.input.GameAssistInputManager
import com.xiaomi.venus.gameaipubgmhdlib.FirearmsDataManager
import org.json.JSONArray
import org.json.JSONObject

object AutoReloadAssistManager {

    private const val TAG = "AutoReloadAssistManager"

    private const val SP_FILE_NAME = "auto_reload_assist"
    private const val SP_KEY = "region_rect_list"

    const val PUBG_PACKAGE_NAME = "com.tencent.tmgp.pubgmhd"
    const val PUBG_PACKAGE_LAYER_ID = "com.tencent.tmgp.pubgmhd/com.epicgames.ue4.GameActivity"

    /**
     * Volatile only covers reassigning the reference, which updateRegionRectF and
     * notifyRegionRectFChanged do; loadRegionRectFListFromJson instead clears and refills the
     * existing list in place.
     */
    @Volatile
    private var mRegionRectFList = mutableListOf<RectF>()

    /**
     * Writes each rectangle, in list order, as an object with left, top, right and bottom keys,
     * stored under SP_KEY in the SP_FILE_NAME file, the same key that updateRegionRectF reads.
     */
    private fun saveRegionRectFListToJson(context: Context) {
        val jsonArray = JSONArray()
        for (rectF in mRegionRectFList) {
            val jsonObject = JSONObject()
            jsonObject.put("left", rectF.left)
            jsonObject.put("top", rectF.top)
            jsonObject.put("right", rectF.right)
            jsonObject.put("bottom", rectF.bottom)
            jsonArray.put(jsonObject)
        }
        val jsonStr = jsonArray.toString()
        SharedPreferenceUtils.setSpStringAsync(context, SP_FILE_NAME, SP_KEY, jsonStr)
    }

    /**
     * An empty string leaves the current list untouched. Otherwise the list is cleared before
     * parsing, so malformed text makes JSONArray throw JSONException after the old entries are
     * already gone.
     */
    private fun loadRegionRectFListFromJson(jsonStr: String) {
        if (jsonStr.isNotEmpty()) {
            mRegionRectFList.clear()
            val jsonArray = JSONArray(jsonStr)
            for (i in 0 until jsonArray.length()) {
                val jsonObject = jsonArray.getJSONObject(i)
                val rectF = RectF(
                    jsonObject.getInt("left").toFloat(),
                    jsonObject.getInt("top").toFloat(),
                    jsonObject.getInt("right").toFloat(),
                    jsonObject.getInt("bottom").toFloat()
                )
                mRegionRectFList.add(rectF)
            }
        }
    }

    /**
     * Keyed by the value getScreenWidth returns, the longer display side. Each list holds four
     * rectangles in the same slot order, and getMainWeaponRectF checks only the first three.
     */
    private val mDefaultRegion by lazy {
        mapOf(
            2400 to listOf(
                RectF(942f, 912f, 1198f, 996f),
                RectF(1200f, 912f, 1456f, 996f),
                RectF(1271f, 854f, 1457f, 913f),
                RectF(1817f, 976f, 1900f, 1063f)
            ),
            2772 to listOf(
                RectF(1081f, 1083f, 1383f, 1179f),
                RectF(1388f, 1083f, 1690f, 1179f),
                RectF(1476f, 1018f, 1688f, 1079f),
                RectF(2086f, 1158f, 2177f, 1234f)
            ),
            3008 to listOf(
                RectF(1130f, 1638f, 1497f, 1753f),
                RectF(1511f, 1638f, 1879f, 1753f),
                RectF(1615f, 1552f, 1879f, 1630f),
                RectF(2274f, 1720f, 2395f, 1839f)
            ),
            2712 to listOf(
                RectF(1069f, 1034f, 1351f, 1122f),
                RectF(1360f, 1034f, 1642f, 1122f),
                RectF(1442f, 970f, 1642f, 1028f),
                RectF(2071f, 1112f, 2139f, 1179f)
            )
        )
    }

    /**
     * Gravity-mode defaults, keyed by PadUtils.getGravityMode(). The three lists share x ranges
     * and differ only vertically. getMainWeaponRectF subtracts the gravity margin from these y
     * values before rescaling them.
     */
    private val mDefaultRegionWithGravity by lazy {
        mapOf(
            Gravity.TOP to listOf(
                RectF(1204f, 1161f, 1499f, 1252f),
                RectF(1508f, 1161f, 1802f, 1252f),
                RectF(1592f, 1091f, 1803f, 1154f),
                RectF(2431f, 1234f, 2514f, 1308f)
            ),
            Gravity.BOTTOM to listOf(
                RectF(1204f, 1686f, 1499f, 1778f),
                RectF(1508f, 1686f, 1802f, 1778f),
                RectF(1592f, 1618f, 1803f, 1680f),
                RectF(2431f, 1768f, 2514f, 1829f)
            ),
            Gravity.CENTER to listOf(
                RectF(1204f, 1423f, 1499f, 1515f),
                RectF(1508f, 1423f, 1802f, 1515f),
                RectF(1592f, 1355f, 1803f, 1417f),
                RectF(2431f, 1503f, 2514f, 1566f)
            )
        )
    }

    @JvmStatic
    fun init(context: Context) {
        LogUtils.d(TAG, "init")
        // Regions are loaded first, and the input manager gets the application context rather than
        // the caller's context.
        updateRegionRectF(context)
        GameAssistInputManager.init(context.applicationContext)
    }

    @JvmStatic
    fun updateRegionRectF(context: Context) {
        // A saved list always takes priority over the defaults; TextUtils.isEmpty also treats a
        // null result as nothing saved.
        val json = SharedPreferenceUtils.getSpString(context, SP_FILE_NAME, SP_KEY, "")
        if (TextUtils.isEmpty(json)) {
            if (PadUtils.isGravityMode()) {
                mRegionRectFList =
                    mDefaultRegionWithGravity.getOrElse(PadUtils.getGravityMode()) {
                        mDefaultRegionWithGravity[Gravity.TOP]!!
                    }.toMutableList()
            } else {
                mRegionRectFList =
                    mDefaultRegion.getOrElse(getScreenWidth(context)) { mDefaultRegion[2400]!! }
                        .toMutableList()
            }
        } else {
            loadRegionRectFListFromJson(json)
        }
    }

    @JvmStatic
    fun notifyRegionRectFChanged(context: Context, rect: List<RectF>) {
        // Copies the caller's list, so later changes to that list do not reach the stored regions,
        // and then persists it.
        mRegionRectFList = rect.toMutableList()
        saveRegionRectFListToJson(context)
    }

    @JvmStatic
    fun getRegionRectF(): List<RectF> {
        // Returns the live list rather than a copy, so callers see later in-place refills.
        return mRegionRectFList
    }

    /**
     * Tries regions 0, 1 and 2 in order and returns the first whose three sample points all pass
     * checkWeaponAreaByRGB. The Boolean is true for regions 0 and 1 and false for region 2, and
     * the result is null when none match.
     */
    fun getMainWeaponRectF(screenshot: Bitmap): Pair<RectF, Boolean>? {
        for (i in 0..<3) {
            val mainWeaponPoints =
                getFeaturePoints(screenshot.width, mRegionRectFList[i])
            val isMainWeaponRGB = mainWeaponPoints.all { (first, second) ->
                var f = first
                var s = second
                if (PadUtils.isGravityMode()) {
                    // Scale from the 3008 x 1354 reference layout to the screenshot size
                    f =
                        (f * screenshot.width.toFloat() / 3008).toInt()
                    s =
                        ((s - PadUtils.getGravityMargin()) * screenshot.height.toFloat() / 1354).toInt()
                }
                LogUtils.d(TAG, "first = $f" + "second = $s")
                // getPixel throws if a rescaled point falls outside the bitmap.
                checkWeaponAreaByRGB(screenshot.getPixel(f, s))
            }
            if (isMainWeaponRGB) {
                LogUtils.d(
                    TAG,
                    "getMainWeaponRectF: ${mRegionRectFList[i]} isPrimary: ${i != 2}"
                )
                if (PadUtils.isGravityMode()) {
                    // Gravity mode returns a new rectangle in screenshot pixels; for example, left
                    // 1204 with a 1504 px wide screenshot becomes 602.
                    return Pair(
                        RectF(
                            mRegionRectFList[i].left * screenshot.width / 3008,
                            (mRegionRectFList[i].top - PadUtils.getGravityMargin()) * screenshot.height / 1354,
                            mRegionRectFList[i].right * screenshot.width / 3008,
                            (mRegionRectFList[i].bottom - PadUtils.getGravityMargin()) * screenshot.height / 1354
                        ), i != 2
                    )
                }
                // Outside gravity mode the stored rectangle is returned as is, because its
                // coordinates are used directly as screenshot pixels.
                return mRegionRectFList[i] to (i != 2)
            }
        }
        LogUtils.d(TAG, "getMainWeaponRectF: null")
        return null
    }

    /**
     * Produces three points near the top-left corner. Example: width 3008, left 1130, top 1638
     * gives (1135,1643), (1135,1653) and (1145,1643). Gravity mode always uses offsets of 10,
     * whatever the width.
     */
    private fun getFeaturePoints(screenWidth: Int, rect: RectF): List<Pair<Int, Int>> {
        val left = rect.left.toInt()
        val top = rect.top.toInt()
        val offsetX: Int
        val offsetY: Int
        if (PadUtils.isGravityMode()) {
            offsetX = 10
            offsetY = 10
        } else {
            when (screenWidth) {
                2772 -> {
                    offsetX = 12
                    offsetY = 10
                }

                3008 -> {
                    offsetX = 15
                    offsetY = 15
                }

                else -> {
                    offsetX = 10
                    offsetY = 10
                }
            }
        }
        //x, y
        val point1 = Pair(left + 5, top + 5)
        val point2 = Pair(left + 5, top + offsetY)
        val point3 = Pair(left + offsetX, top + 5)
        return listOf(point1, point2, point3)
    }

    private fun checkWeaponAreaByRGB(rgb: Int, isDoubleCheck: Boolean = false): Boolean {
        val red = Color.red(rgb)
        val green = Color.green(rgb)
        val blue = Color.blue(rgb)
        // A pixel passes when red and green are both at least 120 and blue is at most 150; the 256
        // bound always holds for channel values. For example, (200,180,100) passes and
        // (200,180,160) fails.
        val flag = 120 <= red && red < 256 &&
                120 <= green && green < 256 &&
                blue <= 150
        var res = flag

        // With isDoubleCheck the average of red and green must also exceed blue, so (120,120,150)
        // fails. getMainWeaponRectF uses the default false.
        if (flag && isDoubleCheck) {
            res = (red + green) / 2 > blue
        }
        return res
    }

    @JvmStatic
    fun getScreenWidth(context: Context): Int {
        val displayMetrics = DisplayMetrics()
        val windowManager =
            context.applicationContext.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val display = windowManager.defaultDisplay
        display.getRealMetrics(displayMetrics)
        // Taking the larger real dimension, which includes system bar areas, gives the same value
        // in portrait and landscape.
        val screenHeight = Math.max(displayMetrics.heightPixels, displayMetrics.widthPixels)
        return screenHeight
    }

    /**
     * Left, top, width and height are each truncated to Int; createBitmap throws
     * IllegalArgumentException if the area runs past the screenshot.
     */
    fun getMainWeaponBitmap(screenshot: Bitmap, mainWeaponArea: RectF): Bitmap {
        return Bitmap.createBitmap(
            screenshot,
            mainWeaponArea.left.toInt(),
            mainWeaponArea.top.toInt(),
            mainWeaponArea.width().toInt(),
            mainWeaponArea.height().toInt(),
        )
    }

    fun getBulletThreshold(weaponType: String): Int {
        // Delegates the lookup for the given weapon type to the FirearmsDataManager singleton.
        return FirearmsDataManager.getInstance().getFirearmsReloadThresholdData(weaponType)
    }

}
