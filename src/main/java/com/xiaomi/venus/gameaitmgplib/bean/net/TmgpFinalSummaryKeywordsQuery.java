/*
 * Holds the game, session and client sequence identifiers of a keywords query; they are set once
 * through the constructor, and toString renders all three.
 */
package com.xiaomi.venus.gameaitmgplib.bean.net;

public class TmgpFinalSummaryKeywordsQuery {

    public String gameId;
    public String sessionId;
    public String clientSeqId;

    /**
     * Assigns the three identifiers exactly as given with no checks, so null values pass straight
     * through and print as null in toString.
     */
    public TmgpFinalSummaryKeywordsQuery(String gameId, String sessionId, String clientSeqId) {
        this.gameId = gameId;
        this.sessionId = sessionId;
        this.clientSeqId = clientSeqId;
    }

    @Override
    public String toString() {
        return "TmgpFinalSummaryKeywordsQuery{" +
                "gameId='" + gameId + '\'' +
                ", sessionId='" + sessionId + '\'' +
                ", clientSeqId='" + clientSeqId + '\'' +
                '}';
    }
}
