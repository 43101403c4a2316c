/*
 * Raises three alternative messages through notifyRuleActive when the player's own hero plays the
 * FAM router and has a score of at least 1. Other routers and lower scores get nothing. Its 35 to
 * 38 bounds match the SUP and HelpWeakFAM rules in this package.
 */
package com.xiaomi.venus.gameaitmgplib.gamestepadapter.playingrule.gameprogressabout.redfalconabout;

import com.xiaomi.venus.gameaitmgplib.bean.gamesandbox.GamingSandBox;
import com.xiaomi.venus.gameaitmgplib.bean.tempdata.playing.PlayingHeroDetail;
import com.xiaomi.venus.gameaitmgplib.gamestepadapter.playingrule.BaseGamingRule;
import com.xiaomi.venus.gameaitmgplib.gamestepadapter.playingrule.gameprogressabout.BaseGamingProgressRule;

import java.util.ArrayList;
import java.util.List;

public class RedFalconFAMRule extends BaseGamingProgressRule {

    public RedFalconFAMRule(BaseGamingRule.OnRuleCallback onRuleCallback) {
        super(onRuleCallback);
    }

    @Override
    protected int getStartTime() {
        return 35;
    }

    @Override
    protected int getEndTime() {
        return 38;
    }

    private static final String MSG_1 = "击杀红隼全队可获得经济优势，可以配合队友一起击杀";
    private static final String MSG_2 = "击杀红隼能全队加钱，和队友一起上更稳";
    private static final String MSG_3 = "配合队友击杀红隼，快速提升全队经济";

    /**
     * All three messages are passed together; the choice of which to show is left to
     * notifyRuleActive.
     */
    private static final List<String> MSG_LIST = new ArrayList<>();

    static {
        MSG_LIST.add(MSG_1);
        MSG_LIST.add(MSG_2);
        MSG_LIST.add(MSG_3);
    }

    @Override
    protected void checkOtherProgressRule(GamingSandBox gamingSandBox) {

        PlayingHeroDetail playingHeroDetail = gamingSandBox.getMyselfHeroDetail();
        if (playingHeroDetail != null && playingHeroDetail.getPlayRouter() == PlayingHeroDetail.Router.FAM) {
            // The bound starts at 1, so a score of exactly 0 gets no prompt here. The MID and SUP
            // rules do accept 0.
            if (playingHeroDetail.getScore() >= 1) {
                notifyRuleActive(MSG_LIST);
            }
        }
    }

    @Override
    public String getId() {
        return "2000001";
    }
}
