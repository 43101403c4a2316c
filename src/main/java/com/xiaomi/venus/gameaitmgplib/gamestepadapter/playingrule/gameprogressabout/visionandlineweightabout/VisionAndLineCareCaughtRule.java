/*
 * Warns a player who is isolated, cannot see any enemy, and is outnumbered. checkOtherProgressRule
 * reads the player's own hero and both sides' survivor counts, then scans every zone once. The
 * scan finds the zone holding the player and counts the zones that hold any of our heroes and any
 * enemy heroes. The rule fires only if enemy survivors exceed ours by at least two, the player's
 * zone holds no other ally, no zone shows an enemy, and at least as many zones hold our heroes as
 * we have survivors. MSG_LIST is built once in the static block and shared by every instance.
 */
package com.xiaomi.venus.gameaitmgplib.gamestepadapter.playingrule.gameprogressabout.visionandlineweightabout;

import com.xiaomi.venus.gameaitmgplib.bean.gamesandbox.GamingSandBox;
import com.xiaomi.venus.gameaitmgplib.bean.tempdata.playing.PlayingHeroDetail;
import com.xiaomi.venus.gameaitmgplib.bean.tempdata.playing.PlayingZone;
import com.xiaomi.venus.gameaitmgplib.gamestepadapter.playingrule.BaseGamingRule;
import com.xiaomi.venus.gameaitmgplib.gamestepadapter.playingrule.gameprogressabout.BaseGamingProgressRule;
import com.xiaomi.venus.gameaitmgplib.utils.PlayingRuleUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Description: 视野和兵线关照 - 中期不要被单抓
 */
public class VisionAndLineCareCaughtRule extends BaseGamingProgressRule {

    /**
     * Message variants are handed over together as one list to notifyRuleActive.
     */
    private static final String MSG_1 = "对方视野消失，小心被抓单";
    private static final String MSG_2 = "对方视野没了，注意别被单抓";
    private static final String MSG_3 = "敌方视野缺失，小心被偷袭";

    private final static List<String> MSG_LIST;

    static {
        MSG_LIST = new ArrayList<>();
        MSG_LIST.add(MSG_1);
        MSG_LIST.add(MSG_2);
        MSG_LIST.add(MSG_3);
    }

    public VisionAndLineCareCaughtRule(BaseGamingRule.OnRuleCallback callback) {
        super(callback);
    }

    @Override
    protected void checkOtherProgressRule(GamingSandBox sandBox) {
        // 取自己英雄信息
        PlayingHeroDetail myself = sandBox.getMyselfHeroDetail();
        // Without an id the player cannot be matched against any zone's hero list, so the check
        // stops.
        if (myself == null || myself.getId() == null) {
            return;
        }
        // 取双方存活数量
        int ourSurviveCount = PlayingRuleUtils.getSurviveCount(sandBox.getOurHeroStatus());
        int enemySurviveCount = PlayingRuleUtils.getSurviveCount(sandBox.getEnemyHeroStatus());
        // A negative count is treated as unusable data, and nothing is reported.
        if (ourSurviveCount < 0
                || enemySurviveCount < 0) {
            return;
        }
        // 敌方存活数量至少比我方多 2 才继续
        if (ourSurviveCount > enemySurviveCount - 2) {
            return;
        }
        int enemyZoneCount = 0;
        int ourZoneCount = 0;
        // 取自己所在的站位信息
        PlayingZone myZone = null;
        // The map is iterated without a null check, so the sandbox must supply one. If the
        // player's id were listed in several zones, the last one visited would win.
        for (Map.Entry<String,  PlayingZone> zoneEntry : sandBox.getZones().entrySet()) {
            PlayingZone zone = zoneEntry.getValue();
            if (zone == null) {
                continue;
            }
            if (zone.getOurHeros() != null) {
                if (zone.getOurHeros().contains(myself.getId())) {
                    myZone = zone;
                }
                if (!zone.getOurHeros().isEmpty()) {
                    ourZoneCount++;
                }
            }
            if (zone.getEnemyHeros() != null && !zone.getEnemyHeros().isEmpty()) {
                enemyZoneCount++;
            }
        }
        if (myZone == null || myZone.getOurHeros() == null) {
            return;
        }
        // The player's own zone contains the player, so this branch means the player stands there
        // alone.
        if (myZone.getOurHeros().size() <= 1) {
            // 视野中能看到敌方英雄时不报警
            if (enemyZoneCount != 0) {
                return;
            }
            // 我方英雄有站在同一区域时不报警
            if (ourZoneCount < ourSurviveCount) {
                // Example: 3 survivors spread over 2 occupied zones gives 2 < 3, so at least two
                // allies share a zone and no warning is sent.
                return;
            }
            notifyRuleActive(MSG_LIST);
        }
    }

    @Override
    public String getId() { return "2000041"; }

    @Override
    protected int getStartTime() {
        // Start bound of the rule's active window, returned as a fixed 240.
        return 240;
    }

    @Override
    protected int getEndTime() {
        // Integer.MAX_VALUE leaves the window with no practical upper end.
        return Integer.MAX_VALUE;
    }
}
