package com.xiaomi.venus.gameaitmgplib.bean.net;

import java.util.List;

/**
 * 禁用阶段 服务端推荐禁用英雄
 */
public class TmgpServerBanHero {

    private String tipMsg;

    private List<BanHeroDetail> banRateHero;

    public String getTipMsg() {
        return tipMsg;
    }

    public List<BanHeroDetail> getBanRateHero() {
        return banRateHero;
    }

    public static class BanHeroDetail extends HeroDetail {

        // 禁用率
        private String banRate;

        public String getBanRate() {
            return banRate;
        }
    }
}
