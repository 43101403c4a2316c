/*
 * Wraps a caller-supplied content view in a fixed-size overlay window that the user can drag when
 * canMove is set. Drag deltas from onTouchEvent go to move, which clamps the window to the screen
 * edges. On release, correctPosition animates it back inside a margin of 12 dp horizontally and 20
 * dp vertically. attachToWindow snaps the window inside that margin without animation. Only one
 * AnimatorSet exists at a time; dragging, re-snapping and removal cancel it along with the base
 * class's pending handler tasks.
 */
package com.xiaomi.venus.gameaibaselib.base.floatview;

import static android.view.WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR;
import static android.view.WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
import static android.view.WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
import static android.view.WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
import static android.view.WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
import static android.view.WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
import static android.view.WindowManager.LayoutParams.WRAP_CONTENT;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.xiaomi.venus.gameaibaselib.utils.DensityUtils;

import java.util.ArrayList;
import java.util.List;

public class MoveFloatView extends BaseFloatView {

    private AnimatorSet animatorSet;
    /**
     * Integer.MIN_VALUE marks that no previous touch point is known yet for the current gesture.
     */
    private float tempX = Integer.MIN_VALUE, tempY = Integer.MIN_VALUE;
    /**
     * Fractional pixels left over from the last move are carried forward, so slow drags are not
     * lost to int truncation.
     */
    private float remainderX = 0, remainderY = 0;
    private final int closeMarginX, closeMarginY;
    private final boolean canMove;
    private final int width;
    private final int height;

    public MoveFloatView(Context context, boolean isLand, View contentView, int width, int height, int x, int y, boolean canMove){
        // Stage and holder times of 0 mean the base class never schedules auto-removal for this
        // view.
        super(context, isLand, 0, 0, null);
        this.canMove = canMove;
        closeMarginY = DensityUtils.dp2px(context, 20f);
        closeMarginX = DensityUtils.dp2px(context, 12f);
        this.width = width;
        this.height = height;
        addView(contentView, width, height);
        // These replace the WRAP_CONTENT values set by initWindowLayoutParams during the super
        // constructor; move works only when width and height are positive.
        getWindowLayoutParams().width = width;
        getWindowLayoutParams().height = height;
        getWindowLayoutParams().x = x;
        getWindowLayoutParams().y = y;
    }

    @Override
    public void initWindowLayoutParams(WindowManager.LayoutParams params) {
        params.width = WRAP_CONTENT;
        params.height = WRAP_CONTENT;
        params.flags = FLAG_NOT_TOUCH_MODAL | FLAG_LAYOUT_NO_LIMITS | FLAG_LAYOUT_INSET_DECOR | FLAG_NOT_FOCUSABLE | FLAG_LAYOUT_IN_SCREEN;
        params.type = TYPE_APPLICATION_OVERLAY;
        params.gravity = Gravity.TOP | Gravity.LEFT;
        params.format = PixelFormat.TRANSPARENT;
    }

    private void correctPosition(boolean animate){
        //移除未执行的Runnable
        getMainHandler().removeCallbacksAndMessages(null);
        // Together with the handler clear above, this drops anything still moving the window
        // before a new target position is set.
        releaseAnimator();
        // Animates only when the window is showing and animate is true; otherwise it snaps in one
        // step and restores alpha and scale to 1.
        if (isAddToWindow() && animate){
            List<Animator> animators = new ArrayList<>();
            int correctPositionX = getCorrectPositionX(getWindowLayoutParams().x);
            if (getWindowLayoutParams().x != correctPositionX){
                // ofInt yields Integer values, which the listener casts back to int on each frame
                // and pushes to the window.
                ValueAnimator animatorX = ValueAnimator.ofInt(getWindowLayoutParams().x, correctPositionX);
                animatorX.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator valueAnimator) {
                        getWindowLayoutParams().x = (int)valueAnimator.getAnimatedValue();
                        updateFloatLayout();
                    }
                });
                animators.add(animatorX);
            }

            int correctPositionY = getCorrectPositionY(getWindowLayoutParams().y);
            if (getWindowLayoutParams().y != correctPositionY){
                ValueAnimator animatorY = ValueAnimator.ofInt(getWindowLayoutParams().y, correctPositionY);
                animatorY.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator valueAnimator) {
                        getWindowLayoutParams().y = (int)valueAnimator.getAnimatedValue();
                        updateFloatLayout();
                    }
                });
                animators.add(animatorY);
            }
            // No animator is started when the window already sits inside the margins.
            if (!animators.isEmpty()){
                animatorSet = new AnimatorSet();
                // Both axes move together over 150 ms.
                animatorSet.setDuration(150);
                animatorSet.playTogether(animators.toArray(new Animator[]{}));
                animatorSet.start();
            }
        }else{
            setAlpha(1f);
            setScaleX(1f);
            setScaleY(1f);
            getWindowLayoutParams().x = getCorrectPositionX(getWindowLayoutParams().x);
            getWindowLayoutParams().y = getCorrectPositionY(getWindowLayoutParams().y);
            updateFloatLayout();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (canMove){
            // Taking MOVE events away from the children lets the content view still receive taps,
            // while a drag moves the window.
            if (ev.getAction() == MotionEvent.ACTION_MOVE){
                return true;
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!canMove){
            return super.onTouchEvent(event);
        }
        switch (event.getAction()){
            case MotionEvent.ACTION_MOVE:
                // When a child took the DOWN event, this view first sees a MOVE, so that first
                // MOVE only records the start point.
                if (tempX != Integer.MIN_VALUE && tempY != Integer.MIN_VALUE){
                    // Example: a last rawX of 100.0, a current rawX of 102.7 and a remainder of
                    // 0.5 give newX 3.2, so dx is 3 and 0.2 carries over.
                    float newX = event.getRawX() - tempX + remainderX, newY = event.getRawY() - tempY + remainderY;
                    int dx = (int) newX, dy = (int) newY;
                    remainderX = newX - dx;
                    remainderY = newY - dy;
                    move(dx, dy);
                }else{
                    remainderX = 0;
                    remainderY = 0;
                }
                tempX = event.getRawX();
                tempY = event.getRawY();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Snaps the window back inside the margins, then clears the tracking state for the
                // next gesture.
                correctPosition(true);
                tempX = Integer.MIN_VALUE;
                tempY = Integer.MIN_VALUE;
                remainderX = 0;
                remainderY = 0;
                break;
            case MotionEvent.ACTION_DOWN:
                tempX = event.getRawX();
                tempY = event.getRawY();
                remainderX = 0;
                remainderY = 0;
                break;
            default:
                break;
        }
        return super.onTouchEvent(event);
    }

    protected void move(int addX, int addY){
        // WRAP_CONTENT sizes are negative, so a window without an explicit size is never moved
        // here.
        if (getWindowLayoutParams() != null && getWindowLayoutParams().width > 0 && getWindowLayoutParams().height > 0){
            releaseAnimator();
            //移除未执行的Runnable
            getMainHandler().removeCallbacksAndMessages(null);

            int newX = getWindowLayoutParams().x + addX;
            // The clamp uses the full screen, not the margin. For example, screenWidth 2400, width
            // 300, x 2050 and addX 100 give 2150, which is clamped to 2100.
            if (newX < 0){
                newX = 0;
            }else if (newX > getScreenWidth() - getWindowLayoutParams().width){
                newX = getScreenWidth() - getWindowLayoutParams().width;
            }
            getWindowLayoutParams().x = newX;

            int newY = getWindowLayoutParams().y + addY;
            if (newY < 0){
                newY = 0;
            }else if (newY > getScreenHeight() - getWindowLayoutParams().height){
                newY = getScreenHeight()- getWindowLayoutParams().height;
            }
            getWindowLayoutParams().y = newY;
            updateFloatLayout();
        }
    }

    protected void releaseAnimator(){
    if (animatorSet != null){
        animatorSet.cancel();
        animatorSet = null;
    }
}

    /**
     * Keeps x within closeMarginX and screenWidth - width - closeMarginX. With screenWidth 2400,
     * width 300 and a margin of 36 px, x 2150 becomes 2064 and x 10 becomes 36.
     */
    private int getCorrectPositionX(int x){
        int moveX = x;
        if (moveX < closeMarginX){
            moveX = closeMarginX;
        }else if (moveX > getScreenWidth() - width - closeMarginX){
            moveX = getScreenWidth() - width - closeMarginX;
        }
        return moveX;
    }

    /**
     * Applies the same rule on y, using closeMarginY, height and the orientation-adjusted screen
     * height.
     */
    private int getCorrectPositionY(int y){
        int moveY = y;
        if (moveY < closeMarginY){
            moveY = closeMarginY;
        }else if (moveY > getScreenHeight() - height - closeMarginY){
            moveY = getScreenHeight() - height - closeMarginY;
        }
        return moveY;
    }

    @Override
    public void attachToWindow() {
        super.attachToWindow();
        // Once the window exists, this pulls the position given to the constructor inside the
        // margins without animation.
        correctPosition(false);
    }

    @Override
    public void removeFromWindow() {
        super.removeFromWindow();
        // Stops any snap animation so it no longer updates a window that has been removed.
        releaseAnimator();
    }
}
