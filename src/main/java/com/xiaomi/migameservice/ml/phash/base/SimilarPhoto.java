package com.xiaomi.migameservice.ml.phash.base;

import android.graphics.Bitmap;

import java.util.Arrays;

/**
 * Perceptual hash (pHash) of an image and the Hamming distance between two of them. The image is
 * reduced to a 32x32 grey square, its 2D DCT taken, and each of the 8x8 lowest frequencies (DC
 * left out of the median) gives one bit: above the median or not.
 */
public class SimilarPhoto {
    private static final int SIZE = 32;
    private static final int LOW = 8;
    private static final double[][] COS = new double[SIZE][SIZE];

    static {
        for (int u = 0; u < SIZE; u++) {
            for (int x = 0; x < SIZE; x++) {
                COS[u][x] = Math.cos((2 * x + 1) * u * Math.PI / (2 * SIZE));
            }
        }
    }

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
        double[][] grey = new double[SIZE][SIZE];
        for (int y = 0; y < SIZE; y++) {
            int y0 = y * h / SIZE;
            int y1 = Math.max(y0 + 1, (y + 1) * h / SIZE);
            for (int x = 0; x < SIZE; x++) {
                int x0 = x * w / SIZE;
                int x1 = Math.max(x0 + 1, (x + 1) * w / SIZE);
                double sum = 0;
                for (int yy = y0; yy < y1; yy++) {
                    for (int xx = x0; xx < x1; xx++) {
                        int p = pixels[yy * w + xx];
                        sum += 0.299 * ((p >> 16) & 0xff) + 0.587 * ((p >> 8) & 0xff) + 0.114 * (p & 0xff);
                    }
                }
                grey[y][x] = sum / ((y1 - y0) * (x1 - x0));
            }
        }
        double[][] dct = new double[LOW][LOW];
        double[] ac = new double[LOW * LOW - 1];
        int n = 0;
        for (int u = 0; u < LOW; u++) {
            for (int v = 0; v < LOW; v++) {
                double sum = 0;
                for (int y = 0; y < SIZE; y++) {
                    for (int x = 0; x < SIZE; x++) {
                        sum += grey[y][x] * COS[u][y] * COS[v][x];
                    }
                }
                dct[u][v] = sum;
                if (u != 0 || v != 0) {
                    ac[n++] = sum;
                }
            }
        }
        Arrays.sort(ac);
        double median = ac[ac.length / 2];
        long finger = 0;
        for (int u = 0; u < LOW; u++) {
            for (int v = 0; v < LOW; v++) {
                finger = (finger << 1) | (dct[u][v] > median ? 1 : 0);
            }
        }
        return finger;
    }
}
