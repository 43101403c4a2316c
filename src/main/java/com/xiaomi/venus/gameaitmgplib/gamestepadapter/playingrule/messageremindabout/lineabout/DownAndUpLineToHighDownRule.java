/*
 * Warns to defend the lower high ground against an enemy lane, at most once every 30 seconds of
 * game time. checkRule handles the spacing and firing. checkDown tests zone_104 for an ENEMY lane
 * entry, tower_9 standing, tower_6 destroyed, and no heroes of ours in zone_0 or zone_104,
 * returning false at the first failure.
 */
package com.xiaomi.venus.gameaitmgplib.gamestepadapter.playingrule.messageremindabout.lineabout;

import com.xiaomi.venus.gameaitmgplib.bean.gamesandbox.GamingSandBox;
import com.xiaomi.venus.gameaitmgplib.bean.tempdata.playing.PlayingTower;
import com.xiaomi.venus.gameaitmgplib.bean.tempdata.playing.PlayingZone;
import com.xiaomi.venus.gameaitmgplib.gamestepadapter.playingrule.BaseGamingRule;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 请注意对方兵线，保护我方下路高地
 */
public class DownAndUpLineToHighDownRule extends BaseGamingRule {

    private static final String MSG_DOWN = "请注意对方兵线，保护我方下路高地";
    private static final List<String> MSG_DOWN_LIST = new ArrayList<>();

    /**
     * Integer.MIN_VALUE as a long lets the first 30-second check pass for any non-negative game
     * time.
     */
    private long lastTriggerTime = Integer.MIN_VALUE;

    static {
        MSG_DOWN_LIST.add(MSG_DOWN);
    }

    public DownAndUpLineToHighDownRule(OnRuleCallback mCallback) {
        super(mCallback);
    }

    @Override
    public void checkRule(GamingSandBox sandBox) {
        if(!sandBox.isMySelfSurvive()){
            return;
        }
        Long currentTime = sandBox.getGameCurrentTime();
        if(currentTime==null){
            return;
        }
        // For example, last fired at 400: 429 is held back, while 430 may fire.
        if((currentTime-lastTriggerTime)<30){
            return;
        }
        if(checkDown(sandBox)){
            notifyRuleActive(MSG_DOWN_LIST);
            lastTriggerTime = currentTime;
        }
    }

    private boolean checkDown(GamingSandBox sandBox){
        Map<String, PlayingZone> zones = sandBox.getZones();
        PlayingZone zone_104 = zones.get("zone_104");
        if(zone_104==null){
            return false;
        }
        // The lane check tests membership only, so other lane types listed next to ENEMY do not
        // block the reminder.
        if(!zone_104.getLanes().contains(PlayingZone.LaneType.ENEMY)){
            // 不存在对方兵线
            return false;
        }
        Map<String, PlayingTower> towers = sandBox.getTowers();
        PlayingTower tower_9 = towers.get("tower_9");
        if(tower_9==null
                || PlayingTower.Status.SURVIVE!=tower_9.getStatus()){
            return false;
        }
        PlayingTower tower_6 = towers.get("tower_6");
        if (tower_6==null
                || PlayingTower.Status.DESTROYED!=tower_6.getStatus()){
            return false;
        }
        PlayingZone zone_0 = zones.get("zone_0");
        // A null our-hero list fails here rather than counting as empty.
        if(zone_0==null
                || zone_0.getOurHeros()==null
                || !zone_0.getOurHeros().isEmpty()){
            return false;
        }
        // zone_104 is already known to be non-null from the first check, so only its our-hero list
        // decides this step.
        if(zone_104==null
                || zone_104.getOurHeros()==null
                || !zone_104.getOurHeros().isEmpty()){
            return false;
        }
        return true;
    }

    @Override
    public void release() {
        lastTriggerTime = Integer.MIN_VALUE;
    }

    @Override
    public String getId() {
        return "3000014";
    }
}
