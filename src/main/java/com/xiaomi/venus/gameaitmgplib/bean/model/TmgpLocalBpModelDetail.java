/*
 * Carries one ban/pick query: match type, scene, our route, both sides' bans and picks, our single
 * hero, our per-hero routes and a local model version. isValid requires only gameType and scene,
 * so every other field may be absent. equals and hashCode cover all ten fields and compare the
 * four arrays element by element. Two details with equal contents therefore match even when they
 * hold different array instances.
 */
package com.xiaomi.venus.gameaitmgplib.bean.model;

import android.text.TextUtils;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;

public class TmgpLocalBpModelDetail {

    /**
     * String constants for the scene field; nothing in this class checks scene against them.
     */
    public static final String SCENE_100001 = "100001";
    public static final String SCENE_100002 = "100002";
    public static final String SCENE_100003 = "100003";
    public static final String SCENE_100004 = "100004";

    /**
     * A value for gameType; isValid does not compare gameType against it.
     */
    public static final String GAMETYPE_RANK = "rank";          //排位赛

    /**
     * 对局模式
     */
    private String gameType;

    /**
     * 场景类型
     */
    private String scene;

    /**
     * 己方分路
     */
    private String playRoute;

    /**
     * 己方禁用英雄
     */
    private String[] ourBan;

    /**
     * 敌方禁用英雄
     */
    private String[] enemyBan;

    /**
     * 己方选择的英雄
     */
    private String[] ourHero;

    /**
     * 敌方选择的英雄
     */
    private String[] enemyHero;

    /**
     * 己方选择的单个英雄 冗余字段 方便使用
     */
    private String playHero;

    /**
     * 本地模型更新版本号
     */
    private String localModelVersion;

    /**
     * Compared with List.equals, so the order of entries matters; each HeroRoute compares by id
     * and route.
     */
    private List<HeroRoute> ourHeroRoute;

    public String getGameType() {
        return gameType;
    }

    public void setGameType(String gameType) {
        this.gameType = gameType;
    }

    public String getScene() {
        return scene;
    }

    public void setScene(String scene) {
        this.scene = scene;
    }

    public String getPlayRoute() {
        return playRoute;
    }

    public void setPlayRoute(String playRoute) {
        this.playRoute = playRoute;
    }

    /**
     * The setters store the caller's array itself, so later edits to that array change this
     * object's equality and hash.
     */
    public String[] getOurBan() {
        return ourBan;
    }

    public void setOurBan(String[] ourBan) {
        this.ourBan = ourBan;
    }

    public String[] getEnemyBan() {
        return enemyBan;
    }

    public void setEnemyBan(String[] enemyBan) {
        this.enemyBan = enemyBan;
    }

    public String[] getOurHero() {
        return ourHero;
    }

    public void setOurHero(String[] ourHero) {
        this.ourHero = ourHero;
    }

    public String[] getEnemyHero() {
        return enemyHero;
    }

    public void setEnemyHero(String[] enemyHero) {
        this.enemyHero = enemyHero;
    }

    public String getPlayHero() {
        return playHero;
    }

    public void setPlayHero(String playHero) {
        this.playHero = playHero;
    }

    public String getLocalModelVersion() {
        return localModelVersion;
    }

    public void setLocalModelVersion(String localModelVersion) {
        this.localModelVersion = localModelVersion;
    }

    public List<HeroRoute> getOurHeroRoute() {
        return ourHeroRoute;
    }

    public void setOurHeroRoute(List<HeroRoute> ourHeroRoute) {
        this.ourHeroRoute = ourHeroRoute;
    }

    /**
     * 对局检索必要数据是否有效判定
     * @return
     */
    public boolean isValid(){
        // TextUtils.isEmpty rejects both null and zero-length strings, so either value in gameType
        // or scene fails.
        return !TextUtils.isEmpty(gameType) && !TextUtils.isEmpty(scene);
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The getClass check rejects subclasses, unlike instanceof.
        if (o == null || getClass() != o.getClass()) return false;
        TmgpLocalBpModelDetail that = (TmgpLocalBpModelDetail) o;
        // Arrays.equals treats two null arrays as equal and a null array as unequal to any
        // non-null one.
        return Objects.equals(gameType, that.gameType) &&
                Objects.equals(scene, that.scene) &&
                Objects.equals(playRoute, that.playRoute) &&
                Arrays.equals(ourBan, that.ourBan) &&
                Arrays.equals(enemyBan, that.enemyBan) &&
                Arrays.equals(ourHero, that.ourHero) &&
                Objects.equals(ourHeroRoute, that.ourHeroRoute) &&
                Arrays.equals(enemyHero, that.enemyHero) &&
                Objects.equals(playHero, that.playHero) &&
                Objects.equals(localModelVersion, that.localModelVersion);
    }

    @Override
    public int hashCode() {
        // Objects.hash covers the six non-array fields, and each array is then folded in with the
        // multiplier 31. This uses the same fields as equals, so equal objects hash alike;
        // changing a field while the object sits in a hash map or set breaks lookups.
        int result = Objects.hash(gameType, scene, playRoute, ourHeroRoute, playHero, localModelVersion);
        result = 31 * result + Arrays.hashCode(ourBan);
        result = 31 * result + Arrays.hashCode(enemyBan);
        result = 31 * result + Arrays.hashCode(ourHero);
        result = 31 * result + Arrays.hashCode(enemyHero);
        return result;
    }

    /**
     * Pairs a hero id with its route; comparing both fields lets ourHeroRoute lists compare by
     * content.
     */
    public static class HeroRoute{
        private String id;
        private String route;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getRoute() {
            return route;
        }

        public void setRoute(String route) {
            this.route = route;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            HeroRoute heroRoute = (HeroRoute) o;
            return Objects.equals(id, heroRoute.id) &&
                    Objects.equals(route, heroRoute.route);
        }

        @Override
        public int hashCode() {
            return Objects.hash(id, route);
        }
    }
}
