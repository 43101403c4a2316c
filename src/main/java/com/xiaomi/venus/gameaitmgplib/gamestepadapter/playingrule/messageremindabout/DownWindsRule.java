/*
 * Warns once that the game is going badly when, at game time 480 or less, the player is alive, the
 * enemy leads the score by at least 4, tower_7, tower_8 and tower_9 all stand, and fewer of our
 * heroes are alive than theirs. The checks run as early returns in that order, and isTriggered
 * keeps the warning from repeating until release clears it.
 */
package com.xiaomi.venus.gameaitmgplib.gamestepadapter.playingrule.messageremindabout;

import com.xiaomi.venus.gameaitmgplib.bean.gamesandbox.GamingSandBox;
import com.xiaomi.venus.gameaitmgplib.bean.tempdata.playing.PlayingTower;
import com.xiaomi.venus.gameaitmgplib.gamestepadapter.playingrule.BaseGamingRule;
import com.xiaomi.venus.gameaitmgplib.utils.PlayingRuleUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DownWindsRule extends BaseGamingRule {

    private static final String MSG =  "局势有点逆风，请谨慎发育、避免接团";
    private static final List<String> MSG_LIST = new ArrayList<>();
    static {
        MSG_LIST.add(MSG);
    }
    private boolean isTriggered = false;
    public DownWindsRule(OnRuleCallback onRuleCallback) {
        super(onRuleCallback);
    }

    @Override
    public String getId() {
        return "3000005";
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
        Long gameCurrentTime = gameData.getGameCurrentTime();
        if(gameCurrentTime == null || gameCurrentTime > 480) {
            return;
        }
        int ourScore = gameData.getOurScore();
        int enemyScore = gameData.getEnemyScore();
        // Negative scores count as unknown and stop the check.
        if(ourScore < 0 || enemyScore < 0) {
            return;
        }
        // Example: 2 to 6 is a gap of 4 and goes on, while 2 to 5 is a gap of 3 and stops.
        if(enemyScore - ourScore < 4) {
            return;
        }

        Map<String, PlayingTower> towers = gameData.getTowers();
        PlayingTower enemy7 = towers.get("tower_7");
        PlayingTower enemy8 = towers.get("tower_8");
        PlayingTower enemy9 = towers.get("tower_9");
        // A missing tower entry stops the check, so all three towers must be present and standing.
        if(enemy7 == null || enemy8 == null || enemy9 == null) {
            return;
        }
        if(!(PlayingTower.Status.SURVIVE == enemy7.getStatus() && PlayingTower.Status.SURVIVE == enemy8.getStatus() && PlayingTower.Status.SURVIVE == enemy9.getStatus())) {
            return;
        }
        int ourSurviveCount = PlayingRuleUtils.getSurviveCount(gameData.getOurHeroStatus());
        int enemySurviveCount = PlayingRuleUtils.getSurviveCount(gameData.getEnemyHeroStatus());
        // A negative count stops the check. With 4 alive against 4 nothing fires, while 3 against
        // 4 does.
        if(ourSurviveCount < 0 || enemySurviveCount <0) {
            return;
        }
        //自己存活人数小于对方存活人数才能触发
        if(ourSurviveCount >= enemySurviveCount) {
            return;
        }
        notifyRuleActive(MSG_LIST);
        isTriggered = true;
    }

    /**
     * 重置触发状态
     */
    @Override
    public void release() {
        isTriggered = false;
    }
}
