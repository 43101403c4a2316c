/*
 * A bean for one hero entry in a lane-assignment result: whether it is the player, its position,
 * its skin or hero name, its hero type and its skin skill. It has only getters and setters and
 * applies no checks.
 */
package com.xiaomi.venus.gameaitmgplib.bean.model;

public class TmgpLocalRouterDiscriminateDetail {


    /**
     * isPlayer,// 是否是玩家
     * position,// 分路
     * skinName,// 英雄/皮肤名称
     * heroType // 英雄类型
     * skill // 皮肤技能
     */

    private int isPlayer;

    /**
     * isPlayer and position default to 0 when never set, and that default cannot be told apart
     * from an explicit 0.
     */
    private int position;

    private String skinName;

    private String heroType;

    private String skill;

    public String getSkinName() {
        return skinName;
    }

    public void setSkinName(String skinName) {
        this.skinName = skinName;
    }

    public String getSkill() {
        return skill;
    }

    public void setSkill(String skill) {
        this.skill = skill;
    }

    public int getIsPlayer() {
        return isPlayer;
    }

    public void setIsPlayer(int isPlayer) {
        this.isPlayer = isPlayer;
    }

    public String getHeroType() {
        return heroType;
    }

    public void setHeroType(String heroType) {
        this.heroType = heroType;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
