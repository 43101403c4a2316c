/*
 * Adds a fixed gap before each RecyclerView item except the one at adapter position 0. The gap
 * goes on top in vertical orientation and on the left in any other orientation.
 */
package com.xiaomi.venus.gameaitftlib.itemdecoration;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class SpaceItemDecoration extends RecyclerView.ItemDecoration {


    private int space;
    private int orientation;//whether horizontally or vertically

    public SpaceItemDecoration(int orientation,int space) {
        this.space = space;
        this.orientation=orientation;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if(orientation== RecyclerView.VERTICAL){
            // Skipping position 0 keeps the list flush with its start, so the gaps fall only
            // between items.
            if (parent.getChildAdapterPosition(view) != 0)
                outRect.top = space;
        }else{
            if (parent.getChildAdapterPosition(view) != 0)
                outRect.left = space;
        }

    }
}
