/*
 * Sends one encouragement message per game when the player has exactly 3 deaths and 0 kills. It
 * also requires all three towers under keys tower_7, tower_8 and tower_9 to be present and in
 * SURVIVE status. The isTriggered flag latches after the first send, and release clears it so the
 * next game can trigger again.
 */
package com.xiaomi.venus.gameaitmgplib.gamestepadapter.playingrule.emotionalvalueabout;

import com.xiaomi.venus.gameaitmgplib.bean.gamesandbox.GamingSandBox;
import com.xiaomi.venus.gameaitmgplib.bean.tempdata.playing.PlayingTower;
import com.xiaomi.venus.gameaitmgplib.gamestepadapter.playingrule.BaseGamingRule;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 用于处理情感类建议的规则类 - 菜
 */
public class CaiRule extends BaseGamingRule {
    private static final String MSG_1 = "不要气馁，每一局游戏都有困难的时候，我们一起坚持下去！";
    private static final String MSG_2 = "游戏有起有落，别放弃，我们一起挺过难关！";
    private static final String MSG_3 = "困难是暂时的，别气馁，我们携手共进";
    private static final List<String> MSG_LIST = new ArrayList<>();
    private boolean isTriggered = false;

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
    public CaiRule(OnRuleCallback ruleCallback) {
        super(ruleCallback);
    }

    @Override
    public void checkRule(GamingSandBox gamingSandBox) {
        if (isTriggered) {
            return;
        }
        int deathCount = gamingSandBox.getDeathCount();
        int killCount = gamingSandBox.getKillCount();
        // Both checks are exact equalities. If the death count moves past 3 before the tower check
        // passes, the message cannot fire in that game unless the counts return to 3 and 0.
        if (deathCount == 3 && killCount == 0) {
            Map<String, PlayingTower> playingTowerMap = gamingSandBox.getTowers();
            PlayingTower topPlayingTower = playingTowerMap.get("tower_7");
            PlayingTower midPlayingTower = playingTowerMap.get("tower_8");
            PlayingTower botPlayingTower = playingTowerMap.get("tower_9");
            // A missing tower entry, or any tower not in SURVIVE, blocks the message. Because
            // isTriggered stays false in that case, the check is retried on the next call.
            if (topPlayingTower != null && midPlayingTower != null && botPlayingTower != null) {
                if (topPlayingTower.getStatus() != PlayingTower.Status.SURVIVE ||
                        midPlayingTower.getStatus() != PlayingTower.Status.SURVIVE ||
                        botPlayingTower.getStatus() != PlayingTower.Status.SURVIVE) {
                    return;
                }
            } else {
                return;
            }
            // The list is not disposable, so the shared static list keeps all three messages
            // across triggers and instances.
            notifyRuleActive(MSG_LIST);
            isTriggered = true;
        }
    }

    @Override
    public void release() {
        isTriggered = false;
    }

    @Override
    public String getId() {
        return "4000005";
    }
}
