/*
 * Abstract float tensor whose subclasses supply bulk and single-element reads and writes, each
 * addressed by a variable-length multi-dimensional offset into the shape kept by Tensor.
 */
package com.qualcomm.qti.snpe;

public abstract class FloatTensor extends Tensor {

    protected FloatTensor(int... shape) {
        super(shape);
    }

    public abstract void write(float[] buffer, int srcOffset, int count, int... dstOffset);

    public abstract int read(float[] buffer, int dstOffset, int count, int... srcOffset);

    public abstract void write(float element, int... offset);

    public abstract float read(int... offset);
}
