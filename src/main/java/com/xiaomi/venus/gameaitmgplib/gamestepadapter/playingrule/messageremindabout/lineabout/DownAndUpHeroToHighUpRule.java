/*
 * Warns that the enemy threatens the upper high ground, at most once every 30 seconds of game
 * time. It checks the same six zones for our heroes as its lower-lane counterpart. It then needs
 * zone_101 to list an enemy entry other than "none", tower_7 standing and tower_4 destroyed.
 * checkRule handles the spacing and the empty-zone checks, then passes the enemy and tower checks
 * to checkUp; lastTriggerTime is set only when both pass.
 */
package com.xiaomi.venus.gameaitmgplib.gamestepadapter.playingrule.messageremindabout.lineabout;

import android.text.TextUtils;

import com.xiaomi.venus.gameaitmgplib.bean.gamesandbox.GamingSandBox;
import com.xiaomi.venus.gameaitmgplib.bean.tempdata.playing.PlayingTower;
import com.xiaomi.venus.gameaitmgplib.bean.tempdata.playing.PlayingZone;
import com.xiaomi.venus.gameaitmgplib.gamestepadapter.playingrule.BaseGamingRule;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 请小心对方威胁上路高地（相关区域没有我方英雄，zone_101 有敌方英雄，塔7未破，塔4已破）
 */
public class DownAndUpHeroToHighUpRule extends BaseGamingRule {

    private static final String MSG_UP = "请小心对方威胁上路高地";
    private static final List<String> MSG_UP_LIST = new ArrayList<>();
    /**
     * Integer.MIN_VALUE as a long lets the first 30-second check pass for any non-negative game
     * time.
     */
    private long lastTriggerTime = Integer.MIN_VALUE;

    static {
        MSG_UP_LIST.add(MSG_UP);
    }

    public DownAndUpHeroToHighUpRule(OnRuleCallback mCallback) {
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
        // For example, last fired at 120: a snapshot at 149 is held back, while 150 may fire.
        if((currentTime-lastTriggerTime)<30){
            return;
        }
        Map<String, PlayingZone> zones = sandBox.getZones();
        PlayingZone zone_0 = zones.get("zone_0");
        PlayingZone zone_101 = zones.get("zone_101");
        PlayingZone zone_102 = zones.get("zone_102");
        PlayingZone zone_104 = zones.get("zone_104");
        PlayingZone zone_105 = zones.get("zone_105");
        PlayingZone zone_107 = zones.get("zone_107");
        // Each zone must exist and hold none of our heroes; a zone missing from the map blocks the
        // reminder instead of counting as empty.
        if(zone_0!=null
                && zone_0.getOurHeros().isEmpty()
                && zone_101!=null
                && zone_101.getOurHeros().isEmpty()
                && zone_102!=null
                && zone_102.getOurHeros().isEmpty()
                && zone_104!=null
                && zone_104.getOurHeros().isEmpty()
                && zone_105!=null
                && zone_105.getOurHeros().isEmpty()
                && zone_107!=null
                && zone_107.getOurHeros().isEmpty()){
            if(checkUp(sandBox)){
                notifyRuleActive(MSG_UP_LIST);
                lastTriggerTime = currentTime;
            }
        }
    }

    private boolean checkUp(GamingSandBox sandBox){
        PlayingZone zone_101 = sandBox.getZones().get("zone_101");
        // An empty enemy list fails here. A list of only "none" entries fails after the loop,
        // because the loop looks for at least one other entry.
        if(zone_101==null
        || zone_101.getEnemyHeros().isEmpty()){
            return false;
        }
        boolean hasHero = false;
        for(String hero:zone_101.getEnemyHeros()){
            if(!TextUtils.equals(hero, "none")){
                hasHero = true;
                break;
            }
        }
        if(!hasHero){
            return false;
        }
        Map<String, PlayingTower> towers = sandBox.getTowers();
        PlayingTower tower_7 = towers.get("tower_7");
        // A missing tower_7 or tower_4 fails like a tower in the wrong state.
        if(tower_7==null
        || PlayingTower.Status.SURVIVE!=tower_7.getStatus()){
            return false;
        }
        PlayingTower tower_4 = towers.get("tower_4");
        if (tower_4==null
                ||PlayingTower.Status.DESTROYED!=tower_4.getStatus()){
            return false;
        }
        // True only with a real enemy entry in zone_101, tower_7 SURVIVE and tower_4 DESTROYED.
        return true;
    }
    @Override
    public void release() {
        lastTriggerTime = Integer.MIN_VALUE;
    }

    @Override
    public String getId() {
        return "3000011";
    }
}
