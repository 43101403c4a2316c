/*
 * Fills the hero name into reminder templates for the player's own hero on the MID route with a
 * negative score, within start and end bounds of 28 and 33. checkOtherProgressRule filters on the
 * sandbox's own hero detail and then calls notifyRuleActiveWithName. That method replaces the
 * placeholder in each template and sends the resulting new list to the base notifyRuleActive.
 */
package com.xiaomi.venus.gameaitmgplib.gamestepadapter.playingrule.gameprogressabout.redfalconabout;

import com.xiaomi.venus.gameaitmgplib.bean.gamesandbox.GamingSandBox;
import com.xiaomi.venus.gameaitmgplib.bean.tempdata.playing.PlayingHeroDetail;
import com.xiaomi.venus.gameaitmgplib.gamestepadapter.playingrule.BaseGamingRule;
import com.xiaomi.venus.gameaitmgplib.gamestepadapter.playingrule.gameprogressabout.BaseGamingProgressRule;

import java.util.ArrayList;
import java.util.List;

/**
 * RedFalconWeakMIDRule
 * XX前期清线较慢，对方中路清线后注意提醒动向、避免队友被抓
 **/
public class RedFalconWeakMIDRule extends BaseGamingProgressRule {
    /**
     * Each template carries the XX placeholder that notifyRuleActiveWithName swaps for the hero
     * name; a template without XX would be sent unchanged.
     */
    private static final String MSG_1 = "XX前期清线较慢，对方中路清线后注意提醒动向、避免队友被抓";
    private static final String MSG_2 = "XX清线慢，对方中路清完注意提醒，别让队友被抓";
    private static final String MSG_3 = "对方中路清线后可能有行动，XX前期清线较慢，小心队友被抓";
    private static final List<String> MSG_LIST = new ArrayList<>();

    static {
        MSG_LIST.add(MSG_1);
        MSG_LIST.add(MSG_2);
        MSG_LIST.add(MSG_3);
    }

    public RedFalconWeakMIDRule(BaseGamingRule.OnRuleCallback callback) {
        super(callback);
    }



    @Override
    public String getId() {
        return "2000032";
    }

    @Override
    protected int getStartTime() {
        return 28;
    }

    @Override
    protected int getEndTime() {
        return 33;
    }

    @Override
    protected void checkOtherProgressRule(GamingSandBox gamingSandBox) {
        PlayingHeroDetail myselfHeroDetail = gamingSandBox.getMyselfHeroDetail();
        // The null-name check matters because String.replace throws NullPointerException when the
        // replacement is null.
        if (myselfHeroDetail == null || myselfHeroDetail.getName() == null)
            return;
        //弱MID
        if (PlayingHeroDetail.Router.MID != myselfHeroDetail.getPlayRouter() || myselfHeroDetail.getScore() >= 0)
            return;
        // A score of 0 or above returned just before, so only MID heroes with a negative score
        // reach this call.
        notifyRuleActiveWithName(MSG_LIST, myselfHeroDetail.getName());
    }

    public void notifyRuleActiveWithName(List<String> msgList, String name) {
        List<String> tempList = new ArrayList<>();
        if (msgList != null && !msgList.isEmpty()) {
            for (int i = 0; i < msgList.size(); i++) {
                // Every occurrence of XX is replaced, e.g. name "Hero" turns the third template
                // into "对方中路清线后可能有行动，Hero前期清线较慢，小心队友被抓". The static templates themselves stay
                // untouched.
                tempList.add(msgList.get(i).replace("XX", name));
            }
        }
        super.notifyRuleActive(tempList);
    }
}
