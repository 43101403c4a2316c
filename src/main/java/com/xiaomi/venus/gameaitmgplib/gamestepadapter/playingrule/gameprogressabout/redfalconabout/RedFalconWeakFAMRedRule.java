/*
 * Emits one set of reminder messages for the player's own hero when it plays the FAM route, has a
 * score of zero or less, and the sandbox reports team side -1. The overrides supply the base
 * progress rule with this rule's id and its start and end bounds of 45 and 50.
 * checkOtherProgressRule takes the current GamingSandBox, only filters, and hands the shared
 * message list to notifyRuleActive when every test passes.
 */
package com.xiaomi.venus.gameaitmgplib.gamestepadapter.playingrule.gameprogressabout.redfalconabout;

import com.xiaomi.venus.gameaitmgplib.bean.gamesandbox.GamingSandBox;
import com.xiaomi.venus.gameaitmgplib.bean.tempdata.playing.PlayingHeroDetail;
import com.xiaomi.venus.gameaitmgplib.gamestepadapter.playingrule.BaseGamingRule;
import com.xiaomi.venus.gameaitmgplib.gamestepadapter.playingrule.gameprogressabout.BaseGamingProgressRule;

import java.util.ArrayList;
import java.util.List;

/**
 * RedFalconWeakFAMRedRule
 * 弱FAM清线后击杀赤甲和蜥蜴提醒
 *
 **/
public class RedFalconWeakFAMRedRule extends BaseGamingProgressRule {
    private static final String MSG_1 = "清完兵线可以击杀赤甲和蜥蜴加快发育";
    private static final String MSG_2 = "赤甲和蜥蜴能加快发育，清兵后去击杀";
    private static final String MSG_3 = "清完兵线，击杀赤甲和蜥蜴，发育更快";
    /**
     * Shared by all instances and filled once in the static block; the same list object goes to
     * notifyRuleActive on each activation.
     */
    private static final List<String> MSG_LIST = new ArrayList<>();

    static {
        MSG_LIST.add(MSG_1);
        MSG_LIST.add(MSG_2);
        MSG_LIST.add(MSG_3);
    }

    public RedFalconWeakFAMRedRule(BaseGamingRule.OnRuleCallback callback) {
        super(callback);
    }



    @Override
    public String getId() {
        return "2000030";
    }

    @Override
    protected int getStartTime() {
        return 45;
    }

    @Override
    protected int getEndTime() {
        return 50;
    }

    @Override
    protected void checkOtherProgressRule(GamingSandBox gamingSandBox) {
        PlayingHeroDetail myselfHeroDetail = gamingSandBox.getMyselfHeroDetail();
        // A score of zero still passes here, whereas RedFalconWeakFAMRule needs a strictly
        // negative score; a null hero detail ends the check.
        if (myselfHeroDetail == null || myselfHeroDetail.getPlayRouter() != PlayingHeroDetail.Router.FAM
                || myselfHeroDetail.getScore() > 0)
            return;
        //仅阵营为-1时提醒
        if(gamingSandBox.getGamingTeamSide() != -1){
            return;
        }
        // Reached only for a FAM hero with score <= 0 on side -1; any other side value, including
        // 1 or 0, returned above.
        notifyRuleActive(MSG_LIST);
    }
}
