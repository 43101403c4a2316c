package com.xiaomi.venus.gameaitmgplib.bean.net;

import java.util.List;

/**
 * 服务端分路识别结果：双方英雄的分路与强弱，以及进入对局时的插话建议
 */
public class TmgpNetRouterDiscriminate {

    private List<NetHeroDetail> ourTeam;
    private List<NetHeroDetail> enemyTeam;
    private List<String> suggestion;

    public List<NetHeroDetail> getOurTeam() {
        return ourTeam;
    }

    public List<NetHeroDetail> getEnemyTeam() {
        return enemyTeam;
    }

    public List<String> getSuggestion() {
        return suggestion;
    }

    public static class NetHeroDetail {
        private String heroId;
        private String name;
        // 分路 JUG/FAM/SUP/MID/CON
        private String playRouter;
        // 强弱 >=0 强势 <0 弱势
        private int score;
        // 1 为机主
        private int isPlayer;

        public String getHeroId() {
            return heroId;
        }

        public String getName() {
            return name;
        }

        public String getPlayRouter() {
            return playRouter;
        }

        public int getScore() {
            return score;
        }

        public int getIsPlayer() {
            return isPlayer;
        }
    }
}
