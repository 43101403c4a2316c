package com.xiaomi.venus.gameaitftlib.bean.net;

import java.util.List;
import java.util.Objects;

/**
 * 服务端返回的云阵容推荐的战术家的结果
 */
public class TftRecommendRune {

    public  TftRecommendRune(){

    }

    public TftRecommendRune(TftRuneInfo bestRec, List<TftRuneInfo> lineupRec) {
        this.bestRec = bestRec;
        this.lineupRec = lineupRec;
    }

    /**
     * 最适合的符文
     */
    private TftRuneInfo bestRec;

    /**
     * 同阵容使用频率较高符文
     */
    private List<TftRuneInfo> lineupRec;

    public TftRuneInfo getBestRec() {
        return bestRec;
    }

    public void setBestRec(TftRuneInfo bestRec) {
        this.bestRec = bestRec;
    }

    public List<TftRuneInfo> getLineupRec() {
        return lineupRec;
    }

    public void setLineupRec(List<TftRuneInfo> lineupRec) {
        this.lineupRec = lineupRec;
    }

    /**
     * Equality covers both fields. lineupRec is compared element by element and in order, using
     * TftRuneInfo.equals. A subclass instance never equals this class, because getClass() must
     * match.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        TftRecommendRune rune = (TftRecommendRune) o;
        return Objects.equals(bestRec, rune.bestRec) &&
                Objects.equals(lineupRec, rune.lineupRec);
    }

    /**
     * Kept consistent with equals, and either field may be null.
     */
    @Override
    public int hashCode() {
        return Objects.hash(bestRec, lineupRec);
    }

    public static class TftRuneInfo {
        /**
         * 符文名称
         */
        private String runeName;

        /**
         * 选择理由
         */
        private String reason;

        /**
         * 符文图标
         */
        private String img;

        public TftRuneInfo(String runeName, String reason, String img) {
            this.runeName = runeName;
            this.reason = reason;
            this.img = img;
        }

        public TftRuneInfo() {
        }

        public String getRuneName() {
            return runeName;
        }

        public void setRuneName(String runeName) {
            this.runeName = runeName;
        }

        public String getReason() {
            return reason;
        }

        public void setReason(String reason) {
            this.reason = reason;
        }

        public String getImg() {
            return img;
        }

        public void setImg(String img) {
            this.img = img;
        }

        /**
         * All three strings take part, compared null-safely through Objects.equals. Two entries
         * that differ only in reason or img are not equal.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            TftRuneInfo info = (TftRuneInfo) o;
            return Objects.equals(runeName, info.runeName) &&
                    Objects.equals(reason, info.reason) &&
                    Objects.equals(img, info.img);
        }

        @Override
        public int hashCode() {
            return Objects.hash(runeName, reason, img);
        }
    }
}
