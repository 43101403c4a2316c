/*
 * Sends a reminder at most once per game when enemy minions threaten our crystal. It needs tower_7
 * or tower_9 destroyed, no own minion lane but at least one enemy lane across zone_0, zone_101 and
 * zone_104, and no own heroes in any of eight listed zones. checkRule runs these gates in sequence
 * after checking that our hero is alive, the rule has not fired yet and the game time is known.
 * The isTriggered latch stops later calls, and only release clears it.
 */
package com.xiaomi.venus.gameaitmgplib.gamestepadapter.playingrule.messageremindabout.lineabout;

import com.xiaomi.venus.gameaitmgplib.bean.gamesandbox.GamingSandBox;
import com.xiaomi.venus.gameaitmgplib.bean.tempdata.playing.PlayingTower;
import com.xiaomi.venus.gameaitmgplib.bean.tempdata.playing.PlayingZone;
import com.xiaomi.venus.gameaitmgplib.gamestepadapter.playingrule.BaseGamingRule;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 *
 * RuleId: 3000015
 * Type: MessageRemind
 * ConditionDescription：
 *   1. tower_7 或 tower_9 已被推
 *   2. zone_0、zone_101、zone_104 没有我方兵线，且其中至少一处有敌方兵线
 *   3. 我方在 zone_0、zone_101、zone_102、zone_104、zone_105、zone_107、zone_108、zone_109 均无英雄
 *   每局只提醒一次
 *  提醒信息：请小心对方兵线对水晶发动偷袭
 */
public class Zone0Rule extends BaseGamingRule {

    private static final String MSG = "请小心对方兵线对水晶发动偷袭";

    /**
     * Latch for the once-per-game rule; set just before notifying and read near the start of every
     * check.
     */
    private boolean isTriggered = false;

    public Zone0Rule(OnRuleCallback callback) {
        super(callback);
    }

    @Override
    public void checkRule(GamingSandBox gamingSandBox) {
        if (!gamingSandBox.isMySelfSurvive())
            return;

        if (isTriggered)
            return;

        Long currentTime = gamingSandBox.getGameCurrentTime();
        if (currentTime == null) {
            return;
        }

        // 检查1：tower_7 或 tower_9 是否被推
        Map<String, PlayingTower> towers = gamingSandBox.getTowers();
        PlayingTower tower_7 = towers.get("tower_7");
        PlayingTower tower_9 = towers.get("tower_9");
        // Both towers must be present in the map even though only one has to be destroyed.
        if (tower_7 == null || tower_9 == null) {
            return;
        }

        // Returns only when neither tower is destroyed; one destroyed tower is enough to continue.
        if (tower_7.getStatus() != PlayingTower.Status.DESTROYED
                && tower_9.getStatus() != PlayingTower.Status.DESTROYED) {
            return;
        }

        PlayingZone zone0 = gamingSandBox.getZones().get("zone_0");
        PlayingZone zone101 = gamingSandBox.getZones().get("zone_101");
        PlayingZone zone102 = gamingSandBox.getZones().get("zone_102");
        PlayingZone zone104 = gamingSandBox.getZones().get("zone_104");;
        PlayingZone zone105 = gamingSandBox.getZones().get("zone_105");
        PlayingZone zone107 = gamingSandBox.getZones().get("zone_107");
        PlayingZone zone108 = gamingSandBox.getZones().get("zone_108");
        PlayingZone zone109 = gamingSandBox.getZones().get("zone_109");
        // 地图不完整
        if (zone0 == null || zone101 == null
                || zone102 == null || zone104 == null
                || zone105 == null || zone107 == null
                || zone108 == null || zone109 == null) {
            return;
        }

        // 没有我方兵线
        boolean isMine = false;
        if (zone0.getLanes().contains(PlayingZone.LaneType.MINE)
                || zone101.getLanes().contains(PlayingZone.LaneType.MINE)
                || zone104.getLanes().contains(PlayingZone.LaneType.MINE)) {
            isMine = true;
        }
        if (isMine) {
            return;
        }

        // 敌方兵线存在
        boolean isEnemy = false;
        if (zone0.getLanes().contains(PlayingZone.LaneType.ENEMY)
                || zone101.getLanes().contains(PlayingZone.LaneType.ENEMY)
                || zone104.getLanes().contains(PlayingZone.LaneType.ENEMY)) {
            isEnemy = true;
        }
        if (!isEnemy) {
            return;
        }

        // 我方无英雄
        boolean isOur = true;
        // Uses isEmptySet, so a null hero set counts as no heroes rather than failing the rule.
        if (!isEmptySet(zone0.getOurHeros())
                || !isEmptySet(zone101.getOurHeros())
                || !isEmptySet(zone102.getOurHeros())
                || !isEmptySet(zone104.getOurHeros())
                || !isEmptySet(zone105.getOurHeros())
                || !isEmptySet(zone107.getOurHeros())
                || !isEmptySet(zone108.getOurHeros())
                || !isEmptySet(zone109.getOurHeros()))
        {
            isOur = false;
        }
        if (!isOur) {
            return;
        }

        isTriggered = true;
        notifyRuleActive(MSG_LIST);
    }

    private boolean isEmptySet(Set<String> heros) {
        return heros == null || heros.isEmpty();
    }

    @Override
    public void release() {
        // Clearing the latch lets the reminder fire once more.
        isTriggered = false;
    }

    @Override
    public String getId() {
        return "3000015";
    }

    /**
     * Filled once by the static initializer when the class loads, so it holds MSG before any check
     * runs; all instances share it.
     */
    static final private List<String> MSG_LIST = new ArrayList<>();
    static  {
        MSG_LIST.add(MSG);
    }
}
