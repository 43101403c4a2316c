/*
 * Stand-in for the NPU SDK's (SNPE) internal NativeBufferOutputStream: a model written into
 * memory that the native runtime reads in place (NativeNetwork's buffer constructor). The memory
 * is a direct buffer one byte longer than the model, so the (text) model ends in a 0 byte.
 */
package com.qualcomm.qti.snpe.internal.util;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;

public final class NativeBufferOutputStream extends OutputStream {
    private final ByteBuffer mBuffer;

    public NativeBufferOutputStream(int size) {
        mBuffer = ByteBuffer.allocateDirect(size + 1);
    }

    @Override
    public void write(int b) throws IOException {
        if (mBuffer.position() == mBuffer.capacity() - 1) {
            throw new IOException("Not allowed to write beyond buffer size.");
        }
        mBuffer.put((byte) b);
    }

    public long getNativeAddress() {
        return nativeGetAddress(mBuffer);
    }

    private static native long nativeGetAddress(ByteBuffer buffer);
}
