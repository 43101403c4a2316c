package com.xiaomi.crashlytics;

/**
 * The label ends in a newline and a tab so that the properties after it print indented.
 */
public class Constant {
    // DYNAMIC_COMMON_PROPERTY     Crash report offline statistical attributes
    public static final String DYNAMIC_COMMON_PROPERTY_TEXT = "dynamic common property:\n\t";
}
