package com.xiaomi.platform.reflect.view;

import android.util.Log;
import android.view.Display;

/**
 * Wraps the hidden android.view.IWindowManager service object.
 */
public class IWindowManager {
    private static final String TAG = "IWindowManager";
    private final android.view.IWindowManager mService;

    public IWindowManager(Object service) {
        mService = (android.view.IWindowManager) service;
    }

    /**
     * Whether the default display has a navigation bar; true when it can't be asked.
     */
    public boolean hasNavigationBar() {
        try {
            return mService.hasNavigationBar(Display.DEFAULT_DISPLAY);
        } catch (Exception e) {
            Log.w(TAG, "hasNavigationBar failed: " + e);
            return true;
        }
    }
}
