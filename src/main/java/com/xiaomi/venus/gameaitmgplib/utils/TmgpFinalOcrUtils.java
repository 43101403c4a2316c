/*
 * Turns OCR text from three kinds of game result screenshots into result beans. Each public entry
 * point looks up the screen regions for the bitmap's resolution and runs region OCR over them. It
 * then checks that the region count matches the fixed index layout it expects, strips carriage
 * returns from the text in place, and reads entries by their position in the region list. Helpers
 * split label-plus-number text into map entries, drop digits from names, parse kill/death/assist
 * triples and turn unparsable numbers into -1. A failed check returns null, and so does any
 * exception raised inside an entry point.
 */
package com.xiaomi.venus.gameaitmgplib.utils;

import android.text.TextUtils;

import com.xiaomi.ocr.OcrRegional;
import com.xiaomi.venus.gameaibaselib.utils.LogUtils;
import com.xiaomi.venus.gameaibasesolib.bean.BitmapData;
import com.xiaomi.venus.gameaiocrsolib.AiOcrStaticControl;
import com.xiaomi.venus.gameaitmgplib.bean.ocr.TmgpGlobalSummaryPageOcrResult;
import com.xiaomi.venus.gameaitmgplib.bean.ocr.TmgpPersonalPageAndDetailOcrResult;
import com.xiaomi.venus.gameaitmgplib.bean.ocr.location.TmgpFinalOcrLocations;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * Holds no per-call state: every method is static, each call builds a new result object, and the
 * only static field is the log tag.
 */
public class TmgpFinalOcrUtils {

    public static String TAG = "TmgpOcrUtils";

    /**
     * Reads the personal summary page, which needs exactly 8 regions. Indices 0–3 are copied as
     * raw text into score, level, title and mvp. Indices 4–6 each hold one label-plus-number
     * string for the route, team and combat maps. Index 7 is the hero name with its digits
     * removed. Returns null if the resolution has no region list, the count differs, OCR yields
     * nothing, or anything throws, for example when bitmapData is null.
     */
    public static TmgpPersonalPageAndDetailOcrResult getPersonalPageOrcResult(BitmapData bitmapData) {
        try {
            TmgpPersonalPageAndDetailOcrResult ocrResult = new TmgpPersonalPageAndDetailOcrResult();

            List<OcrRegional> locations = TmgpFinalOcrLocations.PERSONAL_SUMMARY_PAGE.get(bitmapData.getResolution());

            // Texts are later fetched with the same OcrRegional objects taken from locations, so
            // the map's keys must match those entries.
            Map<OcrRegional, String> ocrRegionalStringMap = AiOcrStaticControl.getInstance().doOCRRegionRecognizeDetail(bitmapData, locations);

            // These checks protect the fixed indices below: with fewer than 8 regions,
            // locations.get(7) would throw, and any count other than 8 is rejected outright.
            if (locations == null || locations.isEmpty()) {
                LogUtils.e(TAG, "getPersonalPageOrcResult:locations is null");
                return null;
            }
            //判断locations数量
            if (locations.size() != 8) {
                LogUtils.e(TAG, "getPersonalPageOrcResult:locations size is not 8");
                return null;
            }

            // An empty OCR result returns null rather than a bean whose fields are all null.
            if (ocrRegionalStringMap == null || ocrRegionalStringMap.isEmpty()) {
                LogUtils.e(TAG, "getPersonalPageOrcResult:ocrRegionalStringMap is null");
                return null;
            }

            // Runs before any field is read, so every stored string is already free of carriage
            // returns.
            refineOcrResult(locations,ocrRegionalStringMap);

            // A region with no entry in the map gives null here, and that null is stored
            // unchanged.
            ocrResult.score = ocrRegionalStringMap.get(locations.get(0));
            ocrResult.level = ocrRegionalStringMap.get(locations.get(1));
            ocrResult.title = ocrRegionalStringMap.get(locations.get(2));
            ocrResult.mvp = ocrRegionalStringMap.get(locations.get(3));

            // Each call adds at most one entry. Text with no digit, or a null value, leaves the
            // target map untouched.
            convertAndAddToMap(ocrRegionalStringMap.get(locations.get(4)), ocrResult.routePerformanceMap);
            convertAndAddToMap(ocrRegionalStringMap.get(locations.get(5)), ocrResult.teamPerformanceMap);
            convertAndAddToMap(ocrRegionalStringMap.get(locations.get(6)), ocrResult.combatPerformanceMap);

            // For example, text "Hero12" becomes "Hero". A region with no text gives an empty
            // string, not null.
            ocrResult.hero = removeDigitsUsingStream(ocrRegionalStringMap.get(locations.get(7)));

            LogUtils.i(TAG, "getPersonalPageOrcResult:result is " + ocrResult, true);
            return ocrResult;
        } catch (Exception e) {
            // The exception is only printed; control falls through to the final return null.
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 将字符串按左右分割为键值对，并将左半部分作为key，右半部分作为value，存入到map中
     * @param inputString : 输入的字符串
     * @param map : 要存入的map
     */
    private static void convertAndAddToMap(String inputString, Map<String, Object> map) {
        // Null or empty text adds nothing to the map.
        if (TextUtils.isEmpty(inputString)) {
            return;
        }
        // Stays -1 when the text contains no digit at all, and no entry is added in that case.
        int splitIndex = -1;
        for (int i = 0; i < inputString.length(); i++) {
            char currentChar = inputString.charAt(i);
            if (Character.isDigit(currentChar)) {
                splitIndex = i;
                break;
            }
        }

        // Splits at the first digit: "Kills12" gives key "Kills" and value "12". The value keeps
        // everything after that digit, so "Rate45%" stores "45%". An existing key is overwritten.
        if (splitIndex != -1) {
            String key = inputString.substring(0, splitIndex);
            String value = inputString.substring(splitIndex);
            map.put(key, value);
        }
    }

    /**
     * 根据移除字符串中的所有数字
     * @param inputString : 输入的字符串
     * @return String 移除数字后的字符串
     */
    private static String removeDigitsUsingStream(String inputString) {
        // Null maps to an empty string, so the hero field read through this method is never null.
        if (inputString == null) {
            return "";
        }
        // Character.isDigit also matches non-ASCII decimal digits, such as full-width ones, so
        // those are removed as well.
        return inputString.chars()
                          .filter(c -> !Character.isDigit(c))
                          .mapToObj(c -> String.valueOf((char) c))
                          .collect(Collectors.joining());
    }



    /**
     * Reads the personal detail page, which needs exactly 22 regions. Indices 0–3 fill score,
     * level, title and mvp as raw text. The other 18 form three blocks of six (4–9, 10–15, 16–21),
     * and each block gives one key/value pair to the route, team and combat maps in that order. So
     * the route map takes (4,5), (10,11) and (16,17). No hero field is set here. Every failure
     * returns null.
     */
    public static TmgpPersonalPageAndDetailOcrResult getPersonalDetailOrcResult(BitmapData bitmapData) {
        try {
            TmgpPersonalPageAndDetailOcrResult ocrResult = new TmgpPersonalPageAndDetailOcrResult();

            List<OcrRegional> locations = TmgpFinalOcrLocations.PERSONAL_SUMMARY_DETAIL_PAGE.get(bitmapData.getResolution());

            Map<OcrRegional, String> ocrRegionalStringMap = AiOcrStaticControl.getInstance().doOCRRegionRecognizeDetail(bitmapData, locations);

            // Any count other than 22 is rejected, because the reads below use every index up to
            // 21.
            if (locations == null || locations.isEmpty()) {
                LogUtils.e(TAG, "getPersonalDetailOrcResult:locations is null");
                return null;
            }
            //判断locations数量
            if (locations.size() != 22) {
                LogUtils.e(TAG, "getPersonalDetailOrcResult:locations size is not 22");
                return null;
            }
            if (ocrRegionalStringMap == null || ocrRegionalStringMap.isEmpty()) {
                LogUtils.e(TAG, "getPersonalDetailOrcResult:ocrRegionalStringMap is null");
                return null;
            }
            // Strips carriage returns first, so both map keys and values are stored without them.
            refineOcrResult(locations,ocrRegionalStringMap);
            ocrResult.score = ocrRegionalStringMap.get(locations.get(0));
            ocrResult.level = ocrRegionalStringMap.get(locations.get(1));
            ocrResult.title = ocrRegionalStringMap.get(locations.get(2));
            ocrResult.mvp = ocrRegionalStringMap.get(locations.get(3));

            convertAndAddToMap(ocrRegionalStringMap.get(locations.get(4)), ocrRegionalStringMap.get(locations.get(5)),
                               ocrRegionalStringMap.get(locations.get(10)), ocrRegionalStringMap.get(locations.get(11)),
                               ocrRegionalStringMap.get(locations.get(16)), ocrRegionalStringMap.get(locations.get(17)), ocrResult.routePerformanceMap);

            convertAndAddToMap(ocrRegionalStringMap.get(locations.get(6)), ocrRegionalStringMap.get(locations.get(7)),
                               ocrRegionalStringMap.get(locations.get(12)), ocrRegionalStringMap.get(locations.get(13)),
                               ocrRegionalStringMap.get(locations.get(18)), ocrRegionalStringMap.get(locations.get(19)), ocrResult.teamPerformanceMap);

            convertAndAddToMap(ocrRegionalStringMap.get(locations.get(8)), ocrRegionalStringMap.get(locations.get(9)),
                               ocrRegionalStringMap.get(locations.get(14)), ocrRegionalStringMap.get(locations.get(15)),
                               ocrRegionalStringMap.get(locations.get(20)), ocrRegionalStringMap.get(locations.get(21)), ocrResult.combatPerformanceMap);

            LogUtils.i(TAG, "getPersonalDetailOrcResult:result is " + ocrResult, true);
            return ocrResult;
        } catch (Exception e) {
            // Only printed; the method then returns null.
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Stores each of the three key/value pairs only when both parts are non-empty. For example,
     * key2 "Assist" with an empty value2 is skipped. Pairs are applied in order, so a later pair
     * with the same key overwrites an earlier one.
     */
    private static void convertAndAddToMap(String key1, String value1, String key2, String value2,
                                           String key3, String value3, Map<String, Object> stringValueMap) {
        if (!TextUtils.isEmpty(key1) && !TextUtils.isEmpty(value1)) {
            stringValueMap.put(key1, value1);
        }
        if (!TextUtils.isEmpty(key2) && !TextUtils.isEmpty(value2)) {
            stringValueMap.put(key2, value2);
        }
        if (!TextUtils.isEmpty(key3) && !TextUtils.isEmpty(value3)) {
            stringValueMap.put(key3, value3);
        }
    }

    //查询某此战场结果，我方英雄是否在左侧
    public static TmgpGlobalSummaryPageOcrResult getGlobalOrcResult(BitmapData bitmapData, int teamSide) {
        // Reads the match-wide summary page, which needs exactly 42 regions. Index 0 is the left
        // side's score, and 1–20 are five groups of four (hero name, score, K/D/A text, gold) for
        // the left side. Index 21 is the right side's score, and 22–41 are the right side's five
        // groups. teamSide 1 treats the left side as teammates; -1 treats it as rivals.
        try {
            TmgpGlobalSummaryPageOcrResult ocrResult = new TmgpGlobalSummaryPageOcrResult();

            List<OcrRegional> locations = TmgpFinalOcrLocations.GLOBAL_SUMMARY_PAGE.get(bitmapData.getResolution());

            Map<OcrRegional, String> ocrRegionalStringMap = AiOcrStaticControl.getInstance().doOCRRegionRecognizeDetail(
                                                                    bitmapData, locations
                                                                );

            // Any count other than 42 returns null, because the reads below use every index from 0
            // to 41.
            if (locations == null || locations.isEmpty()) {
                LogUtils.e(TAG, "getGlobalOrcResult:locations is null");
                return null;
            }
            //判断locations数量
            if (locations.size() != 42) {
                LogUtils.e(TAG, "getGlobalOrcResult:locations size is not 42");
                return null;
            }
            if (ocrRegionalStringMap == null || ocrRegionalStringMap.isEmpty()) {
                LogUtils.e(TAG, "getGlobalOrcResult:ocrRegionalStringMap is null");
                return null;
            }

            // Only 1 and -1 are accepted; 0 or any other value returns null.
            if (teamSide != 1 && teamSide != -1) {
                LogUtils.e(TAG, "getGlobalOrcResult:teamSide is not 1 or -1");
                return null;
            }
            boolean isMyTeamLeftSide = false;
            if (teamSide == 1) {
                isMyTeamLeftSide = true;
            } else {
                isMyTeamLeftSide = false;
            }

            // Cleans the text before parsing; otherwise a trailing carriage return would make a
            // score or gold value parse to -1.
            refineOcrResult(locations,ocrRegionalStringMap);

            LogUtils.d(TAG, "我方英雄是否位于左侧：" + isMyTeamLeftSide);
            // With teamSide -1 the roles swap: teammateScore comes from index 21, rivalScore from
            // index 0, rivals from the groups starting at 1, 5, 9, 13 and 17, and teammates from
            // those starting at 22, 26, 30, 34 and 38. Each list is filled in region order, five
            // entries per side.
            if (isMyTeamLeftSide) {
                //我方数据
                ocrResult.teammateScore = parseInt(ocrRegionalStringMap.get(locations.get(0)));
                //敌方数据
                ocrResult.rivalScore = parseInt(ocrRegionalStringMap.get(locations.get(21)));
                //TeammateInfo
                ocrResult.teammateInfoArr.add(convertToTeammate(
                        ocrRegionalStringMap.get(locations.get(1)), ocrRegionalStringMap.get(locations.get(2)),
                        ocrRegionalStringMap.get(locations.get(3)), ocrRegionalStringMap.get(locations.get(4))));
                ocrResult.teammateInfoArr.add(convertToTeammate(
                        ocrRegionalStringMap.get(locations.get(5)), ocrRegionalStringMap.get(locations.get(6)),
                        ocrRegionalStringMap.get(locations.get(7)), ocrRegionalStringMap.get(locations.get(8))));
                ocrResult.teammateInfoArr.add(convertToTeammate(
                        ocrRegionalStringMap.get(locations.get(9)), ocrRegionalStringMap.get(locations.get(10)),
                        ocrRegionalStringMap.get(locations.get(11)), ocrRegionalStringMap.get(locations.get(12))));
                ocrResult.teammateInfoArr.add(convertToTeammate(
                        ocrRegionalStringMap.get(locations.get(13)), ocrRegionalStringMap.get(locations.get(14)),
                        ocrRegionalStringMap.get(locations.get(15)), ocrRegionalStringMap.get(locations.get(16))));
                ocrResult.teammateInfoArr.add(convertToTeammate(
                        ocrRegionalStringMap.get(locations.get(17)), ocrRegionalStringMap.get(locations.get(18)),
                        ocrRegionalStringMap.get(locations.get(19)), ocrRegionalStringMap.get(locations.get(20))));

                //RivalInfo
                ocrResult.rivalInfoArr.add(convertToRival(
                        ocrRegionalStringMap.get(locations.get(22)), ocrRegionalStringMap.get(locations.get(23)),
                        ocrRegionalStringMap.get(locations.get(24)), ocrRegionalStringMap.get(locations.get(25))));
                ocrResult.rivalInfoArr.add(convertToRival(
                        ocrRegionalStringMap.get(locations.get(26)), ocrRegionalStringMap.get(locations.get(27)),
                        ocrRegionalStringMap.get(locations.get(28)), ocrRegionalStringMap.get(locations.get(29))));
                ocrResult.rivalInfoArr.add(convertToRival(
                        ocrRegionalStringMap.get(locations.get(30)), ocrRegionalStringMap.get(locations.get(31)),
                        ocrRegionalStringMap.get(locations.get(32)), ocrRegionalStringMap.get(locations.get(33))));
                ocrResult.rivalInfoArr.add(convertToRival(
                        ocrRegionalStringMap.get(locations.get(34)), ocrRegionalStringMap.get(locations.get(35)),
                        ocrRegionalStringMap.get(locations.get(36)), ocrRegionalStringMap.get(locations.get(37))));
                ocrResult.rivalInfoArr.add(convertToRival(
                        ocrRegionalStringMap.get(locations.get(38)), ocrRegionalStringMap.get(locations.get(39)),
                        ocrRegionalStringMap.get(locations.get(40)), ocrRegionalStringMap.get(locations.get(41))));


            } else {
                //我方数据
                ocrResult.teammateScore = parseInt(ocrRegionalStringMap.get(locations.get(21)));
                //敌方数据
                ocrResult.rivalScore = parseInt(ocrRegionalStringMap.get(locations.get(0)));
                //RivalInfo
                ocrResult.rivalInfoArr.add(convertToRival(
                        ocrRegionalStringMap.get(locations.get(1)), ocrRegionalStringMap.get(locations.get(2)),
                        ocrRegionalStringMap.get(locations.get(3)), ocrRegionalStringMap.get(locations.get(4))));
                ocrResult.rivalInfoArr.add(convertToRival(
                        ocrRegionalStringMap.get(locations.get(5)), ocrRegionalStringMap.get(locations.get(6)),
                        ocrRegionalStringMap.get(locations.get(7)), ocrRegionalStringMap.get(locations.get(8))));
                ocrResult.rivalInfoArr.add(convertToRival(
                        ocrRegionalStringMap.get(locations.get(9)), ocrRegionalStringMap.get(locations.get(10)),
                        ocrRegionalStringMap.get(locations.get(11)), ocrRegionalStringMap.get(locations.get(12))));
                ocrResult.rivalInfoArr.add(convertToRival(
                        ocrRegionalStringMap.get(locations.get(13)), ocrRegionalStringMap.get(locations.get(14)),
                        ocrRegionalStringMap.get(locations.get(15)), ocrRegionalStringMap.get(locations.get(16))));
                ocrResult.rivalInfoArr.add(convertToRival(
                        ocrRegionalStringMap.get(locations.get(17)), ocrRegionalStringMap.get(locations.get(18)),
                        ocrRegionalStringMap.get(locations.get(19)), ocrRegionalStringMap.get(locations.get(20))));
                //TeammateInfo
                ocrResult.teammateInfoArr.add(convertToTeammate(
                        ocrRegionalStringMap.get(locations.get(22)), ocrRegionalStringMap.get(locations.get(23)),
                        ocrRegionalStringMap.get(locations.get(24)), ocrRegionalStringMap.get(locations.get(25))));
                ocrResult.teammateInfoArr.add(convertToTeammate(
                        ocrRegionalStringMap.get(locations.get(26)), ocrRegionalStringMap.get(locations.get(27)),
                        ocrRegionalStringMap.get(locations.get(28)), ocrRegionalStringMap.get(locations.get(29))));
                ocrResult.teammateInfoArr.add(convertToTeammate(
                        ocrRegionalStringMap.get(locations.get(30)), ocrRegionalStringMap.get(locations.get(31)),
                        ocrRegionalStringMap.get(locations.get(32)), ocrRegionalStringMap.get(locations.get(33))));
                ocrResult.teammateInfoArr.add(convertToTeammate(
                        ocrRegionalStringMap.get(locations.get(34)), ocrRegionalStringMap.get(locations.get(35)),
                        ocrRegionalStringMap.get(locations.get(36)), ocrRegionalStringMap.get(locations.get(37))));
                ocrResult.teammateInfoArr.add(convertToTeammate(
                        ocrRegionalStringMap.get(locations.get(38)), ocrRegionalStringMap.get(locations.get(39)),
                        ocrRegionalStringMap.get(locations.get(40)), ocrRegionalStringMap.get(locations.get(41))));
            }
            LogUtils.i(TAG, "getGlobalOrcResult:result is " + ocrResult, true);
            return ocrResult;
        } catch (Exception e) {
            e.printStackTrace();
            // Besides printing the stack trace, the message is logged as an error before the
            // method returns null.
            LogUtils.e(TAG, "getGlobalOrcResult: " + e.getMessage());
        }
        return null;
    }

    /**
     * Removes every carriage return from each non-empty text and writes the result back into the
     * same map, so callers read the cleaned values. For example, "7/3/12\r" becomes "7/3/12",
     * which gives an assist count of 12 instead of -1. Null or empty texts are skipped, so no new
     * entries appear.
     */
    private static void refineOcrResult(List<OcrRegional> locations, Map<OcrRegional, String> ocrRegionalStringMap) {
        for (int i = 0; i < locations.size(); i++) {
            String origin = ocrRegionalStringMap.get(locations.get(i));
            if (TextUtils.isEmpty(origin)) {
                continue;
            }
            // The regex "\\r" matches the carriage-return character only; line feeds stay in the
            // text.
            origin = origin.replaceAll("\\r", "");
            ocrRegionalStringMap.put(locations.get(i), origin);

        }
    }

    /**
     * Hero name and score are kept as raw text. The K/D/A string and gold are parsed into numbers.
     */
    private static TmgpGlobalSummaryPageOcrResult.TeammateInfo convertToTeammate(
            String heroName, String score, String kda, String gold) {
        TmgpGlobalSummaryPageOcrResult.TeammateInfo teammateInfo =
                new TmgpGlobalSummaryPageOcrResult.TeammateInfo();
        teammateInfo.heroName = heroName;
        teammateInfo.score = score;
        // "5/2/9" gives k=5, d=2, a=9. String.split drops trailing empty parts, so "5/2/" yields
        // two parts and kda is left unset. "5//9" yields three parts with d = -1.
        if (!TextUtils.isEmpty(kda)) {
            String[] split = kda.split("/");
            if (split.length == 3) {
                TmgpGlobalSummaryPageOcrResult.Kda k = new TmgpGlobalSummaryPageOcrResult.Kda();
                k.k = parseInt(split[0]);
                k.d = parseInt(split[1]);
                k.a = parseInt(split[2]);
                teammateInfo.kda = k;
            }
        }
        // Gold becomes -1 when the text is missing or is not a plain integer, for example "1,234".
        teammateInfo.gold = parseInt(gold);
        return teammateInfo;
    }

    /**
     * Mirrors convertToTeammate but builds a RivalInfo, with the same K/D/A split and -1 fallback
     * for unparsable numbers.
     */
    private static TmgpGlobalSummaryPageOcrResult.RivalInfo convertToRival(
        String heroName, String score, String kda, String gold) {
        TmgpGlobalSummaryPageOcrResult.RivalInfo rivalInfo =
                new TmgpGlobalSummaryPageOcrResult.RivalInfo();
        rivalInfo.heroName = heroName;
        rivalInfo.score = score;

        if (!TextUtils.isEmpty(kda)) {
            String[] split = kda.split("/");
            if (split.length == 3) {
                TmgpGlobalSummaryPageOcrResult.Kda k = new TmgpGlobalSummaryPageOcrResult.Kda();
                k.k = parseInt(split[0]);
                k.d = parseInt(split[1]);
                k.a = parseInt(split[2]);
                rivalInfo.kda = k;
            }
        }
        rivalInfo.gold = parseInt(gold);
        return rivalInfo;
    }

    /**
     * Returns -1 for null, empty, non-numeric or out-of-range text, for example "3000000000" or "
     * 12" with a leading space. Text that really reads "-1" gives the same value.
     */
    private static int parseInt(String str) {
        try {
            // Integer.parseInt throws NumberFormatException for null as well, so null also reaches
            // the catch and yields -1.
            return Integer.parseInt(str);
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
