/*
 * Suggests pushing both side lanes at once under several conditions, tested in this order: the
 * scores are close, and we are not behind in survivors. tower_11, tower_12 and tower_13 must all
 * be destroyed, tower_4 and tower_6 must stand, and at least one of tower_1 and tower_3 must
 * stand. Each of two zone groups must also hold both our lane and an enemy lane. Any failed
 * condition returns, and only reaching the end calls notifyRuleActive with the three phrasings.
 * The window, from 8*60 with no upper bound, comes from getStartTime and getEndTime for the base
 * progress rule.
 */
package com.xiaomi.venus.gameaitmgplib.gamestepadapter.playingrule.gameprogressabout.lineweightabout;

import com.xiaomi.venus.gameaitmgplib.bean.gamesandbox.GamingSandBox;
import com.xiaomi.venus.gameaitmgplib.bean.tempdata.playing.PlayingTower;
import com.xiaomi.venus.gameaitmgplib.bean.tempdata.playing.PlayingZone;
import com.xiaomi.venus.gameaitmgplib.gamestepadapter.playingrule.BaseGamingRule;
import com.xiaomi.venus.gameaitmgplib.gamestepadapter.playingrule.gameprogressabout.BaseGamingProgressRule;
import com.xiaomi.venus.gameaitmgplib.utils.PlayingRuleUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 双方分数接近时，提示控制两边兵线同时推进
 */
public class LineWeightTwoLineRule extends BaseGamingProgressRule {

    private static final String MSG_1 = "局势焦灼，控制两边兵线同时推进，给对方二塔带来压力";
    private static final String MSG_2 = "控制两边兵线同时并进，给对方二塔施加压力，打破僵局";
    private static final String MSG_3 = "在胶着局势中，要控制好两边兵线，推进并压迫敌方二塔";
    /**
     * Shared static list filled once in the static block.
     */
    private static final List<String> MSG_LIST = new ArrayList<>();

    static {
        MSG_LIST.add(MSG_1);
        MSG_LIST.add(MSG_2);
        MSG_LIST.add(MSG_3);
    }

    public LineWeightTwoLineRule(BaseGamingRule.OnRuleCallback callback) {
        super(callback);
    }

    @Override
    protected void checkOtherProgressRule(GamingSandBox gamingSandBox) {
        int ourScore = gamingSandBox.getOurScore(); //己方分数
        int enemyScore = gamingSandBox.getEnemyScore(); //敌方分数
        // A negative score on either side ends the check.
        if (ourScore < 0 || enemyScore < 0) {
            return;
        }
        // Together with the next test, this keeps enemyScore at or above 0.75*ourScore and below
        // 1.25*ourScore. For example, our 10 against enemy 12 passes (10 > 9.6 and 7.5 <= 12).
        // Enemy 13 returns here (10 <= 10.4), and enemy 7 returns at the next test (7.5 > 7). Both
        // scores 0 return here, since 0 <= 0.
        if (ourScore <= 0.8 * enemyScore) { //己方分数小于等于对方的80%
            return;
        }
        // Here ourScore is above 0.8*enemyScore; this returns when we lead by too much. For
        // example, our 10 against enemy 8 continues, since 7.5 <= 8.
        if (ourScore * 0.75 > enemyScore) { //己方的75%分数高于敌方
            return;
        }
        //存活英雄数需有效
        int ourSurvivalCount = PlayingRuleUtils.getSurviveCount(gamingSandBox.getOurHeroStatus());
        int enemySurvivalCount = PlayingRuleUtils.getSurviveCount(gamingSandBox.getEnemyHeroStatus());
        // A negative count from getSurviveCount ends the check before the counts are compared.
        if (ourSurvivalCount < 0 || enemySurvivalCount < 0) {
            return;
        }
        // 当前己方存活人数不少于敌方存活人数时
        if (ourSurvivalCount + 1 <= enemySurvivalCount) {
            // Returns only when we have strictly fewer survivors: 3 against 4 returns, while 4
            // against 4 continues.
            return;
        }
        //判断对方三个一塔是否全部摧毁
        PlayingTower tower11 = gamingSandBox.getTowers().get("tower_11");
        PlayingTower tower12 = gamingSandBox.getTowers().get("tower_12");
        PlayingTower tower13 = gamingSandBox.getTowers().get("tower_13");
        // Any of the three being absent ends the check, so all three must be present and
        // DESTROYED.
        if(tower11 == null || tower12 == null || tower13 == null){
            return;
        }
        if(tower11.getStatus() != PlayingTower.Status.DESTROYED
                || tower12.getStatus() != PlayingTower.Status.DESTROYED
                || tower13.getStatus() != PlayingTower.Status.DESTROYED){
            return;
        }
        //判断tower_4和tower_6都存活
        PlayingTower tower4 = gamingSandBox.getTowers().get("tower_4");
        PlayingTower tower6 = gamingSandBox.getTowers().get("tower_6");
        // tower_4 and tower_6 must both be present and exactly SURVIVE.
        if(tower4 == null || tower6 == null){
            return;
        }
        if(tower4.getStatus() != PlayingTower.Status.SURVIVE || tower6.getStatus() != PlayingTower.Status.SURVIVE){
            return;
        }
        //判断tower_1或者tower_3存活
        PlayingTower tower1 = gamingSandBox.getTowers().get("tower_1");
        PlayingTower tower3 = gamingSandBox.getTowers().get("tower_3");
        // Returns only when neither tower stands. A null tower counts as not standing, so one
        // standing tower of the pair is enough.
        if((tower1 == null || tower1.getStatus() != PlayingTower.Status.SURVIVE)
                && (tower3 == null || tower3.getStatus() != PlayingTower.Status.SURVIVE)){
            return;
        }
        //判断这些区域是否同时有双方兵线
        List<String> zoneIdsA = new ArrayList<>();
        zoneIdsA.add("zone_101");
        zoneIdsA.add("zone_102");
        zoneIdsA.add("zone_103");
        zoneIdsA.add("zone_113");
        zoneIdsA.add("zone_112");
        // Group A needs a MINE lane and an ENEMY lane somewhere in its five zones, not necessarily
        // in the same zone. Zones missing from the map or with no lanes are skipped.
        boolean hasMyLaneA = false;
        boolean hasEnemyLaneA = false;
        for (String id : zoneIdsA) {
            PlayingZone zone = gamingSandBox.getZones().get(id);
            if(zone == null || zone.getLanes() == null){
                continue;
            }
            if(zone.getLanes().contains(PlayingZone.LaneType.MINE)){
                hasMyLaneA = true;
            }
            if(zone.getLanes().contains(PlayingZone.LaneType.ENEMY)){
                hasEnemyLaneA = true;
            }
        }
        // If no zone of the group is found, both flags stay false and the check returns.
        if(!hasMyLaneA || !hasEnemyLaneA){
            return;
        }
        // Group B repeats the group A test on the other five zones, and both groups must pass.
        List<String> zoneIdsB = new ArrayList<>();
        zoneIdsB.add("zone_104");
        zoneIdsB.add("zone_105");
        zoneIdsB.add("zone_106");
        zoneIdsB.add("zone_116");
        zoneIdsB.add("zone_115");
        boolean hasMyLaneB = false;
        boolean hasEnemyLaneB = false;
        for (String id : zoneIdsB) {
            PlayingZone zone = gamingSandBox.getZones().get(id);
            if(zone == null || zone.getLanes() == null){
                continue;
            }
            if(zone.getLanes().contains(PlayingZone.LaneType.MINE)){
                hasMyLaneB = true;
            }
            if(zone.getLanes().contains(PlayingZone.LaneType.ENEMY)){
                hasEnemyLaneB = true;
            }
        }
        if(!hasMyLaneB || !hasEnemyLaneB){
            return;
        }

        notifyRuleActive(MSG_LIST);
    }

    @Override
    protected int getStartTime() {
        // 480, the start of the window handed to the base rule.
        return 8 * 60;
    }

    @Override
    protected int getEndTime() {
        // No upper bound on the window.
        return Integer.MAX_VALUE;
    }

    @Override
    public String getId() {
        return "2000045";
    }
}
