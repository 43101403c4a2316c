/*
 * Reminds a SUP, JUG or MID player to guard tower_2 while it still stands, zone_200 has none of
 * our heroes, and zone_200 has an enemy lane. getStartTime and getEndTime give the base progress
 * rule a window from 5*60 to 10*60. This class keeps no counter or trigger flag of its own;
 * checkOtherProgressRule only tests the current sandbox state.
 */
package com.xiaomi.venus.gameaitmgplib.gamestepadapter.playingrule.gameprogressabout.lineweightabout;

import com.xiaomi.venus.gameaitmgplib.bean.gamesandbox.GamingSandBox;
import com.xiaomi.venus.gameaitmgplib.bean.tempdata.playing.PlayingHeroDetail;
import com.xiaomi.venus.gameaitmgplib.bean.tempdata.playing.PlayingTower;
import com.xiaomi.venus.gameaitmgplib.bean.tempdata.playing.PlayingZone;
import com.xiaomi.venus.gameaitmgplib.gamestepadapter.playingrule.BaseGamingRule;
import com.xiaomi.venus.gameaitmgplib.gamestepadapter.playingrule.gameprogressabout.BaseGamingProgressRule;

import java.util.ArrayList;
import java.util.List;

/**
 * 请注意保护我方中路一塔
 */
public class LineWeightTower2Rule extends BaseGamingProgressRule {

    private static final String MSG = "请注意保护我方中路一塔";

    private static final List<String> MSG_LIST = new ArrayList<>();

    static {
        MSG_LIST.add(MSG);
    }

    public LineWeightTower2Rule(BaseGamingRule.OnRuleCallback callback) {
        super(callback);
    }

    @Override
    protected int getStartTime() {
        // 300, the start of the window handed to the base rule.
        return 5 * 60;
    }

    @Override
    protected int getEndTime() {
        // 600, the end of that window.
        return 10 * 60;
    }

    @Override
    protected void checkOtherProgressRule(GamingSandBox gamingSandBox) {
        // 我方中路一塔还在时，zone_200没有己方英雄，并存在敌方兵线，则提醒注意保护我方中路一塔
        PlayingTower tower = gamingSandBox.getTowers().get("tower_2");
        // An absent tower_2 is treated as not standing, so nothing is sent.
        if(tower == null || PlayingTower.Status.SURVIVE != tower.getStatus()){
            return;
        }
        PlayingHeroDetail playingHeroDetail = gamingSandBox.getMyselfHeroDetail();
        if(playingHeroDetail == null){
            return;
        }
        // Because the three tests are AND-ed, any route other than SUP, JUG or MID returns here.
        if(PlayingHeroDetail.Router.SUP != playingHeroDetail.getPlayRouter()
                && PlayingHeroDetail.Router.JUG != playingHeroDetail.getPlayRouter()
        && PlayingHeroDetail.Router.MID != playingHeroDetail.getPlayRouter()){
            return;
        }

        PlayingZone zone200 = gamingSandBox.getZones().get("zone_200");
        // Without zone_200 in the map there is nothing to test.
        if(zone200 == null){
            return;
        }
        // Both parts must hold: any of our heroes present, or no enemy lane, means no reminder.
        if(zone200.getOurHeros().isEmpty() && zone200.getLanes().contains(PlayingZone.LaneType.ENEMY)){
            notifyRuleActive(MSG_LIST);
        }
    }

    @Override
    public String getId() {
        return "2000017";
    }
}
