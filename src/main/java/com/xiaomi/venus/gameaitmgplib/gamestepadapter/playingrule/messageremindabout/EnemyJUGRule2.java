/*
 * Checks one game snapshot per call and sends a single fixed reminder through the base rule's
 * callback when the enemy JUG hero is dead and a chain of conditions holds, at most once per 60
 * game-time units. checkRule runs its guards in order: valid router state, own hero alive,
 * cooldown, enemy JUG found and dead, our survivor count at least the enemy's, score gap, 'tyrant'
 * and 'overmind' both destroyed, three named towers present, the enemy count in 'zone_10', then
 * the 'creeps_2' and 'creeps_3' buff states. The only mutable state is lastTriggeredTime, which is
 * written on each notify and restored by release.
 */
package com.xiaomi.venus.gameaitmgplib.gamestepadapter.playingrule.messageremindabout;

import com.xiaomi.venus.gameaitmgplib.bean.gamesandbox.GamingSandBox;
import com.xiaomi.venus.gameaitmgplib.bean.tempdata.playing.PlayingBuff;
import com.xiaomi.venus.gameaitmgplib.bean.tempdata.playing.PlayingHeroDetail;
import com.xiaomi.venus.gameaitmgplib.bean.tempdata.playing.PlayingHeroStatus;
import com.xiaomi.venus.gameaitmgplib.bean.tempdata.playing.PlayingTower;
import com.xiaomi.venus.gameaitmgplib.bean.tempdata.playing.PlayingZone;
import com.xiaomi.venus.gameaitmgplib.gamestepadapter.playingrule.BaseGamingRule;
import com.xiaomi.venus.gameaitmgplib.utils.PlayingRuleUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 比赛中不良状态提醒（inside）(对方打野阵亡，可以入侵野区掠夺资源)
 * <p>
 * 3000003
 */


public class EnemyJUGRule2 extends BaseGamingRule {

    /**
     * Filled once in the static block and passed unchanged to notifyRuleActive; it holds the
     * single message.
     */
    private static final List<String> MSG_LIST = new ArrayList<>();
    private static final String MSG = "对方打野阵亡，可以入侵野区掠夺资源";
    /**
     * Integer.MIN_VALUE widened to long makes currentTime - lastTriggeredTime about 2.1 billion on
     * the first check, so the 60-unit cooldown never blocks it, and the subtraction cannot
     * overflow in long.
     */
    private long lastTriggeredTime = Integer.MIN_VALUE;

    static {
        MSG_LIST.add(MSG);
    }

    public EnemyJUGRule2(OnRuleCallback callback) {
        super(callback);
    }

    @Override
    public void checkRule(GamingSandBox gamingSandBox) {
        if (!gamingSandBox.getRouterValidState()) {
            return;
        }
        if (!gamingSandBox.isMySelfSurvive()) {
            return;
        }
        Long currentTime = gamingSandBox.getGameCurrentTime();
        // Cooldown example: after a trigger at 300, checks up to 359 return here and 360 may fire
        // again.
        if (currentTime == null || currentTime - lastTriggeredTime < 60) {
            return;
        }
        PlayingHeroDetail enemyHeroDetail = PlayingRuleUtils.findPlayingHeroDetailByplayRouter(gamingSandBox.getEnemyHeroDetails(), PlayingHeroDetail.Router.JUG);
        if (enemyHeroDetail == null || enemyHeroDetail.getId() == null) {
            return;
        }
        PlayingHeroStatus playingHeroStatus = PlayingRuleUtils.findPlayingHeroStatusByHeroID(gamingSandBox.getEnemyHeroStatus(), enemyHeroDetail.getId());
        if (playingHeroStatus == null || playingHeroStatus.isSurvive()) {
            return;
        }
        // A negative count is treated as unknown and aborts. Equal counts pass, so 3 versus 3
        // continues while 3 versus 4 returns.
        int ourHasSurvive = PlayingRuleUtils.getSurviveCount(gamingSandBox.getOurHeroStatus());
        int enemyHasSurvive = PlayingRuleUtils.getSurviveCount(gamingSandBox.getEnemyHeroStatus());
        if (ourHasSurvive < 0 || enemyHasSurvive < 0 || ourHasSurvive < enemyHasSurvive) {
            return;
        }
        int ourScore = gamingSandBox.getOurScore();
        int enemyScore = gamingSandBox.getEnemyScore();
        // We may trail by up to two points: enemy 7 and ours 5 gives 2 and continues, while 8 and
        // 5 gives 3 and stops.
        if (ourScore < 0 || enemyScore < 0 || enemyScore - ourScore > 2) {
            return;
        }
        Map<String, PlayingBuff> enemyBuffs = gamingSandBox.getBuffs();
        PlayingBuff enemyBigCrab = enemyBuffs.get("tyrant");
        PlayingBuff enemyHugeEye = enemyBuffs.get("overmind");
        // Both buffs must exist and have status DESTROYED; a missing entry or a null status stops
        // the rule the same way as any other status.
        if (enemyBigCrab == null || enemyBigCrab.getStatus() == null || PlayingBuff.Status.DESTROYED != enemyBigCrab.getStatus()) {
            return;
        }
        if (enemyHugeEye == null || enemyHugeEye.getStatus() == null || PlayingBuff.Status.DESTROYED != enemyHugeEye.getStatus()) {
            return;
        }
        Map<String, PlayingTower> enemyTowers = gamingSandBox.getTowers();
        PlayingTower enemyMidTower = enemyTowers.get("tower_17");
        PlayingTower enemyTopTower = enemyTowers.get("tower_18");
        PlayingTower enemyBotTower = enemyTowers.get("tower_19");
        if (enemyMidTower == null || enemyTopTower == null || enemyBotTower == null) {
            return;
        }
        // Tower states are checked only when fewer than two enemies are alive, and then all three
        // must be SURVIVE. With two or more enemies alive, the towers only need to exist.
        if (enemyHasSurvive < 2) {
            if (enemyMidTower.getStatus() != PlayingTower.Status.SURVIVE || enemyTopTower.getStatus() != PlayingTower.Status.SURVIVE || enemyBotTower.getStatus() != PlayingTower.Status.SURVIVE) {
                return;
            }
        }
        Map<String, PlayingZone> zones = gamingSandBox.getZones();
        PlayingZone playingZone10 = zones.get("zone_10");
        if (playingZone10 == null) {
            return;
        }
        // More than two enemy heroes in this zone suppresses the message; a count from 0 to 2
        // continues.
        if (playingZone10.getEnemyHeros().size() > 2) {
            return;
        }
        PlayingBuff ourCreep2 = enemyBuffs.get("creeps_2");
        // A creep buff qualifies if it is SURVIVE, or if it is DESTROYED with a positive cd.
        // 'creeps_2' is tried first and returns after firing, so one check sends at most one
        // message even when both buffs qualify.
        if (ourCreep2 != null && (PlayingBuff.Status.SURVIVE == ourCreep2.getStatus() || (ourCreep2.getCd() > 0 && PlayingBuff.Status.DESTROYED == ourCreep2.getStatus()))) {
            notifyRuleActive(MSG_LIST);
            lastTriggeredTime = currentTime;
            return;
        }
        // Reached only when 'creeps_2' is missing or does not qualify.
        PlayingBuff ourCreep3 = enemyBuffs.get("creeps_3");
        if (ourCreep3 != null && (PlayingBuff.Status.SURVIVE == ourCreep3.getStatus() || (ourCreep3.getCd() > 0 && PlayingBuff.Status.DESTROYED == ourCreep3.getStatus()))) {
            notifyRuleActive(MSG_LIST);
            lastTriggeredTime = currentTime;
        }
    }

    @Override
    public void release() {
        // Clears the cooldown so the first qualifying check afterwards fires at once.
        lastTriggeredTime = Integer.MIN_VALUE;
    }

    @Override
    public String getId() {
        return "3000003";
    }
}
