/*
 * Stand-in for the NPU SDK's (SNPE) internal NativeUserBufferHandle: a user-buffer tensor the
 * native runtime reaches by its handle.
 */
package com.qualcomm.qti.snpe.internal;

public interface NativeUserBufferHandle {
    long getNativeHandle();
}
