/*
 * Sends one encouragement message the first time our side dies once from a clean 0-0 start, judged
 * from the score and death-count readings in each sandbox snapshot. checkRule first arms the rule
 * on a reading where our score, enemy score and death count are all zero. It then fires when a
 * later reading shows exactly one death matched by exactly one enemy point. release clears both
 * flags so the rule can fire again.
 */
package com.xiaomi.venus.gameaitmgplib.gamestepadapter.playingrule.emotionalvalueabout;

import com.xiaomi.venus.gameaitmgplib.bean.gamesandbox.GamingSandBox;
import com.xiaomi.venus.gameaitmgplib.gamestepadapter.playingrule.BaseGamingRule;

import java.util.ArrayList;
import java.util.List;

public class FirstDeathRule extends BaseGamingRule {
    private static final String MSG_1 = "加油，我们小心发育，下一次谨慎一点就好";
    private static final String MSG_2 = "我们稳扎稳打，发育为主，下次注意点就好";
    private static final String MSG_3 = "加油，小心发育，谨慎行事，我们还有机会";
    private static final List<String> MSG_LIST = new ArrayList<>();

    static {
        MSG_LIST.add(MSG_1);
        MSG_LIST.add(MSG_2);
        MSG_LIST.add(MSG_3);
    }

    /**
     * Once set, checkRule returns at once until release clears it, so the rule fires at most once
     * between releases.
     */
    private boolean isTriggered = false;
    private boolean isZero = false;

    public FirstDeathRule(OnRuleCallback callback) {
        super(callback);
    }

    @Override
    public void checkRule(GamingSandBox sandBox) {
        if (isTriggered) {
            return;
        }
        int myScore = sandBox.getOurScore();
        int enemyScore = sandBox.getEnemyScore();
        int deathCount = sandBox.getDeathCount();
        // Any negative reading disarms the rule through reset.
        if (myScore >= 0 && enemyScore >= 0 && deathCount >= 0) {
            if (isZero) {
                if (myScore != 0) {
                    //我方已有得分，重置
                    reset();
                }
                // Example: armed at (0,0,0), a reading of our 0, enemy 1, deaths 1 fires; enemy 2
                // with deaths 1 disarms; deaths 0 keeps waiting.
                if (deathCount == 1) {
                    if (enemyScore == 1) {
                        //死且只死了一次，满足条件
                        notifyRuleActive(MSG_LIST, true);
                        isTriggered = true;
                    } else {
                        //死亡次数与敌方得分不符，重置逻辑
                        reset();
                    }
                }
            } else {
                //当前没死，且分数是0
                if (myScore == 0 && enemyScore == 0 && deathCount == 0) {
                    //开局为0，且没死，启动子rule
                    isZero = true;
                }
            }
        } else {
            reset();
        }
    }

    @Override
    public void release() {
        isTriggered = false;
        isZero = false;
    }

    private void reset() {
        isZero = false;
    }

    @Override
    public String getId() {
        return "4000003";
    }
}
