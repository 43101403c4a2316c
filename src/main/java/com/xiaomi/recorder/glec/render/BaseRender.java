/*
 * Keeps a render target's surface size and a viewport built from a position rectangle. drawFrame
 * applies that viewport with glViewport and then hands the frame to the subclass's onDrawFrame. A
 * position can be set only once the constructor has received a non-zero width and height.
 */
package com.xiaomi.recorder.glec.render;

import android.graphics.Rect;
import android.opengl.GLES20;

public abstract class BaseRender {


    protected Rect mViewport = new Rect();
    protected Rect mPosition = new Rect();
    protected int mWidth, mHeight;

    BaseRender(int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    private void setPosition(Rect rect) {
        if (mWidth == 0 || mHeight == 0) {
            throw new IllegalArgumentException("mWidth == 0 or mHeight == 0");
        }
        mPosition = rect;
        // Flips y from a top-left origin to GL's bottom-left origin. With mHeight 1080 and a rect
        // from top 100 to bottom 300, the viewport spans y 780 to 980. The top field then holds
        // the lower-left y that glViewport expects.
        int top = mHeight - mPosition.bottom;
        int bottom = mHeight - mPosition.top;
        int left = mPosition.left;
        int right = mPosition.right;
        setViewport(left, top, right, bottom);
    }

    public void setPosition(int xNDC, int yNDC, int wNDC, int hNDC) {
        setPosition(new Rect(xNDC, yNDC, xNDC + wNDC, yNDC + hNDC));
    }

    private void setViewport(int left, int top, int right, int bottom) {
        mViewport = new Rect(left, top, right, bottom);
    }

    public abstract void surfaceCreated();

    public Rect getViewport() {
        return mViewport;
    }

    public final void drawFrame() {
        GLES20.glViewport(mViewport.left, mViewport.top, mViewport.width(), mViewport.height());
        onDrawFrame();
    }

    public abstract void onDrawFrame();

    public abstract void surfaceDestory();
}
