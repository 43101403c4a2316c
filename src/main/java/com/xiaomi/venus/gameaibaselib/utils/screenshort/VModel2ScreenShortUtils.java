/*
 * Captures the display on API 35 and above through reflected screen-capture classes, limiting the
 * capture to one named layer. init gets the window service binder from ServiceManager and wraps it
 * with IWindowManager.Stub.asInterface. It then caches, in static fields, the capture-args builder
 * and its setters, the synchronous listener factory and the buffer accessors. Each getScreenShort
 * call builds fresh capture args, calls captureDisplay on the cached service with a synchronous
 * listener, reads the buffer and turns it into a software bitmap. checkCanScreenShort needs every
 * cached member except the crop and scale methods.
 */
package com.xiaomi.venus.gameaibaselib.utils.screenshort;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.Display;
import android.view.WindowManager;

import com.xiaomi.venus.gameaibaselib.CommonDataManager;
import com.xiaomi.venus.gameaibaselib.utils.LogUtils;
import com.xiaomi.venus.gameaibaselib.utils.PadUtils;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

/**
 * V版本 35对应的模型2 截屏工具类
 */
public class VModel2ScreenShortUtils {

    private static final String TAG = "VModel2ScreenShortUtils";

    /**
     * Set by init from the default display, and set to 0 if that lookup throws;
     * checkCanScreenShort requires it to be non-negative.
     */
    private static volatile int displayId;
    /**
     * Holds the service interface returned by asInterface, not the WindowManager passed to init;
     * captureDisplay is invoked on this object.
     */
    private static Object windowManager;
    private static Constructor<?> captureArgsBuilderConstructor;
    private static Method setPixelFormatMethod;
    private static Method setExcludeOrIncludeLayerNamesMethod;
    private static Method setCaptureModeMethod;
    private static Method captureArgsBuilderMethod;
    private static Method createSyncCaptureListenerMethod;
    private static Method captureDisplayMethod;
    private static Method getBufferMethod;
    private static Method asBitmapMethod;

    /**
     * checkCanScreenShort does not look at these two, and getScreenShort uses them only in its
     * crop and scale branches.
     */
    private static Method setFrameScaleMethod;
    private static Method setSourceCropMethod;

    public static void init(Context context, WindowManager manager) {
        if (context == null || manager == null) {
            return;
        }
        // 35及以上才走这个流程
        if (Build.VERSION.SDK_INT < 35) {
            return;
        }
        // Returns only when every required member is already cached; if a lookup failed part way,
        // the whole sequence runs again.
        if (checkCanScreenShort()) {
            return;
        }
        try {
            try {
                displayId = manager.getDefaultDisplay().getDisplayId();
            } catch (Exception e) {
                LogUtils.e(TAG, "displayId error 置为默认值 e=" + e.toString(), e);
                displayId = 0;
            }
            // getService returns the raw binder for the window service. asInterface turns it into
            // the proxy that declares captureDisplay.
            Class<?> ClassServiceManager = Class.forName("android.os.ServiceManager");
            Method getGetService = ClassServiceManager.getMethod("getService", String.class);
            Object iBinder = getGetService.invoke(null, Context.WINDOW_SERVICE);
            Class<?> IWindowManagerStub = Class.forName("android.view.IWindowManager$Stub");
            Method asInterfaceMethod = IWindowManagerStub.getMethod("asInterface", IBinder.class);
            Object tempWindowManager = asInterfaceMethod.invoke(null, iBinder);
            windowManager = tempWindowManager;
            Class<?> clazz = Class.forName("android.window.ScreenCapture");
            final Class<?> CLZ_CAPTURE_ARGS = Class.forName("android.window.ScreenCapture$CaptureArgs");
            final Class<?> CLZ_CAPTURE_ARGS_BUILDER = Class.forName("android.window.ScreenCapture$CaptureArgs$Builder");
            final Class<?> CLZ_SCREEN_CAPTURE_LISTENER = Class.forName("android.window.ScreenCapture$ScreenCaptureListener");
            final Class<?> CLZ_SYNC_SCREEN_CAPTURE_LISTENER = Class.forName("android.window.ScreenCapture$SynchronousScreenCaptureListener");
            final Class<?> CLZ_SCREENSHOT_HARDWARE_BUFFER = Class.forName("android.window.ScreenCapture$ScreenshotHardwareBuffer");
            // A public no-argument constructor; getScreenShort makes a new builder from it on
            // every call, so settings never carry over between captures.
            captureArgsBuilderConstructor = CLZ_CAPTURE_ARGS_BUILDER.getConstructor();
            setPixelFormatMethod = CLZ_CAPTURE_ARGS_BUILDER.getDeclaredMethod("setPixelFormat", int.class);
            setPixelFormatMethod.setAccessible(true);
            setExcludeOrIncludeLayerNamesMethod = CLZ_CAPTURE_ARGS_BUILDER.getDeclaredMethod("setExcludeOrIncludeLayerNames", String[].class);
            setExcludeOrIncludeLayerNamesMethod.setAccessible(true);
            setCaptureModeMethod = CLZ_CAPTURE_ARGS_BUILDER.getDeclaredMethod("setCaptureMode", int.class);
            setCaptureModeMethod.setAccessible(true);
            captureArgsBuilderMethod = CLZ_CAPTURE_ARGS_BUILDER.getDeclaredMethod("build");
            captureArgsBuilderMethod.setAccessible(true);
            // A static factory, which is why it is later invoked with a null receiver.
            createSyncCaptureListenerMethod = clazz.getMethod("createSyncCaptureListener");
            // Looked up on the runtime class of the service proxy; getMethod also finds public
            // methods inherited from interfaces.
            captureDisplayMethod = windowManager.getClass().getMethod("captureDisplay", int.class, CLZ_CAPTURE_ARGS, CLZ_SCREEN_CAPTURE_LISTENER);
            getBufferMethod = CLZ_SYNC_SCREEN_CAPTURE_LISTENER.getMethod("getBuffer");
            asBitmapMethod = CLZ_SCREENSHOT_HARDWARE_BUFFER.getMethod("asBitmap");

            setFrameScaleMethod = CLZ_CAPTURE_ARGS_BUILDER.getMethod("setFrameScale", float.class, float.class);
            setSourceCropMethod = CLZ_CAPTURE_ARGS_BUILDER.getMethod("setSourceCrop", Rect.class);
        } catch (Exception e) {
            LogUtils.e(TAG, "init error =" + e.toString(), e);
        }
    }


    public static Bitmap getScreenShort(WindowManager manager, String packageName, String layerId) {
        if (!checkCanScreenShort()) {
            LogUtils.e(TAG, "gamescreen fail can not screenshort");
            return null;
        }
        if (manager == null || TextUtils.isEmpty(packageName) || TextUtils.isEmpty(layerId)) {
            LogUtils.e(TAG, "gamescreen fail windowManager is null or packageName=" + packageName + "  layerId=" + layerId);
            return null;
        }
        try {
            Object captureArgsBuilder = captureArgsBuilderConstructor.newInstance();
            setPixelFormatMethod.invoke(captureArgsBuilder, PixelFormat.RGBA_8888);
            // Tablet branch: crops x 0 to 3008 and y from getGravityMargin to getCropBottom, then
            // scales both axes by getRatio. It is skipped if either bound is -1. For example,
            // margin 100 and bottom 1900 give Rect(0, 100, 3008, 1900), which is 1800 rows before
            // scaling.
            if (PadUtils.isTableDevice()) {
                int gravityMargin = PadUtils.getGravityMargin();
                int cropBottom = PadUtils.getCropBottom();
                if (gravityMargin != -1 && cropBottom != -1) {
                    float ratio = PadUtils.getRatio();
                    Rect rect = new Rect(0, gravityMargin, 3008, cropBottom);
                    setSourceCropMethod.invoke(captureArgsBuilder, rect);
                    setFrameScaleMethod.invoke(captureArgsBuilder, ratio, ratio);
                }
            } else if (CommonDataManager.getInstance().isO11Device()
                    && ("com.tencent.tmgp.sgame".equals(packageName) || "com.tencent.tmgp.sgamece".equals(packageName))) {
                // Reached only when isO11Device is true and the package is one of the two names
                // listed above.
                int width = 0;
                int height = 0;
                // getCurrentWindowMetrics exists from API R; below that the Display size getters
                // are used.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    width =  manager.getCurrentWindowMetrics().getBounds().width();
                    height =  manager.getCurrentWindowMetrics().getBounds().height();
                } else {
                    Display re_display = manager.getDefaultDisplay();
                    width = re_display.getWidth();
                    height = re_display.getHeight();
                }
                // The zero guard prevents division by zero. Each axis is scaled on its own, e.g.
                // width 3577 and height 1608 give scales 1788.5/3577 = 0.5 and 804/1608 = 0.5.
                if (width != 0 && height != 0) {
                    float ratio1 = 1788.5f / width;
                    float ratio2 = 804.0f / height;
                    setFrameScaleMethod.invoke(captureArgsBuilder, ratio1, ratio2);
                }
            }
            // The String[] is wrapped in an Object[] so that invoke passes it as a single argument
            // instead of spreading it as varargs.
            setExcludeOrIncludeLayerNamesMethod.invoke(captureArgsBuilder, new Object[]{new String[]{layerId}});
            setCaptureModeMethod.invoke(captureArgsBuilder, 2);
            final Object re_captureArgs = captureArgsBuilderMethod.invoke(captureArgsBuilder);
            final Object re_screenCaptureListener = createSyncCaptureListenerMethod.invoke(null);
            // The synchronous listener's buffer is read right after captureDisplay returns; a null
            // buffer means no frame came back.
            captureDisplayMethod.invoke(windowManager, displayId, re_captureArgs, re_screenCaptureListener);
            // android.window.ScreenCapture$SynchronousScreenCaptureListener
            Object screenshotBuffer = getBufferMethod.invoke(re_screenCaptureListener);
            if (screenshotBuffer == null) {
                LogUtils.e(TAG, "gamescreen fail screenshotBuffer is null");
                return null;
            }
            // android.window.ScreenCapture$ScreenshotHardwareBuffer  asBitmap
            Bitmap screenshotImage = (Bitmap) asBitmapMethod.invoke(screenshotBuffer);
            // HARDWARE 模式的 bitmap 需转为 ARGB 模式
            if (screenshotImage != null && screenshotImage.getConfig() == Bitmap.Config.HARDWARE) {
                Bitmap tempBitmap = screenshotImage.copy(Bitmap.Config.ARGB_8888, screenshotImage.isMutable());
                screenshotImage.recycle();
                screenshotImage = tempBitmap;
            }
            if (screenshotImage == null) {
                LogUtils.e(TAG, "gamescreen fail result is null");
            }
            return screenshotImage;
        } catch (Exception e) {
            LogUtils.e(TAG, "gamescreen fail e=" + e.toString());
        }
        return null;
    }


    /**
     * displayId is checked because a non-negative value is needed, not because 0 means
     * uninitialized: it defaults to 0 even before init runs.
     */
    public static boolean checkCanScreenShort() {
        return displayId >= 0 && windowManager != null && captureArgsBuilderConstructor != null &&
                setPixelFormatMethod != null && setExcludeOrIncludeLayerNamesMethod != null &&
                setCaptureModeMethod != null && captureArgsBuilderMethod != null &&
                captureDisplayMethod != null && getBufferMethod != null && asBitmapMethod != null;
    }

}
