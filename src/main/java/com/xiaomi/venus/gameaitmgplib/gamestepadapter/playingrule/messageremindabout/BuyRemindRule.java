/*
 * Reminds the player once to buy items when money exceeds 2000, while alive and at game time 900
 * or less. isTriggered then blocks further reminders until release resets it.
 */
package com.xiaomi.venus.gameaitmgplib.gamestepadapter.playingrule.messageremindabout;

import com.xiaomi.venus.gameaitmgplib.bean.gamesandbox.GamingSandBox;
import com.xiaomi.venus.gameaitmgplib.gamestepadapter.playingrule.BaseGamingRule;

import java.util.ArrayList;
import java.util.List;

/**
 * 购买装备提示规则
 */
public class BuyRemindRule extends BaseGamingRule {
    private static final String MSG = "金币充足，请注意购买装备";
    private static final List<String> MSG_LIST = new ArrayList<>();
    static {
        MSG_LIST.add(MSG);
    }
    private boolean isTriggered = false;
    public BuyRemindRule(OnRuleCallback onRuleCallback) {
        super(onRuleCallback);
    }

    @Override
    public String getId() {
        return "3000001";
    }

    @Override
    public void checkRule(GamingSandBox gameData) {
        //检测玩家是否存活，死亡不触发
        if(!gameData.isMySelfSurvive()) {
            return;
        }
        if(isTriggered) {
            return;
        }
        //检查游戏时间
        Long gameCurrentTime = gameData.getGameCurrentTime();
        // A null time stops the check, and once past 900 the reminder can no longer fire.
        if(gameCurrentTime == null || gameCurrentTime > 900) {
            return;
        }
        int money = gameData.getMoney();
        // The test is strictly greater: 2000 exactly does not fire, but 2001 does.
        if(money > 2000) {
            notifyRuleActive(MSG_LIST);
            isTriggered = true;
        }
    }

    /**
     * 重置触发状态
     */
    @Override
    public void release() {
        isTriggered = false;
    }
}
