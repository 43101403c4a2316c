package com.xiaomi.i19tsdk;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.xiaomi.i19tsdk";
  public static final String BUILD_TYPE = "release";
  public static final String BS_BRANCH_NAME = "";
  public static final String BS_VERSION_NAME = "1.3.1.231007.776d8f2";
  public static final int BS_VERSION_CODE = 10300001;
}
