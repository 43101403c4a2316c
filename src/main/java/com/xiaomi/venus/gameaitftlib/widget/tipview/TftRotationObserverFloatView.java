/*
 * Creates an empty overlay window of 1 by 1 pixel that takes neither focus nor touches, so it
 * draws nothing and never blocks the screen beneath it.
 */
package com.xiaomi.venus.gameaitftlib.widget.tipview;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.WindowManager;

import com.xiaomi.venus.gameaibaselib.base.floatview.BaseFloatView;

public class TftRotationObserverFloatView extends BaseFloatView {
    public TftRotationObserverFloatView(Context context) {
        super(context, true, 0, 0, null);
    }

    @Override
    public void initWindowLayoutParams(WindowManager.LayoutParams layoutParams) {
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                | WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR;
        layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        layoutParams.format = PixelFormat.TRANSPARENT;
        // Raw pixels, not dp. With a transparent format and no content, nothing visible is drawn.
        layoutParams.width = 1;
        layoutParams.height = 1;
    }

}
