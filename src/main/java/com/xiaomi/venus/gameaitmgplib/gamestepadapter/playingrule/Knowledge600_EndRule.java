/*
 * Offers late-game knowledge tips once game time reaches 600, with no upper bound. Each of its two
 * tips is drawn at most once per game from this instance's copy of the static list. After both
 * tips are shown, the rule stays silent until release refills the copy.
 */
package com.xiaomi.venus.gameaitmgplib.gamestepadapter.playingrule;

import android.os.SystemClock;

import com.xiaomi.venus.gameaitmgplib.bean.gamesandbox.GamingSandBox;

import java.util.ArrayList;

/**
 * 根据10分钟至游戏结束时间，主动触发游戏内知识的建议
 */
public class Knowledge600_EndRule extends BaseGamingRule {
    private static final ArrayList<String> KNOWLEDGES_LIST_600_END = new ArrayList<>();
    private final ArrayList<String> knowledgeList_600_end = new ArrayList<>();

    static {
        KNOWLEDGES_LIST_600_END.add("在释放暗影先锋的暗影之径内可以获得10%免伤");
        KNOWLEDGES_LIST_600_END.add("黑暗暴君buff可以增加全队伤害和移速噢");
    }

    /**
     * 构造函数。
     *
     * @param ruleCallback 回调
     */
    public Knowledge600_EndRule(OnRuleCallback ruleCallback) {
        super(ruleCallback);
        init();
    }

    @Override
    public void checkRule(GamingSandBox gamingSandBox) {
        if (knowledgeList_600_end.isEmpty()) {
            return;
        }
        Long currentTime = gamingSandBox.getGameCurrentTime();
        // Only a lower bound applies, so at most two tips fire per game however long it lasts. The
        // 50-second elapsedRealtime cooldown below spaces them apart.
        if (currentTime != null && currentTime >= 600) {
            long lastSugTime = gamingSandBox.getLastSuggestionTime();
            if (lastSugTime >= 0) {
                long now = SystemClock.elapsedRealtime();
                if (now - lastSugTime < 50 * 1000) {
                    return;
                }
            }
            notifyRuleActive(knowledgeList_600_end, true);
        }
    }

    @Override
    public void release() {
        init();
    }

    private void init() {
        knowledgeList_600_end.clear();
        knowledgeList_600_end.addAll(KNOWLEDGES_LIST_600_END);
    }

    @Override
    public String getId() {
        return "5000003";
    }
}
