/*
 * Raises one warning while the player's own hero is on the FAM route and at least one of three
 * enemy-position checks holds. checkOtherProgressRule reads the sandbox snapshot and filters on
 * the player's route. It then runs checkMid, checkJug and checkFAM in that order with
 * short-circuit OR, so later checks are skipped once one returns true. The two hero checks look up
 * an enemy hero by route, require its status to show it survives, and walk every zone; checkFAM
 * inspects a single zone chosen by team side.
 */
package com.xiaomi.venus.gameaitmgplib.gamestepadapter.playingrule.gameprogressabout.famrhythmabout;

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

public class FamRhythmFAMRule extends BaseGamingProgressRule {

    private static final String MSG = "请小心对方法师和打野，小心被抓单";

    /**
     * Built once in the static block with the single message, and passed to notifyRuleActive on
     * every match.
     */
    private static final List<String> MSG_LIST = new ArrayList<String>();

    static {
        MSG_LIST.add(MSG);
    }

    public FamRhythmFAMRule(BaseGamingRule.OnRuleCallback callback) {
        super(callback);
    }

    @Override
    public String getId() {
        return "2000012";
    }

    @Override
    protected void checkOtherProgressRule(GamingSandBox gamingSandBox) {
        PlayingHeroDetail playingHeroDetail = gamingSandBox.getMyselfHeroDetail();
        if (playingHeroDetail != null) {
            // A null own-hero detail or any route other than FAM ends the check without notifying.
            if (PlayingHeroDetail.Router.FAM != playingHeroDetail.getPlayRouter()) {
                return;
            }
            boolean isHavaAim = checkMid(gamingSandBox) || checkJug(gamingSandBox) || checkFAM(gamingSandBox);
            if (isHavaAim) {
                notifyRuleActive(MSG_LIST);
            }
        }
    }

    /**
     * True only when the enemy MID hero has a non-empty id, a surviving status, and appears in no
     * zone. A null zone entry, or a zone whose enemy list holds the hero's id, returns false at
     * once; an empty zone map returns true.
     */
    private boolean checkMid(GamingSandBox gamingSandBox) {
        PlayingHeroDetail heroDetail = PlayingRuleUtils.findPlayingHeroDetailByplayRouter(gamingSandBox.getEnemyHeroDetails(), PlayingHeroDetail.Router.MID);
        if (heroDetail == null || TextUtils.isEmpty(heroDetail.getId())) {
            return false;
        }
        PlayingHeroStatus playingHeroStatus = PlayingRuleUtils.findPlayingHeroStatusByHeroID(gamingSandBox.getEnemyHeroStatus(), heroDetail.getId());
        if (playingHeroStatus == null || !playingHeroStatus.isSurvive()) {
            return false;
        }
        for (Map.Entry<String, PlayingZone> playingZoneEntry : gamingSandBox.getZones().entrySet()) {
            PlayingZone playingZone = playingZoneEntry.getValue();
            if (playingZone == null || playingZone.getEnemyHeros().contains(heroDetail.getId())) {
                return false;
            }
        }
        return true;
    }

    /**
     * Same steps as checkMid, applied to the enemy hero on the JUG route.
     */
    private boolean checkJug(GamingSandBox gamingSandBox) {
        PlayingHeroDetail heroDetail = PlayingRuleUtils.findPlayingHeroDetailByplayRouter(gamingSandBox.getEnemyHeroDetails(), PlayingHeroDetail.Router.JUG);
        if (heroDetail == null || TextUtils.isEmpty(heroDetail.getId())) {
            return false;
        }
        PlayingHeroStatus playingHeroStatus = PlayingRuleUtils.findPlayingHeroStatusByHeroID(gamingSandBox.getEnemyHeroStatus(), heroDetail.getId());
        if (playingHeroStatus == null || !playingHeroStatus.isSurvive()) {
            return false;
        }
        for (Map.Entry<String, PlayingZone> playingZoneEntry : gamingSandBox.getZones().entrySet()) {
            PlayingZone playingZone = playingZoneEntry.getValue();
            if (playingZone == null || playingZone.getEnemyHeros().contains(heroDetail.getId())) {
                return false;
            }
        }
        return true;
    }
    private boolean checkFAM(GamingSandBox gamingSandBox) {
        String zoneID;
        // Side 1 reads zone_202 and side -1 reads zone_201; any other side value, such as 0, makes
        // the check false.
        if (gamingSandBox.getGamingTeamSide() == 1) {
            zoneID = "zone_202";
        } else if (gamingSandBox.getGamingTeamSide() == -1) {
            zoneID = "zone_201";
        } else {
            return false;
        }
        PlayingHeroDetail heroDetailFAM = PlayingRuleUtils.findPlayingHeroDetailByplayRouter(gamingSandBox.getEnemyHeroDetails(), PlayingHeroDetail.Router.FAM);
        PlayingHeroDetail heroDetailSUP = PlayingRuleUtils.findPlayingHeroDetailByplayRouter(gamingSandBox.getEnemyHeroDetails(), PlayingHeroDetail.Router.SUP);
        // Both the enemy FAM and SUP heroes must be found with ids, because the loop below
        // compares each zone entry against both ids.
        if (heroDetailFAM == null || TextUtils.isEmpty(heroDetailFAM.getId())
                || heroDetailSUP == null || TextUtils.isEmpty(heroDetailSUP.getId())) {
            return false;
        }
        PlayingZone playingZone = gamingSandBox.getZones().get(zoneID);
        if (playingZone == null) {
            return false;
        }
        // Example: zone enemies [F, S, X], where F and S are the FAM and SUP ids; F and S are
        // skipped and X returns true. [F, S] or an empty list returns false.
        for (String str : playingZone.getEnemyHeros()) {
            if (!str.equals(heroDetailFAM.getId()) && !str.equals(heroDetailSUP.getId())) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected int getStartTime() {
        return 120;
    }

    @Override
    protected int getEndTime() {
        return 240;
    }
}
