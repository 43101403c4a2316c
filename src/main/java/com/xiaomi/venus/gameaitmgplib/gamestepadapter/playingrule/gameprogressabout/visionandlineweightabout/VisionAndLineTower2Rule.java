/*
 * Suggests pushing a tower while our side holds a numbers lead. checkOtherProgressRule needs more
 * of our survivors than enemy ones and a tower keyed "tower_12" in SURVIVE status. It also needs
 * the zone keyed "zone_200" to hold at least one of our heroes, list the MINE lane type, and
 * contain no enemy heroes. Unlike the other two rules, it never looks at the local player's own
 * hero or position.
 */
package com.xiaomi.venus.gameaitmgplib.gamestepadapter.playingrule.gameprogressabout.visionandlineweightabout;

import com.xiaomi.venus.gameaitmgplib.bean.gamesandbox.GamingSandBox;
import com.xiaomi.venus.gameaitmgplib.bean.tempdata.playing.PlayingTower;
import com.xiaomi.venus.gameaitmgplib.bean.tempdata.playing.PlayingZone;
import com.xiaomi.venus.gameaitmgplib.gamestepadapter.playingrule.BaseGamingRule;
import com.xiaomi.venus.gameaitmgplib.gamestepadapter.playingrule.gameprogressabout.BaseGamingProgressRule;
import com.xiaomi.venus.gameaitmgplib.utils.PlayingRuleUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Description: 视野和兵线关照 - 中期局部优势推二塔
 */
public class VisionAndLineTower2Rule extends BaseGamingProgressRule {

    /**
     * All three variants are passed to notifyRuleActive as one list.
     */
    private static final String MSG_1 = "和队友配合摧毁对方中一塔，取得中期优势";
    private static final String MSG_2 = "配合队友，拿下敌方中一塔，奠定中期优势";
    private static final String MSG_3 = "中期关键时刻，与队友合作摧毁敌方中一塔，赢得战略优势";

    private final static List<String> MSG_LIST;

    static {
        MSG_LIST = new ArrayList<>();
        MSG_LIST.add(MSG_1);
        MSG_LIST.add(MSG_2);
        MSG_LIST.add(MSG_3);
    }

    public VisionAndLineTower2Rule(BaseGamingRule.OnRuleCallback callback) {
        super(callback);
    }

    @Override
    protected void checkOtherProgressRule(GamingSandBox sandBox) {
        // 取双方存活数量
        int ourSurviveCount = PlayingRuleUtils.getSurviveCount(sandBox.getOurHeroStatus());
        int enemySurviveCount = PlayingRuleUtils.getSurviveCount(sandBox.getEnemyHeroStatus());
        // Negative survivor counts are taken as missing data and end the check.
        if (ourSurviveCount < 0
                || enemySurviveCount < 0) {
            return;
        }
        // 我方存活人数多
        if (ourSurviveCount <= enemySurviveCount) {
            return;
        }
        // 取 tower_12 防御塔，需仍存活
        PlayingTower tower = sandBox.getTowers().get("tower_12");
        if (tower == null || tower.getStatus() != PlayingTower.Status.SURVIVE) {
            return;
        }
        // 取 zone_200 区域站位
        PlayingZone zone = sandBox.getZones().get("zone_200");
        // Any null list ends the check instead of being treated as empty.
        if (zone == null
                || zone.getEnemyHeros() == null
                || zone.getOurHeros() == null
                || zone.getLanes() == null
        ) {
            return;
        }
        if (zone.getOurHeros().isEmpty()) {
            return;
        }
        // The zone must carry our lane type; a zone with no lanes listed fails here.
        if (!zone.getLanes().contains(PlayingZone.LaneType.MINE)) {
            return;
        }
        // Any visible enemy hero in the zone cancels the prompt.
        if (!zone.getEnemyHeros().isEmpty()) {
            return;
        }
        notifyRuleActive(MSG_LIST);
    }

    @Override
    public String getId() { return "2000042"; }

    @Override
    protected int getStartTime() {
        // Fixed start bound of 240, matching the sibling rules.
        return 240;
    }

    @Override
    protected int getEndTime() {
        // Integer.MAX_VALUE keeps the rule active with no practical end.
        return Integer.MAX_VALUE;
    }
}
