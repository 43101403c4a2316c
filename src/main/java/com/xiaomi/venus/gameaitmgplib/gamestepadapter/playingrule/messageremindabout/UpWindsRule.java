/*
 * Sends one reminder per rule lifetime when, within the first 480 seconds of game time, our score
 * leads by 4 or more and we have at least as many surviving heroes as the enemy. isTriggered
 * latches after the reminder, and only release clears it.
 */
package com.xiaomi.venus.gameaitmgplib.gamestepadapter.playingrule.messageremindabout;

import com.xiaomi.venus.gameaitmgplib.bean.gamesandbox.GamingSandBox;
import com.xiaomi.venus.gameaitmgplib.gamestepadapter.playingrule.BaseGamingRule;
import com.xiaomi.venus.gameaitmgplib.utils.PlayingRuleUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 势力占优（时间不超过8分钟，我方比分领先至少4，我方存活英雄数不少于对方时触发，只触发一次）
 */
public class UpWindsRule extends BaseGamingRule {

    private static final String MSG = "我方优势较大，注意夺取资源";
    private static final List<String> MSG_LIST = new ArrayList<>();

    /**
     * Once set, checkRule returns at once on every later call.
     */
    private boolean isTriggered = false;

    static {
        MSG_LIST.add(MSG);
    }

    public UpWindsRule(OnRuleCallback mCallback) {
        super(mCallback);
    }

    @Override
    public void checkRule(GamingSandBox sandBox) {
        if(!sandBox.isMySelfSurvive()){
            return;
        }
        if(isTriggered){
            return;
        }
        Long currentTime = sandBox.getGameCurrentTime();
        // There is no lower bound: any non-null time up to and including 480 qualifies.
        if(currentTime==null
            || currentTime>480){
            return;
        }
        int ourScore = sandBox.getOurScore();
        int enemyScore = sandBox.getEnemyScore();
        if(ourScore<0 || enemyScore<0){
            return;
        }
        // For example, 9 to 5 gives 4 and fires; 8 to 5 gives 3 and waits.
        int difference = ourScore - enemyScore;
        if(difference<4){
            return;
        }
        int ourSurviveCount = PlayingRuleUtils.getSurviveCount(sandBox.getOurHeroStatus());
        int enemySurviveCount = PlayingRuleUtils.getSurviveCount(sandBox.getEnemyHeroStatus());
        if(ourSurviveCount<0
                || enemySurviveCount<0
                || ourSurviveCount<enemySurviveCount){
            return;
        }
        notifyRuleActive(MSG_LIST);
        isTriggered = true;
    }

    @Override
    public void release() {
        isTriggered = false;
    }

    @Override
    public String getId() {
        return "3000004";
    }
}
