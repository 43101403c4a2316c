/*
 * Evaluates one game-state snapshot per call and sends a single reminder when the top high ground
 * is under threat. The test needs an enemy minion lane in zone_101, tower_4 destroyed while
 * tower_7 still survives, and none of our heroes in zone_0 or zone_101. checkRule first checks
 * that our own hero is alive and the game time is known, then hands the map test to checkUp. It
 * records the trigger time so repeats are held back for 30 time units, and release clears that
 * record.
 */
package com.xiaomi.venus.gameaitmgplib.gamestepadapter.playingrule.messageremindabout.lineabout;

import com.xiaomi.venus.gameaitmgplib.bean.gamesandbox.GamingSandBox;
import com.xiaomi.venus.gameaitmgplib.bean.tempdata.playing.PlayingTower;
import com.xiaomi.venus.gameaitmgplib.bean.tempdata.playing.PlayingZone;
import com.xiaomi.venus.gameaitmgplib.gamestepadapter.playingrule.BaseGamingRule;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 *
 * RuleId: 3000013
 * Type: MessageRemind
 * ConditionDescription：
 *  1. zone_101 出现敌方兵线，tower_4 已被推，tower_7 仍存活
 *  2. 我方在 zone_0 与 zone_101 均无英雄
 *  提醒信息
 *  请注意对方兵线，保护我方上路高地
 */
public class DownAndUpLineToHighUpRule extends BaseGamingRule {

    private static final String MSG_UP = "请注意对方兵线，保护我方上路高地";

    /**
     * Starts at Integer.MIN_VALUE so the first check always passes the throttle: at time 0, 0 -
     * (-2147483648) = 2147483648, far above 30.
     */
    private long lastTriggerTime = Integer.MIN_VALUE;

    public DownAndUpLineToHighUpRule(OnRuleCallback callback) {
        super(callback);
    }

    @Override
    public void checkRule(GamingSandBox gamingSandBox) {
        if (!gamingSandBox.isMySelfSurvive())
            return;

        Long currentTime = gamingSandBox.getGameCurrentTime();
        if (currentTime == null) {
            return;
        }

        // 如果不满足30秒不触发一次
        long triggerTime = 30;
        // Fires at most once per 30 units: if it triggered at 100, calls at 100 to 129 return here
        // and 130 may fire again.
        if (currentTime - lastTriggerTime < triggerTime)
            return;

        if (checkUp(gamingSandBox)) {
            notifyRuleActive(MSG_UP_LIST);
            lastTriggerTime = currentTime;
        }
    }

    static final private List<String> MSG_UP_LIST = new ArrayList<>();
    static  {
        MSG_UP_LIST.add(MSG_UP);
    }

    private boolean checkUp(GamingSandBox gamingSandBox) {
        Map<String, PlayingZone> zones = gamingSandBox.getZones();
        PlayingZone zone101 = zones.get("zone_101");
        if (zone101 == null)
            return false;

        if (!zone101.getLanes().contains(PlayingZone.LaneType.ENEMY))
            return false;

        Map<String, PlayingTower> towers = gamingSandBox.getTowers();
        PlayingTower tower_7 = towers.get("tower_7");
        if (tower_7 == null || PlayingTower.Status.SURVIVE != tower_7.getStatus()) {
            return false;
        }

        PlayingTower tower_4 = towers.get("tower_4");
        if (tower_4 == null || PlayingTower.Status.DESTROYED != tower_4.getStatus())
            return false;

        // 我方在 zone_0 与 zone_101 均无英雄
        PlayingZone zone_0 = zones.get("zone_0");
        // A null hero set for the zone fails the rule, the same as a non-empty one.
        if (zone_0 == null || zone_0.getOurHeros() == null || !zone_0.getOurHeros().isEmpty()) {
            return false;
        }

        if (zone101 == null || zone101.getOurHeros() == null || !zone101.getOurHeros().isEmpty()) {
            return false;
        }

        return true;
    }

    @Override
    public void release() {
        lastTriggerTime = Integer.MIN_VALUE;
    }

    @Override
    public String getId() {
        return "3000013";
    }
}
