/*
 * Builds name-prefixed reminders for the player's own hero on the FAM route with a negative score,
 * within start and end bounds of 32 and 38. checkOtherProgressRule reads the own hero detail from
 * the sandbox and rejects missing data. It then passes the static message list and the hero name
 * to notifyRuleActiveWithName, which builds a fresh list and forwards it to the base
 * notifyRuleActive.
 */
package com.xiaomi.venus.gameaitmgplib.gamestepadapter.playingrule.gameprogressabout.redfalconabout;

import com.xiaomi.venus.gameaitmgplib.bean.gamesandbox.GamingSandBox;
import com.xiaomi.venus.gameaitmgplib.bean.tempdata.playing.PlayingHeroDetail;
import com.xiaomi.venus.gameaitmgplib.gamestepadapter.playingrule.BaseGamingRule;
import com.xiaomi.venus.gameaitmgplib.gamestepadapter.playingrule.gameprogressabout.BaseGamingProgressRule;

import java.util.ArrayList;
import java.util.List;

/**
 * RedFalconWeakFAMRule
 * 弱FAM清线提醒
 *
 **/
public class RedFalconWeakFAMRule extends BaseGamingProgressRule {
    private static final String MSG_1 = "前期相对弱势，建议避免冲突后清线";
    private static final String MSG_2 = "前期稍弱，清线时尽量避免冲突";
    private static final String MSG_3 = "前期不强，谨慎清线、不要越过中线";
    private static final List<String> MSG_LIST = new ArrayList<>();

    static {
        MSG_LIST.add(MSG_1);
        MSG_LIST.add(MSG_2);
        MSG_LIST.add(MSG_3);
    }

    public RedFalconWeakFAMRule(BaseGamingRule.OnRuleCallback callback) {
        super(callback);
    }



    @Override
    public String getId() {
        return "2000028";
    }

    @Override
    protected int getStartTime() {
        return 32;
    }

    @Override
    protected int getEndTime() {
        return 38;
    }

    @Override
    protected void checkOtherProgressRule(GamingSandBox gamingSandBox) {
        PlayingHeroDetail myselfHeroDetail = gamingSandBox.getMyselfHeroDetail();
        // A null name is rejected because the later string concatenation would otherwise put the
        // text "null" in front of each message.
        if (myselfHeroDetail == null || myselfHeroDetail.getName() == null)
            return;
        //弱FAM
        if (myselfHeroDetail.getPlayRouter() != PlayingHeroDetail.Router.FAM || myselfHeroDetail.getScore() >= 0)
            return;
        // Only a FAM hero whose score is below zero gets here; a score of 0 returned just before.
        notifyRuleActiveWithName(MSG_LIST, myselfHeroDetail.getName());
    }

    /**
     * Prefixes the name to each message in order, e.g. name "Hero" makes the first entry
     * "Hero前期相对弱势，建议避免冲突后清线". A null or empty msgList yields an empty list, which is still
     * forwarded. msgList itself is not modified, so the shared static templates stay as they are.
     */
    public void notifyRuleActiveWithName(List<String> msgList, String name) {
        List<String> tempList = new ArrayList<>();
        if (msgList != null && !msgList.isEmpty()) {
            for (int i = 0; i < msgList.size(); i++) {
                tempList.add(name + msgList.get(i));
            }
        }
        super.notifyRuleActive(tempList);
    }
}
