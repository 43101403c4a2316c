package com.xiaomi.ocr;

/**
 * A rectangle of a frame to read text from, in pixels. Results are keyed by the caller's own
 * instances, so equality stays the object's identity.
 */
public class OcrRegional {

    private final int left;
    private final int top;
    private final int right;
    private final int bottom;

    public OcrRegional(int left, int top, int right, int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    public int getLeft() {
        return left;
    }

    public int getTop() {
        return top;
    }

    public int getRight() {
        return right;
    }

    public int getBottom() {
        return bottom;
    }

    @Override
    public String toString() {
        return "OcrRegional[" + left + "," + top + "," + right + "," + bottom + "]";
    }
}
