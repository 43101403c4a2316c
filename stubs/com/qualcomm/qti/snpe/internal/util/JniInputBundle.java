/*
 * Stand-in for the NPU SDK's (SNPE) internal JniInputBundle: the values NativeNetwork and
 * NativeFloatTensor hand to the native runtime, packed in the order written, in native byte
 * order: int 4 bytes, long 8, boolean 1, string = int byte count + UTF-8 bytes, a list = int count
 * + its items. marshall() gives them as a direct buffer that the runtime reads in place.
 */
package com.qualcomm.qti.snpe.internal.util;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Set;

public final class JniInputBundle {
    private final ByteArrayOutputStream mBytes = new ByteArrayOutputStream();

    private void write(ByteBuffer value) {
        mBytes.write(value.array(), 0, value.capacity());
    }

    public void writeInt(int value) {
        write(ByteBuffer.allocate(4).order(ByteOrder.nativeOrder()).putInt(value));
    }

    public void writeInts(int[] values) {
        writeInt(values.length);
        for (int value : values) {
            writeInt(value);
        }
    }

    public void writeLong(long value) {
        write(ByteBuffer.allocate(8).order(ByteOrder.nativeOrder()).putLong(value));
    }

    public void writeBoolean(boolean value) {
        mBytes.write(value ? 1 : 0);
    }

    public void writeString(String value) {
        byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
        writeInt(bytes.length);
        mBytes.write(bytes, 0, bytes.length);
    }

    public void writeStrings(Set<String> values) {
        writeInt(values.size());
        for (String value : values) {
            writeString(value);
        }
    }

    public ByteBuffer marshall() {
        byte[] bytes = mBytes.toByteArray();
        ByteBuffer buffer = ByteBuffer.allocateDirect(bytes.length).order(ByteOrder.nativeOrder());
        buffer.put(bytes).flip();
        return buffer;
    }
}
