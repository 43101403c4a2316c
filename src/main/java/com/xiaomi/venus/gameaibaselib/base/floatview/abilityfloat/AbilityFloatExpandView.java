/*
 * Shows a transparent full-screen overlay window where each ability item is an ImageView that fans
 * out on a half circle around the entry view's centre and collapses back into it. Items are added
 * and removed by rand id. Every change cancels the shared AnimatorSet and replays the open or
 * close layout for the current state, so positions follow the item count. openExpand computes each
 * item's offset, attaches the window and animates outward. closeExpand animates the items back to
 * the centre and removes the window when done. The callback supplies the centre point and is asked
 * to close whenever the overlay or an item is tapped.
 */
package com.xiaomi.venus.gameaibaselib.base.floatview.abilityfloat;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.PixelFormat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.lifecycle.Observer;

import com.bumptech.glide.Glide;
import com.xiaomi.venus.gameaibaselib.base.floatview.BaseFloatView;
import com.xiaomi.venus.gameaibaselib.utils.DensityUtils;

import java.util.ArrayList;
import java.util.List;

import miuix.view.HapticCompat;
import miuix.view.HapticFeedbackConstants;

public class AbilityFloatExpandView extends BaseFloatView {
    /**
     * Items in insertion order; an item's index picks its slot on the arc in
     * updateAbilityTargetPosition.
     */
    private final List<AbilityItem> abilityDatas = new ArrayList<>();
    /**
     * The single running open or close animation, or null; releaseAnimator cancels it before any
     * new layout is applied.
     */
    private AnimatorSet animatorSet;
    /**
     * Null until the first open or close, so the first openExpand also counts as a change into
     * OPEN and reports exposure.
     */
    private AbilityFloatExpandState state;
    private final int size;
    private final int radius;
    /**
     * Raw screen position of the last ACTION_UP, or Integer.MIN_VALUE after any other touch event;
     * the click handler reads it to decide on haptic feedback.
     */
    private int clickUpRawX = Integer.MIN_VALUE;
    private int clickUpRawY = Integer.MIN_VALUE;
    private OnAbilityFloatExpandCallback abilityFloatExpandCallback;

    public AbilityFloatExpandView(Context context, OnAbilityFloatExpandCallback abilityFloatExpandCallback) {
        super(context, true, 0L, 0L, null);
        this.abilityFloatExpandCallback = abilityFloatExpandCallback;
        // Item side length in px; items are placed by their centre, not their corner, hence the
        // size / 2 offsets throughout.
        size = DensityUtils.dp2px(context, 50f);
        // Distance from the entry centre to each item centre on the arc.
        radius = DensityUtils.dp2px(context, 67f);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The MIN_VALUE sentinel fails this test, so there is no feedback unless a fresh
                // ACTION_UP was recorded.
                if (clickUpRawX > 0 && clickUpRawY > 0) {
                    int offsetX = Math.abs(abilityFloatExpandCallback.getEnterViewExpandStateCenterX() - clickUpRawX);
                    int offsetY = Math.abs(abilityFloatExpandCallback.getEnterViewExpandStateCenterY() - clickUpRawY);
                    // Feedback only when the release point lies in a size-by-size square around
                    // the entry centre; with size 150 px, a release 70 px right of the centre
                    // qualifies and one 80 px away does not.
                    if (offsetX <= size / 2 && offsetY <= size / 2){
                        try {
                            if (HapticCompat.supportLinearMotor(HapticFeedbackConstants.MIUI_BUTTON_MIDDLE)) {
                                HapticCompat.performHapticFeedbackAsync(view, HapticFeedbackConstants.MIUI_BUTTON_MIDDLE);
                            }
                        } catch (Exception ignored) {
                        }
                    }
                }

                // Every tap on the overlay, on the entry or on empty space, asks the callback to
                // close.
                abilityFloatExpandCallback.clickToClose();
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Coordinates are recorded before super handles the event, because the click that reads
        // them is triggered from super's ACTION_UP handling.
        if (event.getAction() != MotionEvent.ACTION_UP) {
            clickUpRawX = Integer.MIN_VALUE;
            clickUpRawY = Integer.MIN_VALUE;
        } else {
            clickUpRawX = (int) event.getRawX();
            clickUpRawY = (int) event.getRawY();
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void initWindowLayoutParams(WindowManager.LayoutParams windowLayoutParams) {
        // The window covers the whole screen so a tap anywhere outside the items reaches this view
        // and closes it.
        windowLayoutParams.width = getScreenWidth();
        windowLayoutParams.height = getScreenHeight();
        // Not focusable leaves key input with the app below; not touch modal passes touches
        // outside the window's bounds on.
        windowLayoutParams.flags = WindowManager.LayoutParams.FLAG_SPLIT_TOUCH
                | WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        windowLayoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        // Top-left gravity with zero offset puts the window origin at the screen corner, so item
        // margins are measured from there.
        windowLayoutParams.gravity = Gravity.TOP | Gravity.LEFT;
        windowLayoutParams.format = PixelFormat.TRANSPARENT;
        windowLayoutParams.x = 0;
        windowLayoutParams.y = 0;
    }

    public void closeExpand(boolean animation) {
        // An animated close repeated while the close animation still runs is ignored so it is not
        // restarted; any other call first cancels the current animation.
        if (animation && state == AbilityFloatExpandState.CLOSE) {
            if (animatorSet != null && animatorSet.isRunning()) {
                return;
            }
        }

        releaseAnimator();

        state = AbilityFloatExpandState.CLOSE;
        // With no items there is nothing to collapse, so the window is simply removed.
        if (abilityDatas.isEmpty()) {
            removeFromWindow();
            return;
        }

        int enterCenterX = abilityFloatExpandCallback.getEnterViewExpandStateCenterX();
        int enterCenterY = abilityFloatExpandCallback.getEnterViewExpandStateCenterY();
        // Animates only while the window is shown; otherwise the items jump straight to their
        // collapsed values.
        if (isAddToWindow() && animation) {
            final List<Animator> animators = new ArrayList<>();
            for (int i = 0; i < abilityDatas.size(); i++) {
                AbilityItem item = abilityDatas.get(i);
                // An animator is added only for a property not yet at its collapsed value (alpha
                // 0, scale 0.8, margins at the entry centre), so a half-finished open collapses
                // from where it stopped.
                if (item.getIv().getAlpha() != 0f) {
                    ObjectAnimator objectAnimator0 = ObjectAnimator.ofFloat(item.getIv(), "alpha", item.getIv().getAlpha(), 0f).setDuration(200);
                    objectAnimator0.setStartDelay(0);
                    animators.add(objectAnimator0);
                }
                if (item.getIv().getScaleX() != 0.8f) {
                    ObjectAnimator objectAnimator1 = ObjectAnimator.ofFloat(item.getIv(), "scaleX", item.getIv().getScaleX(), 0.8f).setDuration(200);
                    objectAnimator1.setStartDelay(0);
                    animators.add(objectAnimator1);
                }
                if (item.getIv().getScaleY() != 0.8f) {
                    ObjectAnimator objectAnimator2 = ObjectAnimator.ofFloat(item.getIv(), "scaleY", item.getIv().getScaleY(), 0.8f).setDuration(200);
                    objectAnimator2.setStartDelay(0);
                    animators.add(objectAnimator2);
                }
                int targetX = enterCenterX - size / 2;
                if (item.getLayoutParams().leftMargin != targetX) {
                    ValueAnimator animatorX = ValueAnimator.ofInt(item.getLayoutParams().leftMargin, targetX).setDuration(200);
                    animatorX.setStartDelay(0);
                    animatorX.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animator) {
                            // Writes into the item's own LayoutParams instance; requestLayout
                            // makes the parent reposition the view each frame.
                            item.getLayoutParams().leftMargin = (int) animator.getAnimatedValue();
                            item.getIv().requestLayout();
                        }
                    });
                    animators.add(animatorX);
                }
                int targetY = enterCenterY - size / 2;
                if (item.getLayoutParams().topMargin != targetY) {
                    ValueAnimator animatorY = ValueAnimator.ofInt(item.getLayoutParams().topMargin, targetY).setDuration(200);
                    animatorY.setStartDelay(0);
                    animatorY.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animator) {
                            item.getLayoutParams().topMargin = (int) animator.getAnimatedValue();
                            item.getIv().requestLayout();
                        }
                    });
                    animators.add(animatorY);
                }
            }
            // Everything is already collapsed, so there is nothing to wait for and the window is
            // removed at once.
            if (animators.isEmpty()) {
                removeFromWindow();
                return;
            }
            animatorSet = new AnimatorSet();
            animatorSet.playTogether(animators.toArray(new Animator[0]));
            // AnimatorSet also calls onAnimationEnd when cancelled, so cancelling a running close
            // through releaseAnimator removes the window as well.
            animatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    removeFromWindow();
                }
            });
            animatorSet.start();
        } else {
            // Sets the same collapsed values directly, so a later animated open grows the items
            // out of the entry centre.
            for (AbilityItem item : abilityDatas) {
                item.getIv().setAlpha(0f);
                item.getIv().setScaleX(0.8f);
                item.getIv().setScaleY(0.8f);
                item.getLayoutParams().leftMargin = enterCenterX - size / 2;
                item.getLayoutParams().topMargin = enterCenterY - size / 2;
                item.getIv().requestLayout();
            }
            removeFromWindow();
        }
    }

    public void openExpand(boolean animation) {
        // An animated open repeated while the open animation still runs is ignored; any other call
        // first cancels the current animation.
        if (animation && state == AbilityFloatExpandState.OPEN) {
            if (animatorSet != null && animatorSet.isRunning()) {
                return;
            }
        }

        releaseAnimator();

        // Exposure is reported once per change into OPEN, not on re-layouts while already open;
        // addAbilityFloat reports a newly added item itself.
        if (state != AbilityFloatExpandState.OPEN) {
            if (!abilityDatas.isEmpty()) {
                for (AbilityItem item : abilityDatas) {
                    if (item.getData().getExposeListener() != null) {
                        item.getData().getExposeListener().onExposeReport();
                    }
                }
            }
        }

        state = AbilityFloatExpandState.OPEN;
        // With no items, the empty overlay is still attached and marked open.
        if (abilityDatas.isEmpty()) {
            attachToWindow();
            return;
        }

        // Offsets must be recomputed before the targets below because they depend on the current
        // item count.
        updateAbilityTargetPosition();

        int enterCenterX = abilityFloatExpandCallback.getEnterViewExpandStateCenterX();
        int enterCenterY = abilityFloatExpandCallback.getEnterViewExpandStateCenterY();

        // Items fan out to the right when the entry sits on the left half, otherwise to the left
        int symbolFlag = enterCenterX <= getScreenWidth() / 2 ? 1 : -1;
        if (animation) {
            // A window that was not shown gets its items reset to the entry centre so they grow
            // out of it; on an attached window the animation continues from the current values.
            if (!isAddToWindow()) {
                for (AbilityItem item : abilityDatas) {
                    item.getIv().setAlpha(0f);
                    item.getIv().setScaleX(0.8f);
                    item.getIv().setScaleY(0.8f);
                    item.getLayoutParams().leftMargin = enterCenterX - size / 2;
                    item.getLayoutParams().topMargin = enterCenterY - size / 2;
                    item.getIv().requestLayout();
                }
            }

            // Attaching cancels the animator again, which is harmless because the new set is built
            // afterwards.
            attachToWindow();

            final List<Animator> animators = new ArrayList<>();
            for (int i = 0; i < abilityDatas.size(); i++) {
                AbilityItem item = abilityDatas.get(i);
                if (item.getIv().getAlpha() != 1f) {
                    ObjectAnimator objectAnimator0 = ObjectAnimator.ofFloat(item.getIv(), "alpha", item.getIv().getAlpha(), 1f).setDuration(200);
                    objectAnimator0.setStartDelay(0);
                    animators.add(objectAnimator0);
                }
                if (item.getIv().getScaleX() != 1f) {
                    ObjectAnimator objectAnimator1 = ObjectAnimator.ofFloat(item.getIv(), "scaleX", item.getIv().getScaleX(), 1f).setDuration(200);
                    objectAnimator1.setStartDelay(0);
                    animators.add(objectAnimator1);
                }
                if (item.getIv().getScaleY() != 1f) {
                    ObjectAnimator objectAnimator2 = ObjectAnimator.ofFloat(item.getIv(), "scaleY", item.getIv().getScaleY(), 1f).setDuration(200);
                    objectAnimator2.setStartDelay(0);
                    animators.add(objectAnimator2);
                }
                // moveX is never negative, so symbolFlag alone picks the side; an entry centre at
                // x 900 on a 1080 px screen gives -1, placing the items left of the entry.
                int targetX = enterCenterX - size / 2 + item.getMoveX() * symbolFlag;
                if (item.getLayoutParams().leftMargin != targetX) {
                    ValueAnimator animatorX = ValueAnimator.ofInt(item.getLayoutParams().leftMargin, targetX).setDuration(200);
                    animatorX.setInterpolator(new DecelerateInterpolator());
                    animatorX.setStartDelay(0);
                    animatorX.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animator) {
                            item.getLayoutParams().leftMargin = (int) animator.getAnimatedValue();
                            item.getIv().requestLayout();
                        }
                    });
                    animators.add(animatorX);
                }
                // moveY is never mirrored: a negative value places the item above the entry and a
                // positive one below it.
                int targetY = enterCenterY - size / 2 + item.getMoveY();
                if (item.getLayoutParams().topMargin != targetY) {
                    ValueAnimator animatorY = ValueAnimator.ofInt(item.getLayoutParams().topMargin, targetY).setDuration(200);
                    animatorY.setInterpolator(new DecelerateInterpolator());
                    animatorY.setStartDelay(0);
                    animatorY.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animator) {
                            item.getLayoutParams().topMargin = (int) animator.getAnimatedValue();
                            item.getIv().requestLayout();
                        }
                    });
                    animators.add(animatorY);
                }
            }
            // All items are already in place, so there is nothing to animate and the window stays
            // attached.
            if (animators.isEmpty()) {
                return;
            }
            animatorSet = new AnimatorSet();
            animatorSet.playTogether(animators.toArray(new Animator[0]));
            animatorSet.start();
        } else {
            attachToWindow();
            for (AbilityItem item : abilityDatas) {
                item.getIv().setAlpha(1f);
                item.getIv().setScaleX(1f);
                item.getIv().setScaleY(1f);
                item.getLayoutParams().leftMargin = enterCenterX - size / 2 + item.getMoveX() * symbolFlag;
                item.getLayoutParams().topMargin = enterCenterY - size / 2 + item.getMoveY();
                item.getIv().requestLayout();
            }
        }
    }

    public void addAbilityFloat(AbilityItemView item) {
        // An item whose rand id is already present is ignored.
        if (getDataContains(item) != null) {
            return;
        }

        releaseAnimator();

        // The new view starts hidden and collapsed at the entry centre, like closed items, so the
        // open or close that follows animates it from there.
        ImageView iv = new ImageView(getContext());
        Glide.with(getContext()).load(item.getImageId()).into(iv);
        iv.setAlpha(0f);
        iv.setScaleX(0.8f);
        iv.setScaleY(0.8f);

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(size, size);
        layoutParams.leftMargin = abilityFloatExpandCallback.getEnterViewExpandStateCenterX() - size / 2;
        layoutParams.topMargin = abilityFloatExpandCallback.getEnterViewExpandStateCenterY() - size / 2;
        iv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap while the item is still fading or scaling (below 0.95) only closes; the
                // item's own listener runs only when the item is fully shown.
                if(iv.getAlpha() < 0.95f || iv.getScaleX() < 0.95f || iv.getScaleY() < 0.95f) {
                    abilityFloatExpandCallback.clickToClose();
                    return;
                }
                // The close is requested before the item's listener runs.
                abilityFloatExpandCallback.clickToClose();
                if (item.getClickListener() != null) {
                    item.getClickListener().onClick(view);
                }
            }
        });

        // addView stores layoutParams on iv, and the AbilityItem constructor reads them back, so
        // this call must come first.
        addView(iv, layoutParams);

        AbilityItem abilityItem = new AbilityItem(item, iv);
        // Registers for image id changes so the icon reloads when the item's image changes.
        abilityItem.attach();
        abilityDatas.add(abilityItem);

        // While the window is shown, the current state is replayed with animation so every item
        // moves to its slot for the new count; while open, the new item's exposure is reported
        // here because openExpand reports only on a change of state.
        if (isAddToWindow()) {
            if (state == AbilityFloatExpandState.CLOSE) {
                closeExpand(true);
            } else {
                if (item.getExposeListener() != null) {
                    item.getExposeListener().onExposeReport();
                }
                openExpand(true);
            }
        }
    }

    public void removeAbilityFloat(AbilityItemView item) {
        AbilityItem data = getDataContains(item);
        if (data == null) {
            return;
        }

        releaseAnimator();

        // The view, the image observer and the list entry are all dropped before the re-layout, so
        // the new count is used.
        removeView(data.getIv());
        data.release();
        abilityDatas.remove(data);

        if (isAddToWindow()) {
            if (state == AbilityFloatExpandState.CLOSE) {
                closeExpand(true);
            } else {
                openExpand(true);
            }
        }
    }

    public void removeAllAbilityFloat() {
        releaseAnimator();

        removeAllViews();

        for (AbilityItem data : abilityDatas) {
            data.release();
        }
        abilityDatas.clear();

        if (isAddToWindow()) {
            if (state == AbilityFloatExpandState.CLOSE) {
                // The list is now empty, so closeExpand(false) removes the window and
                // openExpand(false) keeps the empty overlay attached.
                closeExpand(false);
            } else {
                openExpand(false);
            }
        }
    }

    /**
     * Sets each item's offset on a half circle of the set radius, from straight up (0°) through
     * the side to straight down (180°); moveX is taken as absolute and moveY is negative above the
     * centre. One item sits at 90°, two at 45° and 135°, three at 30°, 90° and 150°, and four or
     * more are spaced 180/(n-1) degrees apart. With radius 100 and four items 60° apart, the
     * offsets are (0,-100), (86,-50), (86,50) and (0,100) after truncation to int.
     */
    private void updateAbilityTargetPosition() {
        if (abilityDatas.isEmpty()) {
            return;
        }

        if (abilityDatas.size() == 1) {
            AbilityItem abilityItem = abilityDatas.get(0);
            abilityItem.setMoveX(radius);
            abilityItem.setMoveY(0);
        } else if (abilityDatas.size() == 2) {
            AbilityItem abilityItem = abilityDatas.get(0);
            abilityItem.setMoveX((int) Math.abs(Math.sin(angleToRadian(45)) * radius));
            abilityItem.setMoveY(-(int) (Math.cos(angleToRadian(45)) * radius));

            abilityItem = abilityDatas.get(1);
            abilityItem.setMoveX((int) Math.abs(Math.sin(angleToRadian(135)) * radius));
            abilityItem.setMoveY(-(int) (Math.cos(angleToRadian(135)) * radius));
        } else if (abilityDatas.size() == 3) {
            AbilityItem abilityItem = abilityDatas.get(0);
            abilityItem.setMoveX((int) Math.abs(Math.sin(angleToRadian(30)) * radius));
            abilityItem.setMoveY(-(int) (Math.cos(angleToRadian(30)) * radius));

            abilityItem = abilityDatas.get(1);
            abilityItem.setMoveX((int) Math.abs(Math.sin(angleToRadian(90)) * radius));
            abilityItem.setMoveY(-(int) (Math.cos(angleToRadian(90)) * radius));

            abilityItem = abilityDatas.get(2);
            abilityItem.setMoveX((int) Math.abs(Math.sin(angleToRadian(150)) * radius));
            abilityItem.setMoveY(-(int) (Math.cos(angleToRadian(150)) * radius));
        } else {
            float angle = 180f / (abilityDatas.size() - 1);
            for (int i = 0; i < abilityDatas.size(); i++) {
                AbilityItem abilityItem = abilityDatas.get(i);
                abilityItem.setMoveX((int) Math.abs(Math.sin(angleToRadian(i * angle)) * radius));
                abilityItem.setMoveY(-(int) (Math.cos(angleToRadian(i * angle)) * radius));
            }
        }
    }

    private double angleToRadian(float angle) {
        return angle * Math.PI / 180;
    }

    /**
     * Matches by rand id with TextUtils.equals, so two null ids also match; returns null when no
     * item matches.
     */
    private AbilityItem getDataContains(AbilityItemView item) {
        for (AbilityItem data : abilityDatas) {
            if (TextUtils.equals(data.getData().getRandId(), item.getRandId())) {
                return data;
            }
        }
        return null;
    }

    /**
     * Returns the internal list itself, not a copy; the control reads its size and first item to
     * choose the entry's look.
     */
    public List<AbilityItem> getAbilityDatas() {
        return abilityDatas;
    }

    @Override
    public void attachToWindow() {
        super.attachToWindow();

        // Attaching always ends any running animation; removeFromWindow does the same after
        // removal.
        releaseAnimator();
    }

    @Override
    public void removeFromWindow() {
        super.removeFromWindow();

        releaseAnimator();
    }

    private void releaseAnimator() {
        if (animatorSet != null) {
            animatorSet.cancel();
            animatorSet = null;
        }
    }

    @Override
    protected void screenRotationOrResolutionChange() {
        super.screenRotationOrResolutionChange();

        // Keeps the window full-screen after a rotation or resolution change; item positions are
        // refreshed only on the next open or close.
        getWindowLayoutParams().width = getScreenWidth();
        getWindowLayoutParams().height = getScreenHeight();
        updateFloatLayout();
    }

    /**
     * Pairs an item's data with its ImageView and caches that view's LayoutParams, which the
     * animators change directly; moveX and moveY hold the offset set by
     * updateAbilityTargetPosition.
     */
    static class AbilityItem {
        private final AbilityItemView data;
        private final ImageView iv;
        private int moveX;
        private int moveY;
        private final FrameLayout.LayoutParams layoutParams;

        public AbilityItem(AbilityItemView data, ImageView iv) {
            this.data = data;
            this.iv = iv;
            // Requires iv to already carry FrameLayout.LayoutParams, which addView sets before
            // this constructor runs.
            this.layoutParams = (FrameLayout.LayoutParams) iv.getLayoutParams();
        }

        public void attach() {
            // Observes only when the LiveData has no observer yet, so the observer is not added
            // twice; observeForever keeps it active until release removes it.
            if (!data.getImageIdLiveData().hasObservers()) {
                data.getImageIdLiveData().observeForever(ivChangeObserver);
            }
        }

        public void release() {
            data.getImageIdLiveData().removeObserver(ivChangeObserver);
        }

        public AbilityItemView getData() {
            return data;
        }

        public ImageView getIv() {
            return iv;
        }

        public int getMoveX() {
            return moveX;
        }

        public void setMoveX(int moveX) {
            this.moveX = moveX;
        }

        public int getMoveY() {
            return moveY;
        }

        public void setMoveY(int moveY) {
            this.moveY = moveY;
        }

        public FrameLayout.LayoutParams getLayoutParams() {
            return layoutParams;
        }

        private final Observer<Integer> ivChangeObserver = new Observer<Integer>() {
            @Override
            public void onChanged(Integer imageId) {
                if (iv == null) {
                    return;
                }
                // 图片加载
                Glide.with(iv.getContext()).load(imageId).into(iv);
            }
        };
    }

    /**
     * Last requested state; decides whether an item change replays the open or the close layout.
     */
    enum AbilityFloatExpandState {
        CLOSE,
        OPEN,
    }

    /**
     * Supplied by the owner: the entry's centre, compared with raw touch coordinates and used as
     * the origin for item margins, and a request to close.
     */
    public interface OnAbilityFloatExpandCallback {
        void clickToClose();
        int getEnterViewExpandStateCenterX();
        int getEnterViewExpandStateCenterY();
    }
}
