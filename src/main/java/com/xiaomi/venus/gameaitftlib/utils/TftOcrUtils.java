/*
 * Holds OCR rectangles for the five shop-hero slots at three screen resolutions, with one set for
 * each landscape direction. A static block fills the lists in slot order and files them in two
 * maps keyed by a resolution string. improveTftStoreInfoDetail picks a list by orientation and the
 * bitmap's resolution, runs region OCR once, and writes each slot's text into the matching hero's
 * type. It returns false when the detail is missing, the resolution has no entry, or the OCR call
 * throws.
 */
package com.xiaomi.venus.gameaitftlib.utils;

import com.xiaomi.ocr.OcrRegional;
import com.xiaomi.venus.gameaibasesolib.bean.BitmapData;
import com.xiaomi.venus.gameaiocrsolib.AiOcrStaticControl;
import com.xiaomi.venus.gameaitftlib.bean.model.TftStoreInfoDetail;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TftOcrUtils {
    /**
     * The keys must equal bitmapData.getResolution() exactly. Any other resolution finds no
     * rectangles.
     */
    private final static String RESOLUTION_2400_1080 = "2400*1080";
    private final static String RESOLUTION_2772_1280 = "2772*1280";
    private final static String RESOLUTION_3008_1880 = "3008*1880";

    /**
     * Across the five slots the first and third arguments step by about 386 px, while the second
     * and fourth stay at 438 and 478.
     */
    private final static OcrRegional ocrResolution2400_1080_1_hero_positive = new OcrRegional(440, 438, 775, 478);
    private final static OcrRegional ocrResolution2400_1080_2_hero_positive = new OcrRegional(826, 438, 1161, 478);
    private final static OcrRegional ocrResolution2400_1080_3_hero_positive = new OcrRegional(1212, 438, 1547, 478);
    private final static OcrRegional ocrResolution2400_1080_4_hero_positive = new OcrRegional(1598, 438, 1933, 478);
    private final static OcrRegional ocrResolution2400_1080_5_hero_positive = new OcrRegional(1986, 438, 2318, 478);
    /**
     * Each list holds five rectangles, and index i serves hero i+1.
     */
    private final static List<OcrRegional> ocrResolution2400_1080_positive = new ArrayList<>();

    /**
     * The slots step by 458 px in the first and third arguments, between 507 and 594 in the other
     * two.
     */
    private final static OcrRegional ocrResolution2772_1280_1_hero_positive = new OcrRegional(431, 507, 753, 594);
    private final static OcrRegional ocrResolution2772_1280_2_hero_positive = new OcrRegional(889, 507, 1211, 594);
    private final static OcrRegional ocrResolution2772_1280_3_hero_positive = new OcrRegional(1347, 507, 1669, 594);
    private final static OcrRegional ocrResolution2772_1280_4_hero_positive = new OcrRegional(1805, 507, 2127, 594);
    private final static OcrRegional ocrResolution2772_1280_5_hero_positive = new OcrRegional(2263, 507, 2585, 594);
    private final static List<OcrRegional> ocrResolution2772_1280_positive = new ArrayList<>();

    /**
     * The slots step by 377 px, on the 1783 to 1845 band.
     */
    private final static OcrRegional ocrResolution3008_1880_1_hero_positive = new OcrRegional(763, 1783, 975, 1845);
    private final static OcrRegional ocrResolution3008_1880_2_hero_positive = new OcrRegional(1140, 1783, 1352, 1845);
    private final static OcrRegional ocrResolution3008_1880_3_hero_positive = new OcrRegional(1517, 1783, 1729, 1845);
    private final static OcrRegional ocrResolution3008_1880_4_hero_positive = new OcrRegional(1894, 1783, 2106, 1845);
    private final static OcrRegional ocrResolution3008_1880_5_hero_positive = new OcrRegional(2271, 1783, 2483, 1845);
    private final static List<OcrRegional> ocrResolution3008_1880_positive = new ArrayList<>();

    /**
     * Lookup table for isLeft == true. It is public and mutable, so entries added elsewhere also
     * become usable resolutions.
     */
    public final static Map<String, List<OcrRegional>> ocrResolutions_positive = new HashMap<>();

    /**
     * The same row as the positive 2400*1080 set, shifted about 39 to 42 px toward smaller first
     * and third arguments.
     */
    private final static OcrRegional ocrResolution2400_1080_1_hero_reverse = new OcrRegional(401, 438, 735, 478);
    private final static OcrRegional ocrResolution2400_1080_2_hero_reverse = new OcrRegional(787, 438, 1120, 478);
    private final static OcrRegional ocrResolution2400_1080_3_hero_reverse = new OcrRegional(1173, 438, 1506, 478);
    private final static OcrRegional ocrResolution2400_1080_4_hero_reverse = new OcrRegional(1558, 438, 1892, 478);
    private final static OcrRegional ocrResolution2400_1080_5_hero_reverse = new OcrRegional(1944, 438, 2278, 478);
    private final static List<OcrRegional> ocrResolution2400_1080_reverse = new ArrayList<>();

    /**
     * Shifted 47 px from the positive 2772*1280 set, for example 431 to 384.
     */
    private final static OcrRegional ocrResolution2772_1280_1_hero_reverse = new OcrRegional(384, 507, 706, 594);
    private final static OcrRegional ocrResolution2772_1280_2_hero_reverse = new OcrRegional(842, 507, 1164, 594);
    private final static OcrRegional ocrResolution2772_1280_3_hero_reverse = new OcrRegional(1300, 507, 1622, 594);
    private final static OcrRegional ocrResolution2772_1280_4_hero_reverse = new OcrRegional(1758, 507, 2080, 594);
    private final static OcrRegional ocrResolution2772_1280_5_hero_reverse = new OcrRegional(2216, 507, 2538, 594);
    private final static List<OcrRegional> ocrResolution2772_1280_reverse = new ArrayList<>();

    /**
     * Identical to the positive 3008*1880 rectangles, so both directions read the same regions at
     * this resolution.
     */
    private final static OcrRegional ocrResolution3008_1880_1_hero_reverse = new OcrRegional(763, 1783, 975, 1845);
    private final static OcrRegional ocrResolution3008_1880_2_hero_reverse = new OcrRegional(1140, 1783, 1352, 1845);
    private final static OcrRegional ocrResolution3008_1880_3_hero_reverse = new OcrRegional(1517, 1783, 1729, 1845);
    private final static OcrRegional ocrResolution3008_1880_4_hero_reverse = new OcrRegional(1894, 1783, 2106, 1845);
    private final static OcrRegional ocrResolution3008_1880_5_hero_reverse = new OcrRegional(2271, 1783, 2483, 1845);
    private final static List<OcrRegional> ocrResolution3008_1880_reverse = new ArrayList<>();

    /**
     * Lookup table for isLeft == false.
     */
    public final static Map<String, List<OcrRegional>> ocrResolutions_reverse = new HashMap<>();

    static {
        // The order of adding matters: positions 0 to 4 are read back as heroes 1 to 5 in
        // improveTftStoreInfoDetail.
        ocrResolution2400_1080_positive.add(ocrResolution2400_1080_1_hero_positive);
        ocrResolution2400_1080_positive.add(ocrResolution2400_1080_2_hero_positive);
        ocrResolution2400_1080_positive.add(ocrResolution2400_1080_3_hero_positive);
        ocrResolution2400_1080_positive.add(ocrResolution2400_1080_4_hero_positive);
        ocrResolution2400_1080_positive.add(ocrResolution2400_1080_5_hero_positive);
        ocrResolutions_positive.put(RESOLUTION_2400_1080, ocrResolution2400_1080_positive);
        ocrResolution2400_1080_reverse.add(ocrResolution2400_1080_1_hero_reverse);
        ocrResolution2400_1080_reverse.add(ocrResolution2400_1080_2_hero_reverse);
        ocrResolution2400_1080_reverse.add(ocrResolution2400_1080_3_hero_reverse);
        ocrResolution2400_1080_reverse.add(ocrResolution2400_1080_4_hero_reverse);
        ocrResolution2400_1080_reverse.add(ocrResolution2400_1080_5_hero_reverse);
        ocrResolutions_reverse.put(RESOLUTION_2400_1080, ocrResolution2400_1080_reverse);

        ocrResolution2772_1280_positive.add(ocrResolution2772_1280_1_hero_positive);
        ocrResolution2772_1280_positive.add(ocrResolution2772_1280_2_hero_positive);
        ocrResolution2772_1280_positive.add(ocrResolution2772_1280_3_hero_positive);
        ocrResolution2772_1280_positive.add(ocrResolution2772_1280_4_hero_positive);
        ocrResolution2772_1280_positive.add(ocrResolution2772_1280_5_hero_positive);
        ocrResolutions_positive.put(RESOLUTION_2772_1280, ocrResolution2772_1280_positive);
        ocrResolution2772_1280_reverse.add(ocrResolution2772_1280_1_hero_reverse);
        ocrResolution2772_1280_reverse.add(ocrResolution2772_1280_2_hero_reverse);
        ocrResolution2772_1280_reverse.add(ocrResolution2772_1280_3_hero_reverse);
        ocrResolution2772_1280_reverse.add(ocrResolution2772_1280_4_hero_reverse);
        ocrResolution2772_1280_reverse.add(ocrResolution2772_1280_5_hero_reverse);
        ocrResolutions_reverse.put(RESOLUTION_2772_1280, ocrResolution2772_1280_reverse);

        ocrResolution3008_1880_positive.add(ocrResolution3008_1880_1_hero_positive);
        ocrResolution3008_1880_positive.add(ocrResolution3008_1880_2_hero_positive);
        ocrResolution3008_1880_positive.add(ocrResolution3008_1880_3_hero_positive);
        ocrResolution3008_1880_positive.add(ocrResolution3008_1880_4_hero_positive);
        ocrResolution3008_1880_positive.add(ocrResolution3008_1880_5_hero_positive);
        ocrResolutions_positive.put(RESOLUTION_3008_1880, ocrResolution3008_1880_positive);
        ocrResolution3008_1880_reverse.add(ocrResolution3008_1880_1_hero_reverse);
        ocrResolution3008_1880_reverse.add(ocrResolution3008_1880_2_hero_reverse);
        ocrResolution3008_1880_reverse.add(ocrResolution3008_1880_3_hero_reverse);
        ocrResolution3008_1880_reverse.add(ocrResolution3008_1880_4_hero_reverse);
        ocrResolution3008_1880_reverse.add(ocrResolution3008_1880_5_hero_reverse);
        ocrResolutions_reverse.put(RESOLUTION_3008_1880, ocrResolution3008_1880_reverse);
    }

    /**
     * Overwrites each hero's type with OCR text from its slot. true means OCR ran, not that every
     * slot produced text.
     */
    public static boolean improveTftStoreInfoDetail(TftStoreInfoDetail detail, boolean isLeft, BitmapData bitmapData) {
        // Only the hero list is checked here, though the five heroes are later reached through
        // getHero1 to getHero5.
        if(detail == null || detail.getHeroList() == null){
            return false;
        }
        List<OcrRegional> ocrRegionals;
        if(isLeft){
            // An unlisted resolution, or a null one, gives a null list from the HashMap and leads
            // to false.
            ocrRegionals = ocrResolutions_positive.get(bitmapData.getResolution());
        }else {
            ocrRegionals = ocrResolutions_reverse.get(bitmapData.getResolution());
        }

        if(ocrRegionals == null){
            return false;
        }

        Map<OcrRegional, String> result = null;
        try {
            // One OCR call covers all five rectangles. The result is keyed by OcrRegional, so it
            // is read back with the same instances that were passed in.
            result = AiOcrStaticControl.getInstance().doOCRRegionRecognizeDetail(bitmapData, ocrRegionals);
        }catch (Exception e){
            return false;
        }

        // These lines are outside the try, so an exception here reaches the caller instead of
        // returning false. A slot missing from the result sets that hero's type to null.
        detail.getHero1().setType(result.get(ocrRegionals.get(0)));
        detail.getHero2().setType(result.get(ocrRegionals.get(1)));
        detail.getHero3().setType(result.get(ocrRegionals.get(2)));
        detail.getHero4().setType(result.get(ocrRegionals.get(3)));
        detail.getHero5().setType(result.get(ocrRegionals.get(4)));
        return true;

    }
}
