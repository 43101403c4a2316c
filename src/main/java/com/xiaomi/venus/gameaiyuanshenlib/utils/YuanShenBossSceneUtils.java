/*
 * Decides from a screenshot whether a boss scene is showing by sampling six pixels along one
 * horizontal row. The coordinates are fixed for each of two known resolutions. Every sample must
 * be strongly red (red above 220, green plus blue below 230), and the six red values must differ
 * by less than 5 from lowest to highest. Any other resolution is reported as a boss scene without
 * sampling. A null bitmap or data, or a failed pixel read, yields false.
 */
package com.xiaomi.venus.gameaiyuanshenlib.utils;

import android.graphics.Color;
import android.text.TextUtils;

import com.xiaomi.venus.gameaibasesolib.bean.BitmapData;
import com.xiaomi.venus.gameaibasesolib.bean.PointColor;

import java.util.ArrayList;
import java.util.Comparator;

public class YuanShenBossSceneUtils {

    public static boolean checkBossScene(BitmapData bitmapData) {
        if (bitmapData == null || bitmapData.getData() == null) {
            return false;
        }
        boolean isBossScene = true;
        PointColor pointColor1;
        PointColor pointColor2;
        PointColor pointColor3;
        PointColor pointColor4;
        PointColor pointColor5;
        PointColor pointColor6;
        try {
            // Coordinates are absolute pixels for the exact resolution string, so a frame of any
            // other size falls through to the final else.
            if (TextUtils.equals(bitmapData.getResolution(), "2772*1280")) {
                pointColor1 = getPointColor(bitmapData, 1080, 130);
                pointColor2 = getPointColor(bitmapData, 1120, 130);
                pointColor3 = getPointColor(bitmapData, 1180, 130);
                pointColor4 = getPointColor(bitmapData, 1220, 130);
                pointColor5 = getPointColor(bitmapData, 1260, 130);
                pointColor6 = getPointColor(bitmapData, 1300, 130);
            } else if (TextUtils.equals(bitmapData.getResolution(), "3008*1880")) {
                pointColor1 = getPointColor(bitmapData, 1040, 170);
                pointColor2 = getPointColor(bitmapData, 1080, 170);
                pointColor3 = getPointColor(bitmapData, 1120, 170);
                pointColor4 = getPointColor(bitmapData, 1180, 170);
                pointColor5 = getPointColor(bitmapData, 1220, 170);
                pointColor6 = getPointColor(bitmapData, 1260, 170);
            } else {
                return true;
            }
        } catch (Exception exception) {
            return false;
        }
        int gLimit = 230;
        int minColorLimit = 220;
        // Example: a pixel (240, 100, 90) passes, since 240 > 220 and 100 + 90 = 190 < 230. A
        // pixel (240, 130, 110) fails because 130 + 110 = 240 is not below 230.
        if (pointColor1.getR() > minColorLimit && (pointColor1.getG() + pointColor1.getB()) < gLimit &&
                pointColor2.getR() > minColorLimit && (pointColor2.getG() + pointColor2.getB()) < gLimit &&
                pointColor3.getR() > minColorLimit && (pointColor3.getG() + pointColor3.getB()) < gLimit &&
                pointColor4.getR() > minColorLimit && (pointColor4.getG() + pointColor4.getB()) < gLimit &&
                pointColor5.getR() > minColorLimit && (pointColor5.getG() + pointColor5.getB()) < gLimit &&
                pointColor6.getR() > minColorLimit && (pointColor6.getG() + pointColor6.getB()) < gLimit) {
            ArrayList<Integer> list = new ArrayList<>();
            list.add(pointColor1.getR());
            list.add(pointColor2.getR());
            list.add(pointColor3.getR());
            list.add(pointColor4.getR());
            list.add(pointColor5.getR());
            list.add(pointColor6.getR());
            // After the ascending sort, index 0 holds the smallest red value and index 5 the
            // largest, so their difference is the full spread of the six samples.
            list.sort(new Comparator<Integer>() {
                @Override
                public int compare(Integer o1, Integer o2) {
                    return o1 - o2;
                }
            });
            int pointRMinColorDiffLimit = 5;
            // Example: reds from 238 to 242 give a spread of 4, which passes; reds from 236 to 242
            // give 6, which fails.
            if (Math.abs(list.get(0) - list.get(5)) < pointRMinColorDiffLimit) {
                isBossScene = true;
            } else {
                isBossScene = false;
            }
        } else {
            isBossScene = false;
        }
        return isBossScene;
    }


    private static PointColor getPointColor(BitmapData bitmapData, int x, int y) throws Exception {
        // Color components come back as floats in 0..1 and are scaled to 0..255; for example, 0.94
        // becomes round(239.7) = 240.
        Color color = bitmapData.getBitmap().getColor(x, y);
        return new PointColor(Math.round(color.red() * 255), Math.round(color.green() * 255),
                Math.round(color.blue() * 255), Math.round(color.alpha() * 255));
    }
}
