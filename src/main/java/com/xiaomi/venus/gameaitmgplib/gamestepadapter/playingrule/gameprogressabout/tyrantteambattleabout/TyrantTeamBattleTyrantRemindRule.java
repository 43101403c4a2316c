/*
 * Raises a single reminder when the own team's summed hero score is negative, the buff keyed
 * "tyrant" has SURVIVE status, and at least two own heroes are in the zone chosen by team side. It
 * applies within start and end bounds of 255 and 270. The steps match
 * TyrantTeamBattleOverMindRemindRule except for the buff key and a reversed side-to-zone mapping.
 * Each failed test returns before notifyRuleActive.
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
 * TyrantTeamBattleTyrantRemindRule
 * 配合队友快速击杀暴君，取得前期优势
 **/
public class TyrantTeamBattleTyrantRemindRule extends BaseGamingProgressRule {
    private static final String MSG = "配合队友快速击杀暴君，取得前期优势";
    private static final List<String> MSG_LIST = new ArrayList<>();

    static {
        MSG_LIST.add(MSG);
    }

    public TyrantTeamBattleTyrantRemindRule(BaseGamingRule.OnRuleCallback callback) {
        super(callback);
    }



    @Override
    public String getId() {
        return "2000039";
    }

    @Override
    protected int getStartTime() {
        return 255;
    }

    @Override
    protected int getEndTime() {
        return 270;
    }

    @Override
    protected void checkOtherProgressRule(GamingSandBox gamingSandBox) {
        //处于劣势
        Map<String, PlayingHeroDetail> tempOurScoreMap = gamingSandBox.getOurHeroDetails();
        // Anything other than exactly five own-hero entries stops the check before summing.
        if (tempOurScoreMap == null || tempOurScoreMap.size() != 5) {
            return;
        }
        //我方总分
        int ourTotalScore = 0;
        for (Map.Entry<String, PlayingHeroDetail> entry : tempOurScoreMap.entrySet()) {
            ourTotalScore += entry.getValue().getScore();
        }
        // A total of zero or more returns; e.g. scores 2, -1, -1, -1, 0 sum to -1 and continue.
        if (ourTotalScore >= 0) {
            return;
        }
        //获取暴君buff状态
        PlayingBuff tyrantBuff = gamingSandBox.getBuffs().get("tyrant");
        if (tyrantBuff == null || PlayingBuff.Status.SURVIVE != tyrantBuff.getStatus()) {
            return;
        }
        //按阵营选择暴君区域
        String zoneId = null;
        // Side 1 picks zone_202 and side -1 picks zone_201, the reverse of the overmind rule; any
        // other side value returns.
        if (gamingSandBox.getGamingTeamSide() == 1) {
            zoneId = "zone_202";
        } else if (gamingSandBox.getGamingTeamSide() == -1) {
            zoneId = "zone_201";
        } else {
            return;
        }
        PlayingZone overZone = gamingSandBox.getZones().get(zoneId);
        // Fewer than two own heroes, a null hero collection or an unknown zone id all end the
        // check before the reminder.
        if (overZone == null || overZone.getOurHeros() == null || overZone.getOurHeros().size() < 2) {
            return;
        }
        //处于劣势、暴君存活且该区域我方人数>=2时提醒
        notifyRuleActive(MSG_LIST);

    }
}
