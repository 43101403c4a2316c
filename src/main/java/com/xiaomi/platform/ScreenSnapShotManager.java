package com.xiaomi.platform;

import android.graphics.Bitmap;
import android.view.WindowManager;

import com.xiaomi.platform.base.ScreenSnapShotBaseImpl;
import com.xiaomi.platform.bsui.snapshot.BsSkywalkerSnapShotImpl;

/**
 * This class is used to take screen shot.
 *
 * This class will only be instantiated once.
 */
public class ScreenSnapShotManager extends BasePlatformApi {

  private ScreenSnapShotBaseImpl mImpl;

  /**
   * Holder class for singleton.
   */
  private static class SingletonHolder {

    private static final ScreenSnapShotManager instance = new ScreenSnapShotManager();
  }

  public static ScreenSnapShotManager getInstance() {
    return SingletonHolder.instance;
  }

  /**
   * Every device uses the skywalker snapshot implementation; the product is never consulted here.
   */
  private ScreenSnapShotManager()  {
    mImpl = new BsSkywalkerSnapShotImpl();
  }

  /**
   * Take screen shot for different platform.
   *
   * @param windowManager windowManager.
   * @param width screenWidth.
   * @param height screenHeight.
   * @param rotation rotation according to surfaceControl class.
   * @return a bitmap of the screen.
   */
  public Bitmap getScreenShot(WindowManager windowManager, Integer width, Integer height,
      Integer rotation) {
    // Delegates directly, so any null width, height or rotation is unboxed inside the impl and can
    // fail there.
    return mImpl.getScreenShot(windowManager, width, height, rotation);
  }
}
