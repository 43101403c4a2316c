/*
 * Sends one of two reminders when the own team's summed hero score is zero or above, the enemy
 * leads on team score by at most 2, and the buff keyed "tyrant" has SURVIVE status. It applies
 * within start and end bounds of 240 and 270. Unlike the other rules shown, it overrides
 * needCheckRouterValid to return false. Its checks look at team totals and the buff rather than at
 * the own hero's route.
 */
package com.xiaomi.venus.gameaitmgplib.gamestepadapter.playingrule.gameprogressabout.tyrantteambattleabout;

import com.xiaomi.venus.gameaitmgplib.bean.gamesandbox.GamingSandBox;
import com.xiaomi.venus.gameaitmgplib.bean.tempdata.playing.PlayingBuff;
import com.xiaomi.venus.gameaitmgplib.bean.tempdata.playing.PlayingHeroDetail;
import com.xiaomi.venus.gameaitmgplib.gamestepadapter.playingrule.BaseGamingRule;
import com.xiaomi.venus.gameaitmgplib.gamestepadapter.playingrule.gameprogressabout.BaseGamingProgressRule;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * TyrantTeamBattleRemindRule
 * 注意暴君位置的视野争夺，帮助我方建立前期优势
 *
 **/
public class TyrantTeamBattleRemindRule extends BaseGamingProgressRule {
    private static final String MSG_1 = "请注意暴君位置的视野争夺，帮助我方建立前期优势";
    private static final String MSG_2 = "注意暴君位置，视野争夺能帮我们占据先机";
    private static final List<String> MSG_LIST = new ArrayList<>();

    static {
        MSG_LIST.add(MSG_1);
        MSG_LIST.add(MSG_2);
    }

    public TyrantTeamBattleRemindRule(BaseGamingRule.OnRuleCallback callback) {
        super(callback);
    }



    @Override
    public String getId() {
        return "2000015";
    }

    @Override
    protected int getStartTime() {
        return 240;
    }

    @Override
    protected boolean needCheckRouterValid() {
        // False goes back to the base-class hook; this rule's own checks never read the player's
        // route.
        return false;
  }

    @Override
    protected int getEndTime() {
        return 270;
    }

    @Override
    protected void checkOtherProgressRule(GamingSandBox gamingSandBox) {
        Map<String, PlayingHeroDetail> tempOurScoreMap = gamingSandBox.getOurHeroDetails();
        // Without exactly five hero entries the sum is not computed and nothing is sent.
        if (tempOurScoreMap == null || tempOurScoreMap.size() != 5) {
            return;
        }
        //我方总分
        int ourTotalScore = 0;
        for (Map.Entry<String, PlayingHeroDetail> entry : tempOurScoreMap.entrySet()) {
            ourTotalScore += entry.getValue().getScore();
        }
        // Continues only when the total is zero or higher. The gap test that follows returns on
        // any negative team score. It caps only the enemy-minus-ours value: enemy 5 and ours 3
        // gives 2 and passes, enemy 6 and ours 3 gives 3 and stops, and enemy 2 with ours 9
        // passes.
        if (ourTotalScore < 0) {
            return;
        }
        //队伍双方经济差
        if(gamingSandBox.getEnemyScore() < 0 || gamingSandBox.getOurScore() < 0
                || (gamingSandBox.getEnemyScore() - gamingSandBox.getOurScore()) > 2)
            return;
        //  暴君还存活
        PlayingBuff tyrantBuff = gamingSandBox.getBuffs().get("tyrant");
        // A missing tyrant entry or any status other than SURVIVE ends the check.
        if (tyrantBuff == null || PlayingBuff.Status.SURVIVE != tyrantBuff.getStatus()) {
            return;
        }
        notifyRuleActive(MSG_LIST);
    }
}
