/*
 * Stand-in for the NPU SDK's (SNPE) internal NativeTF8UserBufferTensor: an 8-bit quantized tensor
 * in the caller's direct buffer; its native handle is the buffer's address, where the native
 * runtime reads and writes it in place. The buffer stays the caller's: release frees nothing.
 */
package com.qualcomm.qti.snpe.internal;

import com.qualcomm.qti.snpe.TF8UserBufferTensor;

import java.nio.ByteBuffer;

final class NativeTF8UserBufferTensor extends TF8UserBufferTensor implements NativeUserBufferHandle {
    private final ByteBuffer mBuffer;
    private int mStepExactly0;
    private float mQuantizedStepSize;

    NativeTF8UserBufferTensor(int size, int[] strides, int stepExactly0, float quantizedStepSize,
            ByteBuffer buffer) {
        super(size, strides);
        mStepExactly0 = stepExactly0;
        mQuantizedStepSize = quantizedStepSize;
        mBuffer = buffer;
    }

    @Override
    public long getNativeHandle() {
        return nativeGetAddress(mBuffer);
    }

    @Override
    public int getStepExactly0() {
        return mStepExactly0;
    }

    void setStepExactly0(int stepExactly0) {
        mStepExactly0 = stepExactly0;
    }

    @Override
    public float getQuantizedStepSize() {
        return mQuantizedStepSize;
    }

    void setQuantizedStepSize(float quantizedStepSize) {
        mQuantizedStepSize = quantizedStepSize;
    }

    @Override
    public void release() {
    }

    private static native long nativeGetAddress(ByteBuffer buffer);
}
