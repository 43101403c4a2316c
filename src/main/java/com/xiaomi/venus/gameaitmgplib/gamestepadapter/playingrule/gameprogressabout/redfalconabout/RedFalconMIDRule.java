/*
 * Raises three alternative messages through notifyRuleActive when the player's own hero plays the
 * MID router and its score is zero or above. Its 32 to 35 window ends where the 35 to 38 window of
 * the FAM and SUP rules begins.
 */
package com.xiaomi.venus.gameaitmgplib.gamestepadapter.playingrule.gameprogressabout.redfalconabout;

import com.xiaomi.venus.gameaitmgplib.bean.gamesandbox.GamingSandBox;
import com.xiaomi.venus.gameaitmgplib.bean.tempdata.playing.PlayingHeroDetail;
import com.xiaomi.venus.gameaitmgplib.gamestepadapter.playingrule.BaseGamingRule;
import com.xiaomi.venus.gameaitmgplib.gamestepadapter.playingrule.gameprogressabout.BaseGamingProgressRule;

import java.util.ArrayList;
import java.util.List;

public class RedFalconMIDRule extends BaseGamingProgressRule {

    public RedFalconMIDRule(BaseGamingRule.OnRuleCallback onRuleCallback) {
        super(onRuleCallback);
    }

    @Override
    protected int getStartTime() {
        return 32;
    }

    @Override
    protected int getEndTime() {
        return 35;
    }

    private static final String MSG_1 = "清完兵线后可以进行游走，配合发育路击杀红隼能提升全队经济";
    private static final String MSG_2 = "清兵后去发育路帮忙击杀红隼，经济涨得更快";
    private static final String MSG_3 = "游走时去发育路和队友一起拿下红隼";

    private static final List<String> MSG_LIST = new ArrayList<>();

    static {
        MSG_LIST.add(MSG_1);
        MSG_LIST.add(MSG_2);
        MSG_LIST.add(MSG_3);
    }


    @Override
    protected void checkOtherProgressRule(GamingSandBox gamingSandBox) {

        // Only the player's own hero is inspected here. Unlike the SUP rule, no teammate's score
        // plays a part.
        PlayingHeroDetail playingHeroDetail = gamingSandBox.getMyselfHeroDetail();
        if (playingHeroDetail != null && PlayingHeroDetail.Router.MID == playingHeroDetail.getPlayRouter()) {
            // The bound includes 0, so a player who is even still gets the prompt; only a negative
            // score suppresses it.
            if (playingHeroDetail.getScore() >= 0) {
                notifyRuleActive(MSG_LIST);
            }
        }

    }

    @Override
    public String getId() {
        return "2000003";
    }
}
