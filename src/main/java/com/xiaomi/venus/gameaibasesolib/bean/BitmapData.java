/*
 * Wraps an Android Bitmap, recording its width, height and a "width*height" resolution string when
 * it is built. On the first getData call it extracts the packed ARGB pixel array and caches it.
 * getChannels maps the bitmap config to a channel count. Two private helpers dump the bitmap into
 * a fixed debug folder under external storage, once as raw RGBA bytes and once as a PNG, and both
 * files share one millisecond timestamp name.
 */
package com.xiaomi.venus.gameaibasesolib.bean;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class BitmapData {

    /**
     * Width and height are captured once in the constructor, and the getters return these stored
     * values.
     */
    private int width;
    private int height;
    private String resolution;
    private Bitmap bitmap;
    private int[] data;

    /**
     * The bitmap is dereferenced at once, so a null bitmap fails here with a NullPointerException.
     */
    public BitmapData(Bitmap bitmap) {
        this.bitmap = bitmap;
        this.width = bitmap.getWidth();
        this.height = bitmap.getHeight();
        // For example, a 1080 by 2400 bitmap gives "1080*2400".
        this.resolution = width + "*" + height;
    }

    /**
     * Returns the same cached array on every later call, so callers share one buffer and see each
     * other's writes. Pixels are row-major with a stride of width, so pixel (x, y) is at index y *
     * width + x.
     */
    public int[] getData() {
        if (data != null) {
            return data;
        }
        if (bitmap == null) {
            return null;
        }
        // Dimensions are read again from the bitmap here, not from the fields, to size the array.
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        data = new int[width * height];
        bitmap.getPixels(data, 0, width, 0, 0, width, height);
        return data;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public String getResolution() {
        return resolution;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    /**
     * Any config not listed in the switch gives 0. RGB_565 counts as 3 channels even though each
     * pixel is packed into 16 bits.
     */
    public int getChannels() {
        if (bitmap == null) {
            return 0;
        }
        Bitmap.Config config = bitmap.getConfig();
        switch (config) {
            case ALPHA_8:
                return 1;
            case RGB_565:
                return 3;
            case ARGB_4444:
            case ARGB_8888:
                return 4;
        }
        return 0;
    }

    /**
     * Splits each ARGB int into four bytes in R, G, B, A order. A 100 by 50 bitmap has 5000 pixels
     * and gives 20000 bytes. Both output files use the same timestamp, so the raw file and the PNG
     * pair up.
     */
    private void saveBitmap() {
        if (bitmap == null) {
            return;
        }
        String name = "" + System.currentTimeMillis();
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        byte[] buffer = new byte[pixels.length * 4];
        for (int i = 0; i < pixels.length; ++i) {
            int pixel = pixels[i];
            int red = Color.red(pixel);
            int green = Color.green(pixel);
            int blue = Color.blue(pixel);
            int alpha = Color.alpha(pixel);

            // Pixel i starts at byte i * 4, so pixel 2 fills bytes 8 to 11.
            int index = i * 4;
            buffer[index] = (byte) red;
            buffer[index + 1] = (byte) green;
            buffer[index + 2] = (byte) blue;
            buffer[index + 3] = (byte) alpha;
        }
        writeBufferToInternalStorage(buffer, name, bitmap.getWidth(), bitmap.getHeight());
        saveImage(bitmap, name);
    }

    /**
     * Creates the debug folder when it is missing and writes the bitmap as PNG. Returns the
     * absolute path on success, or null after an IOException.
     */
    private String saveImage(Bitmap bmp, String filename) {
        File dest = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/截图");
        dest = new File(dest, "debug_images");
        if (!dest.exists()) {
            dest.mkdirs();
        }
        String iconName = filename + "_" + "pic.png";
        File imageFile = new File(dest, iconName);
        FileOutputStream out = null;
        try {
            imageFile.createNewFile();
            out = new FileOutputStream(imageFile);
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            return imageFile.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * The raw file has no extension and its size is kept only in the name, for example
     * "<name>_rgba_1080x2400", so a reader needs that name to rebuild the image. Every failure is
     * logged and returns an empty string. A file that already exists is truncated and overwritten
     * by FileOutputStream.
     */
    private String writeBufferToInternalStorage(byte[] buffer, String filename, int width, int height) {
        File dest = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/截图");
        dest = new File(dest, "debug_images");
        if (!dest.exists()) {
            dest.mkdirs();
        }
        String iconName = filename + "_" + "rgba" + "_" + width + "x" + height;
        File iconFile = new File(dest, iconName);
        // The file is created only when missing; if creation reports false, the write is
        // abandoned.
        if (!iconFile.exists()) {
            try {
                boolean result = iconFile.createNewFile();
                if (!result) {
                    Log.e("AssetsHelper", iconFile.getAbsolutePath() + " file create failed!");
                    return "";
                }
            } catch (IOException e) {
                Log.e("AssetsHelper", e.toString());
                return "";
            }
        }
        OutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(iconFile);
            outputStream.write(buffer);
            outputStream.flush();
        } catch (IOException e) {
            Log.e("AssetsHelper", e.toString());
            return "";
        }
        try {
            outputStream.close();
        } catch (IOException e) {
            Log.e("AssetsHelper", e.toString());
            return "";
        }
        return iconFile.getAbsolutePath();
    }
}
