package com.xiaomi.venus.gameaitmgplib.bean.net;

import java.util.List;

/**
 * 禁用阶段 服务端推荐禁用英雄
 */
public class TmgpServerBanHero {

    private String tipMsg;
    private String styleId;

    private List<BanHeroDetail> banRateHero;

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

    public List<BanHeroDetail> getBanRateHero() {
        return banRateHero;
    }

    public void setBanRateHero(List<BanHeroDetail> banRateHero) {
        this.banRateHero = banRateHero;
    }

    public static class BanHeroDetail extends HeroDetail {

        // 禁用率
        private String banRate;

        public String getBanRate() {
            return banRate;
        }

        public void setBanRate(String banRate) {
            this.banRate = banRate;
        }
    }
}
