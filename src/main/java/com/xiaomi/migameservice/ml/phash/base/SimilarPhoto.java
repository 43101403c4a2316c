package com.xiaomi.migameservice.ml.phash.base;

import android.graphics.Bitmap;

/**
 * Fingerprint of an image and the Hamming distance between two of them. The image is reduced to
 * an 8x8 grey thumbnail; row by row from the top-left, each of its 64 cells gives the next bit
 * from the top: set where the cell is brighter than the mean of the 64.
 */
public class SimilarPhoto {
    private static final int SIZE = 8;

    /**
     * A new Photo holding the fingerprint of the bitmap; the bitmap is left as it is.
     */
    public static Photo calculateFingerPrint(Bitmap bitmap) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        Photo photo = new Photo();
        photo.setFinger(fingerPrint(pixels, w, h));
        return photo;
    }

    public static int compare(Photo photo1, Photo photo2) {
        return Long.bitCount(photo1.getFinger() ^ photo2.getFinger());
    }

    public static int compare(Bitmap bitmap, Photo photo) {
        return compare(calculateFingerPrint(bitmap), photo);
    }

    private static long fingerPrint(int[] pixels, int w, int h) {
        double[] grey = new double[SIZE * SIZE];
        double mean = 0;
        for (int y = 0; y < SIZE; y++) {
            int y0 = y * h / SIZE;
            int y1 = Math.max(y0 + 1, (y + 1) * h / SIZE);
            for (int x = 0; x < SIZE; x++) {
                int x0 = x * w / SIZE;
                int x1 = Math.max(x0 + 1, (x + 1) * w / SIZE);
                long sum = 0;
                for (int yy = y0; yy < y1; yy++) {
                    for (int xx = x0; xx < x1; xx++) {
                        int p = pixels[yy * w + xx];
                        sum += 299 * ((p >> 16) & 0xff) + 587 * ((p >> 8) & 0xff) + 114 * (p & 0xff);
                    }
                }
                grey[y * SIZE + x] = (double) sum / ((y1 - y0) * (x1 - x0));
                mean += grey[y * SIZE + x];
            }
        }
        mean /= SIZE * SIZE;
        long finger = 0;
        for (double cell : grey) {
            finger = (finger << 1) | (cell > mean ? 1 : 0);
        }
        return finger;
    }
}
