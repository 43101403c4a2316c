/*
 * Tracks, on tablets only, how a game's screen is placed when the game is not shown full screen.
 * updateGravityMode must run first for a given game. It resets the state, queries a content
 * provider keyed by the package name for the stored ratio and gravity, and derives a padding-top
 * and height pair from fixed per-gravity tables. The getters read that shared static state and
 * return -1, or a ratio of 1, whenever the device is not a tablet or no gravity was stored. The
 * state lives in plain static fields with no locking.
 */
package com.xiaomi.venus.gameaibaselib.utils;

import android.content.Context;
import android.os.SystemProperties;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Pair;
import android.view.Gravity;

public class PadUtils {
    private static final String TAG = "PadUtils";
    private static final String AUTHORITY = "com.miui.securitycenter.gamebooster";
    private static final String uriStr_prefix = "content://" + AUTHORITY + "/" + "gameboosterai/";
    public static final String  GAME_RATIO = "game_ratio";
    public static final String GAME_GRAVITY = "game_gravity";
    public static float RATIO_FULLSCREEN;
    public static final int O88_WIDTH = 3008;

    /**
     * Boxed so that null means "not yet read". The build characteristics property is read at most
     * once per process.
     */
    private static Boolean isTableDevice = null;
    /**
     * -1 means no gravity placement applies. Otherwise this holds a Gravity constant read from the
     * provider.
     */
    private static int gravityMode = -1;
    private static Boolean isTmgp = null;
    private static Pair<Integer, Integer> gravityConfig;

    public static boolean isTableDevice() {
        if (isTableDevice == null) {
            isTableDevice = SystemProperties.get("ro.build.characteristics").contains("tablet");
            LogUtils.d(TAG, "isTableDevice: " + isTableDevice);
        }
        return isTableDevice;
    }

    public static void updateGravityMode(Context context, String packageName) {
        gravityMode = -1;
        // Reset before the tablet check so that values from a previous game never survive a
        // skipped or failed query.
        gravityConfig = new Pair<>(-1, -1);
        if (!PadUtils.isTableDevice()) return;

        Uri uri_communication = Uri.parse(uriStr_prefix + packageName);
        // Must run before the query, because resolveGravityConfig and getRatio unbox isTmgp.
        checkIsTMGP(packageName);

        // try-with-resources closes the cursor. Any exception is logged and leaves the reset
        // defaults in place.
        try (Cursor resultCursor = context.getContentResolver().query(uri_communication, null, null, null, null)) {
            if (resultCursor != null && resultCursor.moveToFirst()) {
                int ratioIndex = resultCursor.getColumnIndex(GAME_RATIO);
                if (ratioIndex != -1) {
                    float ratio = resultCursor.getFloat(ratioIndex);
                    LogUtils.d(TAG, "fullScreen ratio = " + ratio);
                    // Gravity is read only when the stored ratio differs from RATIO_FULLSCREEN, so
                    // a full-screen game keeps gravityMode at -1.
                    if (ratio != RATIO_FULLSCREEN) {
                        int logMode = resultCursor.getColumnIndex(GAME_GRAVITY);
                        if (logMode != -1) {
                            gravityMode = resultCursor.getInt(logMode);
                            gravityConfig = resolveGravityConfig();
                            LogUtils.d(TAG, "gravityMode = " + gravityMode);
                        }
                    }
                }
            } else {
                LogUtils.e(TAG, "Cursor is null or empty");
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "updateGravityMode failed: " + e);
        }
    }

    private static Pair<Integer, Integer> resolveGravityConfig() {
        int height = -1;
        int paddingTop;
        if (!PadUtils.isTableDevice() || (gravityMode == -1))
            return new Pair<>(-1, -1);
        // Compares against Gravity.CENTER, TOP and BOTTOM. Any other value gives a padding of -1
        // together with a height of -1.
        switch (gravityMode) {
            // center
            case Gravity.CENTER:
                paddingTop = isTmgp ? 264 : 263;
                height = isTmgp ? 1616 : 1617;
                break;
            // top
            case Gravity.TOP:
                paddingTop = 0;
                height = isTmgp ? 1352 : 1354;
                break;
            // bottom
            case Gravity.BOTTOM:
                paddingTop = isTmgp ? 528 : 526;
                height = 1880;
                break;
            default:
                paddingTop = -1;
                break;
        }
        return new Pair<>(paddingTop, height);
    }

    public static int getGravityMargin() {
        if (!PadUtils.isTableDevice() || (gravityMode == -1))
            return -1;
        return gravityConfig.first;
    }

    public static int getCropBottom() {
        if (!PadUtils.isTableDevice() || (gravityMode == -1))
            return -1;
        return gravityConfig.second;
    }

    public static int getGravityMode() {
        return PadUtils.isTableDevice() ? gravityMode : -1;
    }

    public static boolean isGravityMode() {
        return PadUtils.isTableDevice() && (gravityMode != -1);
    }

    public static float getRatio() {
        if (!PadUtils.isTableDevice() || (gravityMode == -1))
            return 1.f;
        return isTmgp ? 0.7134308f : 0.79787236f;
    }

    private static void checkIsTMGP(String packageName) {
        isTmgp = TextUtils.equals("com.tencent.tmgp.sgame", packageName);
    }
}
