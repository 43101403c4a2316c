/*
 * Draws up to five highlight boxes in an overlay window that ignores touches. The layout and the
 * window position both depend on a resolution key. updateHighlight inflates the layout from
 * TftPickpromptStepAdapter.high_light_layout_map only when the key changes. It then moves the
 * window to a start point from high_light_rect_map and shows just the boxes whose index is in the
 * given list. clean hides every box and clears the displaying flag that isDisplay reports.
 */
package com.xiaomi.venus.gameaitftlib.widget.tipview;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.xiaomi.venus.gameaibaselib.base.floatview.BaseFloatView;
import com.xiaomi.venus.gameaibaselib.utils.DensityUtils;
import com.xiaomi.venus.gameaitftlib.R;
import com.xiaomi.venus.gameaitftlib.gamestepadapter.TftPickpromptStepAdapter;

import java.util.ArrayList;
import java.util.List;

public class PickPromptHighlightView extends BaseFloatView {
    View root;
    private final List<View> views = new ArrayList<>();
    /**
     * Key of the layout currently inflated. Comparing against it avoids re-inflating on every
     * update.
     */
    private String resolution = "";
    /**
     * Volatile, so a call to isDisplay from another thread sees the latest write.
     */
    private volatile boolean isDisplaying = false;
    boolean isPositive = true;

    public PickPromptHighlightView(Context context) {
        super(context, true, 0, 0, null);
    }

    @Override
    public void initWindowLayoutParams(WindowManager.LayoutParams layoutParams) {
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // NOT_TOUCHABLE lets every touch pass to whatever lies beneath, so the highlight never
        // blocks input.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                | WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR;
        layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        layoutParams.gravity = Gravity.START | Gravity.TOP;
        layoutParams.format = PixelFormat.TRANSPARENT;
        layoutParams.windowAnimations = 0;
    }

    public void updateHighlight(boolean isPositive, List<Integer> indexList, String resolution) {
        if (!TextUtils.equals(this.resolution, resolution)) {
            this.resolution = resolution;
            // On a key change the old boxes are dropped. If the new key has no layout, views stays
            // empty, the window has no content and the visibility loop below does nothing.
            views.clear();
            removeAllViews();
            if (views.isEmpty()) {
                Integer layout = TftPickpromptStepAdapter.high_light_layout_map.get(resolution);
                if (layout != null) {
                    root = inflate(getContext(), layout, this);
                    // Order matters: list index i is box v_card_(i+1), so index 0 in indexList
                    // shows v_card_1.
                    views.add(findViewById(R.id.v_card_1));
                    views.add(findViewById(R.id.v_card_2));
                    views.add(findViewById(R.id.v_card_3));
                    views.add(findViewById(R.id.v_card_4));
                    views.add(findViewById(R.id.v_card_5));
                }
            }
        }
        WindowManager.LayoutParams params = getWindowLayoutParams();
        Point startPoint = getStartPosition(resolution, isPositive);
        // The window is moved only when the target point differs, which skips updateFloatLayout
        // when the position has not changed.
        if (params.x != startPoint.x || params.y != startPoint.y) {
            params.x = startPoint.x;
            params.y = startPoint.y;
            updateFloatLayout();
        }

        for (int i = 0; i < views.size(); i++) {
            View item = views.get(i);
            // Matches by Integer value. Indices outside 0 to 4 match no box and are ignored.
            if (indexList.contains(i)) {
                item.setVisibility(View.VISIBLE);
            } else {
                item.setVisibility(View.INVISIBLE);
            }
        }
        isDisplaying = true;
    }

    public void clean() {
        isDisplaying = false;
        if (views.isEmpty()) {
            return;
        }
        for (int i = 0; i < views.size(); i++) {
            views.get(i).setVisibility(View.INVISIBLE);
        }
    }

    public boolean isDisplay() {
        return isDisplaying;
    }

    /**
     * Uses index 0 of the point pair when isPositive and index 1 otherwise, then shifts y down by
     * 10 dp. Example: point (100, 200) on a device where 10 dp is 30 px gives (100, 230). An
     * unknown key gives (0, 0) with no shift.
     */
    private Point getStartPosition(String resolution, boolean isPositive) {
        Point[] point = TftPickpromptStepAdapter.high_light_rect_map.get(resolution);
        if (point == null) {
            return new Point(0, 0);
        }
        Point newPoint = !isPositive ? point[1] : point[0];
        Point returnPoint = new Point();
        returnPoint.set(newPoint.x, newPoint.y + DensityUtils.dp2px(getContext(), 10));
        return returnPoint;
    }
}
