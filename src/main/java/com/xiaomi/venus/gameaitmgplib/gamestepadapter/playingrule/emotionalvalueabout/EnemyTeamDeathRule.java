/*
 * Sends a celebration message when all five enemy heroes are reported dead and at least two heroes
 * on the player's side survive. At least 60 units of game time must pass between messages.
 * lastTriggeredTime holds the game time of the last send, and release sets it back to
 * Integer.MIN_VALUE so that ordinary game times pass the first check of a game.
 */
package com.xiaomi.venus.gameaitmgplib.gamestepadapter.playingrule.emotionalvalueabout;

import com.xiaomi.venus.gameaitmgplib.bean.gamesandbox.GamingSandBox;
import com.xiaomi.venus.gameaitmgplib.bean.tempdata.playing.PlayingHeroStatus;
import com.xiaomi.venus.gameaitmgplib.gamestepadapter.playingrule.BaseGamingRule;
import com.xiaomi.venus.gameaitmgplib.utils.PlayingRuleUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 用于处理情感类建议的规则类 - 团灭对手
 */
public class EnemyTeamDeathRule extends BaseGamingRule {
    private static final String MSG_1 = "太棒了！团灭对手！";
    private static final String MSG_2 = "完美团战，继续保持！";
    private static final String MSG_3 = "这波团战打得完美无缺，大家配合得真是太默契了！";
    private static final String MSG_4 = "绝佳配合，胜利已在眼前，稳住心态！";
    private static final ArrayList<String> MSG_LIST = new ArrayList<>();
    /**
     * This field is a long, so currentTime - lastTriggeredTime cannot overflow for game times in
     * int range. For example, 0 - (-2147483648) = 2147483648, which is far above 60.
     */
    private long lastTriggeredTime = Integer.MIN_VALUE;

    static {
        MSG_LIST.add(MSG_1);
        MSG_LIST.add(MSG_2);
        MSG_LIST.add(MSG_3);
        MSG_LIST.add(MSG_4);
    }

    /**
     * 构造函数。
     *
     * @param ruleCallback 回调
     */
    public EnemyTeamDeathRule(OnRuleCallback ruleCallback) {
        super(ruleCallback);
    }

    @Override
    public void checkRule(GamingSandBox gamingSandBox) {
        Long currentTime = gamingSandBox.getGameCurrentTime();
        if (currentTime != null) {
            // Example: after a send at time 300, a check at 359 returns, and a check at 360 may
            // send again.
            if (currentTime - lastTriggeredTime < 60) {
                return;
            }
        } else {
            return;
        }
        // 过滤掉敌方血量不等于0的时机
        List<PlayingHeroStatus> enemyHeroesStatus = gamingSandBox.getEnemyHeroStatus();
        // A null list, or any size other than exactly five, skips the check. The loop returns at
        // the first surviving enemy.
        if (enemyHeroesStatus != null && enemyHeroesStatus.size() == 5) {
            for (PlayingHeroStatus heroStatus : enemyHeroesStatus) {
                if (heroStatus.isSurvive()) {
                    return;
                }
            }
        } else {
            return;
        }
        // 我方存活人数不少于2人时才触发建议
        if (PlayingRuleUtils.getSurviveCount(gamingSandBox.getOurHeroStatus()) < 2) {
            return;
        }
        notifyRuleActive(MSG_LIST);
        lastTriggeredTime = currentTime;
    }

    @Override
    public void release() {
        lastTriggeredTime = Integer.MIN_VALUE;
    }

    @Override
    public String getId() {
        return "4000002";
    }
}
