/*
 * Tensor backed by 8-bit quantized data. Each stored value from 0 to 255 stands for stepSize ×
 * (value − stepExactly0), which gives getMin and getMax their float range.
 */
package com.qualcomm.qti.snpe;

public abstract class TF8UserBufferTensor extends UserBufferTensor {
    public static final int TF8_MIN_VAL = 0;
    public static final int TF8_MAX_VAL = 255;

    protected TF8UserBufferTensor(int bufferSize, int[] strides) {
        super(bufferSize, strides);
    }

    @Override
    public Encoding getEncoding() {
        return Encoding.TF8;
    }

    public abstract float getQuantizedStepSize();
    public abstract int getStepExactly0();

    /**
     * With step 0.1 and stepExactly0 128, min is 0.1 × (0 − 128) = −12.8 and max is 0.1 × (255 −
     * 128) = 12.7.
     */
    public float getMin() { return getQuantizedStepSize() * (TF8_MIN_VAL - getStepExactly0()); }
    public float getMax() { return getQuantizedStepSize() * (TF8_MAX_VAL - getStepExactly0()); }

}
