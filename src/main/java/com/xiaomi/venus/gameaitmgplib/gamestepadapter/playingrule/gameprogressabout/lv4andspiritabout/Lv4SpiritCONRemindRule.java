package com.xiaomi.venus.gameaitmgplib.gamestepadapter.playingrule.gameprogressabout.lv4andspiritabout;

import android.text.TextUtils;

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
import java.util.Set;

/**
 * Applies only to a CON player. The three checks run in order and stop at the first one that is
 * true.
 */
public class Lv4SpiritCONRemindRule extends BaseGamingProgressRule {

    private static final List<String> MSG_LIST = new ArrayList<>();
    private static final String MSG = "请小心对方法师和打野，小心被抓单";

    static {
        MSG_LIST.add(MSG);
    }

    public Lv4SpiritCONRemindRule(BaseGamingRule.OnRuleCallback onRuleCallback) {
        super(onRuleCallback);
    }

    @Override
    protected int getStartTime() {
        // Opens at 75, where the 65 to 75 window of Lv4SpiritCONRule closes.
        return 75;
    }

    @Override
    protected int getEndTime() {
        return 120;
    }

    @Override
    public String getId() {
        return "2000010";
    }

    @Override
    protected void checkOtherProgressRule(GamingSandBox sandBox) {
        PlayingHeroDetail myself = sandBox.getMyselfHeroDetail();
        if (myself == null || PlayingHeroDetail.Router.CON != myself.getPlayRouter()) {
            return;
        }
        if (checkMid(sandBox) || checkJug(sandBox) || checkCon(sandBox)) {
            notifyRuleActive(MSG_LIST);
        }
    }

    /**
     * True only when the enemy MID is alive but listed in no zone. A null zone entry returns
     * false, and an empty zone map returns true.
     */
    private boolean checkMid(GamingSandBox sandBox) {
        PlayingHeroDetail enemyMid = PlayingRuleUtils.findPlayingHeroDetailByplayRouter(sandBox.getEnemyHeroDetails(), PlayingHeroDetail.Router.MID);
        if (enemyMid == null || TextUtils.isEmpty(enemyMid.getId())) {
            return false;
        }
        PlayingHeroStatus enemyMidStatus = PlayingRuleUtils.findPlayingHeroStatusByHeroID(sandBox.getEnemyHeroStatus(), enemyMid.getId());
        if (enemyMidStatus == null || !enemyMidStatus.isSurvive()) {
            return false;
        }
        Set<Map.Entry<String, PlayingZone>> zoneEntrys = sandBox.getZones().entrySet();
        for (Map.Entry<String, PlayingZone> zoneEntry : zoneEntrys) {
            PlayingZone value = zoneEntry.getValue();
            if (value != null && !value.getEnemyHeros().contains(enemyMid.getId())) {
                continue;
            }
            return false;
        }
        return true;
    }
    
    /**
     * Same test as checkMid, applied to the enemy JUG.
     */
    private boolean checkJug(GamingSandBox sandBox) {
        PlayingHeroDetail enemyJug = PlayingRuleUtils.findPlayingHeroDetailByplayRouter(sandBox.getEnemyHeroDetails(), PlayingHeroDetail.Router.JUG);
        if (enemyJug == null || TextUtils.isEmpty(enemyJug.getId())) {
            return false;
        }
        PlayingHeroStatus enemyJugStatus = PlayingRuleUtils.findPlayingHeroStatusByHeroID(sandBox.getEnemyHeroStatus(), enemyJug.getId());
        if (enemyJugStatus == null || !enemyJugStatus.isSurvive()) {
            return false;
        }
        Set<Map.Entry<String, PlayingZone>> zoneEntrys = sandBox.getZones().entrySet();
        for (Map.Entry<String, PlayingZone> zoneEntry : zoneEntrys) {
            PlayingZone value = zoneEntry.getValue();
            if (value != null && !value.getEnemyHeros().contains(enemyJug.getId())) {
                continue;
            }
            return false;
        }
        return true;
    }
    
    private boolean checkCon(GamingSandBox sandBox) {
        String zoneId;
        // Side 1 watches zone_201 and side -1 watches zone_202. Any other side value returns
        // false.
        if (sandBox.getGamingTeamSide() == 1) {
            zoneId = "zone_201";
        } else if (sandBox.getGamingTeamSide() == -1) {
            zoneId = "zone_202";
        } else {
            return false;
        }
        
        PlayingHeroDetail enemyCon = PlayingRuleUtils.findPlayingHeroDetailByplayRouter(sandBox.getEnemyHeroDetails(), PlayingHeroDetail.Router.CON);
        if (enemyCon == null || TextUtils.isEmpty(enemyCon.getId())) {
            return false;
        }
        PlayingZone zone = sandBox.getZones().get(zoneId);
        if (zone == null) {
            return false;
        }
        Set<String> enemyHeros = zone.getEnemyHeros();
        // True if the zone holds any enemy hero other than the enemy CON. An empty list, or one
        // with only the CON, gives false.
        for (String enemyHero : enemyHeros) {
            if (!enemyHero.equals(enemyCon.getId())) {
                return true;
            }
        }
        return false;
    }
}
