/*
 * Raises a one-time warning during minutes 4 to 15, while the player is alive, once tower_3 and
 * tower_2 are DESTROYED, tower_6 is SURVIVE and buff creeps_1 is SURVIVE. times counts consecutive
 * calls in which tower_3 is DESTROYED and the other towers qualify, and any failure resets it.
 * isTriggered blocks further checks until release.
 */
package com.xiaomi.venus.gameaitmgplib.gamestepadapter.playingrule.gameprogressabout.lineweightabout;

import com.xiaomi.venus.gameaitmgplib.bean.gamesandbox.GamingSandBox;
import com.xiaomi.venus.gameaitmgplib.bean.tempdata.playing.PlayingBuff;
import com.xiaomi.venus.gameaitmgplib.bean.tempdata.playing.PlayingTower;
import com.xiaomi.venus.gameaitmgplib.gamestepadapter.playingrule.BaseGamingRule;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 描述：提示我方红区可能会被入侵
 */
public class LineWeightRedZoneRule extends BaseGamingRule {
    private static final String MSG = "我方红区可能会被入侵，请小心";
    private static final List<String> MSG_LIST = new ArrayList();

    static {
        MSG_LIST.add(MSG);
    }

    public LineWeightRedZoneRule(BaseGamingRule.OnRuleCallback onRuleCallback) {
        super(onRuleCallback);
    }

    /**
     * Reaches 2 only across two back-to-back calls that pass every tower test; a single failing
     * call sets it back to 0.
     */
    private int times = 0;
    private boolean isTriggered = false;

    @Override
    public void checkRule(GamingSandBox gamingSandBox) {
        if (isTriggered) {
            return;
        }
        Long currentTime = gamingSandBox.getGameCurrentTime();

        //开始时间大于4分钟，结束时间小于15钟
        if (currentTime == null || currentTime < 4 * 60 || currentTime > 15 * 60) {
            resetData();
            return;
        }
        //自己必须存活
        if (!gamingSandBox.isMySelfSurvive()) {
            resetData();
            return;
        }

        // 底3塔被推、底2塔被推且上2塔存活时，启动风险提示。
        Map<String, PlayingTower> ourTowers = gamingSandBox.getTowers();
        PlayingTower towerDown = ourTowers.get("tower_2");//我方底2
        PlayingTower towerBottom = ourTowers.get("tower_3");//我方底3
        PlayingTower towerDown6 = ourTowers.get("tower_6"); //我方上2塔
        // Incremented before the tower_2 and tower_6 checks, which undo it through resetData when
        // they fail.
        if (null != towerBottom && PlayingTower.Status.DESTROYED == towerBottom.getStatus()) {//我方底3推塔则累加次数
            times++;
        } else {
            resetData();//我方底3未被推则重置
            return;
        }
        if (null == towerDown || null == towerDown6
                || PlayingTower.Status.DESTROYED != towerDown.getStatus()
                || PlayingTower.Status.SURVIVE != towerDown6.getStatus()) {
            resetData();
            return;
        }
        PlayingBuff rightCreepsBuff = gamingSandBox.getBuffs().get("creeps_1");

        // The first qualifying call stops here with times at 1; the second goes on.
        if (times < 2) {
            return;
        }

        if (null != rightCreepsBuff && PlayingBuff.Status.SURVIVE == rightCreepsBuff.getStatus()) {
            notifyRuleActive(MSG_LIST);//野怪存活则提示
            isTriggered = true;
        }
        // Runs after a hit or a miss, so a dead buff costs the whole count and two more qualifying
        // calls are needed.
        resetData();
    }

    public void resetData() {
        times = 0;
    }

    /**
     * 释放资源
     */
    @Override
    public void release() {
        times = 0;
        isTriggered = false;
    }

    @Override
    public String getId() {
        return "2000022";
    }
}
