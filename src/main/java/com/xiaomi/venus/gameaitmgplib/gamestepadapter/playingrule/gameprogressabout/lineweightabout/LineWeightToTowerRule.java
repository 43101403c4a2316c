/*
 * Reminds a player on any route but FAM to push a side lane with teammates. It fires when our side
 * has at least as many survivors as the enemy, tower_12 is destroyed, and the six listed zones
 * show our lane with no enemy lane. getStartTime and getEndTime give the base progress rule its
 * window, while checkOtherProgressRule holds the game-state conditions, each returning early when
 * it fails.
 */
package com.xiaomi.venus.gameaitmgplib.gamestepadapter.playingrule.gameprogressabout.lineweightabout;

import com.xiaomi.venus.gameaitmgplib.bean.gamesandbox.GamingSandBox;
import com.xiaomi.venus.gameaitmgplib.bean.tempdata.playing.PlayingHeroDetail;
import com.xiaomi.venus.gameaitmgplib.bean.tempdata.playing.PlayingTower;
import com.xiaomi.venus.gameaitmgplib.bean.tempdata.playing.PlayingZone;
import com.xiaomi.venus.gameaitmgplib.gamestepadapter.playingrule.BaseGamingRule;
import com.xiaomi.venus.gameaitmgplib.gamestepadapter.playingrule.gameprogressabout.BaseGamingProgressRule;
import com.xiaomi.venus.gameaitmgplib.utils.PlayingRuleUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 我方存活人数不少于敌方时，提示配合队友边带推进以获取线权
 */
public class LineWeightToTowerRule extends BaseGamingProgressRule {

    public LineWeightToTowerRule(BaseGamingRule.OnRuleCallback callback) {
        super(callback);
    }

    /**
     * Three phrasings of the same hint, all handed over together on each trigger.
     */
    private static final String MSG_1 = "对方少人，尽快配合队友边带推进，获取线权";
    private static final String MSG_2 = "敌方减员，正是机会，与队友一起快速推进边带，占据线权";
    private static final String MSG_3 = "对方人数少，我们应抓住时机，与队友协同边带推进";
    /**
     * Static and filled once in the static block, so every instance shares one list.
     */
    private static final List<String> MSG_LIST = new ArrayList<>();

    static {
        MSG_LIST.add(MSG_1);
        MSG_LIST.add(MSG_2);
        MSG_LIST.add(MSG_3);
    }

    @Override
    protected void checkOtherProgressRule(GamingSandBox gamingSandBox) {
        // A missing hero detail or the FAM route ends the check; every other route goes on.
        PlayingHeroDetail playingHeroDetail = gamingSandBox.getMyselfHeroDetail();
        if (playingHeroDetail == null || PlayingHeroDetail.Router.FAM == playingHeroDetail.getPlayRouter()) {
            return;
        }
        // 我方存活人数不少于敌方存活人数
        int ourSurvivalCount = PlayingRuleUtils.getSurviveCount(gamingSandBox.getOurHeroStatus());
        int enemySurvivalCount = PlayingRuleUtils.getSurviveCount(gamingSandBox.getEnemyHeroStatus());
        // The +1 makes this return only when we have strictly fewer survivors: 4 against 5
        // returns, while 4 against 4 continues.
        if (ourSurvivalCount + 1 <= enemySurvivalCount) {
            return;
        }
        // An absent tower_12 is treated the same as a tower that is not destroyed.
        PlayingTower tower = gamingSandBox.getTowers().get("tower_12");
        if(tower == null || tower.getStatus() != PlayingTower.Status.DESTROYED){
            return;
        }

        List<String> ids = new ArrayList<>();
        ids.add("zone_103");
        ids.add("zone_106");
        ids.add("zone_113");
        ids.add("zone_112");
        ids.add("zone_116");
        ids.add("zone_115");
        // Flags are OR-ed across zones: one zone with a MINE lane is enough, and one ENEMY lane in
        // any zone blocks the hint. Zones missing from the map or with no lanes are skipped.
        boolean hasMine = false;
        boolean hasEnemy = false;
        for (String id : ids) {
            PlayingZone zone = gamingSandBox.getZones().get(id);
            if(zone == null || zone.getLanes() == null){
                continue;
            }
            if(zone.getLanes().contains(PlayingZone.LaneType.MINE)){
                hasMine = true;
            }
            if(zone.getLanes().contains(PlayingZone.LaneType.ENEMY)){
                hasEnemy = true;
            }
        }
        // If none of the zones is found, both flags stay false and nothing is sent.
        if(hasMine && !hasEnemy){
            notifyRuleActive(MSG_LIST);
        }
    }

    @Override
    protected int getStartTime() {
        // 480, the start of the window handed to the base rule.
        return 8 * 60;
    }

    @Override
    protected int getEndTime() {
        // Integer.MAX_VALUE leaves the window with no upper bound.
        return Integer.MAX_VALUE;
    }

    @Override
    public String getId() {
        return "2000046";
    }
}
