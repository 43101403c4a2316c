/*
 * Shows a floating tip with a message and one button in its own overlay window, built on
 * BaseFloatView, which handles attaching, timed removal and the stage callback. The base
 * constructor calls initWindowLayoutParams before this constructor body runs, so that method can
 * use only the context. This constructor then inflates the layout, looks up both text views and
 * wires the button. A button press passes the view and its display id to the listener, reports the
 * click and removes the tip.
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

public class AiTipsView extends BaseFloatView {

    private final TextView mainTextView;
    private final TextView buttonTextView;
    private final AiTipsView.TipsViewOnClickListener tipsViewOnClickListener;

    public AiTipsView(Context context, long stageTime, long holderTime, String mainText, String buttonText,
                      HolderViewListener holderViewListener, TipsViewOnClickListener listener){
        // The orientation flag is passed as true, so the base class treats the screen as landscape
        // and stores the longer side as the screen width.
        super(context, true, stageTime, holderTime, holderViewListener);
        inflate(getContext(), R.layout.view_tips, this);
        mainTextView= findViewById(R.id.tv_tips_main);
        buttonTextView= findViewById(R.id.tv_tips_button);
        tipsViewOnClickListener = listener;
        initUi(mainText, buttonText);
    }

    private void initUi(String mainText, String buttonText){
        mainTextView.setText(mainText);
        buttonTextView.setText(buttonText);
        buttonTextView.setOnClickListener(view -> {
            // The display id stays -1 when the button is not on any display at the moment of the
            // click.
            int displayId = -1;
            if (view.getDisplay() != null){
                displayId = view.getDisplay().getDisplayId();
            }
            // Click tracking runs only when a listener was given; the removal below runs either
            // way, so one press always closes the tip.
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
        // The window sits 24 dp from the left edge and 16 dp from the top edge, because gravity
        // anchors it to the top-left corner.
        params.x = DensityUtils.dp2px(getContext(), 24f);
        params.y = DensityUtils.dp2px(getContext(), 16f);
    }

    public interface TipsViewOnClickListener{
        void onClick(View view, int displayId);
    }
}
