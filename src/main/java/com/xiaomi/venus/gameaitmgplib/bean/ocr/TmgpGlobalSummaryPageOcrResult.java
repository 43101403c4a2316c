/*
 * Holds the values read by OCR from a match summary page: a score for each side and a list of
 * per-hero rows for each side. Each row carries a hero name, score text, a Kda triple and gold. A
 * row counts as complete only when all four are filled and gold is not -1. The top-level isValid
 * counts complete rows across both lists and accepts the result at six or more, so a few
 * unreadable rows still pass.
 */
package com.xiaomi.venus.gameaitmgplib.bean.ocr;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class TmgpGlobalSummaryPageOcrResult {

    /**
     * Kill, death and assist counts as plain ints, with no range checks.
     */
    public static class Kda {
        public int k;
        public int d;
        public int a;

        @Override
        public String toString() {
            return "Kda{" +
                    "k=" + k +
                    ", d=" + d +
                    ", a=" + a +
                    '}';
        }
    }

    public static class TeammateInfo {
        public String heroName;
        public Kda kda;
        public String score;
        public int gold;

        @Override
        public String toString() {
            return "TeammateInfo{" +
                    "heroName='" + heroName + '\'' +
                    ", kda='" + kda + '\'' +
                    ", score='" + score + '\'' +
                    ", gold=" + gold +
                    '}';
        }

        /**
         * Only -1 counts as missing gold, so a row whose gold was never set (default 0) still
         * passes.
         */
        public boolean isValid() {
            return !TextUtils.isEmpty(heroName)
                    && !TextUtils.isEmpty(score)
                    && kda != null
                    && gold != -1;
        }
    }

    public static class RivalInfo {
        public String heroName;
        public String score;
        public Kda kda;
        public int gold;

        @Override
        public String toString() {
            return "RivalInfo{" +
                    "heroName='" + heroName + '\'' +
                    ", score='" + score + '\'' +
                    ", kda='" + kda + '\'' +
                    ", gold=" + gold +
                    '}';
        }

        /**
         * Same completeness rule as TeammateInfo.isValid.
         */
        public boolean isValid() {
            return !TextUtils.isEmpty(heroName)
                    && !TextUtils.isEmpty(score)
                    && kda != null
                    && gold != -1;
        }
    }

    public int teammateScore;
    public List<TeammateInfo> teammateInfoArr;
    public int rivalScore;
    public List<RivalInfo> rivalInfoArr;

    public TmgpGlobalSummaryPageOcrResult() {
        // Both lists exist from construction, so callers append rows, and isValid sees null only
        // if a list is reassigned.
        teammateInfoArr = new ArrayList<>();
        rivalInfoArr = new ArrayList<>();
    }

    /**
     * 判定结果是否完整
     */
    public boolean isValid() {
        // Rows from both sides are pooled. Example: five complete teammates and one complete rival
        // give 6, which passes; five and zero give 5, which fails.
        int validCount = 0;
        for (int i = 0; i < teammateInfoArr.size(); i++) {
            if (teammateInfoArr.get(i).isValid()) {
                validCount++;
            }
        }
        for (int i = 0; i < rivalInfoArr.size(); i++) {
            if (rivalInfoArr.get(i).isValid()) {
                validCount++;
            }
        }
        if (validCount >= 6) {
            return true;
        }
        return false;
    }

    @Override
    public String toString() {
        return "TmgpGlobalSummaryPageOcrResult{" +
                "teammateScore=" + teammateScore +
                ", teammateInfo=" + teammateInfoArr +
                ", rivalScore=" + rivalScore +
                ", rivalInfo=" + rivalInfoArr +
                '}';
    }

}
