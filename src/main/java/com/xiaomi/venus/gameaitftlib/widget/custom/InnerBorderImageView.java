/*
 * Draws a rectangular outline just inside the bounds of an ImageView, on top of the image.
 * setInnerBoard turns colour resource ids into colour values. One colour gives a solid stroke and
 * several give a diagonal gradient stroke. onDraw draws nothing when there is no drawable, no
 * colours or a zero width. clearBorder removes the border.
 */
package com.xiaomi.venus.gameaitftlib.widget.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.annotation.ColorRes;
import androidx.annotation.Nullable;
import androidx.annotation.Px;

import java.util.Arrays;

public class InnerBorderImageView extends ImageView {

    /**
     * Resolved colour values, not resource ids. A null or empty array means no border is drawn.
     */
    private int[] colors;

    private int borderWidth = 0;

    /**
     * One Paint is reused on every draw, so onDraw must reset any state a previous draw left on
     * it.
     */
    private final Paint mPaint = new Paint();

    {
        mPaint.setStyle(Paint.Style.STROKE);
    }

    public InnerBorderImageView(Context context) {
        this(context, null);
    }

    public InnerBorderImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public InnerBorderImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Skips the border while no image is set, for example before an asynchronous image load
        // finishes.
        if (getDrawable() == null) {
            return;
        }
        if (colors == null || colors.length == 0) {
            return;
        }
        if (borderWidth > 0) {
            mPaint.setStrokeWidth(borderWidth);
            if (colors.length == 1) {
                // Clears a shader left by an earlier gradient draw. Without this the old gradient
                // would override the solid colour.
                mPaint.setShader(null);
                mPaint.setColor(colors[0]);
                // A stroke is centred on the rectangle edge, so the rectangle is inset by half the
                // width to keep the line inside the view. Example: a width of 2 gives an inset of
                // 1, and the stroke covers pixels 0 to 2 from each edge.
                canvas.drawRect(borderWidth / 2,
                        borderWidth / 2,
                        getWidth() - borderWidth / 2,
                        getHeight() - borderWidth / 2,
                        mPaint);
            } else {
                // The gradient runs from the top-right corner to the bottom-left. Passing null
                // positions spaces the colours evenly. It is rebuilt on each draw, so it follows
                // the current size.
                LinearGradient linearGradient = new LinearGradient(getWidth(), 0, 0, getHeight(),
                        colors, null, Shader.TileMode.CLAMP);
                mPaint.setShader(linearGradient);
                canvas.drawRect(borderWidth / 2,
                        borderWidth / 2,
                        getWidth() - borderWidth / 2,
                        getHeight() - borderWidth / 2,
                        mPaint);
            }
        }
    }

    @Override
    public void setImageDrawable(@Nullable Drawable drawable) {
        super.setImageDrawable(drawable);
    }

    /**
     * 设置内描边颜色（单色）
     *
     * @param borderWidth border width in pixels
     * @param colorResId  border color resource id
     */
    public void setInnerBoard(@Px int borderWidth, @ColorRes int colorResId) {
        // The resource is resolved first, so the no-change check below compares actual colours.
        int color = getContext().getColor(colorResId);
        // Returns early when width and colour are unchanged, which avoids redundant redraws when
        // the same item is bound repeatedly.
        if (borderWidth == this.borderWidth && colors != null && colors.length == 1 && color == colors[0]) {
            return;
        }
        colors = new int[]{color};
        this.borderWidth = borderWidth;
        invalidate();
    }

    /**
     * 设置内描边颜色（渐变色）
     *
     * @param borderWidth border width in pixels
     * @param colorIds    border colors resource id
     */
    public void setInnerBoard(@Px int borderWidth, @ColorRes int[] colorIds) {
        // A null array leaves the current border as it is. An empty array is stored, and then
        // nothing is drawn.
        if (colorIds == null) {
            return;
        }
        int[] newColors = new int[colorIds.length];
        for (int i = 0; i < colorIds.length; i++) {
            newColors[i] = getContext().getColor(colorIds[i]);
        }
        // Arrays.equals returns false when the stored colours are null, so the first call always
        // applies.
        if (borderWidth == this.borderWidth && Arrays.equals(newColors, colors)) {
            return;
        }
        colors = newColors;
        this.borderWidth = borderWidth;
        invalidate();
    }

    public void clearBorder() {
        colors = null;
        borderWidth = 0;
        invalidate();
    }
}
