package com.xiaomi.venus.gameailib;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLegacyBitmap;

/**
 * Robolectric's bitmap (legacy graphics; its native graphics has no Linux Arm build) reads pixels
 * with getPixel but leaves Bitmap.getColor to an absent native call that answers 0; the game
 * assistants sample screens with getColor, so it gets the same pixel here. Set for the whole suite
 * in robolectric.properties.
 */
@Implements(Bitmap.class)
public class ShadowGameBitmap extends ShadowLegacyBitmap {

    @Implementation
    protected Color getColor(int x, int y) {
        return Color.valueOf(getPixel(x, y));
    }
}
