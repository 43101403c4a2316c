/*
 * Offers one random game-knowledge tip while game time is between 240 and 600 inclusive, and shows
 * each tip at most once per game. A static list holds the full set of tips, and init copies it
 * into this instance's working list. notifyRuleActive draws from that copy with disposable
 * removal, and release calls init to refill it for the next game.
 */
package com.xiaomi.venus.gameaitmgplib.gamestepadapter.playingrule;

import android.os.SystemClock;

import com.xiaomi.venus.gameaitmgplib.bean.gamesandbox.GamingSandBox;

import java.util.ArrayList;

/**
 * 根据4-10分钟游戏时间，主动触发游戏内知识的建议
 */
public class Knowledge240_600Rule extends BaseGamingRule {
    private static final ArrayList<String> KNOWLEDGES_LIST_240_600 = new ArrayList<>();
    private final ArrayList<String> knowledgeList_240_600 = new ArrayList<>();

    static {
        KNOWLEDGES_LIST_240_600.add("传送阵冷却时间为90秒");
        KNOWLEDGES_LIST_240_600.add("中期兵线的经济、经验都会增长，推进速度也会加快");
        KNOWLEDGES_LIST_240_600.add("暴君可以增加伤害，主宰可以增强兵线");
        KNOWLEDGES_LIST_240_600.add("防御塔对单个目标的伤害每次都会提高60%，且至多提升至300%");
        KNOWLEDGES_LIST_240_600.add("传送阵会在游戏时间达到10分钟后关闭");
        KNOWLEDGES_LIST_240_600.add("可以通过观察自家兵线，判断敌方兵线位置");
    }

    /**
     * 构造函数。
     *
     * @param ruleCallback 回调
     */
    public Knowledge240_600Rule(OnRuleCallback ruleCallback) {
        super(ruleCallback);
        init();
    }

    @Override
    public void checkRule(GamingSandBox gamingSandBox) {
        // Once every tip has been drawn, the rule stays silent until release.
        if (knowledgeList_240_600.isEmpty()) {
            return;
        }
        Long currentTime = gamingSandBox.getGameCurrentTime();
        if (currentTime != null && currentTime >= 240 && currentTime <= 600) {
            long lastSugTime = gamingSandBox.getLastSuggestionTime();
            // A negative last-suggestion time skips the cooldown. Otherwise a tip is held back
            // until 50,000 ms of elapsedRealtime have passed since that time.
            if (lastSugTime >= 0) {
                long now = SystemClock.elapsedRealtime();
                if (now - lastSugTime < 50 * 1000) {
                    return;
                }
            }
            notifyRuleActive(knowledgeList_240_600, true);
        }
    }

    @Override
    public void release() {
        init();
    }

    private void init() {
        knowledgeList_240_600.clear();
        knowledgeList_240_600.addAll(KNOWLEDGES_LIST_240_600);
    }

    @Override
    public String getId() {
        return "5000002";
    }
}
