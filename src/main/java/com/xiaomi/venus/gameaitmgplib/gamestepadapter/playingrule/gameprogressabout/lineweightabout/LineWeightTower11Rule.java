/*
 * Sends a one-time hint to a JUG or SUP player once tower_11 has been seen destroyed on two
 * consecutive checks, while the player is alive and the game time is between 5*60 and 10*60. times
 * counts the passing checks in a row, and resetData zeroes it on any check that fails. isTriggered
 * stops all later checks until release clears both fields.
 */
package com.xiaomi.venus.gameaitmgplib.gamestepadapter.playingrule.gameprogressabout.lineweightabout;

import com.xiaomi.venus.gameaitmgplib.bean.gamesandbox.GamingSandBox;
import com.xiaomi.venus.gameaitmgplib.bean.tempdata.playing.PlayingHeroDetail;
import com.xiaomi.venus.gameaitmgplib.bean.tempdata.playing.PlayingTower;
import com.xiaomi.venus.gameaitmgplib.gamestepadapter.playingrule.BaseGamingRule;

import java.util.ArrayList;
import java.util.List;

/**
 * 对方上路1塔已摧毁，请带线牵制，伺机入侵野区
 */
public class LineWeightTower11Rule extends BaseGamingRule {

    private static final String MSG = "对方上路一塔已摧毁，请带线牵制、伺机入侵野区";

    private static final List<String> MSG_LIST = new ArrayList<>();

    /**
     * Number of consecutive checks that met every condition; the hint fires when it reaches
     * exactly 2.
     */
    private int times = 0;

    /**
     * Once true, checkRule returns at its first line.
     */
    private boolean isTriggered = false;

    static {
        MSG_LIST.add(MSG);
    }

    public LineWeightTower11Rule(OnRuleCallback callback) {
        super(callback);
    }

    @Override
    public void checkRule(GamingSandBox gamingSandBox) {
        // A false router state returns without resetting times, so a streak carries over such
        // checks.
        if (isTriggered || !gamingSandBox.getRouterValidState() ) {
            return;
        }
        Long currentTime = gamingSandBox.getGameCurrentTime();
        // Both bounds are inclusive: 300 and 600 pass, while 601 or a null time resets the streak.
        if (currentTime == null || currentTime < 5 * 60 || currentTime > 10 * 60) {
            resetData();
            return;
        }
        if (!gamingSandBox.isMySelfSurvive()) {
            resetData();
            return;
        }
        PlayingHeroDetail playingHeroDetail = gamingSandBox.getMyselfHeroDetail();
        if(playingHeroDetail != null && (playingHeroDetail.getPlayRouter() == PlayingHeroDetail.Router.JUG
        || playingHeroDetail.getPlayRouter() == PlayingHeroDetail.Router.SUP)){
            PlayingTower tower = gamingSandBox.getTowers().get("tower_11");
            if(tower != null && tower.getStatus() == PlayingTower.Status.DESTROYED){
                times ++;
                // Testing equality is enough because isTriggered blocks any third pass.
                if(times == 2){
                    isTriggered = true;
                    notifyRuleActive(MSG_LIST);
                }
            }else{
                resetData();
            }
        }else{
            resetData();
        }
    }

    /**
     * Leaves isTriggered alone, so the rule stays silent after firing until release is called.
     */
    public void resetData() {
        this.times = 0;
    }

    @Override
    public void release() {
        this.times = 0;
        this.isTriggered = false;
    }

    @Override
    public String getId() {
        return "2000019";
    }
}
