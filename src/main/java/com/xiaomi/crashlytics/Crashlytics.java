/*
 * Keeps process-wide static crash-reporting settings: a provider of dynamic common properties, a
 * flag for sub-process ANR capture, and separate Java, native and ANR crash callbacks. Setters
 * only store a value and getters only return it, with no validation, so the last call wins.
 * getDynamicCommonProperty asks the provider for a fresh map on every call and filters it through
 * compactValidParams. It turns "no provider", "null map" and "nothing usable left" into null, so
 * callers only need one check.
 */
package com.xiaomi.crashlytics;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import xcrash.ICrashCallback;

public class Crashlytics {

    /**
     * Null until setDynamicCommonProperty is called, and a null here makes
     * getDynamicCommonProperty return null without building anything.
     */
    private static ICommonPropertyProvider mCommonPropertyProvider;
    /**
     * Defaults to false until setSubProcessCatchAnr changes it.
     */
    private static boolean mSubProcessCatchAnr = false;
    /**
     * The three callbacks start as null and are handed back by their getters exactly as they were
     * stored.
     */
    private static ICrashCallback javaCallback = null;
    private static ICrashCallback nativeCallback = null;
    private static ICrashCallback anrCallback = null;

    /**
     * 获取offline统计上报属性(统计非必须字段)
     */
    public interface ICommonPropertyProvider{
        Map<String, Object> getDynamicProperty();
    }

    /**
     * 设置offline统计上报属性(统计非必须字段)
     */
    public static void setDynamicCommonProperty(ICommonPropertyProvider provider){
        mCommonPropertyProvider = provider;
    }


    /**
     * 获取offline统计上报属性(统计非必须字段)
     * @return 属性对象，无属性时为 null
     */
    public static JSONObject getDynamicCommonProperty() {
        if(mCommonPropertyProvider == null){
            return null;
        }

        // The provider is queried on each call, so the result reflects its state at call time
        // rather than at registration.
        JSONObject properties = compactValidParams(mCommonPropertyProvider.getDynamicProperty());

        // Example: {"a":1,"b":null} gives {"a":1}, while {"b":null} filters down to an empty
        // object and is returned as null.
        if(properties == null || properties.length() == 0){
            return null;
        }else{
            return properties;
        }
    }

    /**
     * The entries with a key and a value, as JSON; null for a null map.
     */
    private static JSONObject compactValidParams(Map<String, Object> params) {
        if (params == null) {
            return null;
        }
        JSONObject json = new JSONObject();
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            // Entries with a null key or a null value are skipped, so a map made only of nulls
            // yields an empty object.
            if (entry.getKey() != null && entry.getValue() != null) {
                try {
                    json.put(entry.getKey(), entry.getValue());
                } catch (JSONException e) {
                    // a value JSON can't hold (NaN) is left out
                }
            }
        }
        return json;
    }

    /**
     * 扩展ANR捕获子进程范围的属性(统计非必须字段)
     * @param value
     */
    public static void setSubProcessCatchAnr(boolean value) {
        mSubProcessCatchAnr = value;
    }

    /**
     * 获取扩展ANR捕获子进程范围的属性(统计非必须字段)
     * @return
     */
    public static boolean isSubProcessCatchAnr() {
        return mSubProcessCatchAnr;
    }

    /**
     * 注册java crash回调
     *
     * @param callback callback
     */
    public static void setJavaCallback(ICrashCallback callback) {
        javaCallback = callback;
    }

    public static ICrashCallback getJavaCallback() {
        return javaCallback;
    }

    /**
     * 注册native crash回调
     *
     * @param callback callback
     */
    public static void setNativeCallback(ICrashCallback callback) {
        nativeCallback = callback;
    }

    public static ICrashCallback getNativeCallback() {
        return nativeCallback;
    }

    /**
     * 注册anr回调
     *
     * @param callback callback
     */
    public static void setAnrCallback(ICrashCallback callback) {
        anrCallback = callback;
    }

    public static ICrashCallback getAnrCallback() {
        return anrCallback;
    }
}
