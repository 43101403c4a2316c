/*
 * Serves a player on the SUP router whose FAM teammate is behind. It looks up the ally on the FAM
 * router. When that ally's score is negative and its name is known, it raises three messages, each
 * prefixed with the ally's name. The prefixing happens in notifyRuleActiveWithName, which builds a
 * new list and hands it to the base notifyRuleActive. The shared static MSG_LIST is left
 * unchanged.
 */
package com.xiaomi.venus.gameaitmgplib.gamestepadapter.playingrule.gameprogressabout.redfalconabout;

import com.xiaomi.venus.gameaitmgplib.bean.gamesandbox.GamingSandBox;
import com.xiaomi.venus.gameaitmgplib.bean.tempdata.playing.PlayingHeroDetail;
import com.xiaomi.venus.gameaitmgplib.gamestepadapter.playingrule.BaseGamingRule;
import com.xiaomi.venus.gameaitmgplib.gamestepadapter.playingrule.gameprogressabout.BaseGamingProgressRule;
import com.xiaomi.venus.gameaitmgplib.utils.PlayingRuleUtils;

import java.util.ArrayList;
import java.util.List;

public class RedFalconHelpWeakFAMRule extends BaseGamingProgressRule {

    public RedFalconHelpWeakFAMRule(BaseGamingRule.OnRuleCallback onRuleCallback) {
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

    private static final String MSG_1 = "前期弱势，需要你配合清线";
    private static final String MSG_2 = "前期需要你帮忙清线、加快发育";
    private static final String MSG_3 = "需要发育时间，前期做好保护";

    private static final List<String> MSG_LIST = new ArrayList<>();

    static {
        MSG_LIST.add(MSG_1);
        MSG_LIST.add(MSG_2);
        MSG_LIST.add(MSG_3);
    }

    @Override
    protected void checkOtherProgressRule(GamingSandBox gamingSandBox) {

        PlayingHeroDetail playingHeroDetail = gamingSandBox.getMyselfHeroDetail();
        if (playingHeroDetail != null && PlayingHeroDetail.Router.SUP == playingHeroDetail.getPlayRouter()) {
            PlayingHeroDetail fanPlayingHeroDetail = PlayingRuleUtils.findPlayingHeroDetailByplayRouter(
                    gamingSandBox.getOurHeroDetails(), PlayingHeroDetail.Router.FAM);
            // The test is strictly below zero, so a FAM ally at exactly 0 falls to the SUP rule
            // instead. The name check keeps a literal "null" from being prepended.
            if (fanPlayingHeroDetail != null && fanPlayingHeroDetail.getScore()
                    < 0 && fanPlayingHeroDetail.getName() != null) {
                notifyRuleActiveWithName(MSG_LIST, fanPlayingHeroDetail.getName());
            }
        }
    }

    public void notifyRuleActiveWithName(List<String> mMsgs, String name) {
        List<String> newMsgs = new ArrayList<>();
        // A null or empty input still reaches notifyRuleActive, but as an empty list.
        if (mMsgs != null && !mMsgs.isEmpty()) {
            for (int i = 0; i < mMsgs.size(); i++) {
                // Plain concatenation with no separator. For example, name "X" and MSG_1 give "X"
                // followed directly by MSG_1's text.
                newMsgs.add(name + mMsgs.get(i));
            }
        }

        super.notifyRuleActive(newMsgs);
    }

    @Override
    public String getId() {
        return "2000031";
    }
}
