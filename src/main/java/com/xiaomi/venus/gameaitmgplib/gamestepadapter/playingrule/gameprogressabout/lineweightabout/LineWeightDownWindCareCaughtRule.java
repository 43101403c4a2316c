/*
 * Sends one of three hints when the team is behind but spread out, from 8 minutes on with no upper
 * bound. It needs a known score with ours under 80% of the enemy's and a survivor count of at
 * least 4 plus one for the player. It also needs tower_1, tower_2 and tower_3 DESTROYED, tower_12
 * SURVIVE, and our heroes in more than three zones outside a fixed excluded set. Checks run in
 * order, the first failing one returns silently, and no state is kept between calls.
 */
package com.xiaomi.venus.gameaitmgplib.gamestepadapter.playingrule.gameprogressabout.lineweightabout;

import android.text.TextUtils;

import com.xiaomi.venus.gameaitmgplib.bean.gamesandbox.GamingSandBox;
import com.xiaomi.venus.gameaitmgplib.bean.tempdata.playing.PlayingTower;
import com.xiaomi.venus.gameaitmgplib.bean.tempdata.playing.PlayingZone;
import com.xiaomi.venus.gameaitmgplib.gamestepadapter.playingrule.BaseGamingRule;
import com.xiaomi.venus.gameaitmgplib.gamestepadapter.playingrule.gameprogressabout.BaseGamingProgressRule;
import com.xiaomi.venus.gameaitmgplib.utils.PlayingRuleUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 描述：目前我方劣势，不要太过分散，避免被逐个击破
 */

public class LineWeightDownWindCareCaughtRule extends BaseGamingProgressRule {
    private static final String MSG_1 = "目前我方劣势，不要太过分散，避免被逐个击破";
    private static final String MSG_2 = "我们处于下风，注意和队友抱团";
    private static final String MSG_3 = "现在形势不利，让队友一同行动，避免被抓单";
    private static final List<String> MSG_LIST = new ArrayList<>();

    static {
        MSG_LIST.add(MSG_1);
        MSG_LIST.add(MSG_2);
        MSG_LIST.add(MSG_3);
    }

    public LineWeightDownWindCareCaughtRule(BaseGamingRule.OnRuleCallback onRuleCallback) {
        super(onRuleCallback);
    }

    @Override
    protected int getStartTime() {
        // Start of the active window, 8 * 60 = 480, given to the base class through this override.
        return 8 * 60;
    }

    @Override
    protected int getEndTime() {
        // Integer.MAX_VALUE leaves the window without a practical upper bound.
        return Integer.MAX_VALUE;
    }

    /**
     * 对局进行中
     *
     * @param gamingSandBox 对局沙盘
     */
    @Override
    protected void checkOtherProgressRule(GamingSandBox gamingSandBox) {
        int ourScore = gamingSandBox.getOurScore();
        int enemyScore = gamingSandBox.getEnemyScore();

        //无比分，或者我方不低于敌方的80%，则不触发
        if (ourScore < 0 || enemyScore < 0 || ourScore >= 0.8 * enemyScore) {
            return;
        }

        //我方存活英雄数小于等于3个，则不触发
        int ourHeroCount = PlayingRuleUtils.getSurviveCount(gamingSandBox.getOurHeroStatus());
        // The utility's count is raised by one here, so getSurviveCount must return at least 4 (4
        // + 1 = 5 > 4). A negative count can never pass.
        ourHeroCount++; //加上自己
        if (ourHeroCount <= 4) {
            return;
        }

        //水晶高地，被推
        Map<String, PlayingTower> playingTowers = gamingSandBox.getTowers();
        PlayingTower tower1 = playingTowers.get("tower_1");
        PlayingTower tower2 = playingTowers.get("tower_2");
        PlayingTower tower3 = playingTowers.get("tower_3");
        if (null == tower1 || tower1.getStatus() != PlayingTower.Status.DESTROYED) {
            return;
        }
        if (null == tower2 || tower2.getStatus() != PlayingTower.Status.DESTROYED) {
            return;
        }
        if (null == tower3 || tower3.getStatus() != PlayingTower.Status.DESTROYED) {
            return;
        }

        //有水晶才行
        PlayingTower crystal = playingTowers.get("tower_12");
        if (null == crystal || crystal.getStatus() != PlayingTower.Status.SURVIVE) {
            return;
        }

        //我方分开了，不在一个区
        Map<String, PlayingZone> playingZones = gamingSandBox.getZones();
        int ourHeroZoneCount = 0;
        for (Map.Entry<String, PlayingZone> entry : playingZones.entrySet()) {
            //过滤掉野区、水晶、泉水、家里
            String zone = entry.getKey();
            // These six zone keys are never counted, whatever heroes they hold.
            if (TextUtils.equals(zone, "zone_0") || TextUtils.equals(zone, "zone_101")
                    || TextUtils.equals(zone, "zone_102") || TextUtils.equals(zone, "zone_104")
                    || TextUtils.equals(zone, "zone_105") || TextUtils.equals(zone, "zone_107")) {
                continue;
            }
            PlayingZone z = entry.getValue();
            // A zone counts once however many of our heroes it holds, so the total is the number
            // of distinct occupied zones.
            if (null != z && null != z.getOurHeros() && !z.getOurHeros().isEmpty()) {
                ourHeroZoneCount++;
            }
        }

        //我方只在三片区域内
        if (ourHeroZoneCount <= 3) {
            return;
        }

        notifyRuleActive(MSG_LIST);
    }

    @Override
    public String getId() {
        return "2000043";
    }
}
