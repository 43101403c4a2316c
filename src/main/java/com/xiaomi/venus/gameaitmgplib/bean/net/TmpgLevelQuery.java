/*
 * Pairs a level value, wrapped in a Data object, with game, session and client sequence
 * identifiers; all fields are public and set through the constructors.
 */
package com.xiaomi.venus.gameaitmgplib.bean.net;

public class TmpgLevelQuery {
    public String gameId;
    public String sessionId;
    public String clientSeqId;
    public Data data;

    public TmpgLevelQuery(String gameId, String sessionId, String clientSeqId, Data data) {
        this.gameId = gameId;
        this.sessionId = sessionId;
        this.clientSeqId = clientSeqId;
        this.data = data;
    }

    @Override
    public String toString() {
        // Nests Data's own toString, so the output reads like TmpgLevelQuery{gameId='g',
        // sessionId='s', clientSeqId='c', data=Data{level='3'}}, and a null data prints as
        // data=null.
        return "TmpgLevelQuery{" +
                "gameId='" + gameId + '\'' +
                ", sessionId='" + sessionId + '\'' +
                ", clientSeqId='" + clientSeqId + '\'' +
                ", data=" + data +
                '}';
    }

    public static class Data {
        public String level;

        public Data(String level) {
            this.level = level;
        }

        @Override
        public String toString() {
            return "Data{" +
                    "level='" + level + '\'' +
                    '}';
        }
    }
}
