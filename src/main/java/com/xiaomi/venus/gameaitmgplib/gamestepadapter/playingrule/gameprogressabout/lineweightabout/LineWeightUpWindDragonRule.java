package com.xiaomi.venus.gameaitmgplib.gamestepadapter.playingrule.gameprogressabout.lineweightabout;

import android.text.TextUtils;

import com.xiaomi.venus.gameaitmgplib.bean.gamesandbox.GamingSandBox;
import com.xiaomi.venus.gameaitmgplib.bean.tempdata.playing.PlayingBuff;
import com.xiaomi.venus.gameaitmgplib.bean.tempdata.playing.PlayingTower;
import com.xiaomi.venus.gameaitmgplib.bean.tempdata.playing.PlayingZone;
import com.xiaomi.venus.gameaitmgplib.gamestepadapter.playingrule.BaseGamingRule;
import com.xiaomi.venus.gameaitmgplib.gamestepadapter.playingrule.gameprogressabout.BaseGamingProgressRule;
import com.xiaomi.venus.gameaitmgplib.utils.PlayingRuleUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Notifies once the checks below have held without a break for more than 10 time units. Any failed
 * check restarts the timer, except a missing game time.
 */
public class LineWeightUpWindDragonRule extends BaseGamingProgressRule {

    private static final List<String> MSG_LIST = new ArrayList<>();
    private static final String MSG_1 = "高地久攻不下，先拿龙扩大优势，再继续推进";
    private static final String MSG_2 = "高地难攻，先打龙增强优势再推进";
    private static final String MSG_3 = "久攻高地无果，先去拿龙，然后再推进";

    static {
        MSG_LIST.add(MSG_1);
        MSG_LIST.add(MSG_2);
        MSG_LIST.add(MSG_3);
    }
    
    public LineWeightUpWindDragonRule(BaseGamingRule.OnRuleCallback mOnRuleCallback) {
        super(mOnRuleCallback);
    }

    /**
     * A negative value means the timer is not running, and reset() sets it back to this value.
     */
    private long beginTime = Integer.MIN_VALUE;
    @Override
    protected void checkOtherProgressRule(GamingSandBox sandBox) {
        Long gameCurrentTime = sandBox.getGameCurrentTime();
        // Returns without calling reset(), so a call with no game time leaves a running timer as
        // it is.
        if (gameCurrentTime == null) {
            return;
        }
        int ourHeroSurvive = PlayingRuleUtils.getSurviveCount(sandBox.getOurHeroStatus());
        int enemyHeroSurvive = PlayingRuleUtils.getSurviveCount(sandBox.getEnemyHeroStatus());
        // Resets when we trail by two or more surviving heroes: 3 against 5 resets, 4 against 5
        // carries on. A negative count also resets.
        if (ourHeroSurvive < 0 || enemyHeroSurvive < 0 || ourHeroSurvive + 1 < enemyHeroSurvive) {
            reset();
            return;
        }
        Map<String, PlayingBuff> buffs = sandBox.getBuffs();
        PlayingBuff tyrantBuff = buffs.get("tyrant");
        PlayingBuff overmindBuff = buffs.get("overmind");
        // Carries on if either buff is present with SURVIVE status. It resets only when both are
        // missing or not alive.
        if (tyrantBuff == null || tyrantBuff.getStatus() != PlayingBuff.Status.SURVIVE) {
            if (overmindBuff == null || overmindBuff.getStatus() != PlayingBuff.Status.SURVIVE) {
                reset();
                return;
            }
        }
        // Counts the three towers that are missing or destroyed. Losing more than one of them
        // resets.
        int sum = 0;
        PlayingTower t25Tower = sandBox.getTowers().get("tower_17");
        if (t25Tower == null || t25Tower.getStatus() == PlayingTower.Status.DESTROYED) {
            sum++;
        }
        PlayingTower t26Tower = sandBox.getTowers().get("tower_18");
        if (t26Tower == null || t26Tower.getStatus() == PlayingTower.Status.DESTROYED) {
            sum++;
        }
        PlayingTower t27Tower = sandBox.getTowers().get("tower_19");
        if (t27Tower == null || t27Tower.getStatus() == PlayingTower.Status.DESTROYED) {
            sum++;
        }
        if (sum > 1) {
            reset();
            return;
        }
        Set<Map.Entry<String, PlayingZone>> entries = sandBox.getZones().entrySet();
        // Every zone other than the four listed must hold a non-null, empty list of our heroes.
        // One of our heroes there, a null zone or a null list resets.
        for (Map.Entry<String, PlayingZone> entry : entries) {
            String zoneId = entry.getKey();
            if (!TextUtils.equals(zoneId, "zone_111")
                    && !TextUtils.equals(zoneId, "zone_114")
                    && !TextUtils.equals(zoneId, "zone_117")
                    && !TextUtils.equals(zoneId, "zone_10")) {
                PlayingZone zone = entry.getValue();
                if (zone != null && zone.getOurHeros() != null && zone.getOurHeros().isEmpty()) {
                    continue;
                }
                reset();
                return;
            }
        }
        // For example, a first qualifying call at 700 starts the timer. Calls from 711 on notify,
        // and keep notifying while the checks hold.
        if (beginTime < 0) {
            beginTime = gameCurrentTime;
        } else  if (gameCurrentTime - beginTime > 10) {
            notifyRuleActive(MSG_LIST);
        }
    }

    private void reset () {
        beginTime = Integer.MIN_VALUE;
    }

    @Override
    public void release() {
        super.release();
        // Clears the timer so the instance starts counting again from scratch.
        reset();
    }

    @Override
    protected int getEndTime() {
        // No upper bound, so only the start time limits this rule.
        return Integer.MAX_VALUE;
    }

    @Override
    public String getId() {
        return "2000048";
    }

    @Override
    protected int getStartTime() {
        return 600;
    }
}
