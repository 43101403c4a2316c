package com.xiaomi.venus.gameaitmgplib.bean.model;

import java.util.List;

/**
 * 局内模型识别结果 (aiGamingHandle 的 data)，字段名与模型输出的 JSON 一致
 */
public class TmgpLocalGamingDetail {

    // 游戏时间 "00:08:20"，未识别为 "none"
    private String time;
    // 阵营 1 蓝方 -1 红方 0 未知
    private int camp;
    // "k:d:a"，未识别为 "none"/"unknown"
    private String kda;
    private int our_score;
    private int enemy_score;
    private int money;
    private Hero hero;
    private GameMap map;

    public String getTime() {
        return time;
    }

    public int getCamp() {
        return camp;
    }

    public String getKda() {
        return kda;
    }

    public int getOur_score() {
        return our_score;
    }

    public int getEnemy_score() {
        return enemy_score;
    }

    public int getMoney() {
        return money;
    }

    public Hero getHero() {
        return hero;
    }

    public GameMap getMap() {
        return map;
    }

    public static class Hero {
        private List<HeroStatus> teammate;
        private List<HeroStatus> enemy;

        public List<HeroStatus> getTeammate() {
            return teammate;
        }

        public List<HeroStatus> getEnemy() {
            return enemy;
        }
    }

    public static class HeroStatus {
        // 英雄id
        private String name;
        // 大招是否就绪，未识别为 null
        private Boolean ultra;
        private boolean survive;
        // 复活倒计时
        private int survivi_countDown;

        public String getName() {
            return name;
        }

        public Boolean getUltra() {
            return ultra;
        }

        public boolean isSurvive() {
            return survive;
        }

        public int getSurvivi_countDown() {
            return survivi_countDown;
        }
    }

    public static class GameMap {
        private List<MapBuff> buffs;
        private List<MapBuff> dragons;
        private MapSpirit spirit;
        private List<MapTower> towers;
        private List<MapZone> zones;

        public List<MapBuff> getBuffs() {
            return buffs;
        }

        public List<MapBuff> getDragons() {
            return dragons;
        }

        public MapSpirit getSpirit() {
            return spirit;
        }

        public List<MapTower> getTowers() {
            return towers;
        }

        public List<MapZone> getZones() {
            return zones;
        }
    }

    public static class MapBuff {
        private String name;
        // "survive"/"destroyed"/"unknown"
        private String status;
        private int cd;

        public String getName() {
            return name;
        }

        public String getStatus() {
            return status;
        }

        public int getCd() {
            return cd;
        }
    }

    public static class MapSpirit {
        private String status;
        private int cd;

        public String getStatus() {
            return status;
        }

        public int getCd() {
            return cd;
        }
    }

    public static class MapTower {
        private String name;
        private String status;

        public String getName() {
            return name;
        }

        public String getStatus() {
            return status;
        }
    }

    public static class MapZone {
        // "zone_101" ...
        private String name;
        private List<String> my_heros;
        private List<String> enemy_heros;
        // "mine"/"enemy"/"dragon"...
        private List<String> lane;

        public String getName() {
            return name;
        }

        public List<String> getMy_heros() {
            return my_heros;
        }

        public List<String> getEnemy_heros() {
            return enemy_heros;
        }

        public List<String> getLane() {
            return lane;
        }
    }
}
