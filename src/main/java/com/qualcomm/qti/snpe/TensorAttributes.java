/*
 * Describes a named network tensor: its dimensions, alignments, element size and buffer encoding.
 */
package com.qualcomm.qti.snpe;

public interface TensorAttributes {
    int[] getDims();

    int[] getAlignments();

    int getElementSize();

    UserBufferTensor.Encoding getEncoding();
}
