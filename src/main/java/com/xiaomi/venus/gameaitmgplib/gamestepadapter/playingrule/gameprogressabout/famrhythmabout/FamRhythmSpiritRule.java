/*
 * Shows one message when the player's own hero is on the CON, JUG or MID route and the sandbox
 * buff entry keyed "spirit" reports status SURVIVE. A null own-hero detail, any other route, a
 * missing buff entry or any other status leaves the rule silent. The 120 and 240 bounds go to the
 * base rule.
 */
package com.xiaomi.venus.gameaitmgplib.gamestepadapter.playingrule.gameprogressabout.famrhythmabout;

import com.xiaomi.venus.gameaitmgplib.bean.gamesandbox.GamingSandBox;
import com.xiaomi.venus.gameaitmgplib.bean.tempdata.playing.PlayingBuff;
import com.xiaomi.venus.gameaitmgplib.bean.tempdata.playing.PlayingHeroDetail;
import com.xiaomi.venus.gameaitmgplib.gamestepadapter.playingrule.BaseGamingRule;
import com.xiaomi.venus.gameaitmgplib.gamestepadapter.playingrule.gameprogressabout.BaseGamingProgressRule;

import java.util.ArrayList;
import java.util.List;

public class FamRhythmSpiritRule extends BaseGamingProgressRule {

    private static final String MSG = "请注意对抗路空间之灵的争夺，可以获得大量金钱";

    private static final List<String> MSG_LIST = new ArrayList<String>();

    static {
        MSG_LIST.add(MSG);
    }

    public FamRhythmSpiritRule(BaseGamingRule.OnRuleCallback callback) {
        super(callback);
    }

    @Override
    public String getId() {
        return "2000014";
    }

    @Override
    protected void checkOtherProgressRule(GamingSandBox gamingSandBox) {
        PlayingHeroDetail playingHeroDetail = gamingSandBox.getMyselfHeroDetail();
        if (playingHeroDetail != null) {
            // The three comparisons are joined with AND, so the method returns only when the route
            // matches none of CON, JUG and MID.
            if (PlayingHeroDetail.Router.CON != playingHeroDetail.getPlayRouter() && PlayingHeroDetail.Router.JUG != playingHeroDetail.getPlayRouter()
             && PlayingHeroDetail.Router.MID != playingHeroDetail.getPlayRouter()) {
                return;
            }
            PlayingBuff playingBuff = gamingSandBox.getBuffs().get("spirit");
            if(playingBuff!=null && PlayingBuff.Status.SURVIVE == playingBuff.getStatus()){
                notifyRuleActive(MSG_LIST);
            }
        }
    }

    @Override
    protected int getStartTime() {
        return 120;
    }

    @Override
    protected int getEndTime() {
        return 240;
    }
}
