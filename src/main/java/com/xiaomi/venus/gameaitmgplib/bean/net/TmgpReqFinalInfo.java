/*
 * Builds the end-of-match request body by combining the two OCR results passed in with per-match
 * state read from the TmgpTempDataManager singleton. merge does all of the work. It copies the
 * identifiers and takes score, level, mvp and title from the personal page result. Kill, death and
 * assist counts and hero names come from the temp data. The three performance maps are serialized
 * to JSON strings with Gson, and team scores and player lists are copied from the summary page
 * result. The nested Data and Kda types hold the payload; merge never touches Data.label, so it
 * stays an empty list.
 */
package com.xiaomi.venus.gameaitmgplib.bean.net;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.xiaomi.venus.gameaibaselib.utils.LogUtils;
import com.xiaomi.venus.gameaitmgplib.TmgpTempDataManager;
import com.xiaomi.venus.gameaitmgplib.bean.ocr.TmgpGlobalSummaryPageOcrResult;
import com.xiaomi.venus.gameaitmgplib.bean.ocr.TmgpPersonalPageAndDetailOcrResult;

import java.util.ArrayList;
import java.util.List;

/**
 * 本局结束页内容结构体
 */
public class TmgpReqFinalInfo {
    public static final String TAG = "TmgpReqFinalInfo";
    public String gameId;
    public String sessionId;
    public String clientSeqId;
    public Data data;

    /**
     * Both OCR results must be non-null, because their fields are read without a check; the temp
     * data manager's play-gaming data is also dereferenced directly.
     */
    public static TmgpReqFinalInfo merge(String gameId, String sessionId, String clientSeqId, String result, TmgpPersonalPageAndDetailOcrResult personalPageOcrResult,
                                         TmgpGlobalSummaryPageOcrResult summaryPageOcrResult) {
        TmgpReqFinalInfo tmgpReqFinalInfo = new TmgpReqFinalInfo();
        tmgpReqFinalInfo.gameId = gameId;
        tmgpReqFinalInfo.sessionId = sessionId;
        tmgpReqFinalInfo.clientSeqId = clientSeqId;
        Data data = new Data();
        data.result = result;
        data.score = personalPageOcrResult.score;
        data.level = personalPageOcrResult.level;
        data.mvp = personalPageOcrResult.mvp;
        data.title = personalPageOcrResult.title;

        // Kill, death and assist counts come from the tracked in-game counters, not from OCR; for
        // example 5 kills, 2 deaths and 8 assists become Kda(5, 2, 8).
        int playMyKillNum = TmgpTempDataManager.getInstance().getPlayGamingTempData().getKillCount();
        int playMyDeathNum = TmgpTempDataManager.getInstance().getPlayGamingTempData().getDeathCount();
        int playMyAssistNum = TmgpTempDataManager.getInstance().getPlayGamingTempData().getAssistCount();
        data.kda = new Data.Kda(playMyKillNum, playMyDeathNum, playMyAssistNum);

        TmgpNetRouterDiscriminate.NetHeroDetail myHero = TmgpTempDataManager.getInstance().getMyHero();
        // The tracked hero name takes priority over the OCR hero. The OCR value is used only when
        // no hero is tracked or its name is empty.
        if(myHero != null && !TextUtils.isEmpty(myHero.getName())){
            data.hero = TmgpTempDataManager.getInstance().getMyHero().getName();
        }else{
            data.hero = personalPageOcrResult.hero;
        }

        //对位英雄，取不到时为空字符
        TmgpNetRouterDiscriminate.NetHeroDetail oppositeHero = TmgpTempDataManager.getInstance().getOppositeHero();
        if (oppositeHero != null && !TextUtils.isEmpty(oppositeHero.getName())) {
            data.oppositeHero = oppositeHero.getName();
        } else {
            data.oppositeHero = "";
        }

        LogUtils.d(TAG, "获取到的对位英雄:" + data.oppositeHero);

        // 我自己的真路由
        data.playerRouter = "";
        // When myHero is null, playerRouter keeps the empty string set just above; otherwise it
        // takes whatever getPlayRouter returns.
        if(myHero != null){
            data.playerRouter = myHero.getPlayRouter();
        }

        // 敌方的
        TmgpNetRouterDiscriminate netRouterDiscriminate = TmgpTempDataManager.getInstance().getPlayGamingTempData().getNetRouterDiscriminate();
        // A null discriminator or enemy team leaves enemyHero as the empty list created in Data,
        // so the field is never null.
        if(netRouterDiscriminate != null){
            List<TmgpNetRouterDiscriminate.NetHeroDetail> enemyTeam = netRouterDiscriminate.getEnemyTeam();
            if(enemyTeam != null){
                // Enemy names are appended in the order the team list holds them.
                for(int i = 0;i < enemyTeam.size();i++){
                    data.enemyHero.add(enemyTeam.get(i).getName());
                }
            }
        }

        tmgpReqFinalInfo.data = data;
        // Each map is stored as a JSON string rather than a nested object; Gson turns a null map
        // into the text null.
        data.routePerformance = new Gson().toJson(personalPageOcrResult.routePerformanceMap);
        data.teamPerformance = new Gson().toJson(personalPageOcrResult.teamPerformanceMap);
        data.combatPerformance = new Gson().toJson(personalPageOcrResult.combatPerformanceMap);

        // Teammate and rival lists are assigned by reference, so Data shares the summary result's
        // list objects rather than holding copies.
        data.teammateScore = summaryPageOcrResult.teammateScore;
        data.teammateInfo = summaryPageOcrResult.teammateInfoArr;
        data.rivalScore = summaryPageOcrResult.rivalScore;
        data.rivalInfo = summaryPageOcrResult.rivalInfoArr;

        return tmgpReqFinalInfo;
    }


    /**
     * Payload placed under the top-level identifiers; enemyHero and label start as empty lists, so
     * they are non-null right after construction.
     */
    static class Data {
        public String result;
        public String score;
        public String level;
        public String mvp;
        public String title;
        public Kda kda;
        public String hero;

        public String playerRouter;
        public String oppositeHero;
        public ArrayList<String> enemyHero = new ArrayList<>();
        public String routePerformance;
        public String teamPerformance;
        public String combatPerformance;

        public int teammateScore;
        public List<TmgpGlobalSummaryPageOcrResult.TeammateInfo> teammateInfo;
        public int rivalScore;
        public List<TmgpGlobalSummaryPageOcrResult.RivalInfo> rivalInfo;

        public ArrayList<String> label = new ArrayList<>();

        /**
         * Holds kills, deaths and assists in k, d, a order, matching the constructor's argument
         * order.
         */
        static class Kda {
            public int k;
            public int d;
            public int a;

            public Kda(int k, int d, int a) {
                this.k = k;
                this.d = d;
                this.a = a;
            }
        }
    }
}
