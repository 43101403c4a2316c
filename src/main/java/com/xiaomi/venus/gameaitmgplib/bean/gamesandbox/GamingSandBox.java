/*
 * Holds the latest in-match state for one game session, filled from two feeds.
 * setNetRouterDiscriminate replaces the per-side lane rosters and recomputes routerIsValid.
 * putGamingData replaces the KDA, scores, money, hero status lists and the map buffs, towers and
 * zones. Each collection is cleared before it is refilled, so every call stores a full snapshot
 * rather than adding to the last one. setHeroStatus reads enemyHeroDetails to pad the enemy list,
 * so the roster set earlier changes how later putGamingData calls fill empty enemy slots. The
 * public mutators are synchronized, but the getters are not, and they hand out the live maps and
 * lists that the next update clears.
 */
package com.xiaomi.venus.gameaitmgplib.bean.gamesandbox;

import android.os.SystemClock;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.xiaomi.venus.gameaibaselib.utils.LogUtils;
import com.xiaomi.venus.gameaitmgplib.bean.model.TmgpLocalGamingDetail;
import com.xiaomi.venus.gameaitmgplib.bean.model.TmgpLocalGamingDetail.HeroStatus;
import com.xiaomi.venus.gameaitmgplib.bean.model.TmgpLocalGamingDetail.MapBuff;
import com.xiaomi.venus.gameaitmgplib.bean.model.TmgpLocalGamingDetail.MapSpirit;
import com.xiaomi.venus.gameaitmgplib.bean.model.TmgpLocalGamingDetail.MapTower;
import com.xiaomi.venus.gameaitmgplib.bean.model.TmgpLocalGamingDetail.MapZone;
import com.xiaomi.venus.gameaitmgplib.bean.net.TmgpNetRouterDiscriminate;
import com.xiaomi.venus.gameaitmgplib.bean.net.TmgpNetRouterDiscriminate.NetHeroDetail;
import com.xiaomi.venus.gameaitmgplib.bean.tempdata.playing.PlayingBuff;
import com.xiaomi.venus.gameaitmgplib.bean.tempdata.playing.PlayingHeroDetail;
import com.xiaomi.venus.gameaitmgplib.bean.tempdata.playing.PlayingHeroStatus;
import com.xiaomi.venus.gameaitmgplib.bean.tempdata.playing.PlayingTower;
import com.xiaomi.venus.gameaitmgplib.bean.tempdata.playing.PlayingZone;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * @Description: 游戏内真实数据容器
 */

public class GamingSandBox {

    private static final String TAG = "GamingSandBox";

    /**
     * Used by updateRouterValidState, and by setHeroStatus to fill enemies up to a full side.
     */
    public static final int TEAM_COUNT = 5;  //单个阵营有效数据总数

    /***********网络数据相关**********/
    private final Map<String, PlayingHeroDetail> ourHeroDetails = new HashMap<>();
    /**
     * Keyed by hero id from the network roster; setHeroStatus matches the reported enemy names
     * against these keys.
     */
    private final Map<String, PlayingHeroDetail> enemyHeroDetails = new HashMap<>();
    /**
     * Points to the last our-team entry whose isPlayer value is positive, and stays null when no
     * entry is flagged.
     */
    private PlayingHeroDetail myselfHeroDetail;
    /**
     * Recomputed by updateRouterValidState at the end of every roster update.
     */
    private boolean routerIsValid = false; //天梯分路数据是否有效
    private boolean mySelfSurvive = true; //我方是否在世，初始化标志为活着
    /***********网络数据相关**********/

    /************游戏内数据相关**************/
    private final List<PlayingHeroStatus> ourHeroStatus = new ArrayList<>();
    private final List<PlayingHeroStatus> enemyHeroStatus = new ArrayList<>();
    /**
     * A value of -1 means unknown; setKda resets all three counters to -1 before each parse.
     */
    private int killCount = -1;
    private int deathCount = -1;
    private int assistCount = -1;
    /**
     * Stays -1 until the first putGamingData call.
     */
    private int ourScore = -1;
    private int enemyScore = -1;
    private int money = -1;
    /**
     * Keyed by name. Dragons share this map with buffs, so a dragon with a buff's name replaces
     * that buff, and the spirit is stored under the fixed key spirit.
     */
    private final Map<String, PlayingBuff> buffs = new HashMap<>();
    private final Map<String, PlayingTower> towers = new HashMap<>();
    private final Map<String, PlayingZone> zones = new HashMap<>();

    /**
     * A boxed Long, so it is null until setGameCurrentTime is called.
     */
    private Long gameCurrentTime; //游戏内当前时间戳
    private int gamingTeamSide;   //我方阵营
    /************游戏内数据相关**************/

    /*****************各个模块数据更新后置标志************/
    private long lastSuggestionTime = -1; //最近一次建议命中时间

    /**
     * 设置游戏内数据 gameCurrentTime 和 GamingTeamSide
     */
    public synchronized void setGameCurrentTime(Long time) {
        gameCurrentTime = time;
    }
    public synchronized void setGamingTeamSide(int side){
        gamingTeamSide = side;
    }

    public synchronized void setNetRouterDiscriminate(TmgpNetRouterDiscriminate gamingDetail) {
        // All three are reset first, so a null or partial input leaves no heroes from an earlier
        // roster.
        ourHeroDetails.clear();
        enemyHeroDetails.clear();
        myselfHeroDetail = null;
        // Gson serializes the input as it is, so a null input is logged as null.
        LogUtils.d(TAG, "分路数据:" + new Gson().toJson(gamingDetail));
        if (gamingDetail != null) {
            //我方数据
            if (gamingDetail.getOurTeam() != null) {
                for (NetHeroDetail netHeroDetail : gamingDetail.getOurTeam()) {
                    if (netHeroDetail == null)continue;
                    PlayingHeroDetail data = new PlayingHeroDetail(netHeroDetail.getHeroId(),
                            netHeroDetail.getName(), netHeroDetail.getPlayRouter(),netHeroDetail.getScore());
                    // If two entries share a hero id, the later one replaces the earlier one in
                    // the map.
                    ourHeroDetails.put(netHeroDetail.getHeroId(), data);
                    //如果有玩家信息,保存 非关键性 无玩家信息忽略
                    if (netHeroDetail.getIsPlayer() > 0) {
                        // If several entries are flagged as the player, the last one wins.
                        myselfHeroDetail = data;
                    }
                }
            }

            //敌方数据
            if (gamingDetail.getEnemyTeam() != null) {
                for (NetHeroDetail netHeroDetail : gamingDetail.getEnemyTeam()) {
                    if (netHeroDetail == null)continue;
                    PlayingHeroDetail data = new PlayingHeroDetail(netHeroDetail.getHeroId(), netHeroDetail.getName(),
                            netHeroDetail.getPlayRouter(),netHeroDetail.getScore());
                    enemyHeroDetails.put(netHeroDetail.getHeroId(), data);
                }
            }
        }
        // Also runs when the input was null; both maps are then empty, so routerIsValid becomes
        // false.
        updateRouterValidState();
    }

    public synchronized void setMySelfSurvive(boolean mySelfSurvive) {
        this.mySelfSurvive = mySelfSurvive;
    }

    public synchronized void updateNotifySuggestionTime(){
        // elapsedRealtime is monotonic since boot, so the value is unaffected by wall-clock
        // changes.
        lastSuggestionTime = SystemClock.elapsedRealtime();
    }

    /**
     * 存储解析完成的游戏数据。刷新
     * @param gamingDetail
     */
    public synchronized void putGamingData(TmgpLocalGamingDetail gamingDetail) {
        // A null input keeps the previous snapshot unchanged.
        if (gamingDetail == null)return;

        setKda(gamingDetail.getKda());
        ourScore = gamingDetail.getOur_score();
        enemyScore = gamingDetail.getEnemy_score();
        money = gamingDetail.getMoney();
        setHeroStatus(gamingDetail.getHero());
        // When the map is absent, each part is passed as null, and each setter then leaves its
        // collection cleared and empty.
        setBuffs(
                gamingDetail.getMap() == null ? null : gamingDetail.getMap().getBuffs(),
                gamingDetail.getMap() == null ? null : gamingDetail.getMap().getDragons(),
                gamingDetail.getMap() == null ? null : gamingDetail.getMap().getSpirit()
        );
        setTowers(gamingDetail.getMap() == null ? null : gamingDetail.getMap().getTowers());
        setZones(gamingDetail.getMap() == null ? null : gamingDetail.getMap().getZones());
    }

    private void setKda(String kda) {
        // A failed parse keeps the values parsed before it, so 3:x:1 gives kills 3 while deaths
        // and assists stay -1.
        killCount = -1;
        deathCount = -1;
        assistCount = -1;
        //0:0:0   none unknown
        if (!TextUtils.isEmpty(kda) && !kda.equalsIgnoreCase("none") && !kda.equalsIgnoreCase("unknown")){
            String[] kdas = kda.split(":");
            // Inputs such as 1:2 or 1:2:3:4 leave all three at -1; split drops trailing empty
            // parts, so 1:2: also fails here.
            if (kdas.length != 3)return;
            try {
                killCount = Integer.parseInt(kdas[0]);
                deathCount = Integer.parseInt(kdas[1]);
                assistCount = Integer.parseInt(kdas[2]);
            }catch (Exception e){}
        }
    }

    private void setHeroStatus(TmgpLocalGamingDetail.Hero heroStatus) {
        // Both lists are cleared before the null check, so a null hero section empties them.
        ourHeroStatus.clear();
        enemyHeroStatus.clear();
        if (heroStatus == null)return;

        if (heroStatus.getTeammate() != null){
            for (HeroStatus status : heroStatus.getTeammate()) {
                ourHeroStatus.add(new PlayingHeroStatus(status.getName(), status.getUltra(),status.isSurvive(),status.getSurvivi_countDown()));
            }
        }


        //敌方网络数据有效(5个)且上报的名字都在网络数据中时，用剩余的网络英雄补齐到5个；否则用空位补齐
        Set<String> netData = new HashSet<>(enemyHeroDetails.keySet());
        // Padding from the roster is possible only when exactly five enemy ids are known.
        boolean needShuffle = netData.size() != TEAM_COUNT;

        if (heroStatus.getEnemy() != null){
            for (HeroStatus status : heroStatus.getEnemy()){
                //1.网络数据是否有效,5个角色全识别到且数量无误
                //2.角色名是否合法
                //3.网络数据中是否有该英雄
                String heroName = status.getName();
                // Once one enemy fails these checks, needShuffle stays true for every later entry,
                // and no more names are removed from netData.
                if (!needShuffle &&
                        !TextUtils.isEmpty(heroName) && !TextUtils.equals(heroName,"none") && !TextUtils.equals(heroName,"unknown") &&
                        netData.contains(heroName)){
                    // Each match is removed, so netData ends up holding the roster heroes that
                    // were not reported, and a repeated name fails on its second appearance.
                    netData.remove(heroName);
                }else{
                    needShuffle = true;
                }

                // Every reported enemy is added, whether or not it matched.
                enemyHeroStatus.add(new PlayingHeroStatus(status.getName(), status.getUltra(),status.isSurvive(),status.getSurvivi_countDown()));
            }
        }

        // If more than five enemies were reported, count is negative and nothing is added.
        int count = TEAM_COUNT - enemyHeroStatus.size();
        if (count > 0){
            // Example: with roster A to E and reports A, B and C, D and E are filled in; if one
            // report were unknown, two blank entries would be added instead.
            if (needShuffle){
                for (int i = 0;i < count;i++){
                    enemyHeroStatus.add(new PlayingHeroStatus("",null,true,0));
                }
            }else{
                // With no mismatch, netData holds exactly five minus the reported count, which
                // equals count.
                for (String name : netData){
                    enemyHeroStatus.add(new PlayingHeroStatus(name,null,true,0));
                }
            }
        }
    }

    private void setBuffs(List<MapBuff> mapBuffs, List<MapBuff> dragons, MapSpirit spirit) {
        // Buffs, dragons and the spirit are all rebuilt from this one update.
        buffs.clear();
        if (mapBuffs != null){
            for (MapBuff mapBuff : mapBuffs) {
                PlayingBuff buff = new PlayingBuff(mapBuff.getName(), mapBuff.getStatus(), mapBuff.getCd());
                // A later entry with the same name replaces an earlier one.
                buffs.put(buff.getName(), buff);
            }
        }
        if (dragons != null){
            for (MapBuff dragon : dragons) {
                PlayingBuff buff = new PlayingBuff(dragon.getName(), dragon.getStatus(), dragon.getCd());
                buffs.put(buff.getName(), buff);
            }
        }
        if (spirit != null){
            PlayingBuff buff = new PlayingBuff("spirit", spirit.getStatus(), spirit.getCd());
            buffs.put("spirit", buff);
        }
    }

    private void setTowers(List<MapTower> mapTowers) {
        // As with the buffs, a later tower with the same name replaces an earlier one.
        towers.clear();
        if (mapTowers != null) {
            for (MapTower mapTower : mapTowers) {
                PlayingTower tower = new PlayingTower(mapTower.getName(), mapTower.getStatus());
                towers.put(tower.getName(), tower);
            }
        }
    }

    private void setZones(List<MapZone> mapZones) {
        zones.clear();
        if (mapZones != null) {
            for (MapZone mapZone : mapZones) {
                // Copies each zone's name, our heroes, enemy heroes and lane; duplicate names keep
                // the last zone.
                PlayingZone zone = new PlayingZone(
                        mapZone.getName(),
                        mapZone.getMy_heros(),
                        mapZone.getEnemy_heros(),
                        mapZone.getLane()
                );
                zones.put(zone.getName(), zone);
            }
        }
    }

    /**
     * Returns the live map rather than a copy, so callers see later clears and refills, and this
     * read is not synchronized.
     */
    public Map<String, PlayingHeroDetail> getOurHeroDetails() {
        return ourHeroDetails;
    }

    public Map<String, PlayingHeroDetail> getEnemyHeroDetails() {
        return enemyHeroDetails;
    }

    public PlayingHeroDetail getMyselfHeroDetail() {
        return myselfHeroDetail;
    }

    public boolean isMySelfSurvive() {
        return mySelfSurvive;
    }

    /**
     * Returns the live list, which the next putGamingData call clears and refills.
     */
    public List<PlayingHeroStatus> getOurHeroStatus() {
        return ourHeroStatus;
    }

    public List<PlayingHeroStatus> getEnemyHeroStatus() {
        return enemyHeroStatus;
    }

    public int getKillCount() {
        return killCount;
    }

    public int getDeathCount() {
        return deathCount;
    }

    public int getAssistCount() {
        return assistCount;
    }

    public int getOurScore() {
        return ourScore;
    }

    public int getEnemyScore() {
        return enemyScore;
    }

    public int getMoney() {
        return money;
    }

    public Map<String, PlayingBuff> getBuffs() {
        return buffs;
    }

    public Map<String, PlayingTower> getTowers() {
        return towers;
    }

    public Map<String, PlayingZone> getZones() {
        return zones;
    }

    public Long getGameCurrentTime() {
        return gameCurrentTime;
    }

    public int getGamingTeamSide() {
        return gamingTeamSide;
    }

    /**
     * Returns -1 until updateNotifySuggestionTime has been called.
     */
    public long getLastSuggestionTime() {
        return lastSuggestionTime;
    }

    /**
     * 每次更新时校验分路有效性
     */
    private void updateRouterValidState(){
        // Each side needs between one and five roster entries.
        if (ourHeroDetails.isEmpty() || ourHeroDetails.size() > TEAM_COUNT){
            routerIsValid = false;
            return;
        }
        if (enemyHeroDetails.isEmpty() || enemyHeroDetails.size() > TEAM_COUNT){
            routerIsValid = false;
            return;
        }

        // Entries with a null route are skipped, so a side can leave routes unassigned and still
        // be valid; only two heroes on the same route make it invalid.
        Set<PlayingHeroDetail.Router> ourRouters = new HashSet<>();
        for (PlayingHeroDetail detail : ourHeroDetails.values()) {
            if (detail != null && detail.getPlayRouter() != null){
                if (ourRouters.contains(detail.getPlayRouter())){
                    routerIsValid = false;
                    return;
                }
                ourRouters.add(detail.getPlayRouter());
            }
        }

        Set<PlayingHeroDetail.Router> enemyRouters = new HashSet<>();
        for (PlayingHeroDetail detail : enemyHeroDetails.values()) {
            if (detail != null && detail.getPlayRouter() != null){
                if (enemyRouters.contains(detail.getPlayRouter())){
                    routerIsValid = false;
                    return;
                }
                enemyRouters.add(detail.getPlayRouter());
            }
        }

        // Reached only when both sides pass the size checks and have no repeated route.
        routerIsValid = true;
    }

    public boolean getRouterValidState(){
        return routerIsValid;
    }
}
