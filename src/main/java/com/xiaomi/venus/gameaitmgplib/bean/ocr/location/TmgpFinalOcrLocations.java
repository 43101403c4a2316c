/*
 * Builds three static lookup tables once, when the class is first initialized, each mapping a
 * screen-size key written as "width*height" to an ordered list of OCR rectangles. The static block
 * fills them by calling one init method per table. For some sizes the rectangles come from a
 * fractional template scaled by that key's width and height; for the others they are literal pixel
 * values. Within one table, every size holds the same number of rectangles in the same order, so a
 * list index names the same screen area at every supported size.
 */
package com.xiaomi.venus.gameaitmgplib.bean.ocr.location;

import com.xiaomi.ocr.OcrRegional;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds only static data. Nothing in the class reads the tables back, so choosing a key and using
 * the lists is left to callers.
 */
public class TmgpFinalOcrLocations {

    /**
     * Eight rectangles per size, under six keys: 2146*964, 1788*804, 2118*978, 1764*814, 1820*1138
     * and 1516*948. The fields are public and non-final and hold mutable HashMap and ArrayList
     * values, so a change made by any code is seen by every other reader. A get with an unlisted
     * key returns null, and keys must match exactly, asterisk included, with no spaces.
     */
    public static Map<String, List<OcrRegional>> PERSONAL_SUMMARY_PAGE = new HashMap<>();
    /**
     * Twenty-two rectangles per size, under the same six keys. The first four lie in the upper
     * part of the screen. The other eighteen form three rows of three columns, and each column is
     * a pair: a wide box followed by a narrower box just above it.
     */
    public static Map<String, List<OcrRegional>> PERSONAL_SUMMARY_DETAIL_PAGE = new HashMap<>();
    /**
     * Forty-two rectangles per size, under the same six keys, all given as literal pixels. Each
     * list is two halves of twenty-one, and each half is one box at the top edge followed by five
     * rows of four boxes stepping down the screen.
     */
    public static Map<String, List<OcrRegional>> GLOBAL_SUMMARY_PAGE = new HashMap<>();

    static {
        // This block runs after the three field initializers above because static initializers
        // execute in source order. If it were moved above the declarations, the init methods would
        // put into maps that are still null and class initialization would fail.
        initPersonalSummaryPage();
        // Each init method writes only its own map, so these three calls do not depend on one
        // another's order.
        initPersonalSummaryDetailPage();
        initGlobalSummaryPage();
    }

    /**
     * Fills PERSONAL_SUMMARY_PAGE with six lists of eight regions. Four sizes are scaled from one
     * shared template, and two sizes use literal pixel rectangles.
     */
    private static void initPersonalSummaryPage() {
        // regions as fractions of screen width / height
        List<float[]> len10 = new ArrayList<>();
        // Each array is {left, top, right, bottom}, since indexes 0 and 2 are multiplied by the
        // width and 1 and 3 by the height. In this list, index 0 is always below index 2 and index
        // 1 below index 3, so every scaled box has a positive size.
        len10.add(new float[]{0.40899f, 0.16598f, 0.61323f, 0.3112f});
        len10.add(new float[]{0.62675f, 0.2f, 0.70869f, 0.25f});
        len10.add(new float[]{0.64212f, 0.26141f, 0.74f, 0.3029f});
        len10.add(new float[]{0.74f, 0.26141f, 0.89935f, 0.3029f});
        // The fifth to seventh regions share one vertical band and sit side by side across the
        // right part of the screen. The same x ranges reappear as the wide boxes in the
        // detail-page template.
        len10.add(new float[]{0.46878f, 0.62656f, 0.62069f, 0.6639f});
        len10.add(new float[]{0.62582f, 0.62656f, 0.77819f, 0.6639f});
        len10.add(new float[]{0.78425f, 0.62656f, 0.93523f, 0.6639f});
        // The eighth region sits at the top edge, above every other box in this list, and keeps
        // index 7 in every size's list.
        len10.add(new float[]{0.6851f, 0.04149f, 0.77494f, 0.09336f});

        // Each size gets fresh OcrRegional objects, so lists for different sizes share no element
        // even though they come from the same template.
        List<OcrRegional> ocrRegionals1 = new ArrayList<>();
        for (float[] f1 : len10) {
            // The int cast truncates rather than rounds. For the first entry, 0.40899 × 2146 ≈
            // 877.7 gives 877, 0.16598 × 964 ≈ 160.0 gives 160, 0.61323 × 2146 ≈ 1315.99 gives
            // 1315 and 0.3112 × 964 ≈ 299.997 gives 299. A right or bottom edge can therefore land
            // one pixel short of the rounded value.
            ocrRegionals1.add(new OcrRegional((int)(f1[0] * 2146.0f), (int)(f1[1] * 964.0f), (int)(f1[2] * 2146.0f), (int)(f1[3] * 964.0f)));
        }
        // The key's first number has to be the multiplier used for x above and its second the
        // multiplier used for y. The map has no other link between a list and the size it was
        // scaled for.
        PERSONAL_SUMMARY_PAGE.put("2146*964", ocrRegionals1);

        List<OcrRegional> ocrRegionals2 = new ArrayList<>();
        for (float[] f1 : len10) {
            // At 1788*804 the first template entry becomes (731, 133, 1096, 250), from 731.27,
            // 133.45, 1096.46 and 250.2 after truncation.
            ocrRegionals2.add(new OcrRegional((int)(f1[0] * 1788.0f), (int)(f1[1] * 804.0f), (int)(f1[2] * 1788.0f), (int)(f1[3] * 804.0f)));
        }
        PERSONAL_SUMMARY_PAGE.put("1788*804", ocrRegionals2);

        List<OcrRegional> ocrRegionals3 = new ArrayList<>();
        for (float[] f1 : len10) {
            // This method applies one template both to the sizes with a width-to-height ratio near
            // 2.22 (2146*964, 1788*804) and to those near 2.17 (2118*978, 1764*814). The
            // detail-page method instead gives the second pair their own template.
            ocrRegionals3.add(new OcrRegional((int)(f1[0] * 2118.0f), (int)(f1[1] * 978.0f), (int)(f1[2] * 2118.0f), (int)(f1[3] * 978.0f)));
        }
        PERSONAL_SUMMARY_PAGE.put("2118*978", ocrRegionals3);

        List<OcrRegional> ocrRegionals4 = new ArrayList<>();
        for (float[] f1 : len10) {
            // At 1764*814 the first entry becomes (721, 135, 1081, 253), from 721.46, 135.11,
            // 1081.74 and 253.32.
            ocrRegionals4.add(new OcrRegional((int)(f1[0] * 1764.0f), (int)(f1[1] * 814.0f), (int)(f1[2] * 1764.0f), (int)(f1[3] * 814.0f)));
        }
        PERSONAL_SUMMARY_PAGE.put("1764*814", ocrRegionals4);

        // The 1820*1138 and 1516*948 sizes, both with a ratio near 1.60, use literal pixels
        // instead of the template. A layout change made in the template does not reach them and
        // must be entered here by hand, in the same eight-entry order.
        List<OcrRegional> ocrRegionals5 = new ArrayList<>();
        // The literal entries follow the template's order, so this first box is the large region,
        // 407 by 152 pixels here.
        ocrRegionals5.add(new OcrRegional(658, 231, 1065, 383));
        ocrRegionals5.add(new OcrRegional(1076, 260, 1211, 304));
        ocrRegionals5.add(new OcrRegional(1121, 313, 1293, 366));
        ocrRegionals5.add(new OcrRegional(1311, 313, 1642, 366));
        ocrRegionals5.add(new OcrRegional(726, 685, 1064, 747));
        ocrRegionals5.add(new OcrRegional(1086, 685, 1425, 747));
        ocrRegionals5.add(new OcrRegional(1454, 685, 1747, 747));
        // This last entry again lies at the top edge (y 40 to 101), matching the template's eighth
        // region.
        ocrRegionals5.add(new OcrRegional(1266, 40, 1417, 101));
        PERSONAL_SUMMARY_PAGE.put("1820*1138", ocrRegionals5);

        List<OcrRegional> ocrRegionals6 = new ArrayList<>();
        // Same eight-entry order at 1516*948; the first box here is 320 by 119 pixels.
        ocrRegionals6.add(new OcrRegional(567, 198, 887, 317));
        ocrRegionals6.add(new OcrRegional(894, 216, 1036, 254));
        ocrRegionals6.add(new OcrRegional(933, 265, 1075, 304));
        ocrRegionals6.add(new OcrRegional(1093, 260, 1341, 303));
        ocrRegionals6.add(new OcrRegional(605, 573, 891, 621));
        ocrRegionals6.add(new OcrRegional(919, 577, 1174, 620));
        ocrRegionals6.add(new OcrRegional(1215, 577, 1476, 617));
        ocrRegionals6.add(new OcrRegional(1053, 35, 1179, 82));
        PERSONAL_SUMMARY_PAGE.put("1516*948", ocrRegionals6);
    }


    /**
     * Fills PERSONAL_SUMMARY_DETAIL_PAGE with six lists of twenty-two regions. Two fractional
     * templates cover the four wide sizes, and two literal lists cover 1820*1138 and 1516*948.
     */
    private static void initPersonalSummaryDetailPage() {
        // 2146*964 and 1788*804
        List<float[]> len10 = new ArrayList<>();
        // The first four entries are the upper regions. They sit higher than the matching four on
        // PERSONAL_SUMMARY_PAGE, for example with a top at 0.10996 instead of 0.16598 for the
        // first.
        len10.add(new float[]{0.40598f, 0.10996f, 0.6151f, 0.2696f});
        len10.add(new float[]{0.62302f, 0.12759f, 0.685f, 0.17531f});
        len10.add(new float[]{0.64865f, 0.1888f, 0.72833f, 0.23548f});
        len10.add(new float[]{0.72833f, 0.1888f, 0.88537f, 0.23548f});
        // From here, entries come in pairs. For row r and column c, both counted from zero, the
        // wide box is at index 4 + 6r + 2c and the narrower box above it at 5 + 6r + 2c. Rows
        // start near y 0.60, 0.73 and 0.86, and columns near x 0.47, 0.63 and 0.78.
        len10.add(new float[]{0.46878f, 0.60059f, 0.62069f, 0.62956f});
        len10.add(new float[]{0.51459f, 0.55702f, 0.57814f, 0.59859f});
        len10.add(new float[]{0.62582f, 0.60059f, 0.77819f, 0.62956f});
        len10.add(new float[]{0.66982f, 0.55402f, 0.73419f, 0.59659f});
        len10.add(new float[]{0.78425f, 0.60059f, 0.93523f, 0.62956f});
        len10.add(new float[]{0.82725f, 0.55402f, 0.89123f, 0.59659f});
        // Second row: same x ranges as the first, with the wide box spanning y 0.72922 to 0.76076.
        len10.add(new float[]{0.46878f, 0.72922f, 0.62069f, 0.76076f});
        len10.add(new float[]{0.51459f, 0.68565f, 0.57814f, 0.73022f});
        len10.add(new float[]{0.62582f, 0.72922f, 0.77819f, 0.76076f});
        len10.add(new float[]{0.66982f, 0.68565f, 0.73419f, 0.73022f});
        len10.add(new float[]{0.78425f, 0.72922f, 0.93523f, 0.76076f});
        len10.add(new float[]{0.82725f, 0.68565f, 0.89123f, 0.73022f});
        // Third and last row; the final entry, index 21, is the narrower box of the third column.
        len10.add(new float[]{0.46878f, 0.85988f, 0.62069f, 0.89247f});
        len10.add(new float[]{0.51459f, 0.81258f, 0.57814f, 0.86088f});
        len10.add(new float[]{0.62582f, 0.85988f, 0.77819f, 0.89247f});
        len10.add(new float[]{0.66982f, 0.81258f, 0.73419f, 0.86088f});
        len10.add(new float[]{0.78425f, 0.85988f, 0.93523f, 0.89247f});
        len10.add(new float[]{0.82725f, 0.81258f, 0.89123f, 0.86088f});

        List<OcrRegional> ocrRegionals1 = new ArrayList<>();
        for (float[] f1 : len10) {
            // At 2146*964, the first row's wide box spans y 0.60059 × 964 ≈ 578.97 and 0.62956 ×
            // 964 ≈ 606.9, which truncate to 578 and 606, a box 28 pixels tall.
            ocrRegionals1.add(new OcrRegional((int)(f1[0] * 2146.0f), (int)(f1[1] * 964.0f), (int)(f1[2] * 2146.0f), (int)(f1[3] * 964.0f)));
        }
        PERSONAL_SUMMARY_DETAIL_PAGE.put("2146*964", ocrRegionals1);

        List<OcrRegional> ocrRegionals2 = new ArrayList<>();
        for (float[] f1 : len10) {
            // At 1788*804 the same y range becomes 482 to 506, from 482.87 and 506.17.
            ocrRegionals2.add(new OcrRegional((int)(f1[0] * 1788.0f), (int)(f1[1] * 804.0f), (int)(f1[2] * 1788.0f), (int)(f1[3] * 804.0f)));
        }
        PERSONAL_SUMMARY_DETAIL_PAGE.put("1788*804", ocrRegionals2);

        // Second template, used only for 2118*978 and 1764*814. Entries 2 to 4 are redrawn. The
        // wide boxes of the second and third columns, and the upper boxes of the third column,
        // shift right by 0.001 to 0.004 of the width. The first entry, the first column and the
        // second column's upper boxes match len10 exactly. It must keep twenty-two entries so that
        // indexes stay aligned with the other sizes.
        List<float[]> len10_2 = new ArrayList<>();
        len10_2.add(new float[]{0.40598f, 0.10996f, 0.6151f, 0.2696f});
        // Redrawn second region, narrower than in len10 (0.62768 to 0.67636 against 0.62302 to
        // 0.685).
        len10_2.add(new float[]{0.62768f, 0.13298f, 0.67636f, 0.1671f});
        len10_2.add(new float[]{0.64606f, 0.18892f, 0.73159f, 0.2366f});
        len10_2.add(new float[]{0.73159f, 0.18892f, 0.88211f, 0.2366f});
        len10_2.add(new float[]{0.46878f, 0.60059f, 0.62069f, 0.62956f});
        len10_2.add(new float[]{0.51459f, 0.55702f, 0.57814f, 0.59859f});
        // Second-column wide box, starting at 0.62682 instead of len10's 0.62582.
        len10_2.add(new float[]{0.62682f, 0.60059f, 0.77919f, 0.62956f});
        len10_2.add(new float[]{0.66982f, 0.55402f, 0.73419f, 0.59659f});
        len10_2.add(new float[]{0.78625f, 0.60059f, 0.93723f, 0.62956f});
        len10_2.add(new float[]{0.82925f, 0.55402f, 0.89523f, 0.59659f});
        len10_2.add(new float[]{0.46878f, 0.72922f, 0.62069f, 0.76076f});
        len10_2.add(new float[]{0.51459f, 0.68565f, 0.57814f, 0.73022f});
        len10_2.add(new float[]{0.62682f, 0.72922f, 0.77919f, 0.76076f});
        len10_2.add(new float[]{0.66982f, 0.68565f, 0.73419f, 0.73022f});
        len10_2.add(new float[]{0.78625f, 0.72922f, 0.93723f, 0.76076f});
        len10_2.add(new float[]{0.82925f, 0.68565f, 0.89523f, 0.73022f});
        len10_2.add(new float[]{0.46878f, 0.85988f, 0.62069f, 0.89247f});
        len10_2.add(new float[]{0.51459f, 0.81258f, 0.57814f, 0.86088f});
        len10_2.add(new float[]{0.62682f, 0.85988f, 0.77919f, 0.89247f});
        len10_2.add(new float[]{0.66982f, 0.81258f, 0.73419f, 0.86088f});
        len10_2.add(new float[]{0.78625f, 0.85988f, 0.93723f, 0.89247f});
        len10_2.add(new float[]{0.82925f, 0.81258f, 0.89523f, 0.86088f});

        List<OcrRegional> ocrRegionals3 = new ArrayList<>();
        for (float[] f1 : len10_2) {
            // At 2118*978 the first row's wide box spans y 587 to 615, from 587.38 and 615.71.
            ocrRegionals3.add(new OcrRegional((int)(f1[0] * 2118.0f), (int)(f1[1] * 978.0f), (int)(f1[2] * 2118.0f), (int)(f1[3] * 978.0f)));
        }
        PERSONAL_SUMMARY_DETAIL_PAGE.put("2118*978", ocrRegionals3);

        List<OcrRegional> ocrRegionals4 = new ArrayList<>();
        for (float[] f1 : len10_2) {
            // At 1764*814 the same y range becomes 488 to 512, from 488.88 and 512.46.
            ocrRegionals4.add(new OcrRegional((int)(f1[0] * 1764.0f), (int)(f1[1] * 814.0f), (int)(f1[2] * 1764.0f), (int)(f1[3] * 814.0f)));
        }
        PERSONAL_SUMMARY_DETAIL_PAGE.put("1764*814", ocrRegionals4);

        // 1820*1138
        List<OcrRegional> ocrRegionals5 = new ArrayList<>();
        // The literal list keeps the same twenty-two-entry order. Entries 0 to 3 are the upper
        // regions; from the fifth entry on come the wide-box and upper-box pairs.
        ocrRegionals5.add(new OcrRegional(683, 162, 1060, 301));
        ocrRegionals5.add(new OcrRegional(1084, 186, 1219, 230));
        ocrRegionals5.add(new OcrRegional(1120, 243, 1281, 286));
        ocrRegionals5.add(new OcrRegional(1303, 241, 1629, 289));
        // The first pair's wide box (y 669 to 702) and the box above it (y 622 to 669) share the
        // edge at y 669.
        ocrRegionals5.add(new OcrRegional(768, 669, 1044, 702));
        ocrRegionals5.add(new OcrRegional(803, 622, 991, 669));
        ocrRegionals5.add(new OcrRegional(1117, 670, 1393, 704));
        ocrRegionals5.add(new OcrRegional(1176, 620, 1330, 669));
        ocrRegionals5.add(new OcrRegional(1485, 672, 1756, 704));
        ocrRegionals5.add(new OcrRegional(1549, 624, 1691, 672));
        ocrRegionals5.add(new OcrRegional(771, 802, 1039, 836));
        ocrRegionals5.add(new OcrRegional(810, 755, 990, 802));
        ocrRegionals5.add(new OcrRegional(1118, 804, 1393, 839));
        ocrRegionals5.add(new OcrRegional(1179, 755, 1340, 802));
        ocrRegionals5.add(new OcrRegional(1480, 804, 1761, 839));
        ocrRegionals5.add(new OcrRegional(1549, 757, 1697, 802));
        ocrRegionals5.add(new OcrRegional(774, 935, 1039, 974));
        ocrRegionals5.add(new OcrRegional(811, 886, 991, 935));
        ocrRegionals5.add(new OcrRegional(1117, 935, 1396, 974));
        ocrRegionals5.add(new OcrRegional(1179, 890, 1334, 935));
        ocrRegionals5.add(new OcrRegional(1480, 934, 1756, 974));
        ocrRegionals5.add(new OcrRegional(1546, 889, 1695, 934));
        // The key must match the 1820*1138 key used in the other two tables, so one size string
        // selects the right list from each.
        PERSONAL_SUMMARY_DETAIL_PAGE.put("1820*1138", ocrRegionals5);

        List<OcrRegional> ocrRegionals6 = new ArrayList<>();
        // Same order at 1516*948: the first region here is 318 by 132 pixels, and the pairs begin
        // at the fifth entry.
        ocrRegionals6.add(new OcrRegional(567, 126, 885, 258));
        ocrRegionals6.add(new OcrRegional(903, 153, 1027, 190));
        ocrRegionals6.add(new OcrRegional(938, 201, 1073, 242));
        ocrRegionals6.add(new OcrRegional(1085, 202, 1364, 244));
        ocrRegionals6.add(new OcrRegional(615, 557, 873, 589));
        ocrRegionals6.add(new OcrRegional(676, 517, 810, 557));
        ocrRegionals6.add(new OcrRegional(929, 558, 1172, 589));
        ocrRegionals6.add(new OcrRegional(982, 518, 1112, 557));
        ocrRegionals6.add(new OcrRegional(1214, 558, 1472, 586));
        ocrRegionals6.add(new OcrRegional(1282, 520, 1412, 557));
        ocrRegionals6.add(new OcrRegional(622, 667, 873, 700));
        ocrRegionals6.add(new OcrRegional(677, 629, 818, 668));
        ocrRegionals6.add(new OcrRegional(933, 667, 1170, 702));
        ocrRegionals6.add(new OcrRegional(980, 631, 1112, 668));
        ocrRegionals6.add(new OcrRegional(1218, 668, 1472, 700));
        ocrRegionals6.add(new OcrRegional(1281, 631, 1412, 668));
        ocrRegionals6.add(new OcrRegional(622, 779, 873, 811));
        ocrRegionals6.add(new OcrRegional(676, 742, 818, 779));
        ocrRegionals6.add(new OcrRegional(934, 778, 1171, 811));
        ocrRegionals6.add(new OcrRegional(980, 739, 1119, 779));
        ocrRegionals6.add(new OcrRegional(1217, 778, 1478, 814));
        ocrRegionals6.add(new OcrRegional(1282, 742, 1415, 779));
        // With this put, all six keys exist in this table, matching PERSONAL_SUMMARY_PAGE.
        PERSONAL_SUMMARY_DETAIL_PAGE.put("1516*948", ocrRegionals6);
    }

    /**
     * Fills GLOBAL_SUMMARY_PAGE. No template is used, and every size has its own literal list of
     * forty-two, so a layout change has to be repeated in all six lists.
     */
    private static void initGlobalSummaryPage() {
        // 2146*964
        List<OcrRegional> ocrRegionals1 = new ArrayList<>();
        // In half h (0 or 1), the top box is at index 21h, and row r, column c (both from zero) is
        // at 21h + 1 + 4r + c. At this size, rows step down by about 115 pixels (264, 378, 494,
        // 610, 725 for the first column).
        ocrRegionals1.add(new OcrRegional(843, 19, 963, 71));
        ocrRegionals1.add(new OcrRegional(142, 264, 243, 291));
        ocrRegionals1.add(new OcrRegional(300, 231, 480, 275));
        // The third and fourth boxes of a row touch at x 856, splitting one strip into two
        // adjacent boxes. They also sit higher than the row's first box (y 189 against 264).
        ocrRegionals1.add(new OcrRegional(696, 189, 856, 221));
        ocrRegionals1.add(new OcrRegional(856, 189, 944, 221));
        ocrRegionals1.add(new OcrRegional(142, 378, 243, 408));
        ocrRegionals1.add(new OcrRegional(300, 350, 480, 390));
        ocrRegionals1.add(new OcrRegional(696, 306, 856, 339));
        ocrRegionals1.add(new OcrRegional(856, 306, 944, 339));
        ocrRegionals1.add(new OcrRegional(142, 494, 243, 524));
        ocrRegionals1.add(new OcrRegional(300, 462, 480, 505));
        ocrRegionals1.add(new OcrRegional(696, 419, 856, 452));
        ocrRegionals1.add(new OcrRegional(856, 419, 944, 452));
        ocrRegionals1.add(new OcrRegional(142, 610, 243, 635));
        ocrRegionals1.add(new OcrRegional(300, 579, 480, 618));
        ocrRegionals1.add(new OcrRegional(696, 535, 856, 569));
        ocrRegionals1.add(new OcrRegional(856, 535, 944, 569));
        ocrRegionals1.add(new OcrRegional(142, 725, 243, 752));
        ocrRegionals1.add(new OcrRegional(300, 694, 480, 735));
        ocrRegionals1.add(new OcrRegional(696, 651, 856, 685));
        ocrRegionals1.add(new OcrRegional(856, 651, 944, 685));
        // Index 21 starts the second half with its own top box. Its rows repeat the first half's
        // pattern shifted right by about 931 pixels (1073 − 142).
        ocrRegionals1.add(new OcrRegional(1190, 19, 1314, 71));
        ocrRegionals1.add(new OcrRegional(1073, 264, 1173, 291));
        ocrRegionals1.add(new OcrRegional(1230, 231, 1410, 275));
        ocrRegionals1.add(new OcrRegional(1628, 189, 1786, 221));
        ocrRegionals1.add(new OcrRegional(1786, 189, 1883, 221));
        ocrRegionals1.add(new OcrRegional(1073, 378, 1173, 408));
        ocrRegionals1.add(new OcrRegional(1230, 350, 1410, 390));
        ocrRegionals1.add(new OcrRegional(1628, 306, 1786, 339));
        ocrRegionals1.add(new OcrRegional(1786, 306, 1883, 339));
        ocrRegionals1.add(new OcrRegional(1073, 494, 1173, 524));
        ocrRegionals1.add(new OcrRegional(1230, 462, 1410, 505));
        ocrRegionals1.add(new OcrRegional(1628, 419, 1786, 452));
        ocrRegionals1.add(new OcrRegional(1786, 419, 1883, 452));
        ocrRegionals1.add(new OcrRegional(1073, 610, 1173, 640));
        ocrRegionals1.add(new OcrRegional(1230, 579, 1410, 618));
        ocrRegionals1.add(new OcrRegional(1628, 535, 1786, 569));
        ocrRegionals1.add(new OcrRegional(1786, 535, 1883, 569));
        ocrRegionals1.add(new OcrRegional(1073, 725, 1173, 752));
        ocrRegionals1.add(new OcrRegional(1230, 694, 1410, 735));
        ocrRegionals1.add(new OcrRegional(1628, 651, 1786, 685));
        ocrRegionals1.add(new OcrRegional(1786, 651, 1883, 685));
        // All forty-two entries must stay in place; inserting or dropping one shifts every later
        // index for this size only.
        GLOBAL_SUMMARY_PAGE.put("2146*964", ocrRegionals1);

        // 1788*804
        List<OcrRegional> ocrRegionals2 = new ArrayList<>();
        // Same order at 1788*804. Here the third and fourth boxes of a row can overlap by a pixel
        // (713 and 712) instead of sharing one edge.
        ocrRegionals2.add(new OcrRegional(682, 16, 813, 62));
        ocrRegionals2.add(new OcrRegional(113, 220, 225, 246));
        ocrRegionals2.add(new OcrRegional(269, 188, 381, 232));
        ocrRegionals2.add(new OcrRegional(574, 156, 713, 190));
        ocrRegionals2.add(new OcrRegional(712, 155, 787, 190));
        ocrRegionals2.add(new OcrRegional(116, 314, 216, 341));
        ocrRegionals2.add(new OcrRegional(269, 286, 381, 329));
        ocrRegionals2.add(new OcrRegional(574, 253, 716, 284));
        ocrRegionals2.add(new OcrRegional(715, 253, 787, 284));
        ocrRegionals2.add(new OcrRegional(116, 412, 216, 438));
        ocrRegionals2.add(new OcrRegional(268, 382, 381, 426));
        ocrRegionals2.add(new OcrRegional(579, 351, 710, 378));
        ocrRegionals2.add(new OcrRegional(708, 351, 786, 378));
        ocrRegionals2.add(new OcrRegional(118, 507, 212, 534));
        ocrRegionals2.add(new OcrRegional(269, 480, 385, 520));
        ocrRegionals2.add(new OcrRegional(577, 442, 713, 475));
        ocrRegionals2.add(new OcrRegional(712, 442, 784, 475));
        ocrRegionals2.add(new OcrRegional(116, 600, 211, 629));
        ocrRegionals2.add(new OcrRegional(269, 575, 386, 614));
        ocrRegionals2.add(new OcrRegional(576, 539, 712, 573));
        ocrRegionals2.add(new OcrRegional(712, 540, 783, 573));
        // Second-half top box at index 21, at x 983 to 1092.
        ocrRegionals2.add(new OcrRegional(983, 14, 1092, 62));
        ocrRegionals2.add(new OcrRegional(893, 221, 967, 243));
        ocrRegionals2.add(new OcrRegional(1045, 194, 1151, 227));
        ocrRegionals2.add(new OcrRegional(1354, 158, 1493, 186));
        ocrRegionals2.add(new OcrRegional(1492, 156, 1558, 186));
        ocrRegionals2.add(new OcrRegional(893, 314, 969, 340));
        ocrRegionals2.add(new OcrRegional(1048, 289, 1152, 325));
        ocrRegionals2.add(new OcrRegional(1356, 253, 1490, 283));
        ocrRegionals2.add(new OcrRegional(1489, 254, 1560, 281));
        ocrRegionals2.add(new OcrRegional(893, 409, 975, 436));
        ocrRegionals2.add(new OcrRegional(1046, 385, 1152, 420));
        ocrRegionals2.add(new OcrRegional(1354, 349, 1489, 381));
        ocrRegionals2.add(new OcrRegional(1486, 351, 1563, 382));
        ocrRegionals2.add(new OcrRegional(887, 507, 974, 534));
        ocrRegionals2.add(new OcrRegional(1046, 482, 1149, 515));
        ocrRegionals2.add(new OcrRegional(1354, 442, 1489, 474));
        ocrRegionals2.add(new OcrRegional(1487, 444, 1557, 475));
        ocrRegionals2.add(new OcrRegional(893, 603, 977, 630));
        ocrRegionals2.add(new OcrRegional(1045, 578, 1157, 613));
        ocrRegionals2.add(new OcrRegional(1348, 542, 1489, 569));
        ocrRegionals2.add(new OcrRegional(1487, 542, 1561, 569));
        GLOBAL_SUMMARY_PAGE.put("1788*804", ocrRegionals2);

        // 2118*978
        List<OcrRegional> ocrRegionals3 = new ArrayList<>();
        // Same order at 2118*978, with rows stepping about 116 to 120 pixels.
        ocrRegionals3.add(new OcrRegional(807, 19, 944, 71));
        ocrRegionals3.add(new OcrRegional(113, 269, 225, 297));
        ocrRegionals3.add(new OcrRegional(295, 234, 439, 277));
        ocrRegionals3.add(new OcrRegional(665, 189, 839, 228));
        ocrRegionals3.add(new OcrRegional(837, 191, 931, 228));
        ocrRegionals3.add(new OcrRegional(113, 385, 222, 417));
        ocrRegionals3.add(new OcrRegional(295, 352, 441, 396));
        ocrRegionals3.add(new OcrRegional(665, 307, 835, 344));
        ocrRegionals3.add(new OcrRegional(834, 307, 931, 344));
        ocrRegionals3.add(new OcrRegional(113, 499, 229, 533));
        ocrRegionals3.add(new OcrRegional(295, 469, 439, 514));
        ocrRegionals3.add(new OcrRegional(665, 421, 837, 462));
        ocrRegionals3.add(new OcrRegional(837, 423, 931, 462));
        ocrRegionals3.add(new OcrRegional(115, 615, 229, 649));
        ocrRegionals3.add(new OcrRegional(298, 585, 442, 630));
        ocrRegionals3.add(new OcrRegional(665, 540, 839, 576));
        ocrRegionals3.add(new OcrRegional(837, 540, 933, 578));
        ocrRegionals3.add(new OcrRegional(111, 735, 231, 767));
        ocrRegionals3.add(new OcrRegional(297, 699, 439, 746));
        ocrRegionals3.add(new OcrRegional(673, 656, 839, 694));
        ocrRegionals3.add(new OcrRegional(835, 656, 929, 694));
        ocrRegionals3.add(new OcrRegional(1178, 19, 1313, 71));
        ocrRegionals3.add(new OcrRegional(1058, 267, 1172, 297));
        ocrRegionals3.add(new OcrRegional(1232, 234, 1384, 279));
        ocrRegionals3.add(new OcrRegional(1619, 189, 1786, 228));
        ocrRegionals3.add(new OcrRegional(1780, 187, 1876, 226));
        ocrRegionals3.add(new OcrRegional(1058, 383, 1170, 415));
        ocrRegionals3.add(new OcrRegional(1234, 350, 1387, 395));
        ocrRegionals3.add(new OcrRegional(1623, 309, 1784, 344));
        ocrRegionals3.add(new OcrRegional(1784, 307, 1872, 344));
        ocrRegionals3.add(new OcrRegional(1058, 501, 1163, 531));
        ocrRegionals3.add(new OcrRegional(1241, 467, 1385, 512));
        ocrRegionals3.add(new OcrRegional(1625, 426, 1782, 460));
        ocrRegionals3.add(new OcrRegional(1782, 428, 1868, 460));
        ocrRegionals3.add(new OcrRegional(1058, 621, 1165, 649));
        ocrRegionals3.add(new OcrRegional(1243, 587, 1384, 628));
        ocrRegionals3.add(new OcrRegional(1623, 544, 1784, 578));
        ocrRegionals3.add(new OcrRegional(1780, 544, 1872, 578));
        ocrRegionals3.add(new OcrRegional(1058, 739, 1168, 765));
        ocrRegionals3.add(new OcrRegional(1245, 703, 1382, 744));
        ocrRegionals3.add(new OcrRegional(1625, 658, 1784, 692));
        ocrRegionals3.add(new OcrRegional(1784, 658, 1870, 692));
        // Key for the third of six sizes in this table.
        GLOBAL_SUMMARY_PAGE.put("2118*978", ocrRegionals3);


        // 1764*814
        List<OcrRegional> ocrRegionals4 = new ArrayList<>();
        // Same order at 1764*814, with rows stepping about 93 to 100 pixels (223, 323, 416, 516,
        // 610).
        ocrRegionals4.add(new OcrRegional(676, 17, 785, 61));
        ocrRegionals4.add(new OcrRegional(96, 223, 180, 246));
        ocrRegionals4.add(new OcrRegional(247, 198, 365, 231));
        ocrRegionals4.add(new OcrRegional(568, 161, 696, 187));
        ocrRegionals4.add(new OcrRegional(696, 161, 771, 187));
        ocrRegionals4.add(new OcrRegional(96, 323, 180, 345));
        ocrRegionals4.add(new OcrRegional(245, 293, 369, 327));
        ocrRegionals4.add(new OcrRegional(568, 256, 697, 284));
        ocrRegionals4.add(new OcrRegional(697, 256, 771, 284));
        ocrRegionals4.add(new OcrRegional(96, 416, 185, 441));
        ocrRegionals4.add(new OcrRegional(247, 391, 367, 424));
        ocrRegionals4.add(new OcrRegional(568, 356, 696, 382));
        ocrRegionals4.add(new OcrRegional(697, 356, 769, 382));
        ocrRegionals4.add(new OcrRegional(97, 516, 180, 538));
        ocrRegionals4.add(new OcrRegional(250, 488, 367, 522));
        ocrRegionals4.add(new OcrRegional(565, 452, 697, 479));
        ocrRegionals4.add(new OcrRegional(697, 452, 771, 479));
        ocrRegionals4.add(new OcrRegional(96, 610, 183, 636));
        ocrRegionals4.add(new OcrRegional(247, 585, 367, 619));
        ocrRegionals4.add(new OcrRegional(563, 547, 699, 579));
        ocrRegionals4.add(new OcrRegional(702, 547, 774, 579));
        ocrRegionals4.add(new OcrRegional(981, 16, 1095, 59));
        ocrRegionals4.add(new OcrRegional(880, 221, 976, 248));
        ocrRegionals4.add(new OcrRegional(1035, 195, 1149, 232));
        ocrRegionals4.add(new OcrRegional(1353, 159, 1487, 187));
        ocrRegionals4.add(new OcrRegional(1487, 161, 1556, 187));
        ocrRegionals4.add(new OcrRegional(880, 320, 973, 345));
        ocrRegionals4.add(new OcrRegional(1037, 295, 1148, 327));
        ocrRegionals4.add(new OcrRegional(1352, 257, 1483, 285));
        ocrRegionals4.add(new OcrRegional(1484, 257, 1556, 285));
        ocrRegionals4.add(new OcrRegional(880, 419, 973, 441));
        ocrRegionals4.add(new OcrRegional(1037, 393, 1154, 426));
        ocrRegionals4.add(new OcrRegional(1352, 354, 1486, 384));
        ocrRegionals4.add(new OcrRegional(1484, 356, 1558, 384));
        ocrRegionals4.add(new OcrRegional(880, 511, 976, 540));
        ocrRegionals4.add(new OcrRegional(1031, 490, 1155, 524));
        ocrRegionals4.add(new OcrRegional(1353, 451, 1484, 479));
        ocrRegionals4.add(new OcrRegional(1484, 451, 1561, 479));
        ocrRegionals4.add(new OcrRegional(881, 611, 978, 636));
        ocrRegionals4.add(new OcrRegional(1035, 585, 1157, 619));
        ocrRegionals4.add(new OcrRegional(1355, 550, 1484, 575));
        ocrRegionals4.add(new OcrRegional(1484, 550, 1556, 575));
        GLOBAL_SUMMARY_PAGE.put("1764*814", ocrRegionals4);


        // 1820*1138
        List<OcrRegional> ocrRegionals5 = new ArrayList<>();
        // Same order at 1820*1138. The first column sits much closer to the left edge here (x 33)
        // than at the wider sizes, and rows step about 120 pixels.
        ocrRegionals5.add(new OcrRegional(668, 16, 790, 77));
        ocrRegionals5.add(new OcrRegional(33, 336, 157, 370));
        ocrRegionals5.add(new OcrRegional(181, 301, 289, 349));
        ocrRegionals5.add(new OcrRegional(512, 256, 681, 294));
        ocrRegionals5.add(new OcrRegional(681, 257, 768, 294));
        ocrRegionals5.add(new OcrRegional(35, 458, 155, 492));
        ocrRegionals5.add(new OcrRegional(182, 423, 289, 471));
        ocrRegionals5.add(new OcrRegional(512, 383, 679, 416));
        ocrRegionals5.add(new OcrRegional(678, 383, 768, 416));
        ocrRegionals5.add(new OcrRegional(35, 582, 154, 612));
        ocrRegionals5.add(new OcrRegional(186, 545, 289, 595));
        ocrRegionals5.add(new OcrRegional(512, 503, 678, 537));
        ocrRegionals5.add(new OcrRegional(678, 500, 768, 538));
        ocrRegionals5.add(new OcrRegional(33, 701, 157, 738));
        ocrRegionals5.add(new OcrRegional(187, 669, 287, 718));
        ocrRegionals5.add(new OcrRegional(510, 622, 673, 659));
        ocrRegionals5.add(new OcrRegional(674, 624, 773, 662));
        ocrRegionals5.add(new OcrRegional(33, 823, 157, 858));
        ocrRegionals5.add(new OcrRegional(187, 786, 290, 839));
        ocrRegionals5.add(new OcrRegional(509, 746, 674, 784));
        ocrRegionals5.add(new OcrRegional(676, 747, 776, 784));
        // Second half of the 1820*1138 list, again beginning with its top box at index 21.
        ocrRegionals5.add(new OcrRegional(1035, 21, 1158, 76));
        ocrRegionals5.add(new OcrRegional(908, 333, 1035, 370));
        ocrRegionals5.add(new OcrRegional(1057, 305, 1166, 349));
        ocrRegionals5.add(new OcrRegional(1382, 256, 1551, 293));
        ocrRegionals5.add(new OcrRegional(1552, 254, 1647, 293));
        ocrRegionals5.add(new OcrRegional(909, 455, 1038, 492));
        ocrRegionals5.add(new OcrRegional(1060, 424, 1163, 473));
        ocrRegionals5.add(new OcrRegional(1382, 381, 1551, 415));
        ocrRegionals5.add(new OcrRegional(1551, 379, 1649, 416));
        ocrRegionals5.add(new OcrRegional(908, 581, 1032, 613));
        ocrRegionals5.add(new OcrRegional(1053, 548, 1165, 595));
        ocrRegionals5.add(new OcrRegional(1383, 500, 1551, 538));
        ocrRegionals5.add(new OcrRegional(1552, 501, 1649, 540));
        ocrRegionals5.add(new OcrRegional(909, 701, 1036, 736));
        ocrRegionals5.add(new OcrRegional(1057, 673, 1162, 715));
        ocrRegionals5.add(new OcrRegional(1382, 622, 1551, 661));
        ocrRegionals5.add(new OcrRegional(1552, 622, 1647, 662));
        ocrRegionals5.add(new OcrRegional(908, 825, 1039, 858));
        ocrRegionals5.add(new OcrRegional(1060, 796, 1163, 839));
        ocrRegionals5.add(new OcrRegional(1387, 744, 1554, 784));
        ocrRegionals5.add(new OcrRegional(1556, 744, 1638, 784));
        GLOBAL_SUMMARY_PAGE.put("1820*1138", ocrRegionals5);

        // 1516*948
        List<OcrRegional> ocrRegionals6 = new ArrayList<>();
        // Same order at 1516*948, with rows stepping about 100 to 103 pixels (280, 383, 486, 585,
        // 687).
        ocrRegionals6.add(new OcrRegional(558, 12, 657, 67));
        ocrRegionals6.add(new OcrRegional(29, 280, 131, 307));
        ocrRegionals6.add(new OcrRegional(159, 253, 242, 291));
        ocrRegionals6.add(new OcrRegional(421, 216, 567, 244));
        ocrRegionals6.add(new OcrRegional(567, 217, 645, 244));
        ocrRegionals6.add(new OcrRegional(30, 383, 128, 408));
        ocrRegionals6.add(new OcrRegional(160, 356, 243, 392));
        ocrRegionals6.add(new OcrRegional(425, 317, 566, 347));
        ocrRegionals6.add(new OcrRegional(567, 319, 646, 347));
        ocrRegionals6.add(new OcrRegional(29, 486, 127, 511));
        ocrRegionals6.add(new OcrRegional(159, 457, 240, 494));
        ocrRegionals6.add(new OcrRegional(423, 419, 566, 450));
        ocrRegionals6.add(new OcrRegional(566, 420, 643, 450));
        ocrRegionals6.add(new OcrRegional(29, 585, 127, 612));
        ocrRegionals6.add(new OcrRegional(160, 557, 240, 595));
        ocrRegionals6.add(new OcrRegional(421, 518, 564, 552));
        ocrRegionals6.add(new OcrRegional(564, 518, 643, 550));
        ocrRegionals6.add(new OcrRegional(26, 687, 129, 712));
        ocrRegionals6.add(new OcrRegional(157, 660, 242, 698));
        ocrRegionals6.add(new OcrRegional(420, 617, 567, 655));
        ocrRegionals6.add(new OcrRegional(567, 616, 646, 653));
        // Second-half top box at index 21, spanning y 7 to 70.
        ocrRegionals6.add(new OcrRegional(862, 7, 974, 70));
        ocrRegionals6.add(new OcrRegional(755, 276, 867, 307));
        ocrRegionals6.add(new OcrRegional(883, 248, 969, 293));
        ocrRegionals6.add(new OcrRegional(1155, 214, 1294, 245));
        ocrRegionals6.add(new OcrRegional(1293, 213, 1376, 245));
        ocrRegionals6.add(new OcrRegional(755, 382, 867, 408));
        ocrRegionals6.add(new OcrRegional(883, 355, 969, 394));
        ocrRegionals6.add(new OcrRegional(1155, 317, 1296, 348));
        ocrRegionals6.add(new OcrRegional(1297, 317, 1372, 348));
        ocrRegionals6.add(new OcrRegional(756, 482, 862, 511));
        ocrRegionals6.add(new OcrRegional(882, 454, 970, 497));
        ocrRegionals6.add(new OcrRegional(1150, 418, 1297, 450));
        ocrRegionals6.add(new OcrRegional(1296, 418, 1376, 451));
        ocrRegionals6.add(new OcrRegional(756, 584, 867, 612));
        ocrRegionals6.add(new OcrRegional(887, 553, 969, 596));
        ocrRegionals6.add(new OcrRegional(1151, 522, 1296, 553));
        ocrRegionals6.add(new OcrRegional(1297, 521, 1376, 553));
        ocrRegionals6.add(new OcrRegional(755, 686, 866, 712));
        ocrRegionals6.add(new OcrRegional(882, 657, 972, 699));
        ocrRegionals6.add(new OcrRegional(1150, 619, 1297, 652));
        ocrRegionals6.add(new OcrRegional(1294, 617, 1375, 652));
        // This last put completes the table with the same six keys as the two others.
        GLOBAL_SUMMARY_PAGE.put("1516*948", ocrRegionals6);
    }
}
