/*
 * Warns, between 4:00 and 9:30, that the enemy hero on the MID router has gone out of sight, with
 * a throttle so the warning can repeat. Each call finds that hero in the enemy details and checks
 * that it is alive, absent from every zone's enemy list, and that our own router is MID, CON or
 * FAM; any failure clears the absence timer. lastTime holds when the hero was first seen missing
 * and lastTriggeredTime holds the last warning. A warning needs more than 10 units of unbroken
 * absence and more than 100 since the previous one. release resets both.
 */
package com.xiaomi.venus.gameaitmgplib.gamestepadapter.playingrule.gameprogressabout.lineweightabout;

import com.xiaomi.venus.gameaitmgplib.bean.gamesandbox.GamingSandBox;
import com.xiaomi.venus.gameaitmgplib.bean.tempdata.playing.PlayingHeroDetail;
import com.xiaomi.venus.gameaitmgplib.bean.tempdata.playing.PlayingHeroStatus;
import com.xiaomi.venus.gameaitmgplib.bean.tempdata.playing.PlayingZone;
import com.xiaomi.venus.gameaitmgplib.gamestepadapter.playingrule.BaseGamingRule;
import com.xiaomi.venus.gameaitmgplib.gamestepadapter.playingrule.gameprogressabout.BaseGamingProgressRule;
import com.xiaomi.venus.gameaitmgplib.utils.PlayingRuleUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 描述：对面中路失踪
 * <p>
 * 触发条件
 * 1、对面中单存活，且在所有区域都看不到
 * 2、自己的分路为 MID、CON 或 FAM
 * 3、视野缺失超过10s
 * 4、两次提醒至少间隔100s
 */
public class LineWeightMIDRule extends BaseGamingProgressRule {
    private static final String MSG_1 = "对方中路视野消失，请小心";
    private static final String MSG_2 = "对方中路可能埋伏蹲草，提高警惕";

    private static final List<String> MSG_LIST = new ArrayList<>();

    static {
        MSG_LIST.add(MSG_1);
        MSG_LIST.add(MSG_2);
    }

    public LineWeightMIDRule(BaseGamingRule.OnRuleCallback onRuleCallback) {
        super(onRuleCallback);
    }

    @Override
    protected int getStartTime() {
        return 4 * 60;
    }

    @Override
    protected int getEndTime() {
        // The window ends at 9 * 60 + 30 = 570, starting from 240.
        return 9 * 60 + 30;
    }

    /**
     * Integer.MIN_VALUE is held in a long, so the first difference against a real game time is
     * large and positive without overflow, and the first warning passes the 100-unit throttle.
     */
    private long lastTriggeredTime = Integer.MIN_VALUE;

    @Override
    protected boolean notifyOnce() {
        return false;
    }

    /**
     * 对局进行中
     *
     * @param gamingSandBox 对局沙盘
     */
    @Override
    protected void checkOtherProgressRule(GamingSandBox gamingSandBox) {
        //找到对方中单
        PlayingHeroDetail enemyMidHeroDetail = PlayingRuleUtils.findPlayingHeroDetailByplayRouter(gamingSandBox.getEnemyHeroDetails(), PlayingHeroDetail.Router.MID);
        // Without an id the hero can't be matched against statuses or zones, so timing stops.
        if (enemyMidHeroDetail == null || enemyMidHeroDetail.getId() == null) {
            clearData();
            return;
        }

        //对面中单必须活着
        PlayingHeroStatus enemyMidHeroStatus = PlayingRuleUtils.findPlayingHeroStatusByHeroID(gamingSandBox.getEnemyHeroStatus(), enemyMidHeroDetail.getId());
        if (enemyMidHeroStatus == null || !enemyMidHeroStatus.isSurvive()) {
            clearData();
            return;
        }

        //通过所有区域，找到中单是否看的到视野，如果看得到视野就返回
        Map<String, PlayingZone> playingZones = gamingSandBox.getZones();
        for (Map.Entry<String, PlayingZone> entry : playingZones.entrySet()) {
            PlayingZone zone = entry.getValue();
            // A sighting in any single zone is enough to restart the absence count.
            if (null != zone && zone.getEnemyHeros().contains(enemyMidHeroDetail.getId())) {
                //任意人员可以看到中单，说明对面中单没有消失，则清数据
                clearData();
                return;
            }
        }

        //检测自己的分路
        PlayingHeroDetail heroDetail = gamingSandBox.getMyselfHeroDetail();
        if (null == heroDetail || (heroDetail.getPlayRouter() != PlayingHeroDetail.Router.MID
                && heroDetail.getPlayRouter() != PlayingHeroDetail.Router.CON
                && heroDetail.getPlayRouter() != PlayingHeroDetail.Router.FAM)) {
            clearData();
            return;
        }

        //没有对局时间，无法计时
        Long gameCurrentTime = gamingSandBox.getGameCurrentTime();
        if (null == gameCurrentTime) {
            clearData();
            return;
        }

        //开始计时，视野缺失超过10s后提醒
        if (lastTime < 0) {
            lastTime = gameCurrentTime;
        } else {
            // Example: with a start of 300, at 311 the gap is 11. If the last warning was at 200,
            // the 111 gap passes, a warning fires, and lastTriggeredTime becomes 311.
            if (gameCurrentTime - lastTime > 10) {//视野缺失超过10秒
                // When the throttle blocks, the message is skipped, but the timer is still cleared
                // below, so the next warning needs a fresh absence of more than 10.
                if (gameCurrentTime - lastTriggeredTime > 100) {//距上次提醒超过100秒，则提醒
                    lastTriggeredTime = gameCurrentTime;
                    notifyRuleActive(MSG_LIST);
                }
                //复位
                clearData();
            }
        }
    }

    /**
     * 视野缺失开始时间
     */
    private long lastTime = Integer.MIN_VALUE;

    //重置视野缺失计时
    private void clearData() {
        // Goes back to the idle sentinel. lastTriggeredTime is left alone, so the throttle spans
        // separate absences.
        lastTime = Integer.MIN_VALUE;
    }

    /**
     * 释放资源
     */
    @Override
    public void release() {
        // Both fields return to their starting sentinels, so after release the first warning is
        // again unthrottled.
        lastTriggeredTime = Integer.MIN_VALUE;
        clearData();
    }

    @Override
    public String getId() {
        return "2000023";
    }
}
