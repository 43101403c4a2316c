/*
 * Shows one message to the player on the MID route when their score is zero or above, they are
 * listed among our heroes in zone_200, and that zone's lanes include no ENEMY lane type. Each
 * condition that fails returns without notifying, and the 120 and 240 bounds go to the base rule.
 */
package com.xiaomi.venus.gameaitmgplib.gamestepadapter.playingrule.gameprogressabout.famrhythmabout;

import android.text.TextUtils;

import com.xiaomi.venus.gameaitmgplib.bean.gamesandbox.GamingSandBox;
import com.xiaomi.venus.gameaitmgplib.bean.tempdata.playing.PlayingHeroDetail;
import com.xiaomi.venus.gameaitmgplib.bean.tempdata.playing.PlayingZone;
import com.xiaomi.venus.gameaitmgplib.gamestepadapter.playingrule.BaseGamingRule;
import com.xiaomi.venus.gameaitmgplib.gamestepadapter.playingrule.gameprogressabout.BaseGamingProgressRule;

import java.util.ArrayList;
import java.util.List;

public class FamRhythmMIDRule extends BaseGamingProgressRule {

    private static final String MSG = "当前版本转线帮助发育路建立优势可以加快获胜进程噢";

    private static final List<String> MSG_LIST = new ArrayList<String>();

    static {
        MSG_LIST.add(MSG);
    }

    public FamRhythmMIDRule(BaseGamingRule.OnRuleCallback callback) {
        super(callback);
    }

    @Override
    public String getId() {
        return "2000013";
    }

    @Override
    protected void checkOtherProgressRule(GamingSandBox gamingSandBox) {
        PlayingHeroDetail playingHeroDetail = gamingSandBox.getMyselfHeroDetail();
        // Requires a non-empty own-hero id, because that id is looked up in the zone's list of our
        // heroes below.
        if (playingHeroDetail != null && !TextUtils.isEmpty(playingHeroDetail.getId())) {
            if (PlayingHeroDetail.Router.MID != playingHeroDetail.getPlayRouter()) {
                return;
            }
            // A score of exactly 0 counts here; negative scores are left to FamRhythmWeakMIDRule,
            // which tests the opposite zone conditions.
            if (playingHeroDetail.getScore() >= 0) {
                PlayingZone zone = gamingSandBox.getZones().get("zone_200");
                if (zone == null) {
                    return;
                }
                if (zone.getOurHeros().contains(playingHeroDetail.getId())) {
                    if (!zone.getLanes().contains(PlayingZone.LaneType.ENEMY)) {
                        notifyRuleActive(MSG_LIST);
                    }
                }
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
