/*
 * Sends one consoling message per game on the player's first death, using a two-step state
 * machine. A call that sees zero deaths arms isZero, and a later call that sees exactly one death
 * fires. Firing also requires all three towers under keys tower_7, tower_8 and tower_9 to exist
 * and be in SURVIVE status, and the enemy score to be known and not 1. isTriggered latches after
 * sending; release clears both flags, while reset only disarms isZero.
 */
package com.xiaomi.venus.gameaitmgplib.gamestepadapter.playingrule.emotionalvalueabout;

import com.xiaomi.venus.gameaitmgplib.bean.gamesandbox.GamingSandBox;
import com.xiaomi.venus.gameaitmgplib.bean.tempdata.playing.PlayingTower;
import com.xiaomi.venus.gameaitmgplib.gamestepadapter.playingrule.BaseGamingRule;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 用于处理情感类建议的规则类 - 死亡
 */
public class DeathRule extends BaseGamingRule {
    private static final String MSG_1 = "别灰心，这只是个小挫折，稳住心态，后面我们会有很多机会的！";
    private static final String MSG_2 = "这只是小磕小碰，别泄气，后面机会多的是！";
    private static final String MSG_3 = "小挫折而已，稳住心态！";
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
    public DeathRule(OnRuleCallback ruleCallback) {
        super(ruleCallback);
    }

    @Override
    public void checkRule(GamingSandBox gamingSandBox) {
        if (isTriggered) {
            return;
        }
        int deathCount = gamingSandBox.getDeathCount();
        // A negative death count disarms the rule, so it must see zero deaths again before it can
        // fire.
        if (deathCount < 0) {
            isZero = false;
            return;
        }
        Map<String, PlayingTower> playingTowerMap = gamingSandBox.getTowers();
        PlayingTower topPlayingTower = playingTowerMap.get("tower_7");
        PlayingTower midPlayingTower = playingTowerMap.get("tower_8");
        PlayingTower botPlayingTower = playingTowerMap.get("tower_9");
        // The tower checks run before the isZero logic. While any tower is missing or not
        // surviving, the rule can neither arm nor fire.
        if (topPlayingTower != null && midPlayingTower != null && botPlayingTower != null) {
            if (topPlayingTower.getStatus() != PlayingTower.Status.SURVIVE ||
                    midPlayingTower.getStatus() != PlayingTower.Status.SURVIVE ||
                    botPlayingTower.getStatus() != PlayingTower.Status.SURVIVE) {
                return;
            }
        } else {
            return;
        }
        if (isZero) {
            // Example: calls that see 0 deaths and then 1 death with enemy score 2 fire the
            // message. With enemy score 1, the rule disarms instead and waits for another
            // zero-death reading.
            if (deathCount == 1) {
                int enemyScore = gamingSandBox.getEnemyScore();
                // 敌方得分未知时不处理
                if (enemyScore < 0) {
                    return;
                }
                if (enemyScore != 1) {
                    notifyRuleActive(MSG_LIST);
                    isTriggered = true;
                } else {
                    // 敌方得分为1时重置，重新等待死亡数归零
                    reset();
                }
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

    public void reset() {
        isZero = false;
    }

    @Override
    public String getId() {
        return "4000004";
    }
}
