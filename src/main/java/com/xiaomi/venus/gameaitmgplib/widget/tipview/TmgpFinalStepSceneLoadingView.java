/*
 * Shows a small floating overlay near the top-left corner whose only wired control is the image
 * with id iv_tip_close. A tap on it forwards the view and its display id to the
 * TipsViewOnClickListener passed to the constructor, reports the click, and then removes the
 * window. If that listener is null, a tap only removes the window.
 */
package com.xiaomi.venus.gameaitmgplib.widget.tipview;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.xiaomi.venus.gameaibaselib.base.floatview.BaseFloatView;
import com.xiaomi.venus.gameaibaselib.utils.DensityUtils;
import com.xiaomi.venus.gameaitmgplib.R;

public class TmgpFinalStepSceneLoadingView extends BaseFloatView {
    /**
     * Both fields are final and set once in the constructor.
     */
    private final ImageView imageView;
    private final TipsViewOnClickListener tipsViewOnClickListener;

    public TmgpFinalStepSceneLoadingView(Context context, TipsViewOnClickListener tipsViewOnClickListener) {
        // Null is passed for the HolderViewListener argument, so clicks reach the caller only
        // through tipsViewOnClickListener.
        super(context, true, 0L, 10 * 1000L, null);
        inflate(getContext(), R.layout.view_tmgp_final_step_loading, this);
        imageView = findViewById(R.id.iv_tip_close);
        this.tipsViewOnClickListener = tipsViewOnClickListener;
        // initUi must run after imageView is found, because it attaches the click handler to that
        // view.
        initUi();
    }

    private void initUi() {
        imageView.setOnClickListener(view -> {
            Display display = view.getDisplay();
            // -1 stands in when the tapped view is not attached to a display.
            int displayId = display != null ? display.getDisplayId() : -1;
            // The listener call and reportClick happen only when a listener was supplied.
            if (tipsViewOnClickListener != null) {
                tipsViewOnClickListener.onClick(view, displayId);
                reportClick();
            }
            // Removal happens on every tap, whether or not a listener exists.
            removeFromWindow();
        });
    }

    @Override
    public void initWindowLayoutParams(WindowManager.LayoutParams windowParams) {
        windowParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        windowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        windowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR;
        windowParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        windowParams.windowAnimations = R.style.Tmgp_scene_final_tip_anim;
        // With TOP | LEFT gravity, x and y are offsets from the left and top edges. The window
        // sits the dp2px value of 24 in from the left and of 16 down from the top.
        windowParams.gravity = Gravity.TOP | Gravity.LEFT;
        windowParams.format = PixelFormat.TRANSLUCENT;
        windowParams.x = DensityUtils.dp2px(getContext(), 24f);
        windowParams.y = DensityUtils.dp2px(getContext(), 16f);
    }

    /**
     * The callback receives the tapped view and its display id, which is -1 when the view has no
     * display.
     */
    public interface TipsViewOnClickListener {
        void onClick(View view, int displayId);
    }
}
