/*
 * Shows a single barrage bubble: a floating overlay window with an icon and one line of text,
 * sized to the measured text. startAttachToWindow places it at the far edge and attaches it. A
 * Choreographer frame loop then slides it to x 0 over five seconds and fades it out near the end.
 * startRemoveFromWindow hides the bubble and detaches it.
 */
package com.xiaomi.venus.gameaibaselib.base.floatview.barrage;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Choreographer;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.xiaomi.venus.gameaibaselib.R;
import com.xiaomi.venus.gameaibaselib.base.floatview.BaseFloatView;
import com.xiaomi.venus.gameaibaselib.base.floatview.HolderViewListener;
import com.xiaomi.venus.gameaibaselib.utils.DensityUtils;

public class BarrageFloatView extends BaseFloatView {

    /**
     * Five seconds in nanoseconds, the same unit as Choreographer frame timestamps.
     */
    private static final long BARRAGE_ANIM_DURATION_NANOS = 5000000000L;
    /**
     * Resting alpha, also reused as the progress point where fading starts.
     */
    private static final float BARRAGE_ALPHA = 0.8f;
    private long startFrameTimeNanos = 0L;
    private final int y;
    private final String data;
    private ImageView ivIcon;
    private TextView tvData;

    public BarrageFloatView(Context context, boolean isLand, int y, String data, HolderViewListener holderViewListener) {
        super(context, isLand, 0, 8000, holderViewListener);
        this.y = y;
        this.data = data;
        // init must run after data is set and before calcuRealWidth, which measures text through
        // tvData.
        init();
        getWindowLayoutParams().x = 0;
        getWindowLayoutParams().y = y;
        getWindowLayoutParams().width = calcuRealWidth();
    }

    public void init() {
        setBackgroundResource(R.drawable.bg_danmu_item);
        int padding = DensityUtils.dp2px(getContext(), 12);
        setPadding(padding, 0, padding, 0);
        inflate(getContext(), R.layout.view_barrage_float, this);
        ivIcon = findViewById(R.id.iv_icon);
        tvData = findViewById(R.id.tv_data);
        tvData.setText(data);
    }

    @Override
    public void initWindowLayoutParams(WindowManager.LayoutParams windowLayoutParams) {
        windowLayoutParams.height = DensityUtils.dp2px(getContext(), 24);
        windowLayoutParams.flags = 66328;
        // Initial off-screen position; the constructor then sets x to 0, and startAttachToWindow
        // moves it again.
        windowLayoutParams.x = -getScreenWidth();
        windowLayoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        windowLayoutParams.gravity = Gravity.START | Gravity.TOP;
        windowLayoutParams.format = PixelFormat.TRANSPARENT;
    }

    public void startAttachToWindow() {
        setAlpha(BARRAGE_ALPHA);
        getWindowLayoutParams().x = getPhysicsScreenHeight();
        attachToWindow();
        startFrameTimeNanos = 0;
        Choreographer.getInstance().postFrameCallback(new Choreographer.FrameCallback() {
            @Override
            public void doFrame(long frameTimeNanos) {
                // The first frame only records the start timestamp, so motion is measured from the
                // first drawn frame.
                if (startFrameTimeNanos == 0) {
                    startFrameTimeNanos = frameTimeNanos;
                    Choreographer.getInstance().postFrameCallback(this);
                } else {
                    long costTime = frameTimeNanos - startFrameTimeNanos;
                    float offsetProgress = (1.0f * costTime) / BARRAGE_ANIM_DURATION_NANOS;
                    if (offsetProgress > 1) {
                        offsetProgress = 1f;
                    }
                    // 最后 20% 的进度里淡出
                    if (offsetProgress > BARRAGE_ALPHA) {
                        float alphaOffset = (1f - (offsetProgress - BARRAGE_ALPHA) / 0.2f) * BARRAGE_ALPHA;
                        setAlpha(alphaOffset);
                    }
                    // x falls linearly from getPhysicsScreenHeight() to 0; at progress 0.5 with a
                    // value of 2400 px, x is 1200.
                    getWindowLayoutParams().x = (int) (getPhysicsScreenHeight() - offsetProgress * getPhysicsScreenHeight());
                    updateFloatLayout();
                    // The final frame has progress clamped to 1, so it lands at x 0 and alpha 0
                    // and posts no further callback.
                    if (costTime < BARRAGE_ANIM_DURATION_NANOS) {
                        Choreographer.getInstance().postFrameCallback(this);
                    }
                }
            }
        });
    }

    public void startRemoveFromWindow() {
        // A view that is already invisible is detached at once. Otherwise the hidden state is
        // applied first, and detaching waits for a later main-thread message.
        if (getAlpha() == 0) {
            removeFromWindow();
        } else {
            setAlpha(0);
            updateFloatLayout();
            getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    removeFromWindow();
                }
            });
        }
        startFrameTimeNanos = 0;
    }

    private int calcuRealWidth () {
        // The width is the measured pixel width of the text, plus 18 dp and 8 dp, plus both
        // paddings (12 dp each from init).
        return (int) (tvData.getPaint().measureText(data) + DensityUtils.dp2px(getContext(), 18) + DensityUtils.dp2px(getContext(), 8) + getPaddingStart() + getPaddingEnd());
    }
}
