package com.xiaomi.venus.gameaicommonlib.widget.tipview;

import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
import static android.view.WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
import static android.view.WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
import static android.view.WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
import static android.view.WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
import static android.view.WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;

import android.content.Context;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.xiaomi.venus.gameaibaselib.base.floatview.BaseFloatView;
import com.xiaomi.venus.gameaicommonlib.R;

/**
 * The steering tip next to the lock button: shows whether the gyroscope or the screen steers,
 * and a click switches between them.
 */
public class AutoRunningTipFloatView extends BaseFloatView {

    public interface TipClickProxy {
        void onTipClick();
    }

    private final View mTipView;
    private final ImageView mTipIcon;
    private final TextView mTipText;

    public AutoRunningTipFloatView(Context context, AttributeSet attrs, TipClickProxy tipClickProxy,
                                   int x, int y, boolean gyroscopeOn) {
        super(context, true, 0, 0, null);
        inflate(getContext(), R.layout.view_common_autorun_lock_tip, this);
        mTipView = getChildAt(0);
        mTipIcon = findViewById(R.id.run_lock_tip_icon);
        mTipText = findViewById(R.id.run_lock_tip_text);
        mTipView.setOnClickListener(view -> tipClickProxy.onTipClick());
        updateTipViewState(gyroscopeOn);
        updatePosition(x, y);
    }

    @Override
    public void initWindowLayoutParams(WindowManager.LayoutParams params) {
        params.width = WRAP_CONTENT;
        params.height = WRAP_CONTENT;
        params.flags = FLAG_NOT_TOUCH_MODAL | FLAG_LAYOUT_NO_LIMITS | FLAG_NOT_FOCUSABLE | FLAG_LAYOUT_IN_SCREEN;
        params.type = TYPE_APPLICATION_OVERLAY;
        params.gravity = Gravity.TOP | Gravity.LEFT;
        params.format = PixelFormat.TRANSPARENT;
    }

    public void updatePosition(int x, int y) {
        getWindowLayoutParams().x = x;
        getWindowLayoutParams().y = y;
        updateFloatLayout();
    }

    public void updateTipViewState(boolean gyroscopeOn) {
        mTipView.setSelected(gyroscopeOn);
        mTipIcon.setImageResource(gyroscopeOn ? R.drawable.icon_common_autorun_gyroscope
                : R.drawable.icon_common_autorun_screen);
        mTipText.setText(gyroscopeOn ? R.string.run_lock_tip_gyroscope : R.string.run_lock_tip_screen);
    }
}
