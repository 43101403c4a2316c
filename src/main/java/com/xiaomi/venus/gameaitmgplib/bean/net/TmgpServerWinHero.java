/*
 * Models a server reply that recommends high win-rate heroes when no guidance prompt exists,
 * holding a tip message, a style id and a list of WinHeroDetail entries. WinHeroDetail adds only a
 * win-rate string to HeroDetail, and neither class here overrides equals or hashCode.
 */
package com.xiaomi.venus.gameaitmgplib.bean.net;

import java.util.List;

/**
 * 无推荐指引 服务端推荐高胜率英雄
 */
public class TmgpServerWinHero {
    private String tipMsg;
    private String styleId;

    private List<WinHeroDetail> winRateHero;

    public String getTipMsg() {
        return tipMsg;
    }

    public void setTipMsg(String tipMsg) {
        this.tipMsg = tipMsg;
    }

    public String getStyleId() {
        return styleId;
    }

    public void setStyleId(String styleId) {
        this.styleId = styleId;
    }

    public List<WinHeroDetail> getWinRateHero() {
        return winRateHero;
    }

    public void setWinRateHero(List<WinHeroDetail> winRateHero) {
        this.winRateHero = winRateHero;
    }

    public static class WinHeroDetail extends HeroDetail {

        // 历史胜率
        private String winRate;

        public String getWinRate() {
            return winRate;
        }

        /**
         * The rate is kept as a string, so it is stored exactly as given, with no numeric parsing
         * or range check.
         */
        public void setWinRate(String winRate) {
            this.winRate = winRate;
        }
    }
}
