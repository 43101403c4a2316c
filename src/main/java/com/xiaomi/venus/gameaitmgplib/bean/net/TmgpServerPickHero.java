/*
 * Models a server hero recommendation made when a guidance prompt exists. It holds a tip message,
 * a style id, the hero to play, our main hero, and lists of enemy main heroes, best partners and
 * restraining heroes. Fields are private behind plain getters and setters with no validation.
 * equals and hashCode cover all seven fields. Each nested subclass extends HeroDetail and calls
 * super.equals and super.hashCode before handling its own fields, so nested entries match only if
 * HeroDetail's equality also holds.
 */
package com.xiaomi.venus.gameaitmgplib.bean.net;

import java.util.List;
import java.util.Objects;

/**
 * 有推举指引 服务端推荐英雄
 */
public class TmgpServerPickHero {

    private String tipMsg;

    private String styleId;

    private HeroDetail playHero;

    private List<EnemyMainHero> enemyMainHero;

    private HeroDetail ourMainHero;

    private List<BestPartner> bestPartner;

    private List<RestrainHero> restrainHero;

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

    public HeroDetail getPlayHero() {
        return playHero;
    }

    public void setPlayHero(HeroDetail playHero) {
        this.playHero = playHero;
    }

    public List<EnemyMainHero> getEnemyMainHero() {
        return enemyMainHero;
    }

    public void setEnemyMainHero(List<EnemyMainHero> enemyMainHero) {
        this.enemyMainHero = enemyMainHero;
    }

    public HeroDetail getOurMainHero() {
        return ourMainHero;
    }

    public void setOurMainHero(HeroDetail ourMainHero) {
        this.ourMainHero = ourMainHero;
    }

    public List<BestPartner> getBestPartner() {
        return bestPartner;
    }

    public void setBestPartner(List<BestPartner> bestPartner) {
        this.bestPartner = bestPartner;
    }

    public List<RestrainHero> getRestrainHero() {
        return restrainHero;
    }

    public void setRestrainHero(List<RestrainHero> restrainHero) {
        this.restrainHero = restrainHero;
    }

    /**
     * Uses getClass rather than instanceof, so a subclass instance never equals a plain
     * TmgpServerPickHero; list fields compare through List.equals, which depends on element order.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        TmgpServerPickHero that = (TmgpServerPickHero) o;
        return Objects.equals(tipMsg, that.tipMsg) && Objects.equals(styleId, that.styleId) &&
                Objects.equals(playHero, that.playHero) && Objects.equals(enemyMainHero, that.enemyMainHero) &&
                Objects.equals(ourMainHero, that.ourMainHero) && Objects.equals(bestPartner, that.bestPartner)
                && Objects.equals(restrainHero, that.restrainHero);
    }

    /**
     * Hashes the same seven fields that equals compares, so equal objects get equal hashes;
     * changing any field after the object is put in a hash set or map key changes its hash.
     */
    @Override
    public int hashCode() {
        return Objects.hash(tipMsg, styleId, playHero, enemyMainHero, ourMainHero, bestPartner, restrainHero);
    }

    /**
     * Adds a remark string to the HeroDetail fields.
     */
    public static class RestrainHero extends HeroDetail {
        private String remark;

        public String getRemark() {
            return remark;
        }

        public void setRemark(String remark) {
            this.remark = remark;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            // The getClass check keeps a RestrainHero from equaling a BestPartner or another
            // HeroDetail subclass that has the same base fields.
            if (o == null || getClass() != o.getClass()) return false;
            // super.equals runs first, so whatever equality HeroDetail defines must hold before
            // the remark is compared.
            if (!super.equals(o)) return false;
            RestrainHero that = (RestrainHero) o;
            return Objects.equals(remark, that.remark);
        }

        @Override
        public int hashCode() {
            // Folds super.hashCode into the hash so the base part contributes, matching the order
            // of the equals chain.
            return Objects.hash(super.hashCode(), remark);
        }
    }

    /**
     * Adds a heroDesc string to the HeroDetail fields; equality requires the base check and
     * heroDesc to match.
     */
    public static class BestPartner extends HeroDetail {
        private String heroDesc;

        public String getHeroDesc() {
            return heroDesc;
        }

        public void setHeroDesc(String heroDesc) {
            this.heroDesc = heroDesc;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            if (!super.equals(o)) return false;
            BestPartner that = (BestPartner) o;
            return Objects.equals(heroDesc, that.heroDesc);
        }

        @Override
        public int hashCode() {
            return Objects.hash(super.hashCode(), heroDesc);
        }
    }

    /**
     * Carries both a feature and a remark, and equals requires both to match after the base check
     * passes.
     */
    public static class EnemyMainHero extends HeroDetail {
        private String feature;
        private String remark;


        public String getFeature() {
            return feature;
        }

        public void setFeature(String feature) {
            this.feature = feature;
        }

        public String getRemark() {
            return remark;
        }

        public void setRemark(String remark) {
            this.remark = remark;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            if (!super.equals(o)) return false;
            EnemyMainHero that = (EnemyMainHero) o;
            return Objects.equals(feature, that.feature) && Objects.equals(remark, that.remark);
        }

        @Override
        public int hashCode() {
            // Combines the base hash with feature and remark in the same order that equals
            // compares them.
            return Objects.hash(super.hashCode(), feature, remark);
        }
    }
}
