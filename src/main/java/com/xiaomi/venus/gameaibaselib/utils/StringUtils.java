/*
 * Small string helpers: random lowercase strings and UUIDs, a loose containment-based similarity
 * test and a blank check.
 */
package com.xiaomi.venus.gameaibaselib.utils;

import android.text.TextUtils;

import java.util.Random;
import java.util.UUID;

public class StringUtils {

    /**
     * 97 is 'a' and nextInt(26) gives 0 to 25, so each character is a lowercase letter from a to
     * z; a length of 0 gives an empty string.
     */
    public static String randomString(int length) {
        Random random = new Random();
        StringBuilder builder = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            builder.append((char) (97 + random.nextInt(26)));
        }
        return builder.toString();
    }

    public static String randomUUID() {
        return UUID.randomUUID().toString();
    }

    /**
     * 判断两个字符串是否相似
     */
    public static boolean similar(String str1, String str2) {
        // Null and empty are treated alike, so null and an empty string count as similar.
        if (TextUtils.isEmpty(str1) && TextUtils.isEmpty(str2)) {
            return true;
        }

        if (TextUtils.isEmpty(str1) || TextUtils.isEmpty(str2)) {
            return false;
        }

        // Equal or containing each other in either direction: "abc" and "b" give true, while "abc"
        // and "abd" give false.
        return TextUtils.equals(str1, str2) || str1.contains(str2) || str2.contains(str1);
    }

    /**
     * 判断字符串是否为空（null、无字符或仅含空白）
     *
     * @param str 字符串
     */
    public static boolean isBlank(String str) {
        // trim strips characters up to U+0020, so a string of only spaces or tabs counts as blank.
        return TextUtils.isEmpty(str) || str.trim().isEmpty();
    }

}
