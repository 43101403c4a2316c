/*
 * Builds identifiers from timestamps, device ids and MD5 digests. md5 yields a lowercase
 * 32-character hex string, getSubMd5 slices it, and the two generators combine such slices with
 * the timestamp, the device id and random digits.
 */
package com.xiaomi.migameservice.utils;

import android.text.TextUtils;
import android.util.Log;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Random;

public class NameHelper {

    /**
     * The result is ts, the uppercased deviceId, four random decimal digits, then the first four
     * hex chars of the MD5 of ts. For example, ts 1000 with "ab" gives "1000AB" followed by 8 more
     * chars.
     */
    public static String genMatchFingerprint(String deviceId, long ts) {

        String tsmd = NameHelper.getSubMd5(String.valueOf(ts), 0, 4);
        return String.valueOf(ts) + deviceId.toUpperCase() + NameHelper.getRandomNums(4) + tsmd;
    }

    /**
     * The first 16 hex chars hold 64 bits; unsigned parsing maps values above Long.MAX_VALUE to
     * negative longs instead of throwing.
     */
    public static long genMatchMd5Str(String str) {
        String hexLongStr = NameHelper.getSubMd5(str, 0, 16);
        Log.d("NameHelper", "hexLongStr = " + hexLongStr);
        return Long.parseUnsignedLong(hexLongStr, 16);
    }

    public static String getRandomNums(int n) {
        if (n <= 0) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        Random random = new Random();
        for (int i = 0; i < n; i++) {
            sb.append(random.nextInt(10));
        }
        return sb.toString();
    }


    /**
     * Null or empty input returns "" rather than a digest.
     */
    public static String md5(String str) {

        if (TextUtils.isEmpty(str)) {
            return "";
        }

        byte[] buff;
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            // getBytes() without a charset encodes with the platform default.
            buff = md5.digest(str.getBytes());
            String md5Str = "";
            for (byte b : buff) {
                // b & 255 turns the signed byte into 0..255; the padding below keeps two chars per
                // byte, e.g. 0x0a becomes "0a".
                String diff = Integer.toHexString(b & 255);
                if (1 == diff.length()) {
                    diff = "0" + diff;
                }
                md5Str = md5Str + diff;
            }
            return md5Str;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Needs 0 <= b <= e <= 32. For empty input md5 gives "", and any e above 0 then throws
     * StringIndexOutOfBoundsException.
     */
    public static String getSubMd5(String id, int b, int e) {

        String md5Str = md5(id);
        return md5Str.substring(b, e);
    }
}
