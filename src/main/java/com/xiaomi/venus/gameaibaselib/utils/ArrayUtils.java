/*
 * Null-aware list equality: the same reference or two nulls give true, exactly one null gives
 * false, and anything else uses List.equals.
 */
package com.xiaomi.venus.gameaibaselib.utils;

import java.util.List;

public class ArrayUtils {

    public static boolean equalList(List original, List target) {
        if (original == target)
            return true;
        if (original == null || target == null)
            return false;
        return original.equals(target);
    }
}
