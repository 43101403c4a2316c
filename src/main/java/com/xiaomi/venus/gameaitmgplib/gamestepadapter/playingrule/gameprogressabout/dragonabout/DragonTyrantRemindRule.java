/*
 * Urges the team to contest the buff keyed tyrant once, between game times 600 and 720, with no
 * router check, and only when the fight looks even. checkOtherProgressRule drops out on
 * uninitialised scores or survivor counts. It also drops out when the enemy leads by two or more
 * points or when fewer of ours than theirs are alive. It notifies only if the buff reads SURVIVE.
 */
package com.xiaomi.venus.gameaitmgplib.gamestepadapter.playingrule.gameprogressabout.dragonabout;

import com.xiaomi.venus.gameaitmgplib.bean.gamesandbox.GamingSandBox;
import com.xiaomi.venus.gameaitmgplib.bean.tempdata.playing.PlayingBuff;
import com.xiaomi.venus.gameaitmgplib.gamestepadapter.playingrule.BaseGamingRule;
import com.xiaomi.venus.gameaitmgplib.gamestepadapter.playingrule.gameprogressabout.BaseGamingProgressRule;
import com.xiaomi.venus.gameaitmgplib.utils.PlayingRuleUtils;

import java.util.ArrayList;
import java.util.List;

public class DragonTyrantRemindRule extends BaseGamingProgressRule {
    private static final String MSG = "请注意暴君的争夺，暴君buff能够提供高额攻击加成";
    private static final List<String> MSG_LIST = new ArrayList<>();
    static {
        MSG_LIST.add(MSG);
    }
    public DragonTyrantRemindRule(OnRuleCallback ruleCallback) {
        super(ruleCallback);
    }

    @Override
    protected void checkOtherProgressRule(GamingSandBox gamingSandBox) {
        int enemyScore = gamingSandBox.getEnemyScore();
        int ourScore = gamingSandBox.getOurScore();
        if (ourScore < 0 || enemyScore < 0) {
            //分数没初始化，不提示
            return;
        }
        // Example: enemy 5, ours 3 gives 2 and stops; enemy 4, ours 3 gives 1 and continues.
        if (enemyScore - ourScore >= 2) {
            //我方输两个人头，不提示
            return;
        }
        int ourSurviveCount = PlayingRuleUtils.getSurviveCount(gamingSandBox.getOurHeroStatus());
        int enemySurviveCount = PlayingRuleUtils.getSurviveCount(gamingSandBox.getEnemyHeroStatus());
        if (ourSurviveCount < 0 || enemySurviveCount < 0) {
            //英雄数量未初始化，不提示
            return;
        }
        // The base class only calls in while the player is alive, so one is added for the player;
        // e.g. 3 teammates alive becomes 4, which is enough against 4 enemies but not against 5.
        ++ourSurviveCount; //自己也要算进去
        if (ourSurviveCount < enemySurviveCount) {
            //我方存活人数少于敌方，不提示
            return;
        }
        PlayingBuff tyrantBuff = gamingSandBox.getBuffs().get("tyrant");
        if (tyrantBuff != null && PlayingBuff.Status.SURVIVE == tyrantBuff.getStatus()) {
            //暴君存活，提示争夺
            notifyRuleActive(MSG_LIST);
        }
    }

    @Override
    protected int getEndTime() {
        return 720;
    }

    @Override
    public String getId() {
        return "2000024";
    }

    @Override
    protected int getStartTime() {
        return 600;
    }

    @Override
    protected boolean needCheckRouterValid() {
        return false;
    }
}
