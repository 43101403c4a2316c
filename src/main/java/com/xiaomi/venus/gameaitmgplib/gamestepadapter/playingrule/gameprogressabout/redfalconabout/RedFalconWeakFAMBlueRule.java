/*
 * Raises three alternative messages when the player's own hero plays the FAM router, its score is
 * zero or below, and the sandbox reports team side 1. Its 45 to 50 window is the latest of the
 * rules in this package.
 */
package com.xiaomi.venus.gameaitmgplib.gamestepadapter.playingrule.gameprogressabout.redfalconabout;

import com.xiaomi.venus.gameaitmgplib.bean.gamesandbox.GamingSandBox;
import com.xiaomi.venus.gameaitmgplib.bean.tempdata.playing.PlayingHeroDetail;
import com.xiaomi.venus.gameaitmgplib.gamestepadapter.playingrule.BaseGamingRule;
import com.xiaomi.venus.gameaitmgplib.gamestepadapter.playingrule.gameprogressabout.BaseGamingProgressRule;

import java.util.ArrayList;
import java.util.List;

public class RedFalconWeakFAMBlueRule extends BaseGamingProgressRule {

    public RedFalconWeakFAMBlueRule(BaseGamingRule.OnRuleCallback onRuleCallback) {
        super(onRuleCallback);
    }

    @Override
    protected int getStartTime() {
        return 45;
    }

    @Override
    protected int getEndTime() {
        return 50;
    }

    private static final String MSG_1 = "清完兵线可以击杀烈雉加快发育";
    private static final String MSG_2 = "清兵后去击杀烈雉，发育更快";
    private static final String MSG_3 = "击杀烈雉能加速发育，清完兵线就去";

    /**
     * Filled once at class load, and the three entries are passed together each time the rule
     * fires.
     */
    private static final List<String> MSG_LIST = new ArrayList<>();

    static {
        MSG_LIST.add(MSG_1);
        MSG_LIST.add(MSG_2);
        MSG_LIST.add(MSG_3);
    }

    /**
     * 自己是射手且经济不占优时，仅在阵营为1时提示去击杀烈雉
     */
    @Override
    protected void checkOtherProgressRule(GamingSandBox gamingSandBox) {
        PlayingHeroDetail playingHeroDetail = gamingSandBox.getMyselfHeroDetail();
        if (playingHeroDetail != null && playingHeroDetail.getPlayRouter() == PlayingHeroDetail.Router.FAM) {
            // A score of exactly 0 qualifies here. The FAM rule in this package needs 1 or more,
            // so the two rules split on the sign of the score.
            if (playingHeroDetail.getScore() <= 0) {
                if (gamingSandBox.getGamingTeamSide() == 1) {
                    notifyRuleActive(MSG_LIST);
                }
            }
        }
    }

    @Override
    public String getId() {
        return "2000029";
    }
}
