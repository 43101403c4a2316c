package com.xiaomi.venus.gameaitftlib.widget;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.xiaomi.venus.gameaibaselib.base.floatview.BaseFloatView;
import com.xiaomi.venus.gameaibaselib.base.floatview.HolderViewListener;
import com.xiaomi.venus.gameaibaselib.utils.DensityUtils;
import com.xiaomi.venus.gameaibaselib.utils.PadUtils;
import com.xiaomi.venus.gameaitftlib.R;

/**
 * The auto-pick entry shown while the shop is open; a tap opens or closes the auto-pick panel.
 */
public class TftAutoPickButton extends BaseFloatView {

    public TftAutoPickButton(Context context, boolean isLand, long stageTime, long holderTime,
                             HolderViewListener holderViewListener, OnAutoPickButtonClickListener listener) {
        super(context, isLand, stageTime, holderTime, holderViewListener);
        int size = DensityUtils.dp2px(context, PadUtils.isTableDevice() ? 80 : 56);
        ImageView button = new ImageView(context);
        button.setImageResource(R.drawable.icon_tft_auto_pick_button);
        button.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(button, new LayoutParams(size, size));
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick();
                }
            }
        });
    }

    @Override
    public void initWindowLayoutParams(WindowManager.LayoutParams layoutParams) {
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                | WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR;
        layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        layoutParams.format = PixelFormat.TRANSPARENT;
        layoutParams.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
        layoutParams.x = DensityUtils.dp2px(getContext(), 20);
    }

    public interface OnAutoPickButtonClickListener {
        void onClick();
    }
}
