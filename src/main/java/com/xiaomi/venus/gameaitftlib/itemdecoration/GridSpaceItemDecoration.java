/*
 * Spaces the items of a vertical RecyclerView grid. Each column gets a cumulative left offset
 * derived from the leftover width, and every row after the first gets a fixed top gap. In other
 * orientations, no offsets are set.
 */
package com.xiaomi.venus.gameaitftlib.itemdecoration;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class GridSpaceItemDecoration extends RecyclerView.ItemDecoration {

    private final int spacingV;
    private final double spacingH;
    private final int orientation;
    private final int spanCount;

    public GridSpaceItemDecoration(int orientation,int spanCount, int spacingVPx,int wholeWidth,int itemWidth) {
        this.orientation=orientation;
        this.spanCount = spanCount;
        this.spacingV = spacingVPx;
        // The width not used by items is split over spanCount*(spanCount-1). For example, width
        // 1000, item width 300 and 3 spans give 100/6, about 16.67 px per step.
        this.spacingH= ((double) wholeWidth-itemWidth*spanCount)/(spanCount*(spanCount-1));
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        int column = position % spanCount;
        if(orientation== RecyclerView.VERTICAL){
            column = position % spanCount;
            // The left offset grows with the column: in the example above, columns 0, 1 and 2 get
            // 0, 16 and 33 px.
            outRect.left = (int)(spacingH * column);
            // Items in the first row get no top offset, so the gap appears only between rows.
            if (position>=spanCount)
                outRect.top = spacingV;
        }
    }
}
