/*
 * Carries the details of one match for Gson and for a database Cursor: its key and fingerprint,
 * game and process identity, outcome and kill stats, and start, end and suspend times. One
 * constructor fills every column-backed field from the cursor's current row. The other sets only
 * the identity fields and leaves stats and times at zero and gameScore and playerRole at the empty
 * string. The uri field is kept out of Gson in both directions, and neither constructor sets it.
 */
package com.xiaomi.entity;

import android.database.Cursor;
import android.net.Uri;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class MatchInfo {
    @Expose
    @SerializedName("match_md5")
    public final String md5;
    @Expose
    @SerializedName("match_md5_string")
    public final String fingerprint;
    @Expose
    @SerializedName("game_type")
    public String gameType;
    @Expose
    @SerializedName("package_name")
    public String packageName;
    @Expose
    @SerializedName("process_name")
    public String processName;

    @Expose
    @SerializedName("game_result")
    public int gameResult;
    @Expose
    @SerializedName("game_rank")
    public int gameRank;
    @Expose
    @SerializedName("kill")
    public int kill;
    @Expose
    @SerializedName("death")
    public int death;
    @Expose
    @SerializedName("assist")
    public int assist;
    @Expose
    @SerializedName("alive")
    public int alive;
    @Expose
    @SerializedName("game_score")
    public String gameScore = "";
    @Expose
    @SerializedName("player_role")
    public String playerRole = "";

    @Expose
    @SerializedName("start_timestamp")
    public long startTimestamp;
    @Expose
    @SerializedName("end_timestamp")
    public long endTimestamp;

    @Expose
    @SerializedName("suspend_timestamp")
    public long suspendTimestamp;

    /**
     * Excluded from both serialization and deserialization, so it gets a value only by direct
     * assignment and is null otherwise.
     */
    @Expose(serialize = false, deserialize = false)
    public Uri uri;

    /**
     * Reads the cursor's current row, so the caller must position the cursor first. Each
     * getColumnIndexOrThrow throws IllegalArgumentException if a column name is missing, so no
     * object is built. Field initializers run before this body, so the cursor values overwrite the
     * empty-string defaults of gameScore and playerRole.
     */
    public MatchInfo(Cursor cursor) throws IllegalArgumentException {
        this.md5 = cursor.getString(cursor.getColumnIndexOrThrow("match_md5"));
        this.fingerprint = cursor.getString(cursor
                .getColumnIndexOrThrow("match_md5_string"));
        this.gameType = cursor.getString(cursor.getColumnIndexOrThrow("game_type"));
        this.packageName = cursor.getString(cursor.getColumnIndexOrThrow("package_name"));
        this.processName = cursor.getString(cursor.getColumnIndexOrThrow("process_name"));

        this.gameResult = cursor.getInt(cursor.getColumnIndexOrThrow("game_result"));
        this.gameRank = cursor.getInt(cursor.getColumnIndexOrThrow("game_rank"));
        this.kill = cursor.getInt(cursor.getColumnIndexOrThrow("kill"));
        this.death = cursor.getInt(cursor.getColumnIndexOrThrow("death"));
        this.assist = cursor.getInt(cursor.getColumnIndexOrThrow("assist"));
        this.alive = cursor.getInt(cursor.getColumnIndexOrThrow("alive"));
        this.gameScore = cursor
                .getString(cursor.getColumnIndexOrThrow("game_score"));
        this.playerRole = cursor
                .getString(cursor.getColumnIndexOrThrow("player_role"));

        this.startTimestamp = cursor
                .getLong(cursor.getColumnIndexOrThrow("start_timestamp"));
        this.endTimestamp = cursor.getLong(cursor.getColumnIndexOrThrow("end_timestamp"));
        this.suspendTimestamp = cursor
                .getLong(cursor.getColumnIndexOrThrow("suspend_timestamp"));
    }

    /**
     * Sets only the identity fields; result, rank, kill counts and timestamps stay 0, and
     * gameScore and playerRole stay empty until assigned.
     */
    public MatchInfo(String md5, String fingerprint, String gameType, String packageName, String processName) {
        this.md5 = md5;
        this.fingerprint = fingerprint;
        this.gameType = gameType;
        this.packageName = packageName;
        this.processName = processName;
    }

    @Override
    public String toString() {
        return "MatchInfo{" +
                "md5='" + md5 + '\'' +
                ", fingerprint='" + fingerprint + '\'' +
                ", gameType='" + gameType + '\'' +
                ", packageName='" + packageName + '\'' +
                ", processName='" + processName + '\'' +
                ", gameResult=" + gameResult +
                ", gameRank=" + gameRank +
                ", kill=" + kill +
                ", death=" + death +
                ", assist=" + assist +
                ", gameScore='" + gameScore + '\'' +
                ", playerRole='" + playerRole + '\'' +
                ", startTimestamp=" + startTimestamp +
                ", endTimestamp=" + endTimestamp +
                ", suspendTimestamp=" + suspendTimestamp +
                '}';
    }

    /**
     * Equality here depends only on md5, and all other fields are ignored. this.md5 must be
     * non-null and the argument must be non-null, or a NullPointerException is thrown.
     */
    public boolean equals(MatchInfo matchInfo) {
        return this.md5.equals(matchInfo.md5);
    }
}
