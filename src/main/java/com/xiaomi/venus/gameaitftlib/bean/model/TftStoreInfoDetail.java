package com.xiaomi.venus.gameaitftlib.bean.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Shop model answer: the five shop slots, each with the hero name (type) and its price (cost).
 */
public class TftStoreInfoDetail {
    private TftStoreHeroItem hero1;
    private TftStoreHeroItem hero2;
    private TftStoreHeroItem hero3;
    private TftStoreHeroItem hero4;
    private TftStoreHeroItem hero5;

    public TftStoreHeroItem getHero1() {
        return hero1;
    }

    public TftStoreHeroItem getHero2() {
        return hero2;
    }

    public TftStoreHeroItem getHero3() {
        return hero3;
    }

    public TftStoreHeroItem getHero4() {
        return hero4;
    }

    public TftStoreHeroItem getHero5() {
        return hero5;
    }

    /**
     * The five hero names in slot order, or null when the answer lacks a slot.
     */
    public List<String> getHeroList() {
        if (hero1 == null || hero2 == null || hero3 == null || hero4 == null || hero5 == null) {
            return null;
        }
        List<String> heroes = new ArrayList<>();
        heroes.add(hero1.getType());
        heroes.add(hero2.getType());
        heroes.add(hero3.getType());
        heroes.add(hero4.getType());
        heroes.add(hero5.getType());
        return heroes;
    }

    public static class TftStoreHeroItem {
        private String type;
        private String cost;

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getCost() {
            return cost;
        }
    }
}
