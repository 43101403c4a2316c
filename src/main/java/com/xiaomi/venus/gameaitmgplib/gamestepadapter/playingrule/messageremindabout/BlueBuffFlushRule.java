/*
 * Suggests invading when the enemy blue buff, creeps_3, is between 3 and 6 from respawning, at
 * most once per 200 of game time. checkRule is a chain of early returns: the player is alive,
 * tower_13 is destroyed, the score deficit is at most 2, tower_2 stands or tower_12 is destroyed,
 * zone_10 holds at most 2 enemy heroes, at least as many of our heroes are alive as enemies, and
 * the buff itself is destroyed. Only when every gate passes does it notify and record the time.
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

public class BlueBuffFlushRule extends BaseGamingRule {

    private static final String MSG = "对方蓝buff即将刷新，可以考虑入侵";
    private static final List<String> MSG_LIST = new ArrayList<>();
    static {
        MSG_LIST.add(MSG);
    }
    /**
     * Integer.MIN_VALUE lets the first check pass the 200 gap at any game time, and release puts
     * it back.
     */
    private long lastTriggerTime = Integer.MIN_VALUE;

    public BlueBuffFlushRule(OnRuleCallback onRuleCallback) {
        super(onRuleCallback);
    }

    @Override
    public String getId() {
        return "3000007";
    }

    @Override
    public void checkRule(GamingSandBox gameData) {
        if(!gameData.isMySelfSurvive()) {
            return;
        }
        Long gameCurrentTime = gameData.getGameCurrentTime();
        if(gameCurrentTime == null) {
            return;
        }
        //间隔200秒
        if(gameCurrentTime - lastTriggerTime < 200) {
            return;
        }

        //前置条件1: tower_13已被摧毁
        Map<String, PlayingTower> towers= gameData.getTowers();
        PlayingTower enemy13 = towers.get("tower_13");
        if(enemy13 == null) {
            return;
        }
        if(PlayingTower.Status.DESTROYED != enemy13.getStatus()) {
            return;
        }

        //前置条件2：比分劣势不超过2
        int ourScore = gameData.getOurScore();
        int enemyScore = gameData.getEnemyScore();
        // Negative scores are treated as unknown and stop the check. Example: 3 to 5 is a deficit
        // of 2 and passes, while 3 to 6 is 3 and stops.
        if(ourScore < 0 || enemyScore < 0) {
            return;
        }
        if(enemyScore - ourScore > 2) {
            return;
        }

        //前置条件3：tower_2存活或者tower_12已被摧毁
        PlayingTower enemy12 = towers.get("tower_12");
        PlayingTower ourTower2 = towers.get("tower_2");
        // && binds tighter than ||, so this reads as a standing tower_2 or a destroyed tower_12;
        // either one alone lets the check go on.
        if(!(ourTower2 != null && PlayingTower.Status.SURVIVE == ourTower2.getStatus()
                || enemy12 != null && PlayingTower.Status.DESTROYED == enemy12.getStatus())) {
            return;
        }

        //获取10Zone敌方英雄数
        Map<String, PlayingZone> zones = gameData.getZones();
        PlayingZone zone10 = zones.get("zone_10");
        if(zone10 ==null) {
            return;
        }
        if(zone10.getEnemyHeros().size() > 2) {
            return;
        }

        //更新敌方存活英雄
        int newEnemyAlive = PlayingRuleUtils.getSurviveCount(gameData.getEnemyHeroStatus());
        //更新自家英雄
        int newAlive = PlayingRuleUtils.getSurviveCount(gameData.getOurHeroStatus());
        // A negative survive count stops the check; equal counts pass, because only having fewer
        // alive than the enemy blocks.
        if(newAlive < 0 || newEnemyAlive < 0) {
            return;
        }
        if(newAlive < newEnemyAlive) {
            return;
        }

        Map<String, PlayingBuff> buffs = gameData.getBuffs();
        PlayingBuff enemyBlueBuff = buffs.get("creeps_3");
        if(enemyBlueBuff == null) {
            return;
        }
        if(PlayingBuff.Status.DESTROYED != enemyBlueBuff.getStatus()) {
            return;
        }
        int time = enemyBlueBuff.getCd();
        //刷新倒计时在3到6秒之间
        if(time >= 3 && time <= 6) {
            notifyRuleActive(MSG_LIST);
            lastTriggerTime = gameCurrentTime;
        }
    }

    /**
     * 重置触发时间
     */
    @Override
    public void release() {
        lastTriggerTime = Integer.MIN_VALUE;
    }
}
