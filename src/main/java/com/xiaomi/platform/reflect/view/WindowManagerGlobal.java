package com.xiaomi.platform.reflect.view;

/**
 * The window manager service through the hidden android.view.WindowManagerGlobal.
 */
public class WindowManagerGlobal {

    public static Object getWindowManagerService() {
        return android.view.WindowManagerGlobal.getWindowManagerService();
    }
}
