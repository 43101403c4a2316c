package com.xiaomi.platform.reflect.os;

/**
 * Reads system properties through the hidden android.os.SystemProperties; "" when unset.
 */
public class SystemProperties {

    public static String get(String key) {
        return android.os.SystemProperties.get(key);
    }
}
