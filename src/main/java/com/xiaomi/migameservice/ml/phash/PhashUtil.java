/*
 * Diagnostic helpers that log the perceptual-hash fingerprints of image files and the Hamming
 * distance between two fixed fingerprints.
 */
package com.xiaomi.migameservice.ml.phash;

import android.graphics.BitmapFactory;

import com.xiaomi.migameservice.ml.phash.base.Photo;
import com.xiaomi.migameservice.ml.phash.base.SimilarPhoto;
import com.xiaomi.migameservice.utils.MLog;

import java.io.File;

public class PhashUtil {

    private static final String TAG = "PhashUtil";

    public static void calculatePhash() {
        MLog.d( TAG, "calculate phash" );
        // Returns early if the directory is absent; otherwise it logs the fingerprint of each file
        // in it.
        File dir = new File("/sdcard/pubg/");
        if (!dir.exists()) {
            return;
        }

        File[] children = dir.listFiles();
        for( File file : children ) {
            Photo p = SimilarPhoto.calculateFingerPrint( BitmapFactory.decodeFile( file.getAbsolutePath() ) );
            long finger = p.getFinger();
            MLog.d( TAG, "name: " + file.getAbsolutePath() + ", finger:" + finger );
        }
        long a = 4754465321349937148L;
        long b = -4751092294503430132L;
        MLog.d( TAG, "dist: " + hammingDistance( a, b ) );
    }

    public static void getFinger( String path ) {
        File file = new File(path);
        if (!file.exists()) {
            return;
        }

        Photo p = SimilarPhoto.calculateFingerPrint( BitmapFactory.decodeFile( file.getAbsolutePath() ) );
        long finger = p.getFinger();
        MLog.d( TAG, "name: " + file.getAbsolutePath() + ", finger:" + finger );
    }

    /**
     * Counts the differing bits by clearing the lowest set bit of x XOR y on each pass. Example:
     * 0b1011 and 0b0110 XOR to 0b1101, which gives distance 3.
     */
    private static int hammingDistance(long x, long y) {
        int dist = 0;
        long val = x ^ y;

        while (val != 0) {
            ++dist;
            val &= val - 1;
        }
        return dist;
    }
}
