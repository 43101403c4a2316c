/*
 * Reads the device's marketing name from system properties, falling back to the model name,
 * through reflection on the hidden SystemProperties class.
 */
package com.xiaomi.venus.gameaibaselib.utils;

import android.text.TextUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class SystemUtils {
    /**
     * 获取当前设备名称，获取marketname，如果无marketname，返回model name
     */
    public static String getDeviceName() {
        String deviceName = "";
        try {
            Class systemProperties = Class.forName("android.os.SystemProperties");
            Method getMethod = systemProperties.getDeclaredMethod("get", String.class, String.class);

            // The static get(key, default) is invoked with the class object as receiver, which a
            // static call ignores; the empty default makes an unset property come back as an empty
            // string.
            deviceName = (String) getMethod.invoke(systemProperties, "ro.product.marketname", "");
            if(TextUtils.isEmpty(deviceName)){
                deviceName = (String) getMethod.invoke(systemProperties, "ro.product.model", "");
            }
        } catch (InvocationTargetException | NoSuchMethodException | IllegalAccessException | ClassNotFoundException e) {
            e.printStackTrace();
        }
        // Returns an empty string when both properties are unset or the reflection fails.
        return deviceName;
    }

}
