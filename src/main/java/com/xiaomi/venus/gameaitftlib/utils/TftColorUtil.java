/*
 * Decides whether two packed ARGB colours are close, either by straight-line distance over all
 * four 8-bit channels or by separate limits on hue, saturation and value. The two static checks
 * share no state, and the private constructor stops instances from being created.
 */
package com.xiaomi.venus.gameaitftlib.utils;

import android.graphics.Color;

public class TftColorUtil {

    /**
     * Compares squared distance with the squared limit, so no square root is needed. For example,
     * colours differing by 3 in red and 4 in green give 9+16=25, which passes when maxDistance is
     * 5. Alpha counts as fully as the colour channels.
     */
    public static boolean isSimilarColor(int color1,int color2,int maxDistance)
    {
        int a1 = Color.alpha(color1);
        int r1 = Color.red(color1);
        int g1 = Color.green(color1);
        int b1 = Color.blue(color1);
        int a2 = Color.alpha(color2);
        int r2 = Color.red(color2);
        int g2 = Color.green(color2);
        int b2 = Color.blue(color2);
        int colorDistance= (int) (Math.pow((a1-a2),2) + Math.pow((r1-r2),2) + Math.pow((g1-g2),2) + Math.pow((b1-b2),2));
        return colorDistance <= Math.pow(maxDistance,2);
    }

    /**
     * Hue distance wraps around the 360-degree circle, so 350 and 10 give min(340, 20)=20. Each
     * test uses >=, so a difference exactly equal to maxDistance counts as not similar. Saturation
     * and value lie in 0..1, so with maxDistance of 2 or more only the hue test can fail.
     */
    public static boolean isSimilarColorByHSV(int color1, int color2, int maxDistance){
        float[] hsv1 = new float[3];
        float[] hsv2 = new float[3];
        Color.colorToHSV(color1,hsv1);
        Color.colorToHSV(color2,hsv2);

        return !(Math.min(Math.abs(hsv1[0]-hsv2[0]), 360-Math.abs(hsv1[0]-hsv2[0]))>=maxDistance ||
                Math.abs(hsv1[1]-hsv2[1])>=maxDistance ||
                Math.abs(hsv1[2]-hsv2[2])>=maxDistance);
    }


    private TftColorUtil(){

    }
}
