/*
 * Watches each game snapshot for the enemy hero with id 153 and sends one reminder when that hero,
 * after being seen in one of eleven listed zones, then stays unseen in every zone for more than 6
 * seconds. checkRule works as a two-phase state machine over three fields. isLastAppeared arms it
 * on a sighting, disAppearTime marks the first snapshot with no sighting, and lastTriggerTime
 * keeps reminders at least 100 seconds apart. Every failed precondition except an invalid router
 * state disarms through resetData; release also clears the spacing timer.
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
 * 对方兰陵王视野消失，请小心被抓（时间在1-10分钟，兰陵王视野消失超过6秒触发，距上次触发至少100秒）
 */
public class LLWRemindRule extends BaseGamingRule {
    private static final String LLW_ID = "153";
    private static final String MSG = "对方兰陵王视野消失，请小心被抓";
    private static final List<String> MSG_LIST = new ArrayList<>();

    /**
     * Integer.MIN_VALUE widened to long means "never fired". With currentTime between 60 and 600,
     * currentTime minus it is over two billion, so the first 100-second check passes without
     * overflow.
     */
    private long lastTriggerTime = Integer.MIN_VALUE;
    /**
     * A negative value means the disappearance is not being timed yet; the first unseen snapshot
     * in phase two stores currentTime here.
     */
    private long disAppearTime = Integer.MIN_VALUE;
    /**
     * Set once the hero is seen in a listed zone; it picks which branch of checkRule runs.
     */
    private boolean isLastAppeared = false;

    static {
        MSG_LIST.add(MSG);
    }

    public LLWRemindRule(OnRuleCallback mCallback) {
        super(mCallback);
    }

    // 消失记录，消失多久后主动提示，记录上次触发事件
    @Override
    public void checkRule(GamingSandBox sandBox) {
        // An invalid router state skips the snapshot but keeps the armed state, unlike the checks
        // below, which all disarm.
        if(!sandBox.getRouterValidState()){
            return;
        }
        if(!sandBox.isMySelfSurvive()){
            resetData();
            return;
        }
        Long currentTime = sandBox.getGameCurrentTime();
        // A null time, or game time outside 60 to 600 seconds, disarms the rule.
        if(currentTime==null
                || currentTime<60
                || currentTime>10*60){
            resetData();
            return;
        }
        PlayingHeroStatus heroStatus = PlayingRuleUtils.findPlayingHeroStatusByHeroID(sandBox.getEnemyHeroStatus(), LLW_ID);
        if(heroStatus==null
                || !heroStatus.isSurvive()){
            resetData();
            return;
        }
        PlayingHeroDetail myselfHeroDetail = sandBox.getMyselfHeroDetail();
        // Only FAM and MID routers are tracked; any other router, or a missing detail, disarms.
        if(myselfHeroDetail==null
                || !(PlayingHeroDetail.Router.FAM==myselfHeroDetail.getPlayRouter()
                    || PlayingHeroDetail.Router.MID==myselfHeroDetail.getPlayRouter())){
            resetData();
            return;
        }
        Map<String, PlayingZone> zoneMap = sandBox.getZones();
        if(!isLastAppeared){
            boolean isAppeared = false;
            PlayingZone zone_103 = zoneMap.get("zone_103");
            PlayingZone zone_106 = zoneMap.get("zone_106");
            PlayingZone zone_108 = zoneMap.get("zone_108");
            PlayingZone zone_109 = zoneMap.get("zone_109");
            PlayingZone zone_200 = zoneMap.get("zone_200");
            PlayingZone zone_201 = zoneMap.get("zone_201");
            PlayingZone zone_202 = zoneMap.get("zone_202");
            PlayingZone zone_113 = zoneMap.get("zone_113");
            PlayingZone zone_116 = zoneMap.get("zone_116");
            PlayingZone zone_203 = zoneMap.get("zone_203");
            PlayingZone zone_204 = zoneMap.get("zone_204");
            // Zones missing from the map are skipped rather than failing. A sighting outside this
            // list leaves the rule unarmed.
            List<PlayingZone> list = new ArrayList<>();
            if(zone_103!=null){
                list.add(zone_103);
            }
            if(zone_106!=null){
                list.add(zone_106);
            }
            if(zone_108!=null){
                list.add(zone_108);
            }
            if(zone_109!=null){
                list.add(zone_109);
            }
            if(zone_200!=null){
                list.add(zone_200);
            }
            if(zone_201!=null){
                list.add(zone_201);
            }
            if(zone_202!=null){
                list.add(zone_202);
            }
            if(zone_113!=null){
                list.add(zone_113);
            }
            if(zone_116!=null){
                list.add(zone_116);
            }
            if(zone_203!=null){
                list.add(zone_203);
            }
            if(zone_204!=null){
                list.add(zone_204);
            }
            for(PlayingZone playingZone:list){
                if(playingZone.getEnemyHeros().contains(LLW_ID)){
                    isAppeared = true;
                    break;
                }
            }
            if(isAppeared){
                isLastAppeared = true;
            }
        }else{
            // A sighting in any zone ends the disappearance and sends the rule back to phase one,
            // which re-arms at once when this sighting is in one of the listed zones.
            Set<String> ids = zoneMap.keySet();
            for(String id:ids){
                if(ids.contains(id)){
                    if(zoneMap.get(id).getEnemyHeros().contains(LLW_ID)){
                        // 出现了就重置
                        resetData();
                        // This recursion stops after one level: resetData has cleared
                        // isLastAppeared, so the call enters phase one and returns.
                        checkRule(sandBox);
                        return;
                    }
                }
            }
            // 消失后的时长统计
            if(disAppearTime<0){
                // The first unseen snapshot only records the start time. For example, a start at
                // 201 lets a reminder fire at 208 or later, since 207 - 201 = 6 is not above 6.
                disAppearTime = currentTime;
            }else {
                if(currentTime - disAppearTime>6){
                    // When the spacing fails, the disappearance is dropped instead of kept
                    // pending, so a new listed-zone sighting is needed before the next try. For
                    // example, last fired at 208, hero gone from 250 to 257: 257 - 208 = 49 < 100,
                    // so nothing fires.
                    if(currentTime-lastTriggerTime<100){
                        // 距离上次触发不满100秒，不继续触发
                        resetData();
                    }else {
                        notifyRuleActive(MSG_LIST);
                        lastTriggerTime = currentTime;
                        // Disarming after firing gives at most one reminder per disappearance.
                        resetData();
                    }
                }
            }
        }
    }

    /**
     * Clears only the per-disappearance state; lastTriggerTime survives, so the spacing holds
     * across resets.
     */
    public void resetData(){
        disAppearTime = Integer.MIN_VALUE;
        isLastAppeared = false;
    }

    /**
     * Also forgets the last reminder time, so the next reminder is not spaced against earlier
     * ones.
     */
    @Override
    public void release() {
        resetData();
        lastTriggerTime = Integer.MIN_VALUE;
    }

    @Override
    public String getId() {
        return "3000008";
    }
}
