/*
 * Sends one of three lane-pressure hints from 8 minutes on, when our team can still respond.
 * Survival counts must be known, at least two of ours alive, and ours no more than two below the
 * enemy's. Both zone_102 and zone_105 must list an ENEMY lane, and our score must be at least 70%
 * of the enemy's. Checks return on the first failure, and no state is kept between calls.
 */
package com.xiaomi.venus.gameaitmgplib.gamestepadapter.playingrule.gameprogressabout.lineweightabout;

import com.xiaomi.venus.gameaitmgplib.bean.gamesandbox.GamingSandBox;
import com.xiaomi.venus.gameaitmgplib.bean.tempdata.playing.PlayingZone;
import com.xiaomi.venus.gameaitmgplib.gamestepadapter.playingrule.BaseGamingRule;
import com.xiaomi.venus.gameaitmgplib.gamestepadapter.playingrule.gameprogressabout.BaseGamingProgressRule;
import com.xiaomi.venus.gameaitmgplib.utils.PlayingRuleUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 描述：目前兵线处于劣势，集合队友共同清线，缓解兵线压力，暂缓接团
 */

public class LineWeightLineDownWindRule extends BaseGamingProgressRule {
    private static final String MSG_1 = "兵线劣势，集合队友共同清线，缓解兵线压力，暂缓接团";
    private static final String MSG_2 = "兵线劣势，召集队友共同清理缓解压力";
    private static final String MSG_3 = "兵线处于劣势，优先处理兵线，避免接团";
    private static final List<String> MSG_LIST = new ArrayList<>();

    static {
        MSG_LIST.add(MSG_1);
        MSG_LIST.add(MSG_2);
        MSG_LIST.add(MSG_3);
    }

    public LineWeightLineDownWindRule(BaseGamingRule.OnRuleCallback onRuleCallback) {
        super(onRuleCallback);
    }

    @Override
    protected int getStartTime() {
        return 8 * 60;
    }

    @Override
    protected int getEndTime() {
        return Integer.MAX_VALUE;
    }

    /**
     * 对局进行中
     *
     * @param gamingSandBox 对局沙盘
     */
    @Override
    protected void checkOtherProgressRule(GamingSandBox gamingSandBox) {
        int ourHeroAliveCount = PlayingRuleUtils.getSurviveCount(gamingSandBox.getOurHeroStatus());
        int enemyHeroALiveCount = PlayingRuleUtils.getSurviveCount(gamingSandBox.getEnemyHeroStatus());
        //存活人数未知，不触发
        if (ourHeroAliveCount < 0 || enemyHeroALiveCount < 0) {
            return;
        }

        //我方少于两人存活，不触发
        if (ourHeroAliveCount < 2) {
            return;
        }

        //我方存活人数比敌方少2人以上，不触发
        if (ourHeroAliveCount < enemyHeroALiveCount - 2) {
            return;
        }

        //敌方还有兵在下路
        Map<String, PlayingZone> playingZones = gamingSandBox.getZones();
        PlayingZone bottomLeft = playingZones.get("zone_102");
        PlayingZone bottomRight = playingZones.get("zone_105");

        //不可用，返回
        if (null == bottomLeft || null == bottomRight || null == bottomLeft.getLanes() || null == bottomRight.getLanes()) {
            return;
        }

        //兵线没推，返回
        if (!bottomLeft.getLanes().contains(PlayingZone.LaneType.ENEMY)
                || !bottomRight.getLanes().contains(PlayingZone.LaneType.ENEMY)
        ) {
            return;
        }

        //无比分或我方比分低于敌方的70%，不触发
        int ourScore = gamingSandBox.getOurScore();
        int enemyScore = gamingSandBox.getEnemyScore();
        // Example: with the enemy on 10, our 7 passes and our 6 returns, because 6 < 7.0.
        if (ourScore < 0 || enemyScore < 0 || ourScore < 0.7 * enemyScore) {
            return;
        }

        notifyRuleActive(MSG_LIST);
    }

    @Override
    public String getId() {
        return "2000047";
    }
}
