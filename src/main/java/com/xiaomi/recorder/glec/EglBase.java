package com.xiaomi.recorder.glec;

import android.content.Context;
import android.view.Surface;

/**
 * Extra drawing stage between the virtual display and the video encoder. This one adds no
 * drawing: the display renders straight into the encoder's input surface, and each recording()
 * reports the frame through the callback.
 */
public class EglBase {
    private Surface mEncoderSurface;
    private onFrameCallBack mCallBack;

    public interface onFrameCallBack {
        void onUpdate();
    }

    public EglBase(Context context, Surface encoderSurface, int width, int height, int fps) {
        mEncoderSurface = encoderSurface;
    }

    public void setCallBack(onFrameCallBack callBack) {
        mCallBack = callBack;
    }

    public Surface getDecodeSurface() {
        return mEncoderSurface;
    }

    public void recording() {
        if (mCallBack != null && mEncoderSurface != null) {
            mCallBack.onUpdate();
        }
    }

    public void release() {
        mEncoderSurface = null;
        mCallBack = null;
    }
}
