package com.xiaomi.venus.gameaicommonlib.widget.tipview;

import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
import static android.view.WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
import static android.view.WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
import static android.view.WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
import static android.view.WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
import static android.view.WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.ImageView;

import com.xiaomi.venus.gameaibaselib.base.floatview.BaseFloatView;
import com.xiaomi.venus.gameaicommonlib.R;

/**
 * The auto-running lock button over the game: a click locks or unlocks running, a long press
 * opens the steering tip. Its icon shows whether running is locked.
 */
public class AutoRunningFloatView extends BaseFloatView {

    public interface ClickProxy {
        void onClick();

        void onLongClick();
    }

    private final ImageView mLockIcon;

    public AutoRunningFloatView(Context context, int x, int y, ClickProxy clickProxy) {
        super(context, true, 0, 0, null);
        inflate(getContext(), R.layout.view_common_autorun_lock, this);
        mLockIcon = findViewById(R.id.run_lock_icon);
        mLockIcon.setOnClickListener(view -> clickProxy.onClick());
        mLockIcon.setOnLongClickListener(view -> {
            clickProxy.onLongClick();
            return true;
        });
        setAutoRunningClickLevel(false);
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

    /**
     * Level 1 shows the open lock (running), level 0 the closed one.
     */
    public void setAutoRunningClickLevel(boolean running) {
        mLockIcon.setImageLevel(running ? 1 : 0);
    }
}
