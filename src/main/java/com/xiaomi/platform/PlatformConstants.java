/*
 * Picks one ConstantsBaseImpl subclass for the device at construction, based on the cached product
 * name, and forwards each constants query to it. Known names select a delegate by plain string
 * comparison. Any other name is passed through EncryptionUtils.encrypt and matched against hashed
 * product lists, with MiLmiConstantsImpl as the last fallback. The single instance lives in a
 * nested holder class, and reInitVariable replaces the delegate in place.
 */
package com.xiaomi.platform;

import android.graphics.Point;
import android.graphics.Rect;

import com.xiaomi.platform.base.ConstantsBaseImpl;
import com.xiaomi.platform.bsui.constants.BsBullheadConstantsImpl;
import com.xiaomi.platform.bsui.constants.BsSharkConstantsImpl;
import com.xiaomi.platform.bsui.constants.BsSkywalkerConstantsImpl;
import com.xiaomi.platform.bsui.constants.MiCetusConstantsImpl;
import com.xiaomi.platform.bsui.constants.MiDipperConstantsImpl;
import com.xiaomi.platform.bsui.constants.MiEnumaConstantsImpl;
import com.xiaomi.platform.bsui.constants.MiLmiConstantsImpl;
import com.xiaomi.platform.bsui.constants.MiProduct2160x1916ConstantsImpl;
import com.xiaomi.platform.bsui.constants.MiProduct2670x1200ConstantsImpl;
import com.xiaomi.platform.bsui.constants.MiSpecialScreenConstantsImpl;
import com.xiaomi.platform.bsui.constants.MiUmiConstantsImpl;
import com.xiaomi.platform.reflect.reflectUtils.EncryptionUtils;

import java.util.Arrays;
import java.util.List;

/**
 * Get constants for current devices.
 *
 * This class will only be instantiated once.
 */
public class PlatformConstants extends BasePlatformApi {

  /**
   * Delegate behind every getter below; initVariable sets it in each branch, so it is non-null
   * once the constructor returns.
   */
  private ConstantsBaseImpl mImpl;

  public static final int BASE_WIDTH = 2400;
  public static final int BASE_HEIGHT = 1080;
  /**
   * Fixed-size list from Arrays.asList: contains and set work, but add or remove throw
   * UnsupportedOperationException.
   */
  public static final List<String> SUPPORT_PRODUCTS = Arrays
      .asList("dipper", "umi", "cmi", "cas", "lmi", "lmipro", "vangogh", "apollo", "crux", "venus");

  // 所有裁剪机型
  public static final List<String> SCALE_EXCEPT_PRODUCTS = Arrays
      .asList("dipper", "umi", "cmi", "cas", "raphael", "crux",
          "lmi", "lmipro", "vangogh", "apollo", "alioth", "renoir", "haydn", "cepheus", "thyme",
          ConstantsBaseImpl.CETUS, ConstantsBaseImpl.ENUMA, ConstantsBaseImpl.ELISH,
          ConstantsBaseImpl.NABU, ConstantsBaseImpl.ARGO, ConstantsBaseImpl.ZIZHAN,
          ConstantsBaseImpl.BABYLON, ConstantsBaseImpl.HOUJI);

  /**
   * Holder class for singleton
   */
  private static class SingletonHolder {

    /**
     * The JVM creates this when SingletonHolder is first initialised, on the first getInstance
     * call, so construction is lazy and runs once per class loader.
     */
    private static final PlatformConstants instance = new PlatformConstants();
  }

  public static PlatformConstants getInstance() {
    return SingletonHolder.instance;
  }

  /**
   * getProduct queries the system property only while its static cache is still null.
   */
  private PlatformConstants() {
    initVariable(this.getProduct());
  }

  /**
   * reset ConstantsBaseImpl.
   */
  public void reInitVariable() {
    // getProduct returns its cached name, so this normally picks the same delegate type again, as
    // a fresh instance replacing the old one.
    initVariable(this.getProduct());
  }

  /**
   * Branches are tested in order and the first match wins; equals is called on the literal, so a
   * null product matches none of them without throwing and reaches the final else. Example:
   * "darklighter" shares BsSkywalkerConstantsImpl with "skywalker", and "thyme" takes
   * MiUmiConstantsImpl.
   */
  private void initVariable(String product) {
    if ("shark".equals(product)) {
      mImpl = new BsSharkConstantsImpl();
    } else if ("bullhead".equals(product)) {
      mImpl = new BsBullheadConstantsImpl();
    } else if ("skywalker".equals(product)) {
      mImpl = new BsSkywalkerConstantsImpl();
    } else if ("darklighter".equals(product)) {
      mImpl = new BsSkywalkerConstantsImpl();
    } else if ("dipper".equals(product)) {
      mImpl = new MiDipperConstantsImpl();
    } else if ("umi".equals(product)
        || "cmi".equals(product)
        || "cas".equals(product)
        || "raphael".equals(product)
        || "crux".equals(product)
        || "thyme".equals(product)) {
      mImpl = new MiUmiConstantsImpl();
    } else if ("lmi".equals(product)
        || "lmipro".equals(product)
        || "vangogh".equals(product)
        || "apollo".equals(product)
        || "alioth".equals(product)
        || "renoir".equals(product)
        || "haydn".equals(product)) {
      mImpl = new MiLmiConstantsImpl();
    } else if ("cepheus".equals(product)) {
      mImpl = new MiSpecialScreenConstantsImpl();
    } else if (ConstantsBaseImpl.CETUS.equals(product)
        || ConstantsBaseImpl.ARGO.equals(product)) {
      mImpl = new MiCetusConstantsImpl();
    } else if (ConstantsBaseImpl.ENUMA.equals(product)
        || ConstantsBaseImpl.ELISH.equals(product)
        || ConstantsBaseImpl.NABU.equals(product)) {
      mImpl = new MiEnumaConstantsImpl();
    } else {
      // 其余机型按加密后的机型名匹配
      if (ConstantsBaseImpl.PRODUCTS_1916_2160.contains(EncryptionUtils.encrypt(product))) {
        mImpl = new MiProduct2160x1916ConstantsImpl();
      } else if (ConstantsBaseImpl.PRODUCTS_2670_1200.contains(EncryptionUtils.encrypt(product))) {
        mImpl = new MiProduct2670x1200ConstantsImpl();
      } else {
        // Any unmatched product gets the Lmi constants rather than null.
        mImpl = new MiLmiConstantsImpl();
      }
    }
  }

  // Get constants
  public final Point getObjectDetectionPosition(String product) {
    // The product argument is only a key forwarded to the delegate's maps; it does not change
    // which delegate was chosen.
    return mImpl.getObjectDetectionPosition(product);
  }

  public final Point getPHashCropPosition(String product) {
    return mImpl.getPHashCropPosition(product);
  }

  public final Point getRegionPosition(String product) {
    return mImpl.getRegionPosition(product);
  }

  public final Point getTextPosition(String product) {
    return mImpl.getTextPosition(product);
  }

  public final int getRecordWidth() {
    return mImpl.getRecordWidth();
  }

  public final int getRecordHeight() {
    return mImpl.getRecordHeight();
  }

  public final List<Rect> getSkillsRegion(String product) {
    return mImpl.getSkillsRegion(product);
  }

  public final List<Rect> getVictoryDefeatRegion(String product) {
    return mImpl.getVictoryDefeatRegion(product);
  }

  public final List<Rect> getDeathRegion(String product) {
    return mImpl.getDeathRegion(product);
  }

  public final List<Rect> getLoadingRegion(String product) {
    return mImpl.getLoadingRegion(product);
  }

  /**
   * Returns null when no offset region is stored, unlike the list getters, which return an empty
   * list.
   */
  public Rect getDeathOffsetRegion(String product) {
    return mImpl.getDeathOffsetRegion(product);
  }

  public List<Rect> getMobileNetworkRegion(String product) {
    return mImpl.getMobileNetworkRegion(product);
  }
}
