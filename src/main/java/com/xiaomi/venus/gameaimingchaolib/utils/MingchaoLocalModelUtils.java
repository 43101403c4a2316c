/*
 * Decides whether a captured game frame shows a given screen by reading pixel colours at fixed
 * coordinates and testing them against brightness or difference thresholds, and reads on-screen
 * text through OCR. Each scene check first rejects a missing bitmap, then chooses coordinates from
 * the bitmap's resolution string, reads each pixel through getPointColor, and wraps a boolean in a
 * LocalModelResponse with code 0. The boss and game-instance checks report -1 for a missing
 * bitmap, -2 for an unlisted resolution and -3 when reading a pixel throws. checkMainScene takes
 * its coordinates from a caller-supplied map and reports false instead of -2 or -3. The two OCR
 * methods look up a single region in a step adapter's ocrResolutions map and return its text, or
 * null on any failure; no state is kept between calls.
 */
package com.xiaomi.venus.gameaimingchaolib.utils;

import android.graphics.Color;
import android.text.TextUtils;

import com.xiaomi.ocr.OcrRegional;
import com.xiaomi.venus.gameaibaselib.bean.net.LocalModelResponse;
import com.xiaomi.venus.gameaibaselib.utils.LogUtils;
import com.xiaomi.venus.gameaibasesolib.bean.BitmapData;
import com.xiaomi.venus.gameaibasesolib.bean.PointColor;
import com.xiaomi.venus.gameaimingchaolib.bean.MingchaoLocalBossSceneDetail;
import com.xiaomi.venus.gameaimingchaolib.bean.MingchaoLocalGameinstanceSceneDetail;
import com.xiaomi.venus.gameaimingchaolib.bean.MingchaoLocalMainSceneDetail;
import com.xiaomi.venus.gameaimingchaolib.gamestepadapter.MingchaoBossStepAdapter;
import com.xiaomi.venus.gameaimingchaolib.gamestepadapter.MingchaoGameinstanceStepAdapter;
import com.xiaomi.venus.gameaiocrsolib.AiOcrStaticControl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MingchaoLocalModelUtils {

    private static final String TAG = "MingchaoLocalModelUtils";

    /**
     * pointMap maps a resolution string to alternative point groups, each written as "x,y" points
     * joined by "-". The result is true as soon as one group has every point with R, G and B all
     * at least 240. For example, the group "10,20-30,40" reads pixels (10,20) and (30,40) and
     * passes only if both are near white. Groups are tried in array order, and later groups are
     * skipped once one passes.
     */
    public static LocalModelResponse<MingchaoLocalMainSceneDetail> checkMainScene(BitmapData data, HashMap<String, String[]> pointMap) {
        if (data == null || data.getData() == null) {
            return new LocalModelResponse<>(-1, "bitmap is null", null);
        }
        if (pointMap == null || pointMap.isEmpty()) {
            // An empty map, a missing resolution entry and a parse failure all give code 0 with
            // false, so callers cannot tell missing configuration apart from a frame that simply
            // does not match.
            return new LocalModelResponse<>(0, null, new MingchaoLocalMainSceneDetail(false));
        }
        String[] pointArray = pointMap.get(data.getResolution());
        if (pointArray == null || pointArray.length == 0) {
            LogUtils.d("POINT", "MingchaoLocalModelUtils checkMainScene bitmap 分辨率 " + data.getResolution(), true);
            return new LocalModelResponse<>(0, null, new MingchaoLocalMainSceneDetail(false));
        }
        // The bound is inclusive, because checkPointColor rejects a channel only when it is below
        // this value.
        int colorValue = 240;
        try {
            List<PointColor> pointColorList;
            String[] pointsPerPointArray;
            for (String pointArrayPer : pointArray) {
                pointColorList = new ArrayList<>();
                pointsPerPointArray = pointArrayPer.split("-");
                for (String pointStr : pointsPerPointArray) {
                    String[] point = pointStr.split(",");
                    // A point without a comma throws ArrayIndexOutOfBoundsException, and a
                    // non-numeric part throws NumberFormatException; either ends the whole scan in
                    // the catch below, so any remaining groups are not tried.
                    PointColor pointColor = getPointColor(data, Integer.parseInt(point[0]), Integer.parseInt(point[1]));
                    pointColorList.add(pointColor);
                }
                if (checkPointColor(colorValue, pointColorList)) {
                    return new LocalModelResponse<>(0, null, new MingchaoLocalMainSceneDetail(true));
                }
            }
        } catch (Exception e) {
            LogUtils.d("POINT", "MingchaoLocalModelUtils checkMainScene 解析失败" + data.getResolution() + " e=" + e.toString(), true);
            return new LocalModelResponse<>(0, null, new MingchaoLocalMainSceneDetail(false));
        }
        return new LocalModelResponse<>(0, null, new MingchaoLocalMainSceneDetail(false));
    }

    /**
     * Fails on the first point whose red, green or blue channel is below colorValue; alpha is
     * ignored. An empty list returns true.
     */
    private static boolean checkPointColor(int colorValue, List<PointColor> pointColorList) {
        for (PointColor pointColor : pointColorList) {
            if (pointColor.getR() < colorValue || pointColor.getG() < colorValue || pointColor.getB() < colorValue) {
                return false;
            }
        }
        return true;
    }

    /**
     * Samples eight pixels: a left column at three rows (top, middle, bottom), a right column at
     * the same three rows, and two more pixels further right on the middle row. Each pixel is
     * compared by its R+G+B sum or by its red channel alone.
     */
    public static LocalModelResponse<MingchaoLocalBossSceneDetail> checkBossScene(BitmapData data) {
        if (data == null || data.getData() == null) {
            return new LocalModelResponse<>(-1, "bitmap is null", null);
        }
        // These start as null only so they can be used after the if-chain; every branch that does
        // not return assigns all eight.
        PointColor pointColorTop = null, pointColorVmiddle = null, pointColorBottom = null;
        PointColor pointColorRightTop = null, pointColorRightVmiddle = null, pointColorRightBottom = null;
        PointColor pointColorVmiddleRight = null, pointColorVmiddleMiddle = null;
        try {
            if (TextUtils.equals(data.getResolution(), "1848*848")) {
                pointColorTop = getPointColor(data, 1133, 44);
                pointColorVmiddle = getPointColor(data, 1133, 49);
                pointColorBottom = getPointColor(data, 1133, 54);
                pointColorRightTop = getPointColor(data, 1140, 44);
                pointColorRightVmiddle = getPointColor(data, 1140, 49);
                pointColorRightBottom = getPointColor(data, 1140, 54);
                pointColorVmiddleRight = getPointColor(data, 1146, 49);
                pointColorVmiddleMiddle = getPointColor(data, 1154, 49);
            } else if (TextUtils.equals(data.getResolution(), "2336*1080")) {
                pointColorTop = getPointColor(data, 1430, 56);
                pointColorVmiddle = getPointColor(data, 1430, 62);
                pointColorBottom = getPointColor(data, 1430, 68);
                pointColorRightTop = getPointColor(data, 1440, 56);
                pointColorRightVmiddle = getPointColor(data, 1440, 62);
                pointColorRightBottom = getPointColor(data, 1440, 68);
                pointColorVmiddleRight = getPointColor(data, 1445, 62);
                pointColorVmiddleMiddle = getPointColor(data, 1459, 62);
            } else if (TextUtils.equals(data.getResolution(), "2400*1080")) {
                pointColorTop = getPointColor(data, 1458, 56);
                pointColorVmiddle = getPointColor(data, 1458, 62);
                pointColorBottom = getPointColor(data, 1458, 68);
                pointColorRightTop = getPointColor(data, 1470, 56);
                pointColorRightVmiddle = getPointColor(data, 1470, 62);
                pointColorRightBottom = getPointColor(data, 1470, 68);
                pointColorVmiddleRight = getPointColor(data, 1476, 62);
                pointColorVmiddleMiddle = getPointColor(data, 1493, 62);
            } else if (TextUtils.equals(data.getResolution(), "2408*1080")) {
                pointColorTop = getPointColor(data, 1458, 56);
                pointColorVmiddle = getPointColor(data, 1458, 62);
                pointColorBottom = getPointColor(data, 1458, 68);
                pointColorRightTop = getPointColor(data, 1470, 56);
                pointColorRightVmiddle = getPointColor(data, 1470, 62);
                pointColorRightBottom = getPointColor(data, 1470, 68);
                pointColorVmiddleRight = getPointColor(data, 1479, 62);
                pointColorVmiddleMiddle = getPointColor(data, 1497, 62);
            } else if (TextUtils.equals(data.getResolution(), "3200*1440")) {
                pointColorTop = getPointColor(data, 1944, 75);
                pointColorVmiddle = getPointColor(data, 1944, 83);
                pointColorBottom = getPointColor(data, 1944, 91);
                pointColorRightTop = getPointColor(data, 1960, 75);
                pointColorRightVmiddle = getPointColor(data, 1960, 83);
                pointColorRightBottom = getPointColor(data, 1960, 91);
                pointColorVmiddleRight = getPointColor(data, 1968, 83);
                pointColorVmiddleMiddle = getPointColor(data, 1988, 83);
            } else if (TextUtils.equals(data.getResolution(), "3008*1880")) {
                pointColorTop = getPointColor(data, 1929, 89);
                pointColorVmiddle = getPointColor(data, 1929, 99);
                pointColorBottom = getPointColor(data, 1929, 107);
                pointColorRightTop = getPointColor(data, 1939, 89);
                pointColorRightVmiddle = getPointColor(data, 1939, 99);
                pointColorRightBottom = getPointColor(data, 1939, 107);
                pointColorVmiddleRight = getPointColor(data, 1943, 99);
                pointColorVmiddleMiddle = getPointColor(data, 1958, 99);
            } else {
                // An unlisted resolution returns -2 with a null detail, before any pixel is read.
                return new LocalModelResponse<>(-2, "bitmap 分辨率 " + data.getResolution() + " 不支持", null);
            }
            // The left and right pixels in a row count as equal when their channel sums differ by
            // less than 15 for the top and bottom rows, and by less than 10 for the middle row.
            // For example, sums of 600 and 612 differ by 12, which passes at the top but would
            // fail in the middle.
            boolean topEquals = Math.abs(pointColorTop.getR() + pointColorTop.getG() + pointColorTop.getB() - (pointColorRightTop.getR() + pointColorRightTop.getG() + pointColorRightTop.getB())) < 15;
            boolean bottomEquals = Math.abs(pointColorBottom.getR() + pointColorBottom.getG() + pointColorBottom.getB() - (pointColorRightBottom.getR() + pointColorRightBottom.getG() + pointColorRightBottom.getB())) < 15;
            boolean vMiddleEquals = Math.abs(pointColorVmiddle.getR() + pointColorVmiddle.getG() + pointColorVmiddle.getB() - (pointColorRightVmiddle.getR() + pointColorRightVmiddle.getG() + pointColorRightVmiddle.getB())) < 10;
            // Together with vMiddleEquals, this and the next line compare the left, right and
            // further-right middle-row pixels pairwise, so all three must lie within 10 of one
            // another.
            boolean verticalEquals01 = Math.abs(pointColorVmiddle.getR() + pointColorVmiddle.getG() + pointColorVmiddle.getB() - (pointColorVmiddleRight.getR() + pointColorVmiddleRight.getG() + pointColorVmiddleRight.getB())) < 10;
            boolean verticalEquals02 = Math.abs(pointColorRightVmiddle.getR() + pointColorRightVmiddle.getG() + pointColorRightVmiddle.getB() - (pointColorVmiddleRight.getR() + pointColorVmiddleRight.getG() + pointColorVmiddleRight.getB())) < 10;
            // Only the red channel is used here: the near-right middle pixel must exceed the
            // far-right one by more than 90. For example, red values 200 and 100 give 100, which
            // passes.
            boolean verticalLeftX = pointColorVmiddleRight.getR() - pointColorVmiddleMiddle.getR() > 90;
            // The same red-channel margin is required against the left-column top pixel.
            boolean verticalRightX = pointColorVmiddleRight.getR() - pointColorTop.getR() > 90;
            // The scene is reported only when all seven conditions hold.
            return new LocalModelResponse<>(0, null, new MingchaoLocalBossSceneDetail(topEquals && bottomEquals && vMiddleEquals
                    && verticalEquals01 && verticalEquals02 && verticalLeftX && verticalRightX));
        } catch (Exception e) {
            // A coordinate outside the bitmap makes getPointColor throw, which lands here as code
            // -3, with the resolution and the exception text in the message.
            LogUtils.d("POINT", "MingchaoLocalModelUtils checkBossScene " + e.getMessage(), true);
            return new LocalModelResponse<>(-3, "bitmap 分辨率 " + data.getResolution() + " e=" + e.toString(), null);
        }
    }

    /**
     * Samples twelve pixels around a small region. Eight must be bright, with each of R, G and B
     * strictly above 210. The other four must be dark, with an R+G+B sum below 200; for example,
     * (60,60,60) sums to 180 and passes.
     */
    public static LocalModelResponse<MingchaoLocalGameinstanceSceneDetail> checkGameinstanceScene(BitmapData data) {
        if (data == null || data.getData() == null) {
            return new LocalModelResponse<>(-1, "bitmap is null", null);
        }
        // Null only until assigned; every branch that does not return sets all twelve.
        PointColor pointColor00 = null, pointColor10 = null, pointColor12 = null, pointColor11 = null, pointColor13 = null,
                pointColor20 = null, pointColor30 = null, pointColor31 = null, pointColor21 = null, pointColor01 = null,
                pointColor22 = null, pointColor23 = null;
        try {
            if (TextUtils.equals(data.getResolution(), "1848*848")) {
                pointColor00 = getPointColor(data, 114, 53);
                pointColor10 = getPointColor(data, 110, 50);
                pointColor12 = getPointColor(data, 110, 57);
                pointColor11 = getPointColor(data, 118, 50);
                pointColor13 = getPointColor(data, 118, 57);
                pointColor20 = getPointColor(data, 104, 44);
                pointColor30 = getPointColor(data, 104, 63);
                pointColor31 = getPointColor(data, 124, 63);
                pointColor21 = getPointColor(data, 110, 44);
                pointColor01 = getPointColor(data, 105, 58);
                pointColor22 = getPointColor(data, 118, 63);
                pointColor23 = getPointColor(data, 123, 51);
            } else if (TextUtils.equals(data.getResolution(), "2336*1080")) {
                pointColor00 = getPointColor(data, 145, 68);
                pointColor10 = getPointColor(data, 140, 64);
                pointColor12 = getPointColor(data, 140, 74);
                pointColor11 = getPointColor(data, 150, 64);
                pointColor13 = getPointColor(data, 150, 74);
                pointColor20 = getPointColor(data, 132, 56);
                pointColor30 = getPointColor(data, 133, 81);
                pointColor31 = getPointColor(data, 158, 80);
                pointColor21 = getPointColor(data, 143, 56);
                pointColor01 = getPointColor(data, 133, 72);
                pointColor22 = getPointColor(data, 149, 80);
                pointColor23 = getPointColor(data, 157, 65);
            } else if (TextUtils.equals(data.getResolution(), "2400*1080")) {
                // In this set, and in the matching 2408*1080 set, pointColor11 and pointColor12
                // sit at swapped positions compared with the first two resolutions. Both belong to
                // the bright group, so the result does not change.
                pointColor00 = getPointColor(data, 147, 68);
                pointColor10 = getPointColor(data, 141, 63);
                pointColor12 = getPointColor(data, 153, 63);
                pointColor11 = getPointColor(data, 141, 74);
                pointColor13 = getPointColor(data, 153, 74);
                pointColor20 = getPointColor(data, 134, 56);
                pointColor30 = getPointColor(data, 134, 81);
                pointColor31 = getPointColor(data, 159, 81);
                pointColor21 = getPointColor(data, 143, 56);
                pointColor01 = getPointColor(data, 135, 75);
                pointColor22 = getPointColor(data, 152, 80);
                pointColor23 = getPointColor(data, 159, 65);
            } else if (TextUtils.equals(data.getResolution(), "2408*1080")) {
                pointColor00 = getPointColor(data, 147, 68);
                pointColor10 = getPointColor(data, 141, 63);
                pointColor12 = getPointColor(data, 153, 63);
                pointColor11 = getPointColor(data, 141, 74);
                pointColor13 = getPointColor(data, 153, 74);
                pointColor20 = getPointColor(data, 134, 56);
                pointColor30 = getPointColor(data, 134, 81);
                pointColor31 = getPointColor(data, 159, 81);
                pointColor21 = getPointColor(data, 143, 56);
                pointColor01 = getPointColor(data, 135, 75);
                pointColor22 = getPointColor(data, 152, 80);
                pointColor23 = getPointColor(data, 159, 65);
            } else if (TextUtils.equals(data.getResolution(), "3200*1440")) {
                pointColor00 = getPointColor(data, 196, 90);
                pointColor10 = getPointColor(data, 188, 84);
                pointColor12 = getPointColor(data, 204, 84);
                pointColor11 = getPointColor(data, 188, 98);
                pointColor13 = getPointColor(data, 204, 98);
                pointColor20 = getPointColor(data, 179, 74);
                pointColor30 = getPointColor(data, 180, 108);
                pointColor31 = getPointColor(data, 212, 108);
                pointColor21 = getPointColor(data, 190, 74);
                pointColor01 = getPointColor(data, 180, 100);
                pointColor22 = getPointColor(data, 202, 106);
                pointColor23 = getPointColor(data, 212, 86);
            } else if (TextUtils.equals(data.getResolution(), "3008*1880")) {
                pointColor00 = getPointColor(data, 118, 106);
                pointColor10 = getPointColor(data, 110, 100);
                pointColor12 = getPointColor(data, 110, 116);
                pointColor11 = getPointColor(data, 124, 100);
                pointColor13 = getPointColor(data, 124, 116);
                pointColor20 = getPointColor(data, 98, 88);
                pointColor30 = getPointColor(data, 97, 127);
                pointColor31 = getPointColor(data, 136, 129);
                pointColor21 = getPointColor(data, 114, 89);
                pointColor01 = getPointColor(data, 102, 123);
                pointColor22 = getPointColor(data, 127, 127);
                pointColor23 = getPointColor(data, 138, 102);
            } else {
                // An unlisted resolution returns -2 before any pixel is read.
                return new LocalModelResponse<>(-2, "bitmap 分辨率 " + data.getResolution() + " 不支持", null);
            }
            // The bright pixels are pointColor00, 10, 11, 12, 13, 20, 30 and 31; the dark ones are
            // pointColor21, 01, 22 and 23. Short-circuiting stops at the first pixel that fails.
            boolean isGameinstance = pointColor00.getR() > 210 && pointColor00.getG() > 210 && pointColor00.getB() > 210
                    && pointColor10.getR() > 210 && pointColor10.getG() > 210 && pointColor10.getB() > 210
                    && pointColor12.getR() > 210 && pointColor12.getG() > 210 && pointColor12.getB() > 210
                    && pointColor11.getR() > 210 && pointColor11.getG() > 210 && pointColor11.getB() > 210
                    && pointColor13.getR() > 210 && pointColor13.getG() > 210 && pointColor13.getB() > 210
                    && pointColor20.getR() > 210 && pointColor20.getG() > 210 && pointColor20.getB() > 210
                    && pointColor30.getR() > 210 && pointColor30.getG() > 210 && pointColor30.getB() > 210
                    && pointColor31.getR() > 210 && pointColor31.getG() > 210 && pointColor31.getB() > 210
                    && (pointColor21.getR() + pointColor21.getG() + pointColor21.getB()) < 200
                    && (pointColor01.getR() + pointColor01.getG() + pointColor01.getB()) < 200
                    && (pointColor22.getR() + pointColor22.getG() + pointColor22.getB()) < 200
                    && (pointColor23.getR() + pointColor23.getG() + pointColor23.getB()) < 200;
            return new LocalModelResponse<>(0, null, new MingchaoLocalGameinstanceSceneDetail(isGameinstance));
        } catch (Exception e) {
            // A coordinate outside the bitmap, or any other failure, is reported as code -3 with
            // the exception text.
            LogUtils.d("POINT", "MingchaoLocalModelUtils checkGameinstanceScene " + e.getMessage(), true);
            return new LocalModelResponse<>(-3, "bitmap 分辨率 " + data.getResolution() + " e=" + e.toString(), null);
        }
    }

    /**
     * Bitmap.getColor returns float channels from 0 to 1, and it throws for coordinates outside
     * the bitmap. Each channel is scaled to 0 to 255 and rounded, so 0.5 becomes 127.5 and then
     * 128. Alpha is passed fourth.
     */
    private static PointColor getPointColor(BitmapData data, int x, int y) throws Exception {
        Color color = data.getBitmap().getColor(x, y);
        return new PointColor(Math.round(color.red() * 255), Math.round(color.green() * 255), Math.round(color.blue() * 255), Math.round(color.alpha() * 255));
    }

    /**
     * @param bitmap 识别OCR的画面
     * @return 返回OCR的文本
     */
    public static String getGameInstanceOcrResult(BitmapData bitmap) {
        // A null bitmap or an unlisted resolution both end in null, the first through the catch
        // below and the second through the empty-region check.
        try {
            String resolution = bitmap.getResolution();
            List<OcrRegional> ocrLocations = MingchaoGameinstanceStepAdapter.ocrResolutions.get(resolution);
            if (ocrLocations == null || ocrLocations.isEmpty()) {
                LogUtils.e(TAG, "getGameInstanceOcrResult:ocrLocations is null");
                return null;
            }
            // Exactly one region is required, because only the text for the first region is read
            // back.
            if (ocrLocations.size() != 1) {
                LogUtils.e(TAG, "getGameInstanceOcrResult:ocrLocations size is not 1");
                return null;
            }
            Map<OcrRegional, String> ocrRegionalStringMap = AiOcrStaticControl.getInstance()
                    .doOCRRegionRecognizeDetail(bitmap, ocrLocations);
            if (ocrRegionalStringMap == null || ocrRegionalStringMap.isEmpty()) {
                LogUtils.e(TAG, "getGameInstanceOcrResult:ocrRegionalStringMap is null");
                return null;
            }
            // The region object used for recognition is also the lookup key, so this returns null
            // if the result map has no entry for it.
            return ocrRegionalStringMap.get(ocrLocations.get(0));
        } catch (Exception e) {
            // Errors are only printed, so a null result does not distinguish a failure from the
            // absence of text.
            e.printStackTrace();
            return null;
        }
    }

    /**
     * @param bitmap 识别OCR的画面
     * @return 返回OCR的文本
     */
    public static String getBossOcrResult(BitmapData bitmap) {
        // Same flow as the game-instance method, but the regions come from the boss step adapter's
        // ocrResolutions map.
        try {
            String resolution = bitmap.getResolution();
            List<OcrRegional> ocrLocations = MingchaoBossStepAdapter.ocrResolutions.get(resolution);
            if (ocrLocations == null || ocrLocations.isEmpty()) {
                LogUtils.e(TAG, "getBossOcrResult:ocrLocations is null");
                return null;
            }
            if (ocrLocations.size() != 1) {
                LogUtils.e(TAG, "getBossOcrResult:ocrLocations size is not 1");
                return null;
            }
            Map<OcrRegional, String> ocrRegionalStringMap = AiOcrStaticControl.getInstance()
                    .doOCRRegionRecognizeDetail(bitmap, ocrLocations);
            if (ocrRegionalStringMap == null || ocrRegionalStringMap.isEmpty()) {
                LogUtils.e(TAG, "getBossOcrResult:ocrRegionalStringMap is null");
                return null;
            }
            // Null is returned when the result map holds no entry for the single requested region.
            return ocrRegionalStringMap.get(ocrLocations.get(0));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
