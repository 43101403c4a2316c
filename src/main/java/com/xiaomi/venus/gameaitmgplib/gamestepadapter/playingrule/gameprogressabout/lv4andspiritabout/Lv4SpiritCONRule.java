package com.xiaomi.venus.gameaitmgplib.gamestepadapter.playingrule.gameprogressabout.lv4andspiritabout;

import com.xiaomi.venus.gameaitmgplib.bean.gamesandbox.GamingSandBox;
import com.xiaomi.venus.gameaitmgplib.bean.tempdata.playing.PlayingHeroDetail;
import com.xiaomi.venus.gameaitmgplib.gamestepadapter.playingrule.BaseGamingRule;
import com.xiaomi.venus.gameaitmgplib.gamestepadapter.playingrule.gameprogressabout.BaseGamingProgressRule;

import java.util.ArrayList;
import java.util.List;

/**
 * Gives a CON player a fixed hint during the 65 to 75 window, the same window as Lv4SpiritMIDRule.
 */
public class Lv4SpiritCONRule extends BaseGamingProgressRule {
    private static final List<String> MSG_LIST = new ArrayList<>();
    private static final String MSG = "请注意空间之灵的争夺，可以获得大量金钱";

    static {
        MSG_LIST.add(MSG);
    }

    public Lv4SpiritCONRule(BaseGamingRule.OnRuleCallback onRuleCallback) {
        super(onRuleCallback);
    }

    @Override
    protected int getStartTime() {
        return 65;
    }

    @Override
    protected int getEndTime() {
        return 75;
    }

    @Override
    public String getId() {
        return "2000009";
    }

    @Override
    protected void checkOtherProgressRule(GamingSandBox sandBox) {
        PlayingHeroDetail myself = sandBox.getMyselfHeroDetail();
        if (myself == null || PlayingHeroDetail.Router.CON != myself.getPlayRouter()) {
            return;
        }
        // A negative score suppresses the hint. A score of zero or more notifies on every call in
        // the window.
        if (myself.getScore() >=0){
            notifyRuleActive(MSG_LIST);
        }
    }
}
