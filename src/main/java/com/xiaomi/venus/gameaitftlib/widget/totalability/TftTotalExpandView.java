/*
 * Rounded dark card that hosts child pages as a back stack: childViews holds the stack and
 * flContent only ever shows its top entry. showView pushes, reuses or resets the stack; the inner
 * listener, given to every child, pops on back, pushes a new web page on a link, and passes shrink
 * requests up to the outer listener. release empties both the stack and the container.
 */
package com.xiaomi.venus.gameaitftlib.widget.totalability;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;

import com.xiaomi.venus.gameaibaselib.utils.DensityUtils;
import com.xiaomi.venus.gameaitftlib.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 更多显示界面，承载其他的子view
 */
public class TftTotalExpandView extends CardView {
    /**
     * One shared listener instance is set on every child shown, so all of them act on this card's
     * stack.
     */
    private final MTftTotalChildBaseViewActionListener childActionListener = new MTftTotalChildBaseViewActionListener();
    private FrameLayout flContent;
    private final List<TftTotalChildBaseView> childViews = new ArrayList<>();

    public TftTotalExpandView(@NonNull Context context) {
        this(context, null);
    }

    public TftTotalExpandView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Styling is done in code, so it applies whichever constructor is used.
     */
    public TftTotalExpandView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setRadius(DensityUtils.dp2px(getContext(), 13f));
        setCardElevation(0);
        setCardBackgroundColor(Color.parseColor("#1E1F32"));

        inflate(getContext(), R.layout.view_tft_total_expand, this);

        flContent = findViewById(R.id.fl_content);
    }

    /**
     * With isClose true the stack is reset to just this view. Otherwise, if the view is already in
     * the stack, entries above it are popped and it becomes the top; e.g. stack [A, B, C] and
     * showView(false, B) leaves [A, B]. A view not in the stack is pushed: [A, B] and D gives [A,
     * B, D].
     */
    public void showView(boolean isClose, TftTotalChildBaseView view) {
        view.setActionListener(childActionListener);
        if (childViews.isEmpty()) {
            childViews.add(view);
            flContent.removeAllViews();
            flContent.addView(view, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        } else {
            if (isClose) {
                childViews.clear();
                childViews.add(view);
                // Skips re-adding when the view is already displayed, avoiding a detach and
                // re-attach that would unbind and rebind its live data.
                if (flContent.getChildAt(0) != view) {
                    flContent.removeAllViews();
                    flContent.addView(view, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                }
                return;
            }

            if (childViews.contains(view)) {
                // Pops from the top until the requested view is the top; the contains check above
                // guarantees the loop ends by returning.
                while (!childViews.isEmpty()) {
                    if (childViews.get(childViews.size() - 1) == view) {
                        if (flContent.getChildAt(0) != view) {
                            flContent.removeAllViews();
                            flContent.addView(view, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                        }
                        return;
                    } else {
                        childViews.remove(childViews.size() - 1);
                    }
                }
            }
            childViews.add(view);
            flContent.removeAllViews();
            flContent.addView(view, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    }

    /**
     * Removing the children detaches them, which runs their unbind hooks.
     */
    public void release() {
        if (childViews.isEmpty()) {
            return;
        }

        flContent.removeAllViews();
        childViews.clear();
    }

    /**
     * Only shrink requests reach the outer listener; back and web navigation are handled inside
     * this card.
     */
    public void setActionListener(OnActionListener actionListener) {
        childActionListener.setActionListener(actionListener);
    }

    private class MTftTotalChildBaseViewActionListener implements TftTotalChildBaseView.OnActionListener {
        private OnActionListener actionListener;
        public void setActionListener(OnActionListener actionListener) {
            this.actionListener = actionListener;
        }

        @Override
        public void clickToSmall() {
            if (actionListener != null) {
                actionListener.clickToSmall();
            }
        }

        @Override
        public void clickToBack() {
            // The bottom page is never popped, so back on the first page does nothing.
            if (childViews.size() <= 1) {
                return;
            }

            childViews.remove(childViews.size() - 1);
            flContent.removeAllViews();
            // After the pop the previous page is re-added, which reattaches it and rebinds its
            // live data.
            flContent.addView(childViews.get(childViews.size() - 1), new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }

        @Override
        public void clickToWeb(String title, String url) {
            // Each link creates a fresh page, so opening the same link twice pushes two entries.
            TftTotalCommonWebView  view = new TftTotalCommonWebView(getContext());
            view.loadUrl(title, url);
            showView(false, view);
        }
    }

    public interface OnActionListener {
        void clickToSmall();
    }
}
