package com.xiaomi.platform.reflect.reflectUtils;

import com.xiaomi.migameservice.utils.NameHelper;

/**
 * Product names are compared in their encrypted form: the 32-char lowercase hex MD5, "" for an
 * empty or missing name.
 */
public class EncryptionUtils {

    public static String encrypt(String text) {
        return NameHelper.md5(text);
    }
}
