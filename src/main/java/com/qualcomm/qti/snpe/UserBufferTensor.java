/*
 * Base for tensors backed by a caller-supplied buffer, holding its byte size and a copy of its
 * strides. The constructor is package-private, so subclasses must live in this package.
 */
package com.qualcomm.qti.snpe;

public abstract class UserBufferTensor {
    private final int mSize;
    private final int[] mStrides;

    UserBufferTensor(int size, int[] strides) {
        mSize = size;
        mStrides = new int[strides.length];
        System.arraycopy(strides, 0, mStrides, 0, strides.length);
    }

    public int[] getStrides() {
        return mStrides;
    }

    public int getSize() {
        return mSize;
    }

    public abstract void release();

    public abstract Encoding getEncoding();

    /**
     * The ordinal field holds explicit, non-contiguous values (TF8 is 10), so it differs from
     * Enum.ordinal().
     */
    public enum Encoding {
        UNKNOWN(0),
        FLOAT(1),
        UNSIGNED8BIT(2),
        TF8(10);

        public final int ordinal;

        Encoding(int ordinal) {
            this.ordinal = ordinal;
        }
    }
}
