/*
 * Base tensor that copies the shape it is given, so later changes to the caller's array don't
 * affect it; size is derived from that shape.
 */
package com.qualcomm.qti.snpe;

import com.qualcomm.qti.snpe.internal.TensorUtil;

public abstract class Tensor {
    private final int[] mShape;

    protected Tensor(int... shape) {
        mShape = new int[shape.length];
        System.arraycopy(shape, 0, mShape, 0, shape.length);
    }

    /**
     * Returns the internal array itself, so a caller that writes to it changes this tensor's
     * shape.
     */
    public int[] getShape() {
        return mShape;
    }

    public int getSize() {
        return TensorUtil.sizeOf(mShape);
    }

    public abstract void release();
}
