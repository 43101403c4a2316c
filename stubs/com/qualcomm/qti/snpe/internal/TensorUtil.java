/*
 * Stand-in for the NPU SDK's (SNPE) internal TensorUtil, which the SDK does not publish: the
 * shape arithmetic Tensor needs.
 */
package com.qualcomm.qti.snpe.internal;

public final class TensorUtil {

    public static int sizeOf(int[] shape) {
        int size = 1;
        for (int dim : shape) {
            size *= dim;
        }
        return size;
    }

    /**
     * Row-major index of a position; an empty position is index 0.
     */
    public static int position(int[] shape, int[] pos) {
        int index = 0;
        for (int i = 0; i < pos.length; i++) {
            index = index * shape[i] + pos[i];
        }
        for (int i = pos.length; i < shape.length && pos.length > 0; i++) {
            index *= shape[i];
        }
        return index;
    }
}
