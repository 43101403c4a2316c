/*
 * Watches for the enemy jungler in zone_118 and, when it is there, raises one fixed message
 * through notifyRuleActive. The check finds the enemy hero whose play router is JUG. It then looks
 * for that hero's id in the zone's enemy hero collection. A missing jungler, an empty id or an
 * absent zone each end the check with no message. The 26 to 40 bounds and the check itself are
 * overrides for BaseGamingProgressRule.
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

public class RedFalconEnemyJUGBlueRule extends BaseGamingProgressRule {

    private static final String MSG_BLUE = "对方打野蓝buff开，请小心4级后前往上路抓单";

    /**
     * Filled once in the static block with MSG_BLUE as its only entry, and shared by every
     * instance of the rule.
     */
    private static final List<String> MSG_BLUE_LIST = new ArrayList<>();

    static {
        MSG_BLUE_LIST.add(MSG_BLUE);
    }

    public RedFalconEnemyJUGBlueRule(BaseGamingRule.OnRuleCallback onRuleCallback) {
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
        // TextUtils.isEmpty treats both null and "" as empty, so the contains test below runs only
        // with a non-empty id.
        if (playingHeroDetail != null && !TextUtils.isEmpty(playingHeroDetail.getId())) {
            PlayingZone playingZone = gamingSandBox.getZones().get("zone_118");
            if (playingZone != null) {
                if (playingZone.getEnemyHeros().contains(playingHeroDetail.getId())) {
                    notifyRuleActive(MSG_BLUE_LIST);
                }
            }
        }
    }

    @Override
    public String getId() {
        return "2000004";
    }
}
