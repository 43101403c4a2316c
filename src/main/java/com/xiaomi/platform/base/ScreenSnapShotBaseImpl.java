package com.xiaomi.platform.base;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Build;
import android.view.WindowManager;

import com.xiaomi.platform.reflect.view.SurfaceControl;

/**
 * Base class of screen snapshot implementation.
 */
public class ScreenSnapShotBaseImpl {

  /**
   * Take screen shot for different devices.
   *
   * @param windowManager windowManager.
   * @param width screenWidth.
   * @param height screenHeight.
   * @param rotation rotation according to surfaceControl class.
   * @return a bitmap of the screen.
   */
  public Bitmap getScreenShot(WindowManager windowManager, Integer width, Integer height,
      Integer rotation) {
    Bitmap bitmap;
    // Above Android 8.1 the screenshot is taken through the newer rect-based SurfaceControl
    // signature.
    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O_MR1) {
      Bitmap bitmapForRevise = SurfaceControl
          .screenshot(new Rect(), width, height, 0, 0, false, rotation);
      // The result is copied into a mutable ARGB_8888 bitmap, and the source is recycled
      // afterwards to release its memory at once; a failed capture gives null.
      if (bitmapForRevise == null) {
        return null;
      }
      bitmap = bitmapForRevise.copy(Bitmap.Config.ARGB_8888, true);
      bitmapForRevise.recycle();
    } else {
      // Up to Android 8.1 the older size-only overload is used and its bitmap is returned without
      // copying.
      bitmap = SurfaceControl.screenshot(width, height, rotation);
    }
    return bitmap;
  }
}
