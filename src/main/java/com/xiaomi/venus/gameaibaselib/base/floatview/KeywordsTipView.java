/*
 * Shows a floating keyword tip with a message and a button in its own overlay window, relying on
 * BaseFloatView for attaching, auto-removal after holderTime and the stage callback.
 * initWindowLayoutParams is called from the base constructor before this constructor inflates the
 * keywords layout and binds the two text views. When the button is pressed, the view and its
 * display id go to this class's own TipsViewOnClickListener, the click is reported through the
 * base class, and the window is taken down.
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

public class KeywordsTipView extends BaseFloatView {

    private final TextView mainTextView;
    private final TextView buttonTextView;
    private final KeywordsTipView.TipsViewOnClickListener tipsViewOnClickListener;

    public KeywordsTipView(Context context, long stageTime, long holderTime, String mainText, String buttonText,
                           HolderViewListener holderViewListener, TipsViewOnClickListener listener){
        // Passing true for isLand makes the base class swap the sizes so that the longer side
        // counts as the screen width.
        super(context, true, stageTime, holderTime, holderViewListener);
        inflate(getContext(), R.layout.view_tips_keywords, this);
        mainTextView= findViewById(R.id.tv_tips_main);
        buttonTextView= findViewById(R.id.tv_tips_button);
        tipsViewOnClickListener = listener;
        initUi(mainText, buttonText);
    }

    private void initUi(String mainText, String buttonText){
        mainTextView.setText(mainText);
        buttonTextView.setText(buttonText);
        buttonTextView.setOnClickListener(view -> {
            // -1 marks a click that arrives while the button is not attached to a display.
            int displayId = -1;
            if (view.getDisplay() != null){
                displayId = view.getDisplay().getDisplayId();
            }
            // The click report depends on a listener being present, while removeFromWindow after
            // this block runs on every press.
            if (tipsViewOnClickListener != null){
                tipsViewOnClickListener.onClick(view, displayId);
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
        // These values are measured from the top-left corner: 24 dp across and 16 dp down. Because
        // of FLAG_NOT_TOUCH_MODAL, touches outside the tip pass to the windows below.
        params.x = DensityUtils.dp2px(getContext(), 24f);
        params.y = DensityUtils.dp2px(getContext(), 16f);
    }

    public interface TipsViewOnClickListener{
        void onClick(View view, int displayId);
    }
}
