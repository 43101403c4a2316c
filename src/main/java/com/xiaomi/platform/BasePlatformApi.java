/*
 * Reads the ro.build.product system property, caches it in a static field once it is non-null, and
 * also returns it passed through EncryptionUtils.encrypt.
 */
package com.xiaomi.platform;

import com.xiaomi.platform.reflect.os.SystemProperties;
import com.xiaomi.platform.reflect.reflectUtils.EncryptionUtils;

public class BasePlatformApi {

  private static String product;

  /**
   * 获取机型
   */
  public static final String getProduct() {
    if (product == null) {
      product = SystemProperties.get("ro.build.product");
    }
    return product;
  }

  /**
   * 获取加密过的机型
   */
  public static final String getProductWithEncryption() {
    return EncryptionUtils.encrypt(getProduct());
  }
}
