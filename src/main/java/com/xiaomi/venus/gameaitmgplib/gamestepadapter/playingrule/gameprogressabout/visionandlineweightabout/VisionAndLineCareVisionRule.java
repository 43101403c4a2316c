/*
 * Warns a farm, mid or jungle player who stands in a zone marked with the enemy lane type, with no
 * enemy hero there, while the team is outnumbered. checkOtherProgressRule filters on the player's
 * route and on both sides' survivor counts. It then scans all zones once to find the player's zone
 * and to count zones holding our heroes and enemy heroes. It fires when enemies lead by at least
 * one survivor, enemies appear in at most one zone, and no two allies share a zone. Unlike the
 * caught rule, it does not check how many allies stand in the player's own zone.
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
 * Description: 视野和兵线关照 - 中期不要单人护线
 */
public class VisionAndLineCareVisionRule extends BaseGamingProgressRule {

    /**
     * Both variants go to notifyRuleActive as a single list.
     */
    private static final String MSG_1 = "我方站位分散，容易被抓单，请注意不要暴露视野";
    private static final String MSG_2 = "别让敌人找到机会抓单，注意隐藏自己的视野";

    private final static List<String> MSG_LIST;

    static {
        MSG_LIST = new ArrayList<>();
        MSG_LIST.add(MSG_1);
        MSG_LIST.add(MSG_2);
    }

    public VisionAndLineCareVisionRule(BaseGamingRule.OnRuleCallback callback) {
        super(callback);
    }

    @Override
    protected void checkOtherProgressRule(GamingSandBox sandBox) {
        // 取自己英雄信息
        PlayingHeroDetail myself = sandBox.getMyselfHeroDetail();
        // The id is needed to locate the player's zone in the scan below.
        if (myself == null || myself.getId() == null) {
            return;
        }
        // 自己不是 FAM、MID、JUG 分路则跳过
        if (PlayingHeroDetail.Router.FAM != myself.getPlayRouter()
                && PlayingHeroDetail.Router.MID != myself.getPlayRouter()
                && PlayingHeroDetail.Router.JUG != myself.getPlayRouter()) {
            return;
        }
        // 取双方存活数量
        int ourSurviveCount = PlayingRuleUtils.getSurviveCount(sandBox.getOurHeroStatus());
        int enemySurviveCount = PlayingRuleUtils.getSurviveCount(sandBox.getEnemyHeroStatus());
        // Negative counts mean the status data is unusable, so the rule stays silent.
        if (ourSurviveCount < 0
                || enemySurviveCount < 0) {
            return;
        }
        // 敌方存活数量至少比我方多 1 才继续
        if (ourSurviveCount + 1 > enemySurviveCount) {
            return;
        }
        // 取自己所在的站位信息
        PlayingZone myZone = null;
        int ourZoneCount = 0;
        int enemyZoneCount = 0;
        // The same single pass as the caught rule. The last zone listing the player's id becomes
        // myZone.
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
        if (myZone == null) {
            return;
        }
        // Null lists end the check rather than being read as empty.
        if (myZone.getLanes() == null || myZone.getEnemyHeros() == null) {
            return;
        }
        // 判断在敌方兵线区域且区域内没有敌人
        if (myZone.getLanes().contains(PlayingZone.LaneType.ENEMY)
                && myZone.getEnemyHeros().isEmpty()) {
            // 敌方出现在多个区域时不报警
            if (enemyZoneCount > 1) {
                return;
            }
            // 我方英雄有站在同一区域时不报警
            if (ourZoneCount < ourSurviveCount) {
                // Example: 4 survivors across 4 occupied zones gives 4 < 4, which is false, so the
                // warning goes out; 4 survivors across 3 zones returns early.
                return;
            }
            notifyRuleActive(MSG_LIST);
        }
    }

    @Override
    public String getId() { return "2000040"; }

    @Override
    protected int getStartTime() {
        // Same fixed start bound, 240, as the sibling rules.
        return 240;
    }

    @Override
    protected int getEndTime() {
        // No effective end bound.
        return Integer.MAX_VALUE;
    }
}
