/*
 * Shows a 50dp floating overlay button that sits at a side edge of the screen and moves among
 * three states. In CLOSE it is fully visible and can be dragged; in CLOSE_SMALL it is half
 * transparent and pushed partly past the edge; in EXPAND it is faded and scaled to 0.8.
 * closeEnter, closeSmallEnter and openExpand each cancel pending handler tasks and the running
 * animator, set the state, apply or animate alpha, scale and window position, then report through
 * OnAbilityFloatEnterCallback. After closeEnter on an attached window, a task posted to the main
 * handler shrinks the button to CLOSE_SMALL three seconds later. The icon and click behaviour come
 * from the default AbilityItemView or from one passed to useOtherView, whose image LiveData is
 * observed so Glide reloads the icon when it changes.
 */
package com.xiaomi.venus.gameaibaselib.base.floatview.abilityfloat;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.lifecycle.Observer;

import com.bumptech.glide.Glide;
import com.xiaomi.venus.gameaibaselib.R;
import com.xiaomi.venus.gameaibaselib.base.floatview.BaseFloatView;
import com.xiaomi.venus.gameaibaselib.utils.DensityUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import miuix.view.HapticCompat;
import miuix.view.HapticFeedbackConstants;

public class AbilityFloatEnterView extends BaseFloatView {
    /**
     * Slop in view-local pixels: a move of more than 5 on either axis from ACTION_DOWN makes
     * onInterceptTouchEvent take the gesture away from the image child, so it becomes a drag
     * instead of a click.
     */
    private static final int MIN_MOVE_DISTANCE = 5;
    private ImageView ivEnterView;
    /**
     * Starts as CLOSE. The click listeners, touch handling, position snapping and expose reports
     * all branch on this value, and each transition method sets it before it animates.
     */
    private AbilityFloatEnterState state = AbilityFloatEnterState.CLOSE;
    /**
     * Every transition method calls this without a null check, and useDefaultView and useOtherView
     * ask it for the ability count, so it must be non-null.
     */
    private OnAbilityFloatEnterCallback getControlCallback;
    /**
     * Built once in the constructor; its click listener expands the button from either closed
     * state and collapses it from EXPAND.
     */
    private final AbilityItemView defaultAiView;
    /**
     * Both observers reload the same image view. Keeping two instances lets releaseObserver and
     * removeFromWindow detach the default source and the active source separately.
     */
    private final Observer<Integer> defaultAiViewObserver = new Observer<Integer>() {
        @Override
        public void onChanged(Integer imageId) {
            if (ivEnterView == null) {
                return;
            }
            Glide.with(ivEnterView.getContext()).load(imageId).into(ivEnterView);
        }
    };
    /**
     * Null while the default view is bound; set by useOtherView and cleared by releaseObserver.
     */
    private AbilityItemView activeAiView;
    private final Observer<Integer> activeAiViewObserver = new Observer<Integer>() {
        @Override
        public void onChanged(Integer imageId) {
            if (ivEnterView == null) {
                return;
            }
            Glide.with(ivEnterView.getContext()).load(imageId).into(ivEnterView);
        }
    };
    // -Integer.MAX_VALUE marks that no previous raw touch position is known
    private float tempX = -Integer.MAX_VALUE;
    private float tempY = -Integer.MAX_VALUE;
    /**
     * Fractional pixels left after a drag delta is truncated to int, carried into the next move so
     * slow drags still add up. For example, two moves of 0.6 give move(0) with 0.6 carried, then
     * 1.2, which gives move(1) with 0.2 carried.
     */
    private float remainderX = 0;
    private float remainderY = 0;
    /**
     * Keep-out band at the top and bottom edges, used by getCorrectPositionY for every state.
     */
    private final int closeMarginY;
    /**
     * Gap between the button and the side edge in CLOSE and EXPAND.
     */
    private final int closeMarginX;
    /**
     * How far the button is pushed past the side edge in CLOSE_SMALL.
     */
    private final int closeSmallMarginX;
    /**
     * View-local ACTION_DOWN position, read only by the slop check in onInterceptTouchEvent.
     */
    private float lastX;
    private float lastY;
    /**
     * The running transition animation. releaseAnimator cancels it before any new transition or
     * drag, so two animators never write the window x/y at the same time.
     */
    private AnimatorSet animatorSet;

    /**
     * Margins are converted from dp once here. The starting x/y of 116dp and 12dp are only
     * provisional, because attachToWindow snaps the window through
     * updateLayoutPositionImmediately.
     */
    public AbilityFloatEnterView(Context application, int abilityId, OnAbilityFloatEnterCallback getControlCallback, OnAbilityItemClickListener clickReportListener, OnAbilityItemExposeListener exposeReportListener) {
        super(application, true, 0L, 0L, null);
        this.getControlCallback = getControlCallback;
        closeMarginY = DensityUtils.dp2px(application, 110);
        closeMarginX = DensityUtils.dp2px(application, 12);
        closeSmallMarginX = DensityUtils.dp2px(application, 25);
        getWindowLayoutParams().x = DensityUtils.dp2px(application, 116);
        getWindowLayoutParams().y = DensityUtils.dp2px(application, 12);
        defaultAiView = new AbilityItemView(abilityId, new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Haptic feedback is optional, so any exception it throws is swallowed and the
                // click still changes state.
                try {
                    if (HapticCompat.supportLinearMotor(HapticFeedbackConstants.MIUI_BUTTON_MIDDLE)) {
                        HapticCompat.performHapticFeedbackAsync(v, HapticFeedbackConstants.MIUI_BUTTON_MIDDLE);
                    }
                } catch (Exception ignore) {
                }
                // Both closed states expand and report a click; a tap in EXPAND collapses back to
                // CLOSE and reports nothing.
                if (state == AbilityFloatEnterState.CLOSE) {
                    openExpand(true);
                    if (clickReportListener != null) {
                        clickReportListener.onClickReport();
                    }
                } else if (state == AbilityFloatEnterState.CLOSE_SMALL) {
                    openExpand(true);
                    if (clickReportListener != null) {
                        clickReportListener.onClickReport();
                    }
                } else if (state == AbilityFloatEnterState.EXPAND) {
                    closeEnter(true);
                }
            }
        }, exposeReportListener);
        ivEnterView = new ImageView(application);
        ivEnterView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // -1 is MATCH_PARENT for both dimensions, so the image fills the 50dp window.
        addView(ivEnterView, -1, -1);
        // The tag is still unset at this point, so this call loads the default icon, installs its
        // click listener and starts observing its image LiveData.
        useDefaultView();
    }

    /**
     * Detaches both image observers and forgets the active view, so the observeForever call that
     * follows leaves only the newly chosen source observed.
     */
    private void releaseObserver() {
        defaultAiView.getImageIdLiveData().removeObserver(defaultAiViewObserver);
        if (activeAiView != null) {
            activeAiView.getImageIdLiveData().removeObserver(activeAiViewObserver);
            activeAiView = null;
        }
    }

    @Override
    public void initWindowLayoutParams(WindowManager.LayoutParams windowLayoutParams) {
        // Fixed 50dp square. move and both position helpers read width and height from these
        // params, so changing the size also shifts every snap target.
        windowLayoutParams.width = DensityUtils.dp2px(getContext(), 50);
        windowLayoutParams.height = DensityUtils.dp2px(getContext(), 50);

        // Not focusable and not touch modal, so touches outside the square reach whatever lies
        // beneath. NO_LIMITS lets CLOSE_SMALL place the window partly off screen.
        windowLayoutParams.flags = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                | WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR;
        // An application overlay window draws over other apps, which on Android requires the
        // overlay permission.
        windowLayoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        windowLayoutParams.windowAnimations = com.xiaomi.venus.gameaibaselib.R.style.Ablity_float_anim;
        windowLayoutParams.gravity = Gravity.TOP | Gravity.LEFT;
        windowLayoutParams.format = PixelFormat.TRANSPARENT;
    }

    /**
     * Returns to full opacity and scale, snapped to the nearer side edge. The animated path builds
     * animators only for values that differ from the target, runs them together for 150ms, and
     * posts the shrink three seconds after they end, or at once if nothing changed. The direct
     * path posts the shrink only when attached. onClose is told which path was taken.
     */
    public void closeEnter(boolean anim) {
        // Removing every pending message drops any earlier shrink task, so the three-second timer
        // restarts from this call.
        getMainHandler().removeCallbacksAndMessages(null);
        releaseAnimator();
        state = AbilityFloatEnterState.CLOSE;
        if (isAddToWindow() && anim) {
            List<Animator> arrayList = new ArrayList<>();
            if (getAlpha() != 1f) {
                ObjectAnimator aa = ObjectAnimator.ofFloat(this, "alpha", getAlpha(), 1f);
                arrayList.add(aa);
            }
            if (getScaleX() != 1f) {
                ObjectAnimator sxa = ObjectAnimator.ofFloat(this, "scaleX", getScaleX(), 1f);
                arrayList.add(sxa);
            }
            if (getScaleY() != 1f) {
                ObjectAnimator sya = ObjectAnimator.ofFloat(this, "scaleY", getScaleY(), 1f);
                arrayList.add(sya);
            }
            // The state is already CLOSE here. For example, on a 1080px-wide screen with a 150px
            // window and a 36px margin, x=600 is past 540 and goes to 1080-150-36=894, while x=400
            // goes to 36.
            int newX = getCorrectPositionX(getWindowLayoutParams().x, state);
            if (getWindowLayoutParams().x != newX) {
                ValueAnimator xva = ValueAnimator.ofInt(getWindowLayoutParams().x, newX);
                // The window position is not a view property, so a ValueAnimator writes the layout
                // params and calls updateFloatLayout on each frame.
                xva.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        getWindowLayoutParams().x = (int) animation.getAnimatedValue();
                        updateFloatLayout();
                    }
                });
                arrayList.add(xva);
            }
            int newY = getCorrectPositionY(getWindowLayoutParams().y, state);
            if (getWindowLayoutParams().y != newY) {
                ValueAnimator yva = ValueAnimator.ofInt(getWindowLayoutParams().y, newY);
                yva.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        getWindowLayoutParams().y = (int) animation.getAnimatedValue();
                        updateFloatLayout();
                    }
                });
                arrayList.add(yva);
            }
            if (!arrayList.isEmpty()) {
                animatorSet = new AnimatorSet();
                animatorSet.setDuration(150L);
                animatorSet.playTogether(arrayList.toArray(new Animator[0]));
                animatorSet.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        // The shrink is posted to the main handler so that any later transition or
                        // drag can drop it with removeCallbacksAndMessages.
                        getMainHandler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                closeSmallEnter(true);
                            }
                        }, 3000L);
                    }
                });
                animatorSet.start();
            } else {
                getMainHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        closeSmallEnter(true);
                    }
                }, 3000L);
            }
            getControlCallback.onClose(true);
        } else {
            // Used when not attached or when no animation was asked for: values are set directly.
            setAlpha(1);
            setScaleX(1);
            setScaleY(1);
            getWindowLayoutParams().x = getCorrectPositionX(getWindowLayoutParams().x, state);
            getWindowLayoutParams().y = getCorrectPositionY(getWindowLayoutParams().y, state);
            updateFloatLayout();
            // The shrink timer is scheduled only while the window is attached.
            if (isAddToWindow()) {
                getMainHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        closeSmallEnter(true);
                    }
                }, 3000L);
            }
            getControlCallback.onClose(false);
        }
    }

    /**
     * Fades to 0.5 alpha at normal scale and tucks the button past the nearer side edge over
     * 200ms. No follow-up task is posted, so the button stays this way until another transition.
     */
    public void closeSmallEnter(boolean anim) {
        getMainHandler().removeCallbacksAndMessages(null);
        releaseAnimator();
        state = AbilityFloatEnterState.CLOSE_SMALL;
        if (isAddToWindow() && anim) {
            List<Animator> arrayList = new ArrayList<>();
            if (getAlpha() != 0.5f) {
                ObjectAnimator aa = ObjectAnimator.ofFloat(this, "alpha", getAlpha(), 0.5f);
                arrayList.add(aa);
            }
            if (getScaleX() != 1f) {
                ObjectAnimator sxa = ObjectAnimator.ofFloat(this, "scaleX", getScaleX(), 1f);
                arrayList.add(sxa);
            }
            if (getScaleY() != 1f) {
                ObjectAnimator sya = ObjectAnimator.ofFloat(this, "scaleY", getScaleY(), 1f);
                arrayList.add(sya);
            }
            // For example, on a 1080px-wide screen with a 150px window and a 75px
            // closeSmallMarginX, x=894 goes to 1080-(150-75)=1005 and x=36 goes to -75. Either way
            // 75px of the button stays visible.
            int newX = getCorrectPositionX(getWindowLayoutParams().x, state);
            if (getWindowLayoutParams().x != newX) {
                ValueAnimator xva = ValueAnimator.ofInt(getWindowLayoutParams().x, newX);
                xva.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        getWindowLayoutParams().x = (int) animation.getAnimatedValue();
                        updateFloatLayout();
                    }
                });
                arrayList.add(xva);
            }
            int newY = getCorrectPositionY(getWindowLayoutParams().y, state);
            if (getWindowLayoutParams().y != newY) {
                ValueAnimator yva = ValueAnimator.ofInt(getWindowLayoutParams().y, newY);
                yva.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        getWindowLayoutParams().y = (int) animation.getAnimatedValue();
                        updateFloatLayout();
                    }
                });
                arrayList.add(yva);
            }
            if (!arrayList.isEmpty()) {
                animatorSet = new AnimatorSet();
                animatorSet.setDuration(200L);
                animatorSet.playTogether(arrayList.toArray(new Animator[0]));
                animatorSet.start();
            }
            getControlCallback.onCloseSmall(true);
        } else {
            setAlpha(0.5f);
            setScaleX(1);
            setScaleY(1);
            getWindowLayoutParams().x = getCorrectPositionX(getWindowLayoutParams().x, state);
            getWindowLayoutParams().y = getCorrectPositionY(getWindowLayoutParams().y, state);
            updateFloatLayout();
            getControlCallback.onCloseSmall(false);
        }
    }

    /**
     * Snaps x as in CLOSE, so a tucked button slides fully back on screen, then fades and scales
     * to 0.8 over 150ms. Leaving CLOSE_SMALL sends an expose report: from the active view only
     * when the ability count is 1, and from the default view only when it is above 1.
     */
    public void openExpand(boolean anim) {
        getMainHandler().removeCallbacksAndMessages(null);
        releaseAnimator();
        // Checked before the state is overwritten below, because the expose report depends on
        // coming from CLOSE_SMALL.
        if (state == AbilityFloatEnterState.CLOSE_SMALL) {
            if (activeAiView != null) {
                if (activeAiView.getExposeListener() != null && getControlCallback.getAbilityCount() == 1) {
                    activeAiView.getExposeListener().onExposeReport();
                }
            } else {
                if (defaultAiView.getExposeListener() != null && getControlCallback.getAbilityCount() > 1) {
                    defaultAiView.getExposeListener().onExposeReport();
                }
            }
        }
        state = AbilityFloatEnterState.EXPAND;
        if (isAddToWindow() && anim) {
            List<Animator> arrayList = new ArrayList<>();
            if (getAlpha() != 0.8f) {
                ObjectAnimator aa = ObjectAnimator.ofFloat(this, "alpha", getAlpha(), 0.8f);
                arrayList.add(aa);
            }
            // Scaling shrinks the content inside the view while the window itself stays 50dp.
            if (getScaleX() != 0.8f) {
                ObjectAnimator sxa = ObjectAnimator.ofFloat(this, "scaleX", getScaleX(), 0.8f);
                arrayList.add(sxa);
            }
            if (getScaleY() != 0.8f) {
                ObjectAnimator sya = ObjectAnimator.ofFloat(this, "scaleY", getScaleY(), 0.8f);
                arrayList.add(sya);
            }
            int newX = getCorrectPositionX(getWindowLayoutParams().x, state);
            if (getWindowLayoutParams().x != newX) {
                ValueAnimator xva = ValueAnimator.ofInt(getWindowLayoutParams().x, newX);
                xva.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        getWindowLayoutParams().x = (int) animation.getAnimatedValue();
                        updateFloatLayout();
                    }
                });
                arrayList.add(xva);
            }
            int newY = getCorrectPositionY(getWindowLayoutParams().y, state);
            if (getWindowLayoutParams().y != newY) {
                ValueAnimator yva = ValueAnimator.ofInt(getWindowLayoutParams().y, newY);
                yva.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        getWindowLayoutParams().y = (int) animation.getAnimatedValue();
                        updateFloatLayout();
                    }
                });
                arrayList.add(yva);
            }
            if (!arrayList.isEmpty()) {
                animatorSet = new AnimatorSet();
                animatorSet.setDuration(150L);
                animatorSet.playTogether(arrayList.toArray(new Animator[0]));
                animatorSet.start();
            }
            getControlCallback.onOpenExpand(true);
        } else {
            setAlpha(0.8f);
            setScaleX(0.8f);
            setScaleY(0.8f);
            getWindowLayoutParams().x = getCorrectPositionX(getWindowLayoutParams().x, state);
            getWindowLayoutParams().y = getCorrectPositionY(getWindowLayoutParams().y, state);
            updateFloatLayout();
            getControlCallback.onOpenExpand(false);
        }
    }

    /**
     * Only in CLOSE does this steal the gesture once it passes the slop. The image child then gets
     * ACTION_CANCEL instead of a click, and onTouchEvent gets the later moves. In other states the
     * child receives everything.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (state == AbilityFloatEnterState.CLOSE) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    lastX = ev.getX();
                    lastY = ev.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    float moveX = Math.abs(ev.getX() - lastX);
                    float moveY = Math.abs(ev.getY() - lastY);
                    if (moveY > MIN_MOVE_DISTANCE || moveX > MIN_MOVE_DISTANCE) {
                        return true;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // Clears the stored down point once the gesture ends.
                    lastX = 0;
                    lastY = 0;
                    break;
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Uses raw screen coordinates because the window moves under the finger, which would shift
        // view-local coordinates on every step.
        if (state == AbilityFloatEnterState.CLOSE) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    tempX = event.getRawX();
                    tempY = event.getRawY();
                    remainderX = 0;
                    remainderY = 0;
                    break;
                case MotionEvent.ACTION_MOVE:
                    // When the gesture was taken from the child, onTouchEvent never saw
                    // ACTION_DOWN, so the first MOVE only records a reference point and moves
                    // nothing.
                    if (tempX != -Integer.MAX_VALUE && tempY != -Integer.MAX_VALUE) {
                        // The delta since the last event plus the carried fraction; only the
                        // integer part moves the window.
                        float dx = (event.getRawX() - tempX) + remainderX;
                        float dy = (event.getRawY() - tempY) + remainderY;
                        remainderX = dx - (int) dx;
                        remainderY = dy - (int) dy;
                        move((int) dx, (int) dy);
                    } else {
                        remainderX = 0;
                        remainderY = 0;
                    }
                    tempX = event.getRawX();
                    tempY = event.getRawY();
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // Letting go snaps the button to the nearer edge and restarts the shrink
                    // timer. The sentinels are reset so the next gesture starts fresh.
                    closeEnter(true);
                    tempX = -Integer.MAX_VALUE;
                    tempY = -Integer.MAX_VALUE;
                    remainderX = 0;
                    remainderY = 0;
                    break;
            }
        }
        return super.onTouchEvent(event);

    }

    /**
     * Shifts the window and clamps it so it stays fully on screen; nothing happens until the
     * params exist with a positive size. The animator and shrink timer are cancelled first so they
     * cannot override the drag. For example, on a 1080px-wide screen with a 150px window, x=900
     * plus dx=60 clamps to 930.
     */
    private void move(int dx, int dy) {
        if (getWindowLayoutParams() != null && getWindowLayoutParams().width > 0 && getWindowLayoutParams().height > 0) {
            releaseAnimator();
            getMainHandler().removeCallbacksAndMessages(null);
            int newX = getWindowLayoutParams().x + dx;
            if (newX < 0) {
                newX = 0;
            } else if (newX > getScreenWidth() - getWindowLayoutParams().width) {
                newX = getScreenWidth() - getWindowLayoutParams().width;
            }
            getWindowLayoutParams().x = newX;
            int newY = getWindowLayoutParams().y + dy;
            if (newY < 0) {
                newY = 0;
            } else if (newY > getScreenHeight() - getWindowLayoutParams().height) {
                newY = getScreenHeight() - getWindowLayoutParams().height;
            }
            getWindowLayoutParams().y = newY;
            updateFloatLayout();
        }
    }

    /**
     * Re-applies the current state without animation, putting the window straight at its snapped
     * spot.
     */
    private void updateLayoutPositionImmediately() {
        releaseAnimator();
        getMainHandler().removeCallbacksAndMessages(null);
        if (state == AbilityFloatEnterState.CLOSE) {
            closeEnter(false);
        } else if (state == AbilityFloatEnterState.CLOSE_SMALL) {
            closeSmallEnter(false);
        } else if (state == AbilityFloatEnterState.EXPAND) {
            openExpand(false);
        }
    }

    /**
     * Picks the side by comparing the left coordinate, not the centre, with half the screen width.
     */
    private int getCorrectPositionX(int x, AbilityFloatEnterState state) {
        if (state == AbilityFloatEnterState.CLOSE || state == AbilityFloatEnterState.EXPAND) {
            if (x > getScreenWidth() / 2) {
                x = getScreenWidth() - getWindowLayoutParams().width - closeMarginX;
            } else {
                x = closeMarginX;
            }
        } else if (state == AbilityFloatEnterState.CLOSE_SMALL) {
            if (x > getScreenWidth() / 2) {
                x = getScreenWidth() - (getWindowLayoutParams().width - closeSmallMarginX);
            } else {
                x = -closeSmallMarginX;
            }
        }
        return x;
    }

    /**
     * Clamps y into [closeMarginY, screenHeight - height - closeMarginY] for all three states. For
     * example, on a 2400px-high screen with a 150px window and a 330px margin, y stays within
     * 330..1920.
     */
    private int getCorrectPositionY(int y, AbilityFloatEnterState state) {
        if (y < closeMarginY) {
            y = closeMarginY;
        } else if (y > (getScreenHeight() - getWindowLayoutParams().height - closeMarginY)) {
            y = getScreenHeight() - getWindowLayoutParams().height - closeMarginY;
        }
        return y;
    }

    /**
     * Cancelling stops any partial animation where it is; the field is then cleared so a later
     * call does nothing.
     */
    private void releaseAnimator() {
        if (animatorSet != null) {
            animatorSet.cancel();
            animatorSet = null;
        }
    }

    /**
     * Re-subscribes whichever source is bound, because removeFromWindow detached it.
     * observeForever delivers the current LiveData value if one is set, so the icon reloads.
     */
    @Override
    public void attachToWindow() {
        super.attachToWindow();
        if (activeAiView != null) {
            activeAiView.getImageIdLiveData().observeForever(activeAiViewObserver);
        } else {
            defaultAiView.getImageIdLiveData().observeForever(defaultAiViewObserver);
        }
        updateLayoutPositionImmediately();
    }

    /**
     * Observers are detached, but activeAiView is kept so that the next attach subscribes it
     * again.
     */
    @Override
    public void removeFromWindow() {
        super.removeFromWindow();
        defaultAiView.getImageIdLiveData().removeObserver(defaultAiViewObserver);
        if (activeAiView != null) {
            activeAiView.getImageIdLiveData().removeObserver(activeAiViewObserver);
        }
        updateLayoutPositionImmediately();
    }

    /**
     * After a rotation or resolution change the button returns to CLOSE and snaps at once. When
     * attached, closeEnter(false) also restarts the shrink timer.
     */
    @Override
    protected void screenRotationOrResolutionChange() {
        super.screenRotationOrResolutionChange();
        state = AbilityFloatEnterState.CLOSE;
        updateLayoutPositionImmediately();
    }

    /**
     * The ability_float_id tag holds the rand id of the source currently bound, so the icon, click
     * listener and observer are swapped only when that id differs. The expose report is sent on
     * every call unless the state is CLOSE_SMALL, and then only when the ability count is above 1.
     */
    public void useDefaultView() {
        if (!Objects.equals(ivEnterView.getTag(R.id.ability_float_id), defaultAiView.getRandId())) {
            Glide.with(getContext()).load(defaultAiView.getImageId()).into(ivEnterView);
            ivEnterView.setOnClickListener(defaultAiView.getClickListener());
            ivEnterView.setTag(R.id.ability_float_id, defaultAiView.getRandId());
            releaseObserver();
            defaultAiView.getImageIdLiveData().observeForever(defaultAiViewObserver);
        }
        if (state != AbilityFloatEnterState.CLOSE_SMALL) {
            if (defaultAiView.getExposeListener() != null && getControlCallback.getAbilityCount() > 1) {
                defaultAiView.getExposeListener().onExposeReport();
            }
        }
    }

    /**
     * An expanded button first collapses with animation. Its rebound click listener forwards to
     * the item only in CLOSE and always ends in closeEnter(false), so a tap in CLOSE_SMALL just
     * brings the button back to CLOSE. The expose report is sent only when the ability count is 1.
     */
    public void useOtherView(AbilityItemView aiView) {
        if (state == AbilityFloatEnterState.EXPAND) {
            closeEnter(true);
        }
        if (!Objects.equals(ivEnterView.getTag(R.id.ability_float_id), aiView.getRandId())) {
            releaseObserver();
            activeAiView = aiView;
            activeAiView.getImageIdLiveData().observeForever(activeAiViewObserver);

            Glide.with(getContext()).load(activeAiView.getImageId()).into(ivEnterView);
            ivEnterView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (state == AbilityFloatEnterState.CLOSE) {
                        if (activeAiView.getClickListener() != null) {
                            activeAiView.getClickListener().onClick(v);
                        }
                    }
                    closeEnter(false);
                }
            });
            ivEnterView.setTag(R.id.ability_float_id, activeAiView.getRandId());
        }
        if (state != AbilityFloatEnterState.CLOSE_SMALL) {
            if (activeAiView.getExposeListener() != null && getControlCallback.getAbilityCount() == 1) {
                activeAiView.getExposeListener().onExposeReport();
            }
        }
    }

    /**
     * Centre of the window in screen pixels, taken from the params, so it ignores the 0.8 view
     * scale.
     */
    public int getCurrentCenterX() {
        return getWindowLayoutParams().x + getWindowLayoutParams().width / 2;
    }

    public int getCurrentCenterY() {
        return getWindowLayoutParams().y + getWindowLayoutParams().height / 2;
    }

    /**
     * Centre the button has in EXPAND, computed from the snap rules instead of a position that may
     * still be mid-animation.
     */
    public int getExpandStateCenterX() {
        return getCorrectPositionX(getWindowLayoutParams().x, AbilityFloatEnterState.EXPAND) + getWindowLayoutParams().width / 2;
    }

    public int getExpandStateCenterY() {
        return getCorrectPositionY(getWindowLayoutParams().y, AbilityFloatEnterState.EXPAND) + getWindowLayoutParams().height / 2;
    }

    /**
     * Every isAni flag is true only when the transition took the animated path, meaning the window
     * was attached and animation was asked for.
     */
    public interface OnAbilityFloatEnterCallback {
        int getAbilityCount();

        void onClose(boolean isAni);

        void onOpenExpand(boolean isAni);

        void onCloseSmall(boolean isAni);
    }

    /**
     * Only these three states exist, and every branch on the state covers each of them.
     */
    enum AbilityFloatEnterState {
        CLOSE, CLOSE_SMALL, EXPAND
    }
}
