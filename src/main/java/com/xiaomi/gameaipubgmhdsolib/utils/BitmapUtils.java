package com.xiaomi.gameaipubgmhdsolib.utils;

import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * Pixel buffers handed to the native library.
 */
public class BitmapUtils {

    /**
     * Returns the pixels row by row as four bytes each, in R, G, B, A order.
     */
    public static byte[] bitmapToByteArray(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        byte[] buffer = new byte[pixels.length * 4];
        for (int i = 0; i < pixels.length; i++) {
            buffer[i * 4] = (byte) Color.red(pixels[i]);
            buffer[i * 4 + 1] = (byte) Color.green(pixels[i]);
            buffer[i * 4 + 2] = (byte) Color.blue(pixels[i]);
            buffer[i * 4 + 3] = (byte) Color.alpha(pixels[i]);
        }
        return buffer;
    }
}
