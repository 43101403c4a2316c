/*
 * Base class for in-game suggestion rules. Each subclass inspects a GamingSandBox in checkRule,
 * and when its condition holds it calls notifyRuleActive. notifyRuleActive picks one string at
 * random and passes it, together with the subclass's getId, to the OnRuleCallback given at
 * construction. release is the hook where subclasses reset their per-game state.
 */
package com.xiaomi.venus.gameaitmgplib.gamestepadapter.playingrule;

import com.xiaomi.venus.gameaitmgplib.bean.gamesandbox.GamingSandBox;

import java.util.List;

/**
 * 基础的规则判断类
 */
public abstract class BaseGamingRule {
    private OnRuleCallback ruleCallback;

    public BaseGamingRule(OnRuleCallback ruleCallback) {
        this.ruleCallback = ruleCallback;
    }

    /**
     * 检查该建议是否需要触发，由子类实现具体的判断逻辑。
     *
     * @param gamingSandBox 回调执行时传入的当前沙盒数据
     */
    public abstract void checkRule(GamingSandBox gamingSandBox);

    /**
     * 从建议列表中随机选择一条建议，同时暴露是否是一次性消费
     * @param suggestions 建议的字符串列表
     * @param disposable 是否是一次性的，如果的话，选中后将其本身从列表中删除
     */
    public void notifyRuleActive(List<String> suggestions, boolean disposable) {
        if (suggestions == null || suggestions.isEmpty()) {
            return;
        }
        // Math.random() returns a value in [0,1), so the truncated product is always a valid
        // index. For example, with 6 items a draw of 0.99 gives 5.94, which becomes index 5.
        int sumIndex = (int) (Math.random() * suggestions.size());
        String suggestionSelected = suggestions.get(sumIndex);
        if (disposable) {
            // Removal changes the caller's own list. A disposable list therefore shrinks with each
            // pick, and each entry can be picked at most once until the list is refilled.
            suggestions.remove(sumIndex);
        }
        ruleCallback.ruleActive(getId(), suggestionSelected);
    }

    /**
     * 从建议列表中随机选择一条建议
     * @param suggestions 建议的字符串列表
     */
    public void notifyRuleActive(List<String> suggestions) {
        notifyRuleActive(suggestions, false);
    }

    public abstract String getId();

    public OnRuleCallback getRuleCallback() {
        return ruleCallback;
    }

    /**
     * 当游戏结束时，由预处理的方测进行规则中当局数据的释放，以及固有列表的重置
     */
    public abstract void release();

    public interface OnRuleCallback {
        void ruleActive(String cause, String suggestion);
    }
}
