/*
 * Shows a draggable overlay window with three layouts: an entry icon docked inside the screen
 * margins, the same icon pushed half past a side edge, and an expanded detail panel. closeEnter,
 * closeSmallEnter and openExpand each rewrite the shared window layout params and the state field.
 * ivEnterX and ivEnterY carry the icon position between those calls, so collapsing the panel
 * brings the icon back near where it was. Once the window is attached, docking the icon posts a
 * 3-second delayed shrink on the main handler; dragging, tapping or a state change clears pending
 * posts and cancels the running slide first. Touches are intercepted only in the docked state,
 * where a drag moves the window and release snaps it to the nearer side.
 */
package com.xiaomi.venus.gameaitftlib.widget.totalability;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.xiaomi.venus.gameaibaselib.base.floatview.BaseFloatView;
import com.xiaomi.venus.gameaibaselib.utils.DensityUtils;
import com.xiaomi.venus.gameaibaselib.utils.PadUtils;
import com.xiaomi.venus.gameaitftlib.R;

import java.util.ArrayList;
import java.util.List;

import miuix.view.HapticCompat;
import miuix.view.HapticFeedbackConstants;

public class TftTotalFloatView extends BaseFloatView {
    /**
     * Inflates the layout, wires the icon and panel actions and picks tablet or phone sizes in
     * pixels, then snaps to the docked state without animation; every size field must be set
     * before closeEnter(false) reads it.
     */
    public TftTotalFloatView(Context context) {
        super(context, true, 0, 0, null);
        inflate(getContext(), R.layout.view_tft_total, this);
        ivEnter = findViewById(R.id.iv_enter);
        evDetail = findViewById(R.id.ev_detail);
        this.ivEnter.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Haptic feedback is best effort: any exception from the haptic calls is
                // swallowed, so the tap still changes state.
                try {
                    if (HapticCompat.supportLinearMotor(HapticFeedbackConstants.MIUI_BUTTON_MIDDLE)) {
                        HapticCompat.performHapticFeedbackAsync(v, HapticFeedbackConstants.MIUI_BUTTON_MIDDLE);
                    }
                } catch (Exception e) {
                }
                // A tap on the docked icon expands the panel; a tap on the half-hidden icon goes
                // through closeEnter's animated branch, which slides it back to the docked spot
                // and then re-arms the shrink timer.
                if (state == FloatViewState.CLOSE) {
                    openExpand();
                } else if (state == FloatViewState.CLOSE_SMALL) {
                    closeEnter(true);
                }
            }
        });
        // The panel's shrink action returns to the docked icon; because the old state is EXPAND,
        // closeEnter snaps instead of animating.
        this.evDetail.setActionListener(new TftTotalExpandView.OnActionListener() {
            @Override
            public void clickToSmall() {
                closeEnter(true);
            }
        });
        // Every value is converted from dp once here. closeSmallMarginX is about half of enterSize
        // (37 of 75 on tablets, 25 of 50 on phones), which is how far the icon hides past the edge
        // in CLOSE_SMALL.
        if (PadUtils.isTableDevice()) {
            closeMarginX = DensityUtils.dp2px(context, 60);
            closeMarginY = DensityUtils.dp2px(context, 20);
            closeSmallMarginX = DensityUtils.dp2px(context, 37);
            ivEnterX = DensityUtils.dp2px(context, 30);
            ivEnterY = DensityUtils.dp2px(context, 300);
            enterSize = DensityUtils.dp2px(context, 75);
            expandWidth = DensityUtils.dp2px(context, 471);
            expandHeight = DensityUtils.dp2px(context, 400);
        } else {
            closeMarginX = DensityUtils.dp2px(context, 20);
            closeMarginY = DensityUtils.dp2px(context, 80);
            closeSmallMarginX = DensityUtils.dp2px(context, 25);
            ivEnterX = DensityUtils.dp2px(context, 116);
            ivEnterY = DensityUtils.dp2px(context, 12);
            enterSize = DensityUtils.dp2px(context, 50);
            expandWidth = DensityUtils.dp2px(context, 350);
            expandHeight = DensityUtils.dp2px(context, 295);
        }
        closeEnter(false);
    }

    @Override
    public void initWindowLayoutParams(WindowManager.LayoutParams wl) {
        // Not focusable and not touch modal, so key input stays with the app underneath and
        // touches outside the window pass through; LAYOUT_NO_LIMITS lets x go negative or past the
        // screen width, which the half-hidden state relies on.
        wl.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS |
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR;
        wl.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        wl.windowAnimations = R.style.Tft_total_float_anim;
        // Uses the same sizes and gravity that openExpand and the closed-state methods set, so a
        // freshly built params object matches the current state.
        if (state == FloatViewState.EXPAND) {
            wl.width = expandWidth;
            wl.height = expandHeight;
            if (PadUtils.isTableDevice()) {
                wl.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                wl.x = 0;
                wl.y = DensityUtils.dp2px(getContext(), 100);
            } else {
                wl.gravity = Gravity.CENTER;
                wl.x = 0;
                wl.y = 0;
            }
        } else {
            wl.width = enterSize;
            wl.height = enterSize;
            wl.x = ivEnterX;
            wl.y = ivEnterY;
            wl.gravity = Gravity.LEFT | Gravity.TOP;
        }
        wl.format = PixelFormat.TRANSPARENT;
    }

    /**
     * CLOSE is the icon docked inside the margins, CLOSE_SMALL is the icon partly past a side
     * edge, and EXPAND is the detail panel.
     */
    enum FloatViewState {
        CLOSE, CLOSE_SMALL, EXPAND
    }

    private final int closeMarginY;
    private final int closeMarginX;
    private final int closeSmallMarginX;

    /**
     * Top-left pixel position of the icon window in the closed states; openExpand leaves these
     * alone, so a later collapse re-snaps from the previous spot.
     */
    private int ivEnterX;
    private int ivEnterY;
    private int enterSize;

    private int expandWidth;
    private int expandHeight;

    /**
     * Touch-down position inside the view, used only to decide when a gesture becomes a drag.
     */
    private float lastX;
    private float lastY;

    private ImageView ivEnter;
    private TftTotalExpandView evDetail;

    private FloatViewState state = FloatViewState.CLOSE;
    /**
     * Drag threshold in pixels, compared against view-local touch offsets.
     */
    private static final int MIN_MOVE_DISTANCE = 5;

    /**
     * Docks the icon inside the margins. Only when the window is attached, animation is requested
     * and the old state is CLOSE_SMALL does it slide over 150 ms and arm the shrink after the
     * slide ends; every other attached case snaps at once and arms the 3-second shrink directly.
     * Example for a phone at 3x density on a 1080-pixel-wide screen: a 150-pixel icon at x = 700
     * lies past the midpoint 540, so it snaps to 1080 - 150 - 60 = 870.
     */
    public void closeEnter(boolean animation) {
        ivEnter.setVisibility(VISIBLE);
        evDetail.setVisibility(GONE);
        getMainHandler().removeCallbacksAndMessages(null);
        releaseAnimator();
        FloatViewState oldState = state;
        state = FloatViewState.CLOSE;
        // The size is written before positions are computed, because getCorrectPositionX and
        // getCorrectPositionY read the current window width and height.
        getWindowLayoutParams().gravity = Gravity.LEFT | Gravity.TOP;
        getWindowLayoutParams().width = enterSize;
        getWindowLayoutParams().height = enterSize;
        if (isAddToWindow() && animation && oldState == FloatViewState.CLOSE_SMALL) {
            List<Animator> animatorList = new ArrayList<>();
            int tempX = getCorrectPositionX(ivEnterX, state);
            // An axis gets an animator only if it actually has to move; the update listeners keep
            // ivEnterX and ivEnterY equal to the window position on every frame.
            if (getWindowLayoutParams().x != tempX) {
                ValueAnimator va = ValueAnimator.ofInt(getWindowLayoutParams().x, tempX);
                va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        ivEnterX = (int) animation.getAnimatedValue();
                        getWindowLayoutParams().x = ivEnterX;
                        updateFloatLayout();
                    }
                });
                animatorList.add(va);
            }
            int tempY = getCorrectPositionY(getWindowLayoutParams().y, state);
            if (getWindowLayoutParams().y != tempY) {
                ValueAnimator va = ValueAnimator.ofInt(getWindowLayoutParams().y, tempY);
                va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        ivEnterY = (int) animation.getAnimatedValue();
                        getWindowLayoutParams().y = ivEnterY;
                        updateFloatLayout();
                    }
                });
                animatorList.add(va);
            }
            // When neither axis moves, the shrink is still scheduled, so the icon hides again
            // after 3 seconds.
            if (!animatorList.isEmpty()) {
                animatorSet = new AnimatorSet();
                animatorSet.setDuration(150);
                animatorSet.playTogether(animatorList.toArray(new Animator[0]));
                animatorSet.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        getMainHandler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                closeSmallEnter(true);
                            }
                        }, 3000);
                    }
                });
                animatorSet.start();
            } else {
                getMainHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        closeSmallEnter(true);
                    }
                }, 3000);
            }
        } else {
            ivEnterX = getCorrectPositionX(ivEnterX, state);
            ivEnterY = getCorrectPositionY(ivEnterY, state);
            getWindowLayoutParams().x = ivEnterX;
            getWindowLayoutParams().y = ivEnterY;
            updateFloatLayout();
            // While detached, no shrink is posted; attachToWindow reaches this method again
            // through updateLayoutPositionImmediately.
            if (isAddToWindow()) {
                getMainHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        closeSmallEnter(true);
                    }
                }, 3000);
            }
        }
    }

    /**
     * Pushes the icon half past the nearer side edge. It animates over 200 ms only when the window
     * is attached, animation is requested and the old state is CLOSE; otherwise it snaps. Unlike
     * closeEnter it schedules nothing, so the icon stays half hidden until it is tapped or the
     * layout is reapplied. Example for a phone at 3x on a 1080-pixel screen: icon width 150 and
     * closeSmallMarginX 75 give x = -75 on the left and 1080 - (150 - 75) = 1005 on the right.
     */
    public void closeSmallEnter(boolean animation) {
        ivEnter.setVisibility(VISIBLE);
        evDetail.setVisibility(GONE);
        getMainHandler().removeCallbacksAndMessages(null);
        releaseAnimator();
        FloatViewState oldState = state;
        state = FloatViewState.CLOSE_SMALL;
        getWindowLayoutParams().gravity = Gravity.LEFT | Gravity.TOP;
        getWindowLayoutParams().width = enterSize;
        getWindowLayoutParams().height = enterSize;
        if (isAddToWindow() && animation && oldState == FloatViewState.CLOSE) {
            List<Animator> animatorList = new ArrayList<>();
            int tempX = getCorrectPositionX(ivEnterX, state);
            if (getWindowLayoutParams().x != tempX) {
                ValueAnimator va = ValueAnimator.ofInt(getWindowLayoutParams().x, tempX);
                va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        ivEnterX = (int) animation.getAnimatedValue();
                        getWindowLayoutParams().x = ivEnterX;
                        updateFloatLayout();
                    }
                });
                animatorList.add(va);
            }
            // The vertical target uses the same closeMarginY clamp as the docked state, so coming
            // from CLOSE usually only x changes.
            int tempY = getCorrectPositionY(ivEnterY, state);
            if (getWindowLayoutParams().y != tempY) {
                ValueAnimator va = ValueAnimator.ofInt(getWindowLayoutParams().y, tempY);
                va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        ivEnterY = (int) animation.getAnimatedValue();
                        getWindowLayoutParams().y = ivEnterY;
                        updateFloatLayout();
                    }
                });
                animatorList.add(va);
            }
            if (!animatorList.isEmpty()) {
                animatorSet = new AnimatorSet();
                animatorSet.setDuration(200);
                animatorSet.playTogether(animatorList.toArray(new Animator[0]));
                animatorSet.start();
            }
        } else {
            ivEnterX = getCorrectPositionX(ivEnterX, state);
            ivEnterY = getCorrectPositionY(ivEnterY, state);
            getWindowLayoutParams().x = ivEnterX;
            getWindowLayoutParams().y = ivEnterY;
            updateFloatLayout();
        }
    }

    /**
     * Hides the icon and shows the panel, centred on phones or horizontally centred 100 dp from
     * the top on tablets; ivEnterX and ivEnterY are kept for the next collapse.
     */
    public void openExpand() {
        // As in move(): cancelling the slide posts a shrink, which the clear after it drops.
        releaseAnimator();
        getMainHandler().removeCallbacksAndMessages(null);
        ivEnter.setVisibility(GONE);
        evDetail.setVisibility(VISIBLE);
        state = FloatViewState.EXPAND;
        getWindowLayoutParams().width = expandWidth;
        getWindowLayoutParams().height = expandHeight;
        if (PadUtils.isTableDevice()) {
            getWindowLayoutParams().gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
            getWindowLayoutParams().x = 0;
            getWindowLayoutParams().y = DensityUtils.dp2px(getContext(), 100);
        } else {
            getWindowLayoutParams().gravity = Gravity.CENTER;
            getWindowLayoutParams().x = 0;
            getWindowLayoutParams().y = 0;
        }
        updateFloatLayout();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Only the docked icon can be dragged. Once the finger moves more than 5 pixels on either
        // axis from the down point, the gesture is taken from the icon's click handler and
        // delivered to onTouchEvent; smaller movement stays a tap.
        if (state == FloatViewState.CLOSE) {
            switch (ev.getAction()) {
                default:
                    break;
                case MotionEvent.ACTION_DOWN:
                    lastX = ev.getX();
                    lastY = ev.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    float disX = Math.abs(ev.getX() - lastX);
                    float disY = Math.abs(ev.getY() - lastY);
                    if (disY > MIN_MOVE_DISTANCE || disX > MIN_MOVE_DISTANCE) {
                        return true;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    lastX = 0;
                    lastY = 0;
                    break;
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    // Integer.MIN_VALUE marks that no previous touch position is known
    private float tempX = Integer.MIN_VALUE;
    private float tempY = Integer.MIN_VALUE;
    /**
     * Fractional pixels left over from earlier moves, carried forward so slow drags are not lost
     * to int truncation.
     */
    private float remainderX = 0;
    private float remainderY = 0;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Raw screen coordinates are used because the window itself moves under the finger, which
        // would shift view-local coordinates.
        if (state == FloatViewState.CLOSE) {
            switch (event.getAction()) {
                default:
                    break;
                case MotionEvent.ACTION_DOWN:
                    tempX = event.getRawX();
                    tempY = event.getRawY();
                    remainderX = 0;
                    remainderY = 0;
                    break;
                case MotionEvent.ACTION_MOVE:
                    // When the icon consumed the down event, the first move seen here only records
                    // the position. Example of the carry: two deltas of 0.6 give x = 0.6 (move 0,
                    // keep 0.6), then x = 1.2 (move 1, keep 0.2).
                    if (tempX != Integer.MIN_VALUE && tempY != Integer.MIN_VALUE) {
                        float x = event.getRawX() - tempX + remainderX;
                        float y = event.getRawY() - tempY + remainderY;
                        int moveX = (int) x;
                        remainderX = x - moveX;
                        int moveY = (int) y;
                        remainderY = y - moveY;
                        move(moveX, moveY);
                    } else {
                        remainderX = 0;
                        remainderY = 0;
                    }
                    tempX = event.getRawX();
                    tempY = event.getRawY();
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // Release re-docks through closeEnter; since the old state is CLOSE, it snaps
                    // to the nearer side and arms the 3-second shrink.
                    closeEnter(true);
                    tempX = Integer.MIN_VALUE;
                    tempY = Integer.MIN_VALUE;
                    remainderX = 0;
                    remainderY = 0;
                    break;
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * Shifts the icon by the given pixels, clamped so the whole window stays on screen, and stops
     * any slide or pending shrink so the icon does not jump away mid-drag. The width and height
     * check skips moves until the params have a real size.
     */
    private void move(int moveX, int moveY) {
        if (getWindowLayoutParams() != null && getWindowLayoutParams().width > 0 && getWindowLayoutParams().height > 0) {
            releaseAnimator();
            getMainHandler().removeCallbacksAndMessages(null);
            ivEnterX += moveX;
            if (ivEnterX < 0) {
                ivEnterX = 0;
            } else if (ivEnterX > getScreenWidth() - getWindowLayoutParams().width) {
                ivEnterX = getScreenWidth() - getWindowLayoutParams().width;
            }
            getWindowLayoutParams().x = ivEnterX;
            ivEnterY += moveY;
            if (ivEnterY < 0) {
                ivEnterY = 0;
            } else if (ivEnterY > getScreenHeight() - getWindowLayoutParams().height) {
                ivEnterY = getScreenHeight() - getWindowLayoutParams().height;
            }
            getWindowLayoutParams().y = ivEnterY;
            updateFloatLayout();
        }
    }

    /**
     * Reapplies the current state's layout without animation, after clearing any animation and
     * pending posts.
     */
    private void updateLayoutPositionImmediately() {
        releaseAnimator();
        getMainHandler().removeCallbacksAndMessages(null);
        if (state == FloatViewState.CLOSE) {
            closeEnter(false);
        } else if (state == FloatViewState.CLOSE_SMALL) {
            closeSmallEnter(false);
        } else if (state == FloatViewState.EXPAND) {
            openExpand();
        }
    }

    /**
     * Returns the docked or half-hidden x for the side nearer toX, splitting at half the screen
     * width; EXPAND gets 0. The result is only right once the window width is already enterSize.
     */
    private int getCorrectPositionX(int toX, FloatViewState state) {
        if (state == FloatViewState.CLOSE) {
            if (toX > getScreenWidth() / 2) {
                return getScreenWidth() - getWindowLayoutParams().width - closeMarginX;
            } else {
                return closeMarginX;
            }
        } else if (state == FloatViewState.CLOSE_SMALL) {
            if (toX > getScreenWidth() / 2) {
                return getScreenWidth() - (getWindowLayoutParams().width - closeSmallMarginX);
            } else {
                return -closeSmallMarginX;
            }
        }
        return 0;
    }

    /**
     * Clamps y into [closeMarginY, screenHeight - height - closeMarginY] in both closed states.
     * Example for a phone at 3x on a 2400-pixel-tall screen with a 150-pixel icon: the range is
     * 240 to 2010, so y = 100 becomes 240.
     */
    private int getCorrectPositionY(int toY, FloatViewState state) {
        if (state == FloatViewState.CLOSE || state == FloatViewState.CLOSE_SMALL) {
            if (toY < closeMarginY) {
                return closeMarginY;
            } else if (toY > getScreenHeight() - getWindowLayoutParams().height - closeMarginY) {
                return getScreenHeight() - getWindowLayoutParams().height - closeMarginY;
            } else {
                return toY;
            }
        }
        return 0;
    }

    /**
     * Only one slide runs at a time; releaseAnimator cancels it and drops the reference.
     */
    private AnimatorSet animatorSet;

    private void releaseAnimator() {
        if (animatorSet != null) {
            animatorSet.cancel();
            animatorSet = null;
        }
    }

    /**
     * After the base adds the window, the current state's layout is applied; in CLOSE this is
     * where the first shrink timer starts, since closeEnter only posts it while isAddToWindow() is
     * true.
     */
    @Override
    public void attachToWindow() {
        super.attachToWindow();
        updateLayoutPositionImmediately();
    }

    /**
     * Releases the panel's content after removal and reapplies the layout, so the params are ready
     * for the next attach.
     */
    @Override
    public void removeFromWindow() {
        super.removeFromWindow();
        evDetail.release();
        updateLayoutPositionImmediately();
    }

    /**
     * A rotation or resolution change drops back to the docked icon and recomputes its position
     * against the new screen size.
     */
    @Override
    protected void screenRotationOrResolutionChange() {
        super.screenRotationOrResolutionChange();
        state = FloatViewState.CLOSE;
        updateLayoutPositionImmediately();
    }

    /**
     * Updates the panel content, then picks the state from the sign of scrollY: negative collapses
     * to the icon unless it is already closed, positive expands, and zero keeps the current state.
     * The window is attached at the end if needed, which reapplies the chosen layout.
     */
    public void showTotalFloatView(int scrollY, boolean isSelectTft, TftTotalChildBaseView providerView) {
        int state = scrollY;
        boolean isSelect = isSelectTft;
        evDetail.showView(isSelect, providerView);

        if (state < 0) {
            if (this.state != FloatViewState.CLOSE && this.state != FloatViewState.CLOSE_SMALL) {
                closeEnter(true);
            }
        } else if (state > 0) {
            if (this.state != FloatViewState.EXPAND) {
                openExpand();
            }
        }
        if (!isAttachedToWindow()) {
            attachToWindow();
        }
    }
}
