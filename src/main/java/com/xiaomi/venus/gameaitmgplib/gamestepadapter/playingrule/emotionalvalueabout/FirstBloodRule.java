/*
 * Sends one congratulation message per game on the player's first kill. A call that sees the
 * player alive with zero deaths arms isZero. A later call, with the player still alive, that sees
 * exactly one kill fires the message and latches isTriggered. release clears both flags for the
 * next game.
 */
package com.xiaomi.venus.gameaitmgplib.gamestepadapter.playingrule.emotionalvalueabout;

import com.xiaomi.venus.gameaitmgplib.bean.gamesandbox.GamingSandBox;
import com.xiaomi.venus.gameaitmgplib.gamestepadapter.playingrule.BaseGamingRule;

import java.util.ArrayList;
import java.util.List;

/**
 * 用于处理情感类建议的规则类 - 一血
 */
public class FirstBloodRule extends BaseGamingRule {
    private static final String MSG_1 = "恭喜你，开张啦！";
    private static final String MSG_2 = "开门红，好兆头啊！";
    private static final String MSG_3 = "恭喜开张，大吉大利！";
    private static final List<String> MSG_LIST = new ArrayList<>();
    private boolean isTriggered = false;
    private boolean isZero = false;

    static {
        MSG_LIST.add(MSG_1);
        MSG_LIST.add(MSG_2);
        MSG_LIST.add(MSG_3);
    }

    /**
     * 构造函数。
     *
     * @param ruleCallback 回调
     */
    public FirstBloodRule(OnRuleCallback ruleCallback) {
        super(ruleCallback);
    }

    @Override
    public void checkRule(GamingSandBox gamingSandBox) {
        // Whenever the player is not alive, or after the message has fired, isZero is cleared. A
        // death between arming and the first kill therefore disarms the rule, and it cannot re-arm
        // while the death count stays above zero.
        if (isTriggered || !gamingSandBox.isMySelfSurvive()) {
            isZero = false;
            return;
        }
        int killCount = gamingSandBox.getKillCount();
        int deathCount = gamingSandBox.getDeathCount();
        // Negative counts leave isZero unchanged and skip this round.
        if (killCount < 0 || deathCount < 0) {
            return;
        }
        if (isZero) {
            if (killCount == 1) {
                notifyRuleActive(MSG_LIST);
                isTriggered = true;
            }
        } else {
            if (deathCount == 0) {
                isZero = true;
            }
        }
    }

    @Override
    public void release() {
        isTriggered = false;
        isZero = false;
    }

    @Override
    public String getId() {
        return "4000001";
    }
}
