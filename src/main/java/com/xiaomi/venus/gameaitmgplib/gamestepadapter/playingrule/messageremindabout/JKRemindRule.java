/*
 * Tracks the enemy hero with id 116 through zone sightings. It warns when that hero has been
 * absent from every zone for more than 6 time units after it was seen in one of eleven watched
 * zones. The rule runs only while we are alive, while game time is between 60 and 600 inclusive,
 * while that enemy is alive, and only if our own route is FAM or MID; failing any of these clears
 * the tracking state. The state moves from waiting for a sighting (isLastAppeared false) to timing
 * an absence (disAppearTime), and resetData returns it to the start after each firing or
 * reappearance. lastTriggerTime keeps messages at least 100 apart.
 */
package com.xiaomi.venus.gameaitmgplib.gamestepadapter.playingrule.messageremindabout;

import com.xiaomi.venus.gameaitmgplib.bean.gamesandbox.GamingSandBox;
import com.xiaomi.venus.gameaitmgplib.bean.tempdata.playing.PlayingHeroDetail;
import com.xiaomi.venus.gameaitmgplib.bean.tempdata.playing.PlayingHeroStatus;
import com.xiaomi.venus.gameaitmgplib.bean.tempdata.playing.PlayingZone;
import com.xiaomi.venus.gameaitmgplib.gamestepadapter.playingrule.BaseGamingRule;
import com.xiaomi.venus.gameaitmgplib.utils.PlayingRuleUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 比赛中击杀提醒(对方阿轲在视野消失,请小心被抓)
 * <p>
 * 1 游戏时间1分到10分
 * 2 对方阿轲存活
 * 3 自己为辅助或中路
 * 4 与上一条之间间隔要大于100s
 * <p>
 * 1、阿轲出现在指定区域后记录为已出现
 * 2、之后阿轲在所有区域都没有重新出现，且持续超过6秒后触发
 */


public class JKRemindRule extends BaseGamingRule {

    private static final String JK_ID = "116";
    private static final List<String> MSG_LIST = new ArrayList<>();
    private static final String MSG = "对方阿轲视野消失，请小心被抓";

    static {
        MSG_LIST.add(MSG);
    }

    private long lastTriggerTime = Integer.MIN_VALUE;
    /**
     * Any negative value means the absence timer has not started. The first check after a sighting
     * in which the hero is not visible stores the current time here.
     */
    private long disAppearTime = Integer.MIN_VALUE;
    /**
     * Set to true once the hero has been seen in a watched zone; this switches checkRule to timing
     * the hero's absence.
     */
    private boolean isLastAppeared = false;

    public JKRemindRule(OnRuleCallback callback) {
        super(callback);
    }

    @Override
    public void checkRule(GamingSandBox gamingSandBox) {
        // An invalid router state returns without resetting, so tracking resumes where it left
        // off.
        if (!gamingSandBox.getRouterValidState()) {
            return;
        }
        if (!gamingSandBox.isMySelfSurvive()) {
            resetData();
            return;
        }
        Long currentTime = gamingSandBox.getGameCurrentTime();
        if (currentTime == null || currentTime < 60 || currentTime > 600) {
            resetData();
            return;
        }
        PlayingHeroStatus enemyJKStatus = PlayingRuleUtils.findPlayingHeroStatusByHeroID(gamingSandBox.getEnemyHeroStatus(), JK_ID);
        if (enemyJKStatus == null || !enemyJKStatus.isSurvive()) {
            resetData();
            return;
        }
        PlayingHeroDetail myselfHeroDetail = gamingSandBox.getMyselfHeroDetail();
        if (myselfHeroDetail == null
                || (PlayingHeroDetail.Router.FAM != myselfHeroDetail.getPlayRouter() && PlayingHeroDetail.Router.MID != myselfHeroDetail.getPlayRouter())) {
            resetData();
            return;
        }

        Map<String, PlayingZone> zones = gamingSandBox.getZones();
        // Watched zones that are missing from the map are skipped. A sighting only arms the flag
        // and returns, so absence timing starts on a later check.
        if (!isLastAppeared) {
            // 1、阿轲出现在指定区域时记录为已出现
            PlayingZone playingZone103 = zones.get("zone_103");
            PlayingZone playingZone106 = zones.get("zone_106");
            PlayingZone playingZone108 = zones.get("zone_108");
            PlayingZone playingZone109 = zones.get("zone_109");
            PlayingZone playingZone200 = zones.get("zone_200");
            PlayingZone playingZone201 = zones.get("zone_201");
            PlayingZone playingZone202 = zones.get("zone_202");
            PlayingZone playingZone113 = zones.get("zone_113");
            PlayingZone playingZone116 = zones.get("zone_116");
            PlayingZone playingZone203 = zones.get("zone_203");
            PlayingZone playingZone204 = zones.get("zone_204");

            List<PlayingZone> targetZones = new ArrayList<>();
            if (playingZone103 != null){
                targetZones.add(playingZone103);
            }
            if (playingZone106 != null){
                targetZones.add(playingZone106);
            }
            if (playingZone108 != null){
                targetZones.add(playingZone108);
            }
            if (playingZone109 != null){
                targetZones.add(playingZone109);
            }
            if (playingZone200 != null){
                targetZones.add(playingZone200);
            }
            if (playingZone201 != null){
                targetZones.add(playingZone201);
            }
            if (playingZone202 != null){
                targetZones.add(playingZone202);
            }
            if (playingZone113 != null){
                targetZones.add(playingZone113);
            }
            if (playingZone116 != null){
                targetZones.add(playingZone116);
            }
            if (playingZone203 != null){
                targetZones.add(playingZone203);
            }
            if (playingZone204 != null){
                targetZones.add(playingZone204);
            }
            // The first matching zone sets the flag and returns, so the remaining zones are not
            // checked.
            for (PlayingZone playingZone : targetZones) {
                if (playingZone.getEnemyHeros().contains(JK_ID)) {
                    isLastAppeared = true;
                    return;
                }
            }
        } else {
            // 2、阿轲出现之后，超过6秒没有在任何区域重新出现
            Set<String> zoneIds = zones.keySet();
            // Phase 2: a sighting in any zone, listed or not, clears the state back to phase 1,
            // which re-arms at once when this sighting is in a listed zone.
            for (String zoneId : zoneIds) {
                if (zoneIds.contains(zoneId)) {
                    if (zones.get(zoneId).getEnemyHeros().contains(JK_ID)) {
                        resetData();
                        // The nested call repeats every guard on the same snapshot. Because it
                        // runs in phase 1, which never recurses, the recursion is at most one
                        // level deep.
                        checkRule(gamingSandBox);
                        return;
                    }
                }
            }
            // Example: the hero is last seen at 200 and the first check without it is at 203,
            // which stores 203. The message can fire from 210 on, because 209 - 203 = 6 is not
            // more than 6.
            if (disAppearTime < 0) {
                disAppearTime = currentTime;
            } else {
                if (currentTime - disAppearTime > 6) {
                    // 4、与上一条之间间隔要大于100s
                    if (currentTime - lastTriggerTime < 100) {
                        resetData();
                        return;
                    } else {
                        notifyRuleActive(MSG_LIST);
                        lastTriggerTime = currentTime;
                        // Resetting after firing means another message needs a new sighting
                        // followed by a new absence.
                        resetData();
                    }
                }
            }
        }
    }

    /**
     * Leaves lastTriggerTime untouched so the 100-unit gap survives resets; only release clears
     * it.
     */
    public void resetData() {
        disAppearTime = Integer.MIN_VALUE;
        isLastAppeared = false;
    }

    @Override
    public void release() {
        resetData();
        lastTriggerTime = Integer.MIN_VALUE;
    }

    @Override
    public String getId() {
        return "3000009";
    }
}
