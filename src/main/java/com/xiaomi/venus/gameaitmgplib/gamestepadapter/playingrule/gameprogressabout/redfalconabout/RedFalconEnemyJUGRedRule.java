/*
 * Works like the blue-buff rule but watches zone_119. It finds the enemy hero on the JUG router
 * and raises its single message when that hero's id is among the enemy heroes recorded for
 * zone_119. Each lookup is null-guarded, so no jungler, an empty id or an absent zone ends the
 * check silently. Its 26 to 40 bounds are the same as the blue-buff rule's.
 */
package com.xiaomi.venus.gameaitmgplib.gamestepadapter.playingrule.gameprogressabout.redfalconabout;

import android.text.TextUtils;

import com.xiaomi.venus.gameaitmgplib.bean.gamesandbox.GamingSandBox;
import com.xiaomi.venus.gameaitmgplib.bean.tempdata.playing.PlayingHeroDetail;
import com.xiaomi.venus.gameaitmgplib.bean.tempdata.playing.PlayingZone;
import com.xiaomi.venus.gameaitmgplib.gamestepadapter.playingrule.BaseGamingRule;
import com.xiaomi.venus.gameaitmgplib.gamestepadapter.playingrule.gameprogressabout.BaseGamingProgressRule;
import com.xiaomi.venus.gameaitmgplib.utils.PlayingRuleUtils;

import java.util.ArrayList;
import java.util.List;

public class RedFalconEnemyJUGRedRule extends BaseGamingProgressRule {

    private static final String MSG_RED = "对方打野红buff开，请小心4级后前往下路抓单";
    private static final List<String> MSG_RED_LIST = new ArrayList<>();

    static {
        MSG_RED_LIST.add(MSG_RED);

    }

    public RedFalconEnemyJUGRedRule(BaseGamingRule.OnRuleCallback onRuleCallback) {
        super(onRuleCallback);
    }

    @Override
    protected int getStartTime() {
        return 26;
    }

    @Override
    protected int getEndTime() {
        return 40;
    }

    @Override
    protected void checkOtherProgressRule(GamingSandBox gamingSandBox) {
        PlayingHeroDetail playingHeroDetail = PlayingRuleUtils.findPlayingHeroDetailByplayRouter(gamingSandBox.getEnemyHeroDetails(), PlayingHeroDetail.Router.JUG);
        if (playingHeroDetail != null && !TextUtils.isEmpty(playingHeroDetail.getId())) {
            // An absent key gives null here, which the next check turns into no message rather
            // than an exception.
            PlayingZone playingZone = gamingSandBox.getZones().get("zone_119");
            if (playingZone != null) {
                if (playingZone.getEnemyHeros().contains(playingHeroDetail.getId())) {
                    notifyRuleActive(MSG_RED_LIST);
                }
            }
        }
    }

    @Override
    public String getId() {
        return "2000005";
    }
}
