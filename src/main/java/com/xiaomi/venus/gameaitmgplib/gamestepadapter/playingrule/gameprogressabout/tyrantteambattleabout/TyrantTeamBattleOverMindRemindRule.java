/*
 * Raises a single reminder when the own team is behind on summed hero score, the buff keyed
 * "overmind" has SURVIVE status, and at least two own heroes stand in the zone picked by team
 * side. It applies within start and end bounds of 250 and 270. checkOtherProgressRule runs these
 * tests in order and returns at the first failure, so notifyRuleActive is reached only when all of
 * them hold. The side-to-zone mapping here is the mirror of the one in
 * TyrantTeamBattleTyrantRemindRule.
 */
package com.xiaomi.venus.gameaitmgplib.gamestepadapter.playingrule.gameprogressabout.tyrantteambattleabout;

import com.xiaomi.venus.gameaitmgplib.bean.gamesandbox.GamingSandBox;
import com.xiaomi.venus.gameaitmgplib.bean.tempdata.playing.PlayingBuff;
import com.xiaomi.venus.gameaitmgplib.bean.tempdata.playing.PlayingHeroDetail;
import com.xiaomi.venus.gameaitmgplib.bean.tempdata.playing.PlayingZone;
import com.xiaomi.venus.gameaitmgplib.gamestepadapter.playingrule.BaseGamingRule;
import com.xiaomi.venus.gameaitmgplib.gamestepadapter.playingrule.gameprogressabout.BaseGamingProgressRule;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * TyrantTeamBattleOverMindRemindRule
 * 配合队友快速击杀主宰，取得前期优势
 **/
public class TyrantTeamBattleOverMindRemindRule extends BaseGamingProgressRule {
    private static final String MSG = "配合队友快速击杀主宰，取得前期优势";
    private static final List<String> MSG_LIST = new ArrayList<>();

    static {
        MSG_LIST.add(MSG);
    }

    public TyrantTeamBattleOverMindRemindRule(BaseGamingRule.OnRuleCallback callback) {
        super(callback);
    }



    @Override
    public String getId() {
        return "2000038";
    }

    @Override
    protected int getStartTime() {
        return 250;
    }

    @Override
    protected int getEndTime() {
        return 270;
    }

    @Override
    protected void checkOtherProgressRule(GamingSandBox gamingSandBox) {
        //处于劣势
        Map<String, PlayingHeroDetail> tempOurScoreMap = gamingSandBox.getOurHeroDetails();
        // Unless the map holds exactly five entries, no score is summed and nothing is sent.
        if (tempOurScoreMap == null || tempOurScoreMap.size() != 5) {
            return;
        }
        //我方总分
        int ourTotalScore = 0;
        for (Map.Entry<String, PlayingHeroDetail> entry : tempOurScoreMap.entrySet()) {
            ourTotalScore += entry.getValue().getScore();
        }
        // Only a negative total goes on; e.g. scores -3, 1, 0, 0, 1 sum to -1 and pass, while a
        // total of 0 returns.
        if (ourTotalScore >= 0) {
            return;
        }
        //获取主宰buff状态
        PlayingBuff overMindBuff = gamingSandBox.getBuffs().get("overmind");
        if (overMindBuff == null || PlayingBuff.Status.SURVIVE != overMindBuff.getStatus()) {
            return;
        }
        //按阵营选择主宰区域
        String zoneId = null;
        // Side 1 selects zone_201 and side -1 selects zone_202; any other side value, including 0,
        // ends the check.
        if (gamingSandBox.getGamingTeamSide() == 1) {
            zoneId = "zone_201";
        } else if (gamingSandBox.getGamingTeamSide() == -1) {
            zoneId = "zone_202";
        } else {
            return;
        }
        PlayingZone overZone = gamingSandBox.getZones().get(zoneId);
        // A missing zone, a null hero collection or a single hero in the zone all count as failing
        // the two-hero requirement.
        if (overZone == null || overZone.getOurHeros() == null || overZone.getOurHeros().size() < 2) {
            return;
        }
        //处于劣势、主宰存活且该区域我方人数>=2时提醒
        notifyRuleActive(MSG_LIST);

    }
}
