/*
 * A horizontally scrolling strip that lines its child views up in one row, centred vertically and
 * starting at the start edge. All content goes into the single inner LinearLayout made in init(),
 * because a HorizontalScrollView holds only one direct child. Callers empty the row with clean()
 * and append with addContentView, chaining the calls because each returns this.
 */
package com.xiaomi.venus.gameaitmgplib.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

public class ImageTextView extends HorizontalScrollView {

    private LinearLayout llContent;

    public ImageTextView(Context context) {
        this(context, null);
    }

    public ImageTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ImageTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public ImageTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        llContent = new LinearLayout(getContext());
        llContent.setGravity(Gravity.CENTER_VERTICAL | Gravity.START);
        llContent.setOrientation(LinearLayout.HORIZONTAL);
        // The row wraps its content, so it can grow wider than the view and then be scrolled.
        addView(llContent, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    public ImageTextView clean() {
        llContent.removeAllViews();
        return this;
    }

    public ImageTextView addContentView(View view, ViewGroup.LayoutParams layoutParams) {
        llContent.addView(view, layoutParams);
        return this;
    }

    public ImageTextView addContentView(View view) {
        // Without explicit params, each child wraps its content in both directions.
        llContent.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return this;
    }
}
