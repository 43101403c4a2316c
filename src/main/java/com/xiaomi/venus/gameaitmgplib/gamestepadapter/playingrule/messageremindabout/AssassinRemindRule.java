/*
 * Warns that an enemy assassin has dropped out of sight, for a player on the farm, mid or jungle
 * route between game times 60 and 600. enemyHeroDisAppearTime keeps one state per enemy assassin
 * id across calls: -2 means it cannot trigger, -1 means it was seen last tick in one of eleven
 * listed zones, and any other value is the time it was first missed. Each pass marks dead, missing
 * or visible assassins -2, turns -1 into the current time, fires for times older than 6, and
 * finally marks assassins in the listed zones -1 again. A reminder therefore needs an assassin
 * seen in a listed zone and then absent from every zone for more than 6.
 */
package com.xiaomi.venus.gameaitmgplib.gamestepadapter.playingrule.messageremindabout;

import com.xiaomi.venus.gameaitmgplib.bean.gamesandbox.GamingSandBox;
import com.xiaomi.venus.gameaitmgplib.bean.tempdata.playing.PlayingHeroDetail;
import com.xiaomi.venus.gameaitmgplib.bean.tempdata.playing.PlayingHeroStatus;
import com.xiaomi.venus.gameaitmgplib.bean.tempdata.playing.PlayingZone;
import com.xiaomi.venus.gameaitmgplib.gamestepadapter.playingrule.BaseGamingRule;
import com.xiaomi.venus.gameaitmgplib.utils.PlayingRuleUtils;
import com.xiaomi.venus.gameaitmgplib.utils.SpecialHeroUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AssassinRemindRule extends BaseGamingRule {

    private static final String MSG = "对方XX英雄视野消失，请小心被抓单";
    private static final List<String> MSG_LIST = new ArrayList<>();
    static {
        MSG_LIST.add(MSG);
    }
    /**
     * Starts at Integer.MIN_VALUE so that the first 100 gap test passes: at time 120, 120 minus
     * the minimum int is far above 100.
     */
    private long lastTriggerTime = Integer.MIN_VALUE;
    private final HashMap<String, Long> enemyHeroDisAppearTime = new HashMap<>();   //能触发刺客的英雄，对应自己视野消失的时间(-1:在草丛中 -2:不能触发 其他：消失时间)

    public AssassinRemindRule(OnRuleCallback onRuleCallback) {
        super(onRuleCallback);
    }

    @Override
    public String getId() {
        return "3000017";
    }

    @Override
    public void checkRule(GamingSandBox gameData) {
        //路线无效
        if(!gameData.getRouterValidState()) {
            return;
        }
        //玩家死亡，重置刺客触发时间
        if(!gameData.isMySelfSurvive()){
            // resetData keeps the assassin ids and only sets each one to -2, so the list built
            // below survives death and the skipped time or route windows.
            resetData();
            return;
        }
        //游戏时间 小于一分钟 或者 大于10分钟，不触发
        Long gameCurrentTime = gameData.getGameCurrentTime();
        if(gameCurrentTime == null || gameCurrentTime < 60 || gameCurrentTime > 600) {
            resetData();
            return;
        }

        PlayingHeroDetail mySelfDetail = gameData.getMyselfHeroDetail();
        //英雄详细信息为空，或者不是发育路、中路、打野，不触发
        if(mySelfDetail == null || !(PlayingHeroDetail.Router.FAM == mySelfDetail.getPlayRouter() || PlayingHeroDetail.Router.MID == mySelfDetail.getPlayRouter() || PlayingHeroDetail.Router.JUG == mySelfDetail.getPlayRouter())) {
            resetData();
            return;
        }

        // The map is filled only while it is empty, which after the first build happens only once
        // release clears it. From here on the enemy detail keys serve as hero ids.
        if(enemyHeroDisAppearTime.isEmpty()) {
            List<String> assassins = SpecialHeroUtils.findAssassinHeroList(gameData.getEnemyHeroDetails().keySet());
            if(assassins == null || assassins.isEmpty()) {
                resetData();
                return;
            }
            //全部装入map
            for(String assassin:assassins) {
                enemyHeroDisAppearTime.put(assassin, -2L);
            }
        }

        //死亡或找不到状态的刺客标记为不能触发
        List<PlayingHeroStatus> enemyHeros = gameData.getEnemyHeroStatus();
        for(Map.Entry<String, Long> entry: enemyHeroDisAppearTime.entrySet()) {
            String heroId = entry.getKey();
            PlayingHeroStatus heroStatus = PlayingRuleUtils.findPlayingHeroStatusByHeroID(enemyHeros, heroId);
            if(heroStatus != null && heroStatus.isSurvive()) {
                continue;
            }
            enemyHeroDisAppearTime.put(heroId, -2L);
        }
        //更新enemyHeroDisAppearTime
        Map<String, PlayingZone> zones = gameData.getZones();
        // Any zone that lists the assassin as visible sets it to -2 here, including the eleven
        // zones listed below. The final marking step therefore has to run after this one for -1 to
        // last into the next tick.
        for(Map.Entry<String, PlayingZone> zoneEntry: zones.entrySet()) {
            PlayingZone zone = zoneEntry.getValue();
            if(zone == null || zone.getEnemyHeros() == null || zone.getEnemyHeros().isEmpty()) {
                continue;
            }
            for(Map.Entry<String, Long> entry: enemyHeroDisAppearTime.entrySet()) {
                String heroId = entry.getKey();
                //英雄在区域中可见，标记为不能触发
                if(zone.getEnemyHeros().contains(heroId)) {
                    enemyHeroDisAppearTime.put(heroId, -2L);
                }
            }
        }

        //触发提示
        for(Map.Entry<String, Long> entry: enemyHeroDisAppearTime.entrySet()) {
            String enemyId = entry.getKey();
            Long disappearTime = entry.getValue();
            //不能触发直接跳过
            if(disappearTime == -2) {
                continue;
            }
            //之前在草丛中，记录消失时间
            if(disappearTime == -1) {
                // An assassin marked -1 last tick is now in no zone, since it would otherwise be
                // -2, so this tick's time becomes its disappearance time.
                enemyHeroDisAppearTime.put(enemyId, gameCurrentTime);
                continue;
            }
            //超过6秒
            if(gameCurrentTime - disappearTime > 6) {
                // Within 100 of the last reminder, every assassin is reset to -2 instead. The
                // vanished one must then be seen in a listed zone again before it can count.
                if(gameCurrentTime - lastTriggerTime < 100) {
                    //不能触发，直接重置
                    resetData();
                    continue;
                }
                // The XX in the message is replaced by the name SpecialHeroUtils gives for this
                // id.
                notifyRuleActiveWithName(MSG_LIST, SpecialHeroUtils.getAssassinName(enemyId));
                //重置呀
                enemyHeroDisAppearTime.put(enemyId, -2L);
                lastTriggerTime = gameCurrentTime;
                resetData();
            }
        }

        // Only these eleven zones set the -1 state; an assassin seen anywhere else stays at -2 and
        // never starts a countdown.
        PlayingZone tangyuan = zones.get("zone_103");
        PlayingZone qiquan = zones.get("zone_106");
        PlayingZone tangzhong = zones.get("zone_108");
        PlayingZone tangxia = zones.get("zone_109");
        PlayingZone shouyuan = zones.get("zone_200");
        PlayingZone fuquan = zones.get("zone_201");
        PlayingZone hutang = zones.get("zone_202");
        PlayingZone qianqianfang = zones.get("zone_113");
        PlayingZone gongbujie = zones.get("zone_116");
        PlayingZone fuyue = zones.get("zone_203");
        PlayingZone fuyong = zones.get("zone_204");
        ArrayList<PlayingZone> zoneList = new ArrayList<>();
        if(tangyuan != null) {
            zoneList.add(tangyuan);
        }
        if(qiquan != null) {
            zoneList.add(qiquan);
        }
        if(tangzhong != null) {
            zoneList.add(tangzhong);
        }
        if(tangxia != null) {
            zoneList.add(tangxia);
        }
        if(shouyuan != null) {
            zoneList.add(shouyuan);
        }
        if(fuquan != null) {
            zoneList.add(fuquan);
        }
        if(hutang != null) {
            zoneList.add(hutang);
        }
        if(qianqianfang != null) {
            zoneList.add(qianqianfang);
        }
        if(gongbujie != null) {
            zoneList.add(gongbujie);
        }
        if(fuyue != null) {
            zoneList.add(fuyue);
        }
        if(fuyong != null) {
            zoneList.add(fuyong);
        }
        //更新状态
        for(PlayingZone zone: zoneList) {
            //获取zone中的敌方英雄的gameid
            if(zone.getEnemyHeros() ==null) {
                return;
            }
            for(String enemyId: enemyHeroDisAppearTime.keySet()) {
                //敌方英雄在草丛中，标记为-1
                if(zone.getEnemyHeros().contains(enemyId)) {
                    enemyHeroDisAppearTime.put(enemyId,-1L);
                }
            }
        }
    }

    /**
     * Writes -2 through each entry without adding or removing keys, so the tracked ids stay.
     */
    public void resetData() {
        for(Map.Entry<String, Long> entry: enemyHeroDisAppearTime.entrySet()) {
            entry.setValue(-2L);
        }
    }

    @Override
    public void release() {
        resetData();
        lastTriggerTime = -2;
        enemyHeroDisAppearTime.clear();
    }

    /**
     * Replaces XX in each message with name; a null or empty list sends an empty list.
     */
    public void notifyRuleActiveWithName(List<String> msg, String name) {
        List<String> newMsg = new ArrayList<>();
        if (msg != null && !msg.isEmpty()) {
            for (int i = 0; i < msg.size(); i++) {
                String oldMsg = msg.get(i);
                newMsg.add(oldMsg.replace("XX",name));
            }
        }
        super.notifyRuleActive(newMsg);
    }
}
