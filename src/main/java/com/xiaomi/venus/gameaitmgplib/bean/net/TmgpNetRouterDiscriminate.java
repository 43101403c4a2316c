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

    public void setOurTeam(List<NetHeroDetail> ourTeam) {
        this.ourTeam = ourTeam;
    }

    public List<NetHeroDetail> getEnemyTeam() {
        return enemyTeam;
    }

    public void setEnemyTeam(List<NetHeroDetail> enemyTeam) {
        this.enemyTeam = enemyTeam;
    }

    public List<String> getSuggestion() {
        return suggestion;
    }

    public void setSuggestion(List<String> suggestion) {
        this.suggestion = suggestion;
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

        public void setHeroId(String heroId) {
            this.heroId = heroId;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getPlayRouter() {
            return playRouter;
        }

        public void setPlayRouter(String playRouter) {
            this.playRouter = playRouter;
        }

        public int getScore() {
            return score;
        }

        public void setScore(int score) {
            this.score = score;
        }

        public int getIsPlayer() {
            return isPlayer;
        }

        public void setIsPlayer(int isPlayer) {
            this.isPlayer = isPlayer;
        }
    }
}
