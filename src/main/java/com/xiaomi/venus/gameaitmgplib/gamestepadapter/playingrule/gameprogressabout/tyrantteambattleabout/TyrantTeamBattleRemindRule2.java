/*
 * Sends one of two support reminders when the own hero is not on the FAM route, the own-team map
 * holds five entries, and the enemy score exceeds ours by at most 2 with neither score negative.
 * It applies within start and end bounds of 240 and 270. It shares the score-gap test with
 * TyrantTeamBattleRemindRule but has none of that rule's summed-score or buff checks.
 */
package com.xiaomi.venus.gameaitmgplib.gamestepadapter.playingrule.gameprogressabout.tyrantteambattleabout;

import com.xiaomi.venus.gameaitmgplib.bean.gamesandbox.GamingSandBox;
import com.xiaomi.venus.gameaitmgplib.bean.tempdata.playing.PlayingHeroDetail;
import com.xiaomi.venus.gameaitmgplib.gamestepadapter.playingrule.BaseGamingRule;
import com.xiaomi.venus.gameaitmgplib.gamestepadapter.playingrule.gameprogressabout.BaseGamingProgressRule;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * TyrantTeamBattleRemindRule2
 * 请注意转线支援，帮助我方建立中期优势
 *
 **/
public class TyrantTeamBattleRemindRule2 extends BaseGamingProgressRule {
    private static final String MSG_1 = "请注意转线支援，帮助我方建立中期优势";
    private static final String MSG_2 = "中期想建立优势，就得靠你转线支援了";
    private static final List<String> MSG_LIST = new ArrayList<>();

    static {
        MSG_LIST.add(MSG_1);
        MSG_LIST.add(MSG_2);
    }

    public TyrantTeamBattleRemindRule2(BaseGamingRule.OnRuleCallback callback) {
        super(callback);
    }



    @Override
    public String getId() {
        return "2000016";
    }

    @Override
    protected int getStartTime() {
        return 240;
    }

    @Override
    protected int getEndTime() {
        return 270;
    }

    @Override
    protected void checkOtherProgressRule(GamingSandBox gamingSandBox) {
        //此规则不选FAM
        PlayingHeroDetail myselfHeroDetail = gamingSandBox.getMyselfHeroDetail();
        // A null hero detail also returns, so a missing own hero never triggers the reminder.
        if (myselfHeroDetail == null || PlayingHeroDetail.Router.FAM == myselfHeroDetail.getPlayRouter())
            return;
        //我方英雄数据
        Map<String, PlayingHeroDetail> tempOurScoreMap = gamingSandBox.getOurHeroDetails();
        // The map is only counted here; its individual hero scores are never read by this rule.
        if (tempOurScoreMap == null || tempOurScoreMap.size() != 5) {
            return;
        }
        //队伍双方经济差获取
        if(gamingSandBox.getEnemyScore() < 0 || gamingSandBox.getOurScore() < 0
                || gamingSandBox.getEnemyScore() - gamingSandBox.getOurScore() > 2)
            return;
        // Reached for example with enemy score 4 and ours 2, a gap of 2; enemy 5 and ours 2
        // returns before this call.
        notifyRuleActive(MSG_LIST);

    }
}
