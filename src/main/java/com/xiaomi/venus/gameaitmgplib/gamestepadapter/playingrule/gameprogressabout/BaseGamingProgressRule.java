/*
 * Template for time-window reminders: checkRule runs shared gates in a fixed order. It skips if
 * the rule has already fired and notifyOnce holds, skips while the player is dead, and skips on an
 * invalid router state when needCheckRouterValid holds. Only inside the inclusive window from
 * getStartTime to getEndTime does it hand the sandbox to checkOtherProgressRule. Subclasses report
 * a hit by calling the one-list notifyRuleActive, which also marks the rule as fired.
 */
package com.xiaomi.venus.gameaitmgplib.gamestepadapter.playingrule.gameprogressabout;

import com.xiaomi.venus.gameaitmgplib.bean.gamesandbox.GamingSandBox;
import com.xiaomi.venus.gameaitmgplib.gamestepadapter.playingrule.BaseGamingRule;

import java.util.List;

public abstract class BaseGamingProgressRule extends BaseGamingRule {

    private boolean isTriggered = false;

    public BaseGamingProgressRule(OnRuleCallback ruleCallback) {
        super(ruleCallback);
    }

    @Override
    public void checkRule(GamingSandBox sandBox) {
        if (notifyOnce() && isTriggered) {
            return;
        }
        if (!sandBox.isMySelfSurvive()) {
            //自己死了，不提示
            return;
        }

        if (needCheckRouterValid() && !sandBox.getRouterValidState()) {
            return;
        }
        Long nowTime = sandBox.getGameCurrentTime();
        if (nowTime != null) {
            // Both ends are inclusive: with 600 and 720, readings at 600 and at 720 are both
            // checked.
            if (nowTime >= getStartTime() && nowTime <= getEndTime()) {
                //仅限在设定时间段内被检测
                checkOtherProgressRule(sandBox);
            }
        }
    }

    @Override
    public void notifyRuleActive(List<String> msgList) {
        super.notifyRuleActive(msgList);
        isTriggered = true;
    }

    /**
     * Subclasses that keep their own state must call super.release so the fired flag is cleared.
     */
    @Override
    public void release() {
        isTriggered = false;
    }

    public boolean isTriggered() {
        return isTriggered;
    }

    /**
     * 需要做实际的rule的校验
     */
    protected abstract void checkOtherProgressRule(GamingSandBox gamingSandBox);

    /**
     * 获取rule生效结束
     */
    protected abstract int getEndTime();

    /**
     * 获取rule生效开始时间
     */
    protected abstract int getStartTime();

    /**
     * 是否需要检查路由错误
     */
    protected boolean needCheckRouterValid() {
        return true;
    }

    /**
     * 是否只提示一次
     */
    protected boolean notifyOnce() {
        return true;
    }
}
