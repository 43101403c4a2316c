package com.xiaomi.venus.gameailib;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLegacyBitmap;

/**
 * Robolectric's bitmap (legacy graphics; its native graphics has no Linux Arm build) reads pixels
 * with getPixel but leaves Bitmap.getColor to an absent native call that answers 0; the game
 * assistants sample screens with getColor, so it gets the same pixel here. A bitmap made through a
 * scaling or moving Matrix gets no pixels there; here it holds the source pixels mapped through
 * the matrix (nearest pixel). Set for the whole suite in robolectric.properties.
 */
@Implements(Bitmap.class)
public class ShadowGameBitmap extends ShadowLegacyBitmap {

    @Implementation
    protected Color getColor(int x, int y) {
        return Color.valueOf(getPixel(x, y));
    }

    @Implementation
    protected static Bitmap createBitmap(Bitmap src, int x, int y, int width, int height, Matrix m, boolean filter) {
        Bitmap dst = ShadowLegacyBitmap.createBitmap(src, x, y, width, height, m, filter);
        if (dst == src || m == null || m.isIdentity()) {
            return dst;
        }
        RectF bounds = new RectF();
        m.mapRect(bounds, new RectF(0, 0, width, height));
        Matrix inverse = new Matrix();
        if (!m.invert(inverse)) {
            return dst;
        }
        int w = dst.getWidth();
        int h = dst.getHeight();
        int[] pixels = new int[w * h];
        float[] point = new float[2];
        for (int dy = 0; dy < h; dy++) {
            for (int dx = 0; dx < w; dx++) {
                point[0] = bounds.left + dx + 0.5f;
                point[1] = bounds.top + dy + 0.5f;
                inverse.mapPoints(point);
                int sx = Math.min(Math.max((int) Math.floor(point[0]), 0), width - 1);
                int sy = Math.min(Math.max((int) Math.floor(point[1]), 0), height - 1);
                pixels[dy * w + dx] = src.getPixel(x + sx, y + sy);
            }
        }
        ShadowGameBitmap shadow = Shadow.extract(dst);
        boolean mutable = dst.isMutable();
        shadow.setMutable(true);
        dst.setPixels(pixels, 0, w, 0, 0, w, h);
        shadow.setMutable(mutable);
        return dst;
    }
}
