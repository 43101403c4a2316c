/*
 * Declares an empty public class with no fields or methods.
 */
package com.xiaomi.platform;

public class InnerAudioRecord {
}
