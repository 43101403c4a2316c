package com.ellelor.apimonitor;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Business codes read from response bodies, kept per request key until the call's listener takes
 * them.
 */
public class ApiMonitorBusinessCodeManager {

    private final Map<String, Integer> mCodes = new ConcurrentHashMap<>();

    private static final class InstanceHolder {
        static final ApiMonitorBusinessCodeManager instance = new ApiMonitorBusinessCodeManager();
    }

    public static ApiMonitorBusinessCodeManager getInstance() {
        return InstanceHolder.instance;
    }

    private ApiMonitorBusinessCodeManager() {
    }

    public void put(String key, Integer code) {
        if (key == null || code == null) {
            return;
        }
        mCodes.put(key, code);
    }

    public Integer getAndRemove(String key) {
        if (key == null) {
            return null;
        }
        return mCodes.remove(key);
    }
}
