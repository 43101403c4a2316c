/*
 * Holds one game log record for Gson: a match key, an event kind from the nested enum, and
 * free-form data text, serialized as match_md5, event and data.
 */
package com.xiaomi.entity;

import com.google.gson.annotations.SerializedName;

public class GameLogEntity {
    @SerializedName("match_md5")
    String matchMD5;
    @SerializedName("event")
    LogEventType type;
    @SerializedName("data")
    String data;

    public GameLogEntity(String matchMD5, LogEventType type, String data) {
        this.matchMD5 = matchMD5;
        this.type = type;
        this.data = data;
    }

    public enum LogEventType {
        NumFrameRet, AppStart, AppPause, StateTransfer, ImageResult
    }
}
