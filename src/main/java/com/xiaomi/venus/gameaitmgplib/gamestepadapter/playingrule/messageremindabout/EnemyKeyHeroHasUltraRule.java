/*
 * Warns the player to spread out against an enemy key hero's ultimate. It fires when game time is
 * between 480 and 1200 inclusive, exactly four of our heroes and all five enemies are alive, and
 * our placed heroes all occupy one single zone that is not on a fixed exclusion list.
 * SpecialHeroUtils supplies the enemy key hero id and its name, and the name replaces "XX" in each
 * of three message templates before they go to the base callback. lastTriggerTime enforces a gap
 * of 200 units and is reset by release.
 */
package com.xiaomi.venus.gameaitmgplib.gamestepadapter.playingrule.messageremindabout;

import com.xiaomi.venus.gameaitmgplib.bean.gamesandbox.GamingSandBox;
import com.xiaomi.venus.gameaitmgplib.bean.tempdata.playing.PlayingZone;
import com.xiaomi.venus.gameaitmgplib.gamestepadapter.playingrule.BaseGamingRule;
import com.xiaomi.venus.gameaitmgplib.utils.PlayingRuleUtils;
import com.xiaomi.venus.gameaitmgplib.utils.SpecialHeroUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 游戏大招之间提醒 (对方关键英雄大招)
 * <p>
 * 1、游戏时间8分钟到20分钟，我方4人存活，对方全员存活
 * 2、检测我方全员位置，我方英雄只能出现在一个区域，如果出现在指定区域（0、101～109），不触发
 * <p>
 * 3000018
 */


public class EnemyKeyHeroHasUltraRule extends BaseGamingRule {

    private static final String MSG_1 = "注意分散站位，小心对方XX大招";
    private static final String MSG_2 = "小心XX的大招，站位别太集中";
    private static final String MSG_3 = "XX的大招很危险，保持一定距离站位";
    private static final List<String> MSG_LIST = new ArrayList<>();

    static {

        MSG_LIST.add(MSG_1);
        MSG_LIST.add(MSG_2);
        MSG_LIST.add(MSG_3);

    }

    /**
     * The Integer.MIN_VALUE sentinel lets the first qualifying check pass the 200-unit gap test.
     */
    private long lastTriggerTime = Integer.MIN_VALUE;

    public EnemyKeyHeroHasUltraRule(OnRuleCallback callback) {
        super(callback);
    }

    @Override
    public void checkRule(GamingSandBox gamingSandBox) {
        Long currentTime = gamingSandBox.getGameCurrentTime();

        if (!gamingSandBox.isMySelfSurvive()) {
            return;
        }

        // 8 * 60 = 480 and 20 * 60 = 1200, and both ends are allowed.
        if (currentTime == null || currentTime < 8 * 60 || currentTime > 20 * 60) {
            return;
        }
        if (currentTime - lastTriggerTime < 200) {
            return;
        }

        int ourHasSurvive = PlayingRuleUtils.getSurviveCount(gamingSandBox.getOurHeroStatus());
        if (ourHasSurvive != 4) {
            return;
        }
        int enemyHasSurvive = PlayingRuleUtils.getSurviveCount(gamingSandBox.getEnemyHeroStatus());
        if (enemyHasSurvive != 5) {
            return;
        }

        // The key hero is chosen from the key set of the enemy detail map; a null id or a null
        // name stops the check without notifying.
        String enemyKeyHeroId = SpecialHeroUtils.findKeyHeroRandom(gamingSandBox.getEnemyHeroDetails().keySet());
        if (enemyKeyHeroId == null) {
            return;
        }
        String keyHeroName = SpecialHeroUtils.getKeyHeroName(enemyKeyHeroId);
        if (keyHeroName == null) {
            return;
        }

        // Counts the zones that hold at least one of our heroes. The count must end at exactly 1,
        // meaning every placed ally shares one zone.
        int hasPositionCount = 0;
        Map<String, PlayingZone> zones = gamingSandBox.getZones();
        for (Map.Entry<String, PlayingZone> stringPlayingHeroStatusEntry : zones.entrySet()) {
            // Strips a leading 'zone_' so that 'zone_105' compares as '105'; keys without that
            // prefix are compared unchanged.
            String zoneId = stringPlayingHeroStatusEntry.getKey().replaceFirst("^zone_", "");
            PlayingZone playingZone = stringPlayingHeroStatusEntry.getValue();
            if (playingZone == null) {
                continue;
            }
            Set<String> ourHeros = playingZone.getOurHeros();
            if (ourHeros != null && !ourHeros.isEmpty()) {
                hasPositionCount++;
                // Any occupied zone with one of these ids ends the check at once, even if the
                // final count would have been 1.
                if (zoneId.equals("0") ||
                        zoneId.equals("101") ||
                        zoneId.equals("102") ||
                        zoneId.equals("103") ||
                        zoneId.equals("104") ||
                        zoneId.equals("105") ||
                        zoneId.equals("106") ||
                        zoneId.equals("107") ||
                        zoneId.equals("108") ||
                        zoneId.equals("109")) {
                    return;
                }
            }
        }

        // Zero occupied zones and two or more occupied zones both suppress the warning.
        if (hasPositionCount != 1) {
            return;
        }

        notifyRuleActiveWithName(MSG_LIST, keyHeroName);
        lastTriggerTime = currentTime;
    }

    /**
     * Builds a new list with every "XX" replaced by heroName, so the static templates stay
     * unchanged; a null or empty input sends an empty list.
     */
    public void notifyRuleActiveWithName(List<String> msgList, String heroName) {
        List<String> strings = new ArrayList<>();
        if (msgList != null && !msgList.isEmpty()) {
            for (int i = 0; i < msgList.size(); i++) {
                strings.add(msgList.get(i).replace("XX", heroName));
            }
        }
        super.notifyRuleActive(strings);
    }

    @Override
    public void release() {
        lastTriggerTime = Integer.MIN_VALUE;
    }


    @Override
    public String getId() {
        return "3000018";
    }
}
