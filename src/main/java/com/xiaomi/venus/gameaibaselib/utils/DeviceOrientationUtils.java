package com.xiaomi.venus.gameaibaselib.utils;

import android.content.Context;
import android.view.Surface;
import android.view.WindowManager;

/**
 * Which side the top of a landscape device points to: LEFT for rotation 90, RIGHT for 270, null
 * when the device is not in landscape.
 */
public class DeviceOrientationUtils {

    public enum Direction {
        LEFT("left"),
        RIGHT("right");

        private final String value;

        Direction(String value) {
            this.value = value;
        }

        /** The orientation as the native models take it. */
        public String getValue() {
            return value;
        }
    }

    public static Direction getDeviceOrientation(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (windowManager == null) {
            return null;
        }
        int rotation = windowManager.getDefaultDisplay().getRotation();
        if (rotation == Surface.ROTATION_90) {
            return Direction.LEFT;
        } else if (rotation == Surface.ROTATION_270) {
            return Direction.RIGHT;
        }
        return null;
    }
}
