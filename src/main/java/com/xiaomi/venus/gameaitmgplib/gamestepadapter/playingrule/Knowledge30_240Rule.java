/*
 * Offers one random early-game knowledge tip while game time is between 30 and 240 inclusive, each
 * tip at most once per game. init copies the seven static tips into a working list that belongs to
 * this instance. notifyRuleActive consumes that list by removal, so separate instances never share
 * removals. release calls init to restore all seven tips.
 */
package com.xiaomi.venus.gameaitmgplib.gamestepadapter.playingrule;

import android.os.SystemClock;

import com.xiaomi.venus.gameaitmgplib.bean.gamesandbox.GamingSandBox;

import java.util.ArrayList;

/**
 * 根据30秒-4分钟游戏时间，主动触发游戏内知识的建议
 */
public class Knowledge30_240Rule extends BaseGamingRule {
    private static final ArrayList<String> KNOWLEDGES_LIST_30_240 = new ArrayList<>();
    private final ArrayList<String> knowledgeList_30_240 = new ArrayList<>();

    static {
        KNOWLEDGES_LIST_30_240.add("空间之灵成为开启传送阵的钥匙，击败后开启传送阵");
        KNOWLEDGES_LIST_30_240.add("配备打野刀的英雄在前四分钟不分兵线经济");
        KNOWLEDGES_LIST_30_240.add("前四分钟中路兵线有四只小兵哦");
        KNOWLEDGES_LIST_30_240.add("补刀可以额外获得30%的经济");
        KNOWLEDGES_LIST_30_240.add("红隼/空间之灵可以增加全队经济");
        KNOWLEDGES_LIST_30_240.add("冷知识：空间之灵每60秒刷新，最多可以刷新三次哦~");
        KNOWLEDGES_LIST_30_240.add("防御塔前四分钟有镀层，对塔伤害会大大降低");
    }

    /**
     * 构造函数。
     *
     * @param ruleCallback 回调
     */
    public Knowledge30_240Rule(OnRuleCallback ruleCallback) {
        super(ruleCallback);
        init();
    }

    @Override
    public void checkRule(GamingSandBox gamingSandBox) {
        if (knowledgeList_30_240.isEmpty()) {
            return;
        }
        Long currentTime = gamingSandBox.getGameCurrentTime();
        // Both bounds are inclusive, so at game time 240 this rule and the 240–600 rule can both
        // qualify.
        if (currentTime != null && currentTime >= 30 && currentTime <= 240) {
            long lastSugTime = gamingSandBox.getLastSuggestionTime();
            // Cooldown example: if the last suggestion was recorded at 100,000 ms and now is
            // 140,000 ms, the 40,000 ms gap is under 50 * 1000, so the call returns without a tip.
            if (lastSugTime >= 0) {
                long now = SystemClock.elapsedRealtime();
                if (now - lastSugTime < 50 * 1000) {
                    return;
                }
            }
            notifyRuleActive(knowledgeList_30_240, true);
        }
    }

    @Override
    public void release() {
        init();
    }

    private void init() {
        knowledgeList_30_240.clear();
        knowledgeList_30_240.addAll(KNOWLEDGES_LIST_30_240);
    }

    @Override
    public String getId() {
        return "5000001";
    }
}
