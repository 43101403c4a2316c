/*
 * Stand-in for the hidden screen capture (android.view.SurfaceControl.screenshot), which
 * android-all lacks and Robolectric can't serve: where the hidden method exists it is used;
 * otherwise the frame is the PNG that the system property "migameservice.screenshot" names, read
 * at each call, or null, as the real API answers when capture fails.
 */
package com.xiaomi.platform.reflect.view;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;

public class SurfaceControl {
    public static final String SCREENSHOT_PROPERTY = "migameservice.screenshot";

    public static Bitmap screenshot(Rect crop, int width, int height, int minLayer, int maxLayer,
            boolean useIdentityTransform, int rotation) {
        try {
            return (Bitmap) Class.forName("android.view.SurfaceControl").getMethod("screenshot",
                    Rect.class, int.class, int.class, int.class, int.class, boolean.class, int.class)
                    .invoke(null, crop, width, height, minLayer, maxLayer, useIdentityTransform, rotation);
        } catch (ReflectiveOperationException e) {
            return suppliedFrame();
        }
    }

    public static Bitmap screenshot(int width, int height, int rotation) {
        try {
            return (Bitmap) Class.forName("android.view.SurfaceControl").getMethod("screenshot",
                    int.class, int.class, int.class).invoke(null, width, height, rotation);
        } catch (ReflectiveOperationException e) {
            return suppliedFrame();
        }
    }

    private static Bitmap suppliedFrame() {
        String path = System.getProperty(SCREENSHOT_PROPERTY);
        return path == null ? null : BitmapFactory.decodeFile(path);
    }
}
