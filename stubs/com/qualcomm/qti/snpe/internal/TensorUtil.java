/*
 * Stand-in for the NPU SDK's (SNPE) internal TensorUtil, which the SDK does not publish: the
 * shape arithmetic Tensor, NativeFloatTensor and NativeNetwork need.
 */
package com.qualcomm.qti.snpe.internal;

import com.qualcomm.qti.snpe.SnpeError;

import java.util.Arrays;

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

    /**
     * Throws when a tensor's shape is not the one the network expects for it.
     */
    public static void assertShape(String name, int[] expected, int[] actual) {
        if (expected.length != actual.length) {
            throw SnpeError.getInstance().getInvalidInputError(SnpeError.Error.INVALID_TENSOR_DIMENSION,
                    name + " has " + actual.length + " dimensions, expected " + expected.length);
        }
        if (!Arrays.equals(expected, actual)) {
            throw SnpeError.getInstance().getInvalidInputError(SnpeError.Error.INVALID_TENSOR_SHAPE,
                    name + " has shape " + Arrays.toString(actual) + ", expected " + Arrays.toString(expected));
        }
    }
}
