package com.xiaomi.venus.gameaitftlib.bean.model;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * One reading of the shop for the auto-pick thread: resolution, gold and the five slots.
 */
public class TftStoreHeroDetail {
    private static final int REFRESH_MONEY = 2;

    private final String bitmapResolution;
    private final long money;
    private final List<HeroDetail> heroList = new ArrayList<>();

    public TftStoreHeroDetail(String resolution, String money, TftStoreInfoDetail info) {
        this.bitmapResolution = resolution;
        this.money = parseLong(money);
        if (info != null) {
            heroList.add(new HeroDetail(info.getHero1()));
            heroList.add(new HeroDetail(info.getHero2()));
            heroList.add(new HeroDetail(info.getHero3()));
            heroList.add(new HeroDetail(info.getHero4()));
            heroList.add(new HeroDetail(info.getHero5()));
        }
    }

    private static long parseLong(String value) {
        try {
            return Long.parseLong(value.trim());
        } catch (Exception e) {
            return -1;
        }
    }

    public String getBitmapResolution() {
        return bitmapResolution;
    }

    public long getMoney() {
        return money;
    }

    public int getRefreshMoney() {
        return REFRESH_MONEY;
    }

    public List<HeroDetail> getHeroList() {
        return heroList;
    }

    public boolean heroEqual(TftStoreHeroDetail other) {
        if (other == null || other.heroList.size() != heroList.size()) {
            return false;
        }
        for (int i = 0; i < heroList.size(); i++) {
            if (!TextUtils.equals(heroList.get(i).getHero(), other.heroList.get(i).getHero())) {
                return false;
            }
        }
        return true;
    }

    public boolean hasBuy() {
        for (HeroDetail hero : heroList) {
            if (hero.isBuyState()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Gold must be read and all five names; on the last try one name is enough.
     */
    public boolean checkValid(boolean lastTime) {
        if (money < 0 || heroList.size() != 5) {
            return false;
        }
        int names = 0;
        for (HeroDetail hero : heroList) {
            if (!TextUtils.isEmpty(hero.getHero())) {
                names++;
            }
        }
        return lastTime ? names > 0 : names == heroList.size();
    }

    public static class HeroDetail {
        private final String hero;
        private final int heroMoney;
        private boolean buyState = false;

        HeroDetail(TftStoreInfoDetail.TftStoreHeroItem item) {
            hero = item == null ? null : item.getType();
            heroMoney = item == null ? 0 : (int) Math.max(0, parseLong(item.getCost()));
        }

        public String getHero() {
            return hero;
        }

        public int getHeroMoney() {
            return heroMoney;
        }

        public boolean isBuyState() {
            return buyState;
        }

        public void setBuyState(boolean buyState) {
            this.buyState = buyState;
        }
    }
}
