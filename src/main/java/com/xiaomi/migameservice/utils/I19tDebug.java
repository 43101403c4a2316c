package com.xiaomi.migameservice.utils;

/**
 * Debug switches, all off by default; DebugOptions turns them on at run time.
 */
public class I19tDebug {
    public static boolean DEBUG_LOG = false;
    public static boolean DEBUG_SAVE_RESULT_NUMBER = false;
    public static boolean DEBUG_SAVE_NUMBER_IMAGES = false;
    public static boolean DEBUG_SAVE_HERO_NAME_IMAGES = false;
    public static boolean DEBUG_SAVE_OBJECT_DETECTION_IMAGES = false;
    public static boolean DEBUG_SAVE_REGION_IMAGES = false;
    public static boolean DEBUG_TOAST_AUDIO_RESULT = false;
    public static boolean DEBUG_SAVE_TEXT_IMAGES = false;
    public static boolean DEBUG_FORCE_CHICKEN_DINNER = false;
    public static boolean DEBUG_USE_OD_MODEL = false;
    public static boolean DEBUG_LOG_SQL = false;
    public static boolean DEBUG_DISABLE_HOTUPGRADE = false;
    public static boolean DEBUG_SAVE_MATCH_END_SCREEN = false;
}
