/*
 * Warns once when tower_2 is destroyed while tower_5 still stands, seen on two consecutive checks.
 * The checks must fall between 4*60 and 15*60 with the player alive, and there is no route or
 * router-state check. times tracks the streak, resetData clears it on a failing check, and
 * isTriggered blocks further checks until release.
 */
package com.xiaomi.venus.gameaitmgplib.gamestepadapter.playingrule.gameprogressabout.lineweightabout;

import com.xiaomi.venus.gameaitmgplib.bean.gamesandbox.GamingSandBox;
import com.xiaomi.venus.gameaitmgplib.bean.tempdata.playing.PlayingTower;
import com.xiaomi.venus.gameaitmgplib.gamestepadapter.playingrule.BaseGamingRule;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 我方中一塔被推了，请注意野区保护，小心对方绕后
 */
public class LineWeightTower2DestroyRule extends BaseGamingRule {

    private static final String MSG = "我方中一塔被推了，请注意野区保护，小心对方绕后";

    private static final List<String> MSG_LIST = new ArrayList<>();

    private int times = 0;

    private boolean isTriggered = false;

    static {
        MSG_LIST.add(MSG);
    }

    public LineWeightTower2DestroyRule(OnRuleCallback callback) {
        super(callback);
    }

    @Override
    public void checkRule(GamingSandBox gamingSandBox) {
        if (isTriggered) {
            return;
        }
        Long currentTime = gamingSandBox.getGameCurrentTime();
        // The window is 240 to 900 inclusive; a null time also resets the streak.
        if (currentTime == null || currentTime < 4 * 60 || currentTime > 15 * 60) {
            resetData();
            return;
        }
        if (!gamingSandBox.isMySelfSurvive()) {
            resetData();
            return;
        }
        // A null tower_2 or tower_5 fails the condition and resets the streak. tower_5 must be
        // exactly SURVIVE, so any other status breaks it too.
        Map<String, PlayingTower> towers = gamingSandBox.getTowers();
        PlayingTower tower2 = towers.get("tower_2");
        PlayingTower tower5 = towers.get("tower_5");
        //我方中一塔被推了&&tower_5未被推
        if(tower2 != null && tower2.getStatus() == PlayingTower.Status.DESTROYED
        && tower5 != null && tower5.getStatus() == PlayingTower.Status.SURVIVE){
            times ++;
            // The second check in a row fires the warning; the flag then stops any further
            // counting.
            if(times == 2){
                notifyRuleActive(MSG_LIST);
                isTriggered = true;
            }
        }else{
            resetData();
        }
    }

    /**
     * Keeps isTriggered, so a fired warning is not repeated before release.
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
        return "2000018";
    }
}
