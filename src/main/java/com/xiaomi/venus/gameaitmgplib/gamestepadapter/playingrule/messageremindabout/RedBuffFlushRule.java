/*
 * Reminds that the enemy creeps_2 buff is about to come back when one snapshot passes a chain of
 * checks. The chain needs tower_11 destroyed, an enemy lead of at most 2, tower_2 standing or
 * tower_12 destroyed, and at most two enemies in zone_10. It also needs at least as many of our
 * survivors as theirs, and creeps_2 destroyed with a cooldown from 3 to 6. Each failed check
 * returns early. The only state is lastTriggerTime, which is set on firing, spaces reminders 200
 * or more apart, and is cleared by release.
 */
package com.xiaomi.venus.gameaitmgplib.gamestepadapter.playingrule.messageremindabout;

import com.xiaomi.venus.gameaitmgplib.bean.gamesandbox.GamingSandBox;
import com.xiaomi.venus.gameaitmgplib.bean.tempdata.playing.PlayingBuff;
import com.xiaomi.venus.gameaitmgplib.bean.tempdata.playing.PlayingTower;
import com.xiaomi.venus.gameaitmgplib.bean.tempdata.playing.PlayingZone;
import com.xiaomi.venus.gameaitmgplib.gamestepadapter.playingrule.BaseGamingRule;
import com.xiaomi.venus.gameaitmgplib.utils.PlayingRuleUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 对方红Buff即将刷新，可以组织入侵（塔11已被摧毁，对方比分领先不超过2，塔2存活或者塔12已被摧毁，
 *  zone_10 中敌方英雄不超过两个，我方存活英雄数不少于对方，creeps_2 冷却剩余3-6时触发）
 */
public class RedBuffFlushRule extends BaseGamingRule {
    private static final String MSG = "对方红buff即将刷新，可以组织入侵";
    private static final List<String> MSG_LIST = new ArrayList<>();

    /**
     * Integer.MIN_VALUE as a long makes currentTime minus it exceed 200 for any non-negative game
     * time, so the first reminder is not held back.
     */
    private long lastTriggerTime = Integer.MIN_VALUE;

    static {
        MSG_LIST.add(MSG);
    }

    public RedBuffFlushRule(OnRuleCallback mCallback) {
        super(mCallback);
    }

    @Override
    public void checkRule(GamingSandBox sandBox) {
        // These early returns leave lastTriggerTime untouched, so skipped snapshots do not affect
        // the spacing.
        if(!sandBox.getRouterValidState()){
            return;
        }
        if(!sandBox.isMySelfSurvive()){
            return;
        }
        Long currentTime = sandBox.getGameCurrentTime();
        if(currentTime==null
                || (currentTime-lastTriggerTime)<200){
            // 距上次触发不足200秒
            return;
        }
        // 塔11已被摧毁
        Map<String, PlayingTower> towers = sandBox.getTowers();
        PlayingTower tower_11 = towers.get("tower_11");
        if(tower_11==null
                ||PlayingTower.Status.DESTROYED!=tower_11.getStatus()){
            return;
        }
        // 对方比分领先不超过2
        int ourScore = sandBox.getOurScore();
        int enemyScore = sandBox.getEnemyScore();
        // Negative scores are treated as unavailable and skip the snapshot.
        if(ourScore<0 || enemyScore<0){
            return;
        }
        // For example, enemy 7 and ours 5 gives 2 and passes; enemy 8 gives 3 and stops here.
        int diff = enemyScore - ourScore;
        if(diff>2){
            return;
        }
        // 塔2存活或者塔12已被摧毁
        PlayingTower tower_12 = towers.get("tower_12");
        PlayingTower tower_2 = towers.get("tower_2");
        // Returns only when both alternatives fail; a missing tower counts as failing its
        // alternative.
        if((tower_2==null || tower_2.getStatus()!=PlayingTower.Status.SURVIVE)
                && (tower_12==null || tower_12.getStatus()!=PlayingTower.Status.DESTROYED)){
            return;
        }
        // zone_10 中敌方英雄不超过两个
        PlayingZone zone_10 = sandBox.getZones().get("zone_10");
        // A missing zone_10 blocks the reminder instead of counting as empty.
        if(zone_10==null
                || zone_10.getEnemyHeros().size()>2){
            return;
        }
        // 我方存活英雄数不少于对方
        int mySurviveCount = PlayingRuleUtils.getSurviveCount(sandBox.getOurHeroStatus());
        int enemySurviveCount = PlayingRuleUtils.getSurviveCount(sandBox.getEnemyHeroStatus());
        // Negative counts from getSurviveCount are treated as unavailable.
        if(mySurviveCount<0
                || enemySurviveCount<0
                || mySurviveCount<enemySurviveCount){
            return;
        }
        // 红buff已被击杀
        PlayingBuff redBuff = sandBox.getBuffs().get("creeps_2");
        if(redBuff==null
            || PlayingBuff.Status.DESTROYED!=redBuff.getStatus()){
            return;
        }
        // 冷却剩余3-6时触发，在刷新前提醒
        int redTime = redBuff.getCd();
        // Both ends are inclusive, so cooldowns 3, 4, 5 and 6 fire. The 200-second spacing holds
        // back repeats on later snapshots inside this window.
        if(redTime <3 || redTime>6){
            return;
        }
        notifyRuleActive(MSG_LIST);
        lastTriggerTime = currentTime;
    }

    @Override
    public void release() {
        lastTriggerTime = Integer.MIN_VALUE;
    }

    @Override
    public String getId() {
        return "3000006";
    }
}
