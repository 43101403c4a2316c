/*
 * Suggests taking the dragon after the enemy jungler dies, at most once per 60 of game time.
 * checkRule needs a valid route state and a living player. It then finds the enemy jungler by
 * route and its status by id, and goes on only if that status says dead. It next requires at least
 * one more of our heroes alive, a score deficit of at most 2, a living tyrant or overmind, all of
 * tower_17, tower_18 and tower_19 present, and no more than 2 enemy heroes in zone_10. Any failed
 * step returns without touching lastTriggeredTime.
 */
package com.xiaomi.venus.gameaitmgplib.gamestepadapter.playingrule.messageremindabout;

import com.xiaomi.venus.gameaitmgplib.bean.gamesandbox.GamingSandBox;
import com.xiaomi.venus.gameaitmgplib.bean.tempdata.playing.PlayingBuff;
import com.xiaomi.venus.gameaitmgplib.bean.tempdata.playing.PlayingHeroDetail;
import com.xiaomi.venus.gameaitmgplib.bean.tempdata.playing.PlayingHeroStatus;
import com.xiaomi.venus.gameaitmgplib.bean.tempdata.playing.PlayingTower;
import com.xiaomi.venus.gameaitmgplib.bean.tempdata.playing.PlayingZone;
import com.xiaomi.venus.gameaitmgplib.gamestepadapter.playingrule.BaseGamingRule;
import com.xiaomi.venus.gameaitmgplib.utils.PlayingRuleUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 对方打野阵亡且我方存活人数占优时，提示组织拿龙
 */
public class EnemyJUGRule extends BaseGamingRule {

    private static final String MSG = "对方打野阵亡，可以组织拿龙";
    private static final List<String> MSG_LIST = new ArrayList<>();
    static {
        MSG_LIST.add(MSG);
    }
    /**
     * Integer.MIN_VALUE lets the first check pass the 60 gap at any game time, and release
     * restores it.
     */
    private long lastTriggeredTime = Integer.MIN_VALUE;

    public EnemyJUGRule(OnRuleCallback onRuleCallback) {
        super(onRuleCallback);
    }

    @Override
    public String getId() {
        return "3000002";
    }

    @Override
    public void checkRule(GamingSandBox gameData) {
        //路线无效
        if(!gameData.getRouterValidState()) {
            return;
        }
        //检测玩家是否存活，死亡不触发
        if(!gameData.isMySelfSurvive()) {
            return;
        }
        Long gameCurrentTime = gameData.getGameCurrentTime();
        if(gameCurrentTime == null) {
            return;
        }
        //60秒触发间隔
        if(gameCurrentTime - lastTriggeredTime < 60) {
            return;
        }
        PlayingHeroDetail enemyJugHero = PlayingRuleUtils.findPlayingHeroDetailByplayRouter(gameData.getEnemyHeroDetails(), PlayingHeroDetail.Router.JUG);
        if(enemyJugHero == null || enemyJugHero.getId() == null) {
            return;
        }
        //对方打野没死，不触发
        PlayingHeroStatus enemyJugHeroStatus = PlayingRuleUtils.findPlayingHeroStatusByHeroID(gameData.getEnemyHeroStatus(),enemyJugHero.getId());
        // A missing status counts the same as a living jungler and stops the check.
        if(enemyJugHeroStatus == null || enemyJugHeroStatus.isSurvive()) {
            return;
        }
        //检查我方英雄存活数
        int ourAliveCount = PlayingRuleUtils.getSurviveCount(gameData.getOurHeroStatus());
        int enemyAliveCount = PlayingRuleUtils.getSurviveCount(gameData.getEnemyHeroStatus());
        if(ourAliveCount < 0 || enemyAliveCount < 0) {
            return;
        }

        //我方存活数优势>=1
        if(ourAliveCount - enemyAliveCount < 1) {
            return;
        }

        int ourScore = gameData.getOurScore();
        int enemyScore = gameData.getEnemyScore();
        if(ourScore < 0 || enemyScore < 0) {
            return;
        }
        //比分劣势不能超过2
        if(enemyScore - ourScore > 2) {
            return;
        }
        Map<String,PlayingBuff> playingBuffs = gameData.getBuffs();
        PlayingBuff enemyTyrant = playingBuffs.get("tyrant");
        PlayingBuff enemyOvermind = playingBuffs.get("overmind");
        // Either buff alone is enough, and a missing entry counts as not alive.
        boolean existEnemyTyrant = enemyTyrant !=null && enemyTyrant.getStatus() == PlayingBuff.Status.SURVIVE;
        boolean existEnemyOvermind = enemyOvermind !=null && enemyOvermind.getStatus() == PlayingBuff.Status.SURVIVE;
        //主前提：暴君或者主宰存活
        if(!(existEnemyTyrant || existEnemyOvermind)) {
            return;
        }

        Map<String,PlayingTower> towers = gameData.getTowers();
        //获取17 18 19 3个塔
        PlayingTower enemy17 = towers.get("tower_17");
        PlayingTower enemy18 = towers.get("tower_18");
        PlayingTower enemy19 = towers.get("tower_19");
        if(enemy17 ==null || enemy18 ==null || enemy19==null) {
            return;
        }

        boolean enemyTowerSurviveAtDown = enemy17.getStatus() == PlayingTower.Status.SURVIVE && enemy18.getStatus() == PlayingTower.Status.SURVIVE &&  enemy19.getStatus() == PlayingTower.Status.SURVIVE;
        //对方存活少于2人且三个塔不全存活时，不触发
        if((enemyAliveCount < 2 && !enemyTowerSurviveAtDown)) {
            return;
        }

        //zone_10中敌方英雄不能超过2个
        Map<String, PlayingZone> zones = gameData.getZones();
        PlayingZone z10 = zones.get("zone_10");
        if(z10 ==null) {
            return;
        }

        if(z10.getEnemyHeros().size() > 2) {
            return;
        }

        notifyRuleActive(MSG_LIST);
        // Recording the time here starts the 60 gap. A failed check leaves the time unchanged, so
        // a later tick may still fire.
        lastTriggeredTime = gameCurrentTime;
    }

    @Override
    public void release() {
        lastTriggeredTime = Integer.MIN_VALUE;
    }
}
