/*
 * Sends a single hint in a ten-unit window starting at 19 minutes, when the fight looks even or
 * better. It needs at least four of our heroes alive, at most four enemies alive, our score not
 * behind, and tower_7, tower_8 and tower_9 all SURVIVE. Each check returns on failure, and nothing
 * is stored between calls.
 */
package com.xiaomi.venus.gameaitmgplib.gamestepadapter.playingrule.gameprogressabout.lineweightabout;

import com.xiaomi.venus.gameaitmgplib.bean.gamesandbox.GamingSandBox;
import com.xiaomi.venus.gameaitmgplib.bean.tempdata.playing.PlayingTower;
import com.xiaomi.venus.gameaitmgplib.gamestepadapter.playingrule.BaseGamingRule;
import com.xiaomi.venus.gameaitmgplib.gamestepadapter.playingrule.gameprogressabout.BaseGamingProgressRule;
import com.xiaomi.venus.gameaitmgplib.utils.PlayingRuleUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 描述：风暴龙王前最后一条龙了，可以把握机会尝试控龙
 */

public class LineWeightLastDragonRule extends BaseGamingProgressRule {
    private static final String MSG = "风暴龙王前最后一条龙了，可以把握机会尝试控龙";
    private static final List<String> MSG_LIST = new ArrayList<>();

    static {
        MSG_LIST.add(MSG);
    }

    public LineWeightLastDragonRule(BaseGamingRule.OnRuleCallback onRuleCallback) {
        super(onRuleCallback);
    }

    @Override
    protected int getStartTime() {
        // The window runs from 19 * 60 = 1140 to 19 * 60 + 10 = 1150, so the rule has only a
        // ten-unit span of game time to fire.
        return 19 * 60;
    }

    @Override
    protected int getEndTime() {
        return 19 * 60 + 10;
    }

    /**
     * 对局进行中
     *
     * @param gamingSandBox 对局沙盘
     */
    @Override
    protected void checkOtherProgressRule(GamingSandBox gamingSandBox) {
        //双方存活人数
        int ourHeroAliveCount = PlayingRuleUtils.getSurviveCount(gamingSandBox.getOurHeroStatus());
        int enemyHeroALiveCount = PlayingRuleUtils.getSurviveCount(gamingSandBox.getEnemyHeroStatus());
        // Negative counts are rejected before the range checks, so they can't be taken for small
        // team sizes.
        if (ourHeroAliveCount < 0 || enemyHeroALiveCount < 0) {
            return;
        }
        // At least four of ours must be alive.
        if (ourHeroAliveCount < 4) {
            return;
        }
        if (enemyHeroALiveCount > 4) {
            return;
        }

        //我方不落后
        int ourScore = gamingSandBox.getOurScore();
        int enemyScore = gamingSandBox.getEnemyScore();
        // A tie passes: 5 to 5 goes on, while 4 to 5 returns.
        if (ourScore < 0 || enemyScore < 0 || ourScore < enemyScore) {
            return;
        }

        //三座塔都需存活
        Map<String, PlayingTower> playingTowers = gamingSandBox.getTowers();
        PlayingTower tower1 = playingTowers.get("tower_7");
        PlayingTower tower2 = playingTowers.get("tower_8");
        PlayingTower tower3 = playingTowers.get("tower_9");
        // A missing tower entry stops the rule just as a destroyed one does.
        if (null == tower1 || null == tower2 || null == tower3) {
            return;
        }
        if (tower1.getStatus() != PlayingTower.Status.SURVIVE || tower2.getStatus() != PlayingTower.Status.SURVIVE || tower3.getStatus() != PlayingTower.Status.SURVIVE) {
            return;
        }

        notifyRuleActive(MSG_LIST);
    }

    @Override
    public String getId() {
        return "2000049";
    }
}
