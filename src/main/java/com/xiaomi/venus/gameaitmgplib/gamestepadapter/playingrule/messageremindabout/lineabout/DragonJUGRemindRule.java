/*
 * Warns that several enemies have vanished and may be taking the tyrant or overmind, once a chain
 * of conditions has held for more than 6 time units. checkRule runs the gates in order, and any
 * failed gate after the router check calls reset. reset clears only the persistence timer
 * disappearTime. lastTriggerTime separately keeps notifications at least 180 units apart, and
 * release clears both timers.
 */
package com.xiaomi.venus.gameaitmgplib.gamestepadapter.playingrule.messageremindabout.lineabout;

import com.xiaomi.venus.gameaitmgplib.bean.gamesandbox.GamingSandBox;
import com.xiaomi.venus.gameaitmgplib.bean.tempdata.playing.PlayingBuff;
import com.xiaomi.venus.gameaitmgplib.bean.tempdata.playing.PlayingHeroDetail;
import com.xiaomi.venus.gameaitmgplib.bean.tempdata.playing.PlayingZone;
import com.xiaomi.venus.gameaitmgplib.gamestepadapter.playingrule.BaseGamingRule;
import com.xiaomi.venus.gameaitmgplib.utils.PlayingRuleUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * RuleId: 3000016
 * Type: MessageRemind
 * ConditionDescription：敌方多人消失，小心敌方偷龙
 *  路由信息完整，自己存活，
 *  游戏时间不少于10分钟，
 *  敌方打野已知，
 *  暴君或主宰存活，
 *  我方在 zone_201、zone_202 均无英雄，
 *  敌方人头领先不超过4个，
 *  敌方存活英雄不少于4个，其中超过2个不在视野内，且敌方打野不在视野内，
 *  以上条件持续超过6秒，距上次提醒不少于180秒
 *  提醒信息：敌方多人消失, 小心敌方偷龙
 */

public class DragonJUGRemindRule extends BaseGamingRule {
    private static final String MSG = "敌方多人消失, 小心敌方偷龙";
    static final private List<String> MSG_LIST = new ArrayList<>();
    static {
        MSG_LIST.add(MSG);
    }
    private long lastTriggerTime = Integer.MIN_VALUE;
    /**
     * Integer.MIN_VALUE marks that no persistence window is open; times reaching the window check
     * have passed the 600 gate, so they are never negative.
     */
    private long disappearTime = Integer.MIN_VALUE;

    public DragonJUGRemindRule(OnRuleCallback callback) {
        super(callback);
    }

    @Override
    public void checkRule(GamingSandBox gamingSandBox) {
        // 路由信息需要完整
        if (!gamingSandBox.getRouterValidState()) {
            // An invalid router state returns without reset, so an open persistence window
            // survives that snapshot.
            return;
        }

        if (!gamingSandBox.isMySelfSurvive()) {
            reset();
            return;
        }

        Long currentTime = gamingSandBox.getGameCurrentTime();
        if (currentTime == null) {
            reset();
            return;
        }

        // 10分钟时间
        if (currentTime < 600) {
            reset();
            return;
        }

        Map<String, PlayingHeroDetail> enemyHeroDetail = gamingSandBox.getEnemyHeroDetails();
        PlayingHeroDetail heroJUG = PlayingRuleUtils.findPlayingHeroDetailByplayRouter(enemyHeroDetail, PlayingHeroDetail.Router.JUG);
        if (enemyHeroDetail == null || enemyHeroDetail.isEmpty() || heroJUG == null || heroJUG.getId() == null) {
            reset();
            return;
        }

        Map<String, PlayingBuff> buffs = gamingSandBox.getBuffs();
        PlayingBuff tyrant = buffs.get("tyrant");   // 暴君
        PlayingBuff overmind = buffs.get("overmind");   // 主宰

        // Resets only when neither the tyrant nor the overmind is present and surviving; either
        // one alive keeps the rule going.
        if (tyrant == null || tyrant.getStatus() != PlayingBuff.Status.SURVIVE) {
            if (overmind == null || overmind.getStatus() != PlayingBuff.Status.SURVIVE) {
                reset();
                return;
            }
        }

        // 我方在 zone_201、zone_202 均无英雄
        Map<String, PlayingZone> zones = gamingSandBox.getZones();
        PlayingZone zone1 = zones.get("zone_201");
        PlayingZone zone2 = zones.get("zone_202");
        if (zone1 == null || zone2 == null || !zone1.getOurHeros().isEmpty() || !zone2.getOurHeros().isEmpty()) {
            reset();
            return;
        }

        // 人头相差判断
        int ourScore = gamingSandBox.getOurScore();
        int enemyScore = gamingSandBox.getEnemyScore();
        // A negative score is treated as unknown; otherwise the enemy may lead by at most 4, so
        // enemy 9 to ours 5 passes and 10 to 5 resets.
        if (ourScore < 0 || enemyScore < 0 || (enemyScore - ourScore) > 4) {
            reset();
            return;
        }

        int survive = 0;
        int surviveJUG = 0;
        // Sums the enemy heroes placed in every zone to count those in sight, and flags whether
        // the jungler is among them.
        for (Map.Entry<String, PlayingZone> entry : gamingSandBox.getZones().entrySet()) {
            if (entry.getValue() != null) {
                survive = survive + entry.getValue().getEnemyHeros().size();
                if (entry.getValue().getEnemyHeros().contains(heroJUG.getId()))
                    surviveJUG = 1;
            }
        }
        int up = PlayingRuleUtils.getSurviveCount(gamingSandBox.getEnemyHeroStatus());
        // up minus survive is the number of living enemies seen in no zone: with 5 alive and 2
        // seen, 3 are missing and the check passes; with 3 seen only 2 are missing and it resets.
        if (up < 4 || up - survive <= 2 || surviveJUG != 0) {
            reset();
            return;
        }

        // 条件持续超过6秒钟才判断
        if (disappearTime < 0) {
            disappearTime = currentTime;
            return;
        } else if (currentTime - disappearTime > 6) {
            reset();
        } else {
            return;
        }

        // 如果不满足180秒不触发一次
        long triggerTime = 180;
        if (currentTime - lastTriggerTime < triggerTime)
            return;

        // 以上条件都满足，触发生效
        notifyRuleActive(MSG_LIST);
        lastTriggerTime = currentTime;
    }

    @Override
    public void release() {
        lastTriggerTime = Integer.MIN_VALUE;
        disappearTime = Integer.MIN_VALUE;
    }

    public void reset() {
        disappearTime = Integer.MIN_VALUE;
    }

    @Override
    public String getId() {
        return "3000016";
    }
}
