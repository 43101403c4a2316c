package com.xiaomi.venus.gameaitmgplib.gamestepadapter.playingrule.gameprogressabout.lv4andspiritabout;

import com.xiaomi.venus.gameaitmgplib.bean.gamesandbox.GamingSandBox;
import com.xiaomi.venus.gameaitmgplib.bean.tempdata.playing.PlayingHeroDetail;
import com.xiaomi.venus.gameaitmgplib.gamestepadapter.playingrule.BaseGamingRule;
import com.xiaomi.venus.gameaitmgplib.gamestepadapter.playingrule.gameprogressabout.BaseGamingProgressRule;

import java.util.ArrayList;
import java.util.List;

/**
 * 法师的空间之灵
 */
public class Lv4SpiritMIDRule extends BaseGamingProgressRule {

    private static final List<String> MSG_LIST = new ArrayList<>();
    private static final String MSG_1 = "清理完兵线后可以帮助对抗路争夺空间之灵获得大量金钱";
    private static final String MSG_2 = "对抗路的空间之灵很值钱，清兵后快去帮忙抢";
    static {
        MSG_LIST.add(MSG_1);
        MSG_LIST.add(MSG_2);
    }

    public Lv4SpiritMIDRule(BaseGamingRule.OnRuleCallback mOnRuleCallback) {
        super(mOnRuleCallback);
    }

    @Override
    protected void checkOtherProgressRule(GamingSandBox sandBox) {
        PlayingHeroDetail myself = sandBox.getMyselfHeroDetail();
        if (myself == null || PlayingHeroDetail.Router.MID != myself.getPlayRouter()) {
            return;
        }
        // A negative score suppresses the hint. Otherwise every call in the window notifies a MID
        // player.
        if (myself.getScore() >=0){
            notifyRuleActive(MSG_LIST);
        }
    }

    @Override
    protected int getEndTime() {
        // Same 65 to 75 window as Lv4SpiritCONRule.
        return 75;
    }

    @Override
    public String getId() {
        return "2000008";
    }

    @Override
    protected int getStartTime() {
        return 65;
    }
}
