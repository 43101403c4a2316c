/*
 * Shows a one-button overlay that forwards clicks to a caller-supplied listener with no arguments.
 * The layout is inflated once in the constructor. setOnClickListener finds the button, enlarges it
 * to 80 dp square on tablets and wires the click. The window is anchored to a bottom corner: left
 * on phones, right on tablets.
 */
package com.xiaomi.venus.gameaitftlib.widget.tipview;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.xiaomi.venus.gameaibaselib.base.floatview.BaseFloatView;
import com.xiaomi.venus.gameaibaselib.base.floatview.HolderViewListener;
import com.xiaomi.venus.gameaibaselib.utils.DensityUtils;
import com.xiaomi.venus.gameaibaselib.utils.PadUtils;
import com.xiaomi.venus.gameaitftlib.R;

public class TftAutoLevelView extends BaseFloatView {
    public TftAutoLevelView(Context context, boolean draggable, long showDuration, long dismissDuration, HolderViewListener viewListener) {
        super(context, draggable, showDuration, dismissDuration, viewListener);
        inflate(context, R.layout.tft_auto_level_tip_view, this);
    }

    /**
     * Call this after construction, since the button comes from the inflated layout. The listener
     * must be non-null because it is called on every tap.
     */
    public void setOnClickListener(OnClickListener listener) {
        View button = findViewById(R.id.iv_tft_auto_level_button);
        if (PadUtils.isTableDevice()) {
            ViewGroup.LayoutParams params = button.getLayoutParams();
            params.height = DensityUtils.dp2px(getContext(), 80);
            params.width = DensityUtils.dp2px(getContext(), 80);
            button.setLayoutParams(params);
        }
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onClick();
            }
        });
    }

    @Override
    public void initWindowLayoutParams(WindowManager.LayoutParams layoutParams) {
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // NOT_TOUCH_MODAL lets touches outside this window reach the windows behind it, while the
        // button itself still receives taps.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                | WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR;
        layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        layoutParams.format = PixelFormat.TRANSPARENT;
        // x and y are offsets from the chosen bottom corner. Tablets use 25 and 80 dp from
        // bottom-right, phones 109 and 40 dp from bottom-left.
        if (PadUtils.isTableDevice()) {
            layoutParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
            layoutParams.x = DensityUtils.dp2px(getContext(), 25);
            layoutParams.y = DensityUtils.dp2px(getContext(), 80);
        } else {
            layoutParams.gravity = Gravity.BOTTOM | Gravity.LEFT;
            layoutParams.x = DensityUtils.dp2px(getContext(), 109);
            layoutParams.y = DensityUtils.dp2px(getContext(), 40);
        }
    }

    /**
     * This nested interface is what the unqualified OnClickListener in this class refers to. As a
     * result, setOnClickListener above overloads View's method rather than overriding it.
     */
    public interface OnClickListener {
        void onClick();
    }
}
