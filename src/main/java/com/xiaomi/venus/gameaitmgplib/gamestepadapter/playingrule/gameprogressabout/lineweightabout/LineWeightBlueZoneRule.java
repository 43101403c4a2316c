/*
 * Raises a one-time warning during minutes 4 to 15 of play, while the player is alive, once
 * tower_1 and tower_2 are DESTROYED, tower_4 is SURVIVE and buff creeps_0 is SURVIVE. Each
 * checkRule call reads one sandbox and counts consecutive qualifying calls in times. Any failed
 * condition resets that count. isTriggered stops further checks until release clears both fields.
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
 * 描述：蓝方一塔和中路兵线被推，左边两塔一个被推，开始提示蓝区可能会被入侵
 */
public class LineWeightBlueZoneRule extends BaseGamingRule {
    private static final String MSG = "我方蓝区可能会被入侵，请小心";
    private static final List<String> MSG_LIST = new ArrayList();

    static {
        MSG_LIST.add(MSG);
    }

    public LineWeightBlueZoneRule(OnRuleCallback onRuleCallback) {
        super(onRuleCallback);
    }

    /**
     * Count of consecutive checkRule calls in which tower_1 was DESTROYED. It can only reach 2 if
     * the other tower tests also held on the earlier call, because failing them resets it.
     */
    private int times = 0;
    /**
     * Set once the message is sent; checkRule then returns at once until release clears it.
     */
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

        // 中路塔被推、底2塔被推且下2塔存活时，启动风险提示。
        Map<String, PlayingTower> ourTowers = gamingSandBox.getTowers();
        PlayingTower PlayingTower1 = ourTowers.get("tower_2");  //我方底2
        PlayingTower towerMid = ourTowers.get("tower_1");       //我方中1
        PlayingTower PlayingTower3 = ourTowers.get("tower_4");  //我方下2塔
        if (null != towerMid && PlayingTower.Status.DESTROYED == towerMid.getStatus()) {
            //中路推塔，则累加次数
            times++;
        } else {
            //中路没推塔，则重置
            resetData();
            return;
        }
        if (null == PlayingTower1 || null == PlayingTower3
                || PlayingTower.Status.DESTROYED != PlayingTower1.getStatus()
                || PlayingTower.Status.SURVIVE != PlayingTower3.getStatus()) {
            resetData();
            return;
        }

        PlayingBuff rightCreepsBuff = gamingSandBox.getBuffs().get("creeps_0");
        // Two consecutive qualifying calls are needed. The first leaves times at 1 and returns
        // here; the second reaches 2 and goes on to the buff check.
        if (times < 2) {
            return;
        }
        if (null != rightCreepsBuff && PlayingBuff.Status.SURVIVE == rightCreepsBuff.getStatus()) {
            notifyRuleActive(MSG_LIST);
            isTriggered = true;
        }
        // Clears the count whether or not the buff was alive, so after a miss two more qualifying
        // calls are needed before the next try.
        resetData();

    }

    /**
     * 重置数据
     */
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
        return "2000021";
    }
}
