/*
 * Stand-in for the NPU SDK's (SNPE) internal JniOutputBundle: what the native runtime answers
 * (model metadata, output tensors), read back in the order it was written, in the layout of
 * JniInputBundle (native byte order; float 4 bytes; arrays and strings count-prefixed).
 */
package com.qualcomm.qti.snpe.internal.util;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

public final class JniOutputBundle {
    private final ByteBuffer mBuffer;

    /** Built by the native runtime around the bytes it wrote. */
    JniOutputBundle(byte[] data) {
        mBuffer = ByteBuffer.wrap(data).order(ByteOrder.nativeOrder());
    }

    public int readInt() {
        return mBuffer.getInt();
    }

    public float readFloat() {
        return mBuffer.getFloat();
    }

    public String readString() {
        byte[] bytes = new byte[readInt()];
        mBuffer.get(bytes);
        return new String(bytes, StandardCharsets.UTF_8);
    }

    public int[] readIntArray() {
        int[] values = new int[readInt()];
        for (int i = 0; i < values.length; i++) {
            values[i] = readInt();
        }
        return values;
    }

    public float[] readFloatArray() {
        float[] values = new float[readInt()];
        for (int i = 0; i < values.length; i++) {
            values[i] = readFloat();
        }
        return values;
    }
}
