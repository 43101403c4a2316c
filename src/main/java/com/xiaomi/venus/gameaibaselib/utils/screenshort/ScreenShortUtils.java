/*
 * Chooses a capture implementation by API level and capture type, and offers init, capture and
 * readiness check as three matching entry points. init passes the context and manager to all three
 * implementations, and each one decides from the SDK level whether to set itself up. For the same
 * type, getScreenShort and checkCanScreenShort take the same branches, so the check tells whether
 * the path getScreenShort would pick is ready. All three methods synchronize on the class.
 */
package com.xiaomi.venus.gameaibaselib.utils.screenshort;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.view.WindowManager;

import com.xiaomi.venus.gameaibaselib.bean.ScreenShortType;

/**
 * 截屏 工具类
 * 不同版本 对应截屏方法不同
 */
public class ScreenShortUtils {

    private static final String TAG = "ScreenShortUtils";

    /**
     * 截屏之前初始化 各实现自行判断系统版本
     */
    public static synchronized void init(Context context, WindowManager windowManager) {
        // Calling all three is harmless because each init returns early outside its own API range
        // or once it is already set up.
        CommonScreenShortUtils.init(context, windowManager);
        VModel2ScreenShortUtils.init(context, windowManager);
        WModel3ScreenShortUtils.init(context, windowManager);
    }

    public static synchronized Bitmap getScreenShort(WindowManager windowManager, ScreenShortType type) {
        if (type == null) {
            // A null type gives no package name, so the common path logs the empty name and
            // returns null.
            return CommonScreenShortUtils.getScreenShort(windowManager, null);
        }
        // Below 35 only the common path can be initialized.
        if (Build.VERSION.SDK_INT < 35) {
            return CommonScreenShortUtils.getScreenShort(windowManager, type.getPackageName());
        } else if (Build.VERSION.SDK_INT == 35) {
            // On 35, SCREEN prefers model 2 and falls back to the common path when model 2 failed
            // to initialize; other types always use the common path.
            if (type.getType() == ScreenShortType.Type.SCREEN) {
                // 模型2不可用时走通用
                if (VModel2ScreenShortUtils.checkCanScreenShort()) {
                    return VModel2ScreenShortUtils.getScreenShort(windowManager, type.getPackageName(), type.getLayerId());
                } else {
                    return CommonScreenShortUtils.getScreenShort(windowManager, type.getPackageName());
                }
            } else {
                return CommonScreenShortUtils.getScreenShort(windowManager, type.getPackageName());
            }
        } else {
            // From 36 up the common init returns early, so SCREEN goes only to model 2 and other
            // types only to model 3, with no fallback.
            if (type.getType() == ScreenShortType.Type.SCREEN) {
                return VModel2ScreenShortUtils.getScreenShort(windowManager, type.getPackageName(), type.getLayerId());
            } else {
                return WModel3ScreenShortUtils.getScreenShort(windowManager, type.getPackageName());
            }
        }
    }

    public static synchronized boolean checkCanScreenShort(ScreenShortType type) {
        if (type == null) {
            return CommonScreenShortUtils.checkCanScreenShort();
        }
        if (Build.VERSION.SDK_INT < 35) {
            return CommonScreenShortUtils.checkCanScreenShort();
        } else if (Build.VERSION.SDK_INT == 35) {
            if (type.getType() == ScreenShortType.Type.SCREEN) {
                // Mirrors the fallback in getScreenShort: true when either model 2 or the common
                // path is ready.
                return VModel2ScreenShortUtils.checkCanScreenShort() || CommonScreenShortUtils.checkCanScreenShort();
            } else {
                return CommonScreenShortUtils.checkCanScreenShort();
            }
        } else {
            if (type.getType() == ScreenShortType.Type.SCREEN) {
                return VModel2ScreenShortUtils.checkCanScreenShort();
            } else {
                return WModel3ScreenShortUtils.checkCanScreenShort();
            }
        }
    }
}
