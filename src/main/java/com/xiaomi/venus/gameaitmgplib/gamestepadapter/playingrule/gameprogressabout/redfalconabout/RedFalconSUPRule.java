/*
 * Fires for a player on the SUP router when both that player and the ally on the FAM router have
 * scores of zero or more. In that case it raises three alternative messages through
 * notifyRuleActive. The FAM ally is found by PlayingRuleUtils.findPlayingHeroDetailByplayRouter
 * over our heroes. A team with no FAM hero gives null, and then no message. Together with
 * HelpWeakFAM it splits on the FAM ally's score: zero or above here, below zero there.
 */
package com.xiaomi.venus.gameaitmgplib.gamestepadapter.playingrule.gameprogressabout.redfalconabout;

import com.xiaomi.venus.gameaitmgplib.bean.gamesandbox.GamingSandBox;
import com.xiaomi.venus.gameaitmgplib.bean.tempdata.playing.PlayingHeroDetail;
import com.xiaomi.venus.gameaitmgplib.gamestepadapter.playingrule.BaseGamingRule;
import com.xiaomi.venus.gameaitmgplib.gamestepadapter.playingrule.gameprogressabout.BaseGamingProgressRule;
import com.xiaomi.venus.gameaitmgplib.utils.PlayingRuleUtils;

import java.util.ArrayList;
import java.util.List;

public class RedFalconSUPRule extends BaseGamingProgressRule {

    public RedFalconSUPRule(BaseGamingRule.OnRuleCallback onRuleCallback) {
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

    private static final String MSG_1 = "击杀红隼全队可获得经济优势，请注意配合射手一起击杀";
    private static final String MSG_2 = "和射手联手击杀红隼，快速建立经济优势";
    private static final String MSG_3 = "召唤射手一起击杀红隼，快速提升全队经济";
    private static final List<String> MSG_LIST = new ArrayList<>();

    static {
        MSG_LIST.add(MSG_1);
        MSG_LIST.add(MSG_2);
        MSG_LIST.add(MSG_3);
    }


    @Override
    protected void checkOtherProgressRule(GamingSandBox gamingSandBox) {

        PlayingHeroDetail playingHeroDetail = gamingSandBox.getMyselfHeroDetail();
        if (playingHeroDetail != null && playingHeroDetail.getPlayRouter() == PlayingHeroDetail.Router.SUP) {
            // The player's own score is checked first, so the ally lookup is skipped entirely when
            // the player is behind.
            if (playingHeroDetail.getScore() >= 0) {
                PlayingHeroDetail fanPlayingHeroDetail = PlayingRuleUtils.findPlayingHeroDetailByplayRouter(
                        gamingSandBox.getOurHeroDetails(), PlayingHeroDetail.Router.FAM);
                if (fanPlayingHeroDetail != null && fanPlayingHeroDetail.getScore() >= 0) {
                    notifyRuleActive(MSG_LIST);
                }
            }
        }
    }

    @Override
    public String getId() {
        return "2000002";
    }
}
