/*
 * Shows a floating failure notice with a message and a single button in its own overlay window,
 * using BaseFloatView for attaching, timed removal and the stage callback. The base constructor
 * runs initWindowLayoutParams first. This constructor then inflates the failure layout, finds the
 * two text views and sets up the button. Pressing the button hands the view and its display id to
 * this class's own listener interface, reports the click through the base class and closes the
 * window.
 */
package com.xiaomi.venus.gameaibaselib.base.floatview;

import static android.view.WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR;
import static android.view.WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
import static android.view.WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
import static android.view.WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
import static android.view.WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
import static android.view.WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
import static android.view.WindowManager.LayoutParams.WRAP_CONTENT;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.xiaomi.venus.gameaibaselib.R;
import com.xiaomi.venus.gameaibaselib.utils.DensityUtils;

public class FailedTipView extends BaseFloatView {

    private final TextView mainTextView;
    private final TextView buttonTextView;
    private final TipsViewOnClickListener tipsViewOnClickListener;

    public FailedTipView(Context context, long stageTime, long holderTime, String mainText, String buttonText,
                         HolderViewListener holderViewListener, TipsViewOnClickListener listener){
        // isLand is fixed to true here, so the base class stores the longer display side as the
        // screen width.
        super(context, true, stageTime, holderTime, holderViewListener);
        inflate(getContext(), R.layout.view_tips_failed, this);
        mainTextView= findViewById(R.id.tv_tips_main);
        buttonTextView= findViewById(R.id.tv_tips_button);
        tipsViewOnClickListener = listener;
        initUi(mainText, buttonText);
    }

    private void initUi(String mainText, String buttonText){
        mainTextView.setText(mainText);
        buttonTextView.setText(buttonText);
        buttonTextView.setOnClickListener(view -> {
            // Stays -1 when the button is no longer on any display at the moment the click
            // arrives.
            int displayId = -1;
            if (view.getDisplay() != null){
                displayId = view.getDisplay().getDisplayId();
            }
            // With no listener, reportClick is skipped, but the window is still closed below.
            if (tipsViewOnClickListener != null){
                tipsViewOnClickListener.onClick(view, displayId);
                //埋点上报
                reportClick();
            }
            removeFromWindow();
        });
    }

    @Override
    public void initWindowLayoutParams(WindowManager.LayoutParams params) {
        params.width = WRAP_CONTENT;
        params.height = WRAP_CONTENT;
        params.flags = FLAG_NOT_TOUCH_MODAL | FLAG_LAYOUT_NO_LIMITS | FLAG_LAYOUT_INSET_DECOR | FLAG_NOT_FOCUSABLE | FLAG_LAYOUT_IN_SCREEN;
        params.type = TYPE_APPLICATION_OVERLAY;
        params.windowAnimations = R.style.Tips_anim;
        params.gravity = Gravity.TOP | Gravity.LEFT;
        params.format = PixelFormat.TRANSPARENT;
        // Offset 24 dp to the right of and 16 dp below the top-left corner set by gravity;
        // FLAG_NOT_FOCUSABLE leaves key input to the window underneath.
        params.x = DensityUtils.dp2px(getContext(), 24f);
        params.y = DensityUtils.dp2px(getContext(), 16f);
    }

    public interface TipsViewOnClickListener{
        void onClick(View view, int displayId);
    }
}
