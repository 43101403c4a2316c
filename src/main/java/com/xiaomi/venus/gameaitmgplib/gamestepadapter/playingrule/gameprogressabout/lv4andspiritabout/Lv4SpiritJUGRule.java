package com.xiaomi.venus.gameaitmgplib.gamestepadapter.playingrule.gameprogressabout.lv4andspiritabout;

import com.xiaomi.venus.gameaitmgplib.bean.gamesandbox.GamingSandBox;
import com.xiaomi.venus.gameaitmgplib.bean.tempdata.playing.PlayingHeroDetail;
import com.xiaomi.venus.gameaitmgplib.gamestepadapter.playingrule.BaseGamingRule;
import com.xiaomi.venus.gameaitmgplib.gamestepadapter.playingrule.gameprogressabout.BaseGamingProgressRule;

import java.util.ArrayList;
import java.util.List;

/**
 * Checks nothing beyond the route: every call in the 55 to 60 window notifies a JUG player.
 */
public class Lv4SpiritJUGRule extends BaseGamingProgressRule {

    private static final List<String> MSG_LIST = new ArrayList<>();
    private static final String MSG_1 = "帮助中路清理兵线可以快速到达4级，出打野刀不会影响法师经济噢";
    private static final String MSG_2 = "帮中路清兵能速4，出打野刀不抢法师经济";
    private static final String MSG_3 = "和中路一起清兵可以提前到达四级";

    static {
        MSG_LIST.add(MSG_1);
        MSG_LIST.add(MSG_2);
        MSG_LIST.add(MSG_3);
    }

    public Lv4SpiritJUGRule(BaseGamingRule.OnRuleCallback mOnRuleCallback) {
        super(mOnRuleCallback);
    }

    @Override
    protected void checkOtherProgressRule(GamingSandBox sandBox) {
        PlayingHeroDetail myself = sandBox.getMyselfHeroDetail();
        if (myself == null || PlayingHeroDetail.Router.JUG != myself.getPlayRouter()) {
            return;
        }
        notifyRuleActive(MSG_LIST);
    }

    @Override
    protected int getEndTime() {
        // Closes at 60, before the CON and MID spirit windows open at 65.
        return 60;
    }

    @Override
    public String getId() {
        return "2000006";
    }

    @Override
    protected int getStartTime() {
        return 55;
    }
}
