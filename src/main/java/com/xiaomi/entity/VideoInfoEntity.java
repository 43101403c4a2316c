/*
 * Describes one recorded video clip tied to a match: its key, time span and duration, file
 * location, game type, trigger and record type, plus kill counts, a shark trigger and a role.
 * Every field is private and reached only through plain getters and setters, so Gson or callers
 * fill and read it as a bean. The @Expose fields form the JSON shape. kill_number, total_number,
 * shark_trigger and role lack @Expose, so they are dropped when Gson is built with
 * excludeFieldsWithoutExposeAnnotation.
 */
package com.xiaomi.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class VideoInfoEntity {
    @Expose
    @SerializedName("match_md5")
    private String match_md5;
    private int kill_number;
    private int total_number;

    /**
     * Stored exactly as given; nothing here derives it from start_timestamp and end_timestamp, so
     * callers must keep the three values consistent.
     */
    @Expose
    @SerializedName("duration")
    private long duration;
    @Expose
    @SerializedName("start_timestamp")
    private long start_timestamp;
    @Expose
    @SerializedName("end_timestamp")
    private long end_timestamp;
    private String shark_trigger;

    @Expose
    @SerializedName("file_path")
    private String file_path;
    @Expose
    @SerializedName("file_name")
    private String file_name;
    @Expose
    @SerializedName("game_type")
    private String game_type;
    @Expose
    @SerializedName("trigger_type")
    private int trigger_type;
    private String role;
    @Expose
    @SerializedName("record_type")
    private String record_type;

    public String getMatch_md5() {
        return match_md5;
    }

    public void setMatch_md5(String match_md5) {
        this.match_md5 = match_md5;
    }

    public int getKill_number() {
        return kill_number;
    }

    public void setKill_number(int kill_number) {
        this.kill_number = kill_number;
    }

    public int getTotal_number() {
        return total_number;
    }

    public void setTotal_number(int total_number) {
        this.total_number = total_number;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public long getStart_timestamp() {
        return start_timestamp;
    }

    public void setStart_timestamp(long start_timestamp) {
        this.start_timestamp = start_timestamp;
    }

    public long getEnd_timestamp() {
        return end_timestamp;
    }

    public void setEnd_timestamp(long end_timestamp) {
        this.end_timestamp = end_timestamp;
    }

    public String getShark_trigger() {
        return shark_trigger;
    }

    public void setShark_trigger(String shark_trigger) {
        this.shark_trigger = shark_trigger;
    }

    public String getFile_path() {
        return file_path;
    }

    public void setFile_path(String file_path) {
        this.file_path = file_path;
    }

    public String getFile_name() {
        return file_name;
    }

    public void setFile_name(String file_name) {
        this.file_name = file_name;
    }

    public String getGame_type() {
        return game_type;
    }

    public void setGame_type(String game_type) {
        this.game_type = game_type;
    }

    public int getTrigger_type() {
        return trigger_type;
    }

    public void setTrigger_type(int trigger_type) {
        this.trigger_type = trigger_type;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public String getRecord_type() {
        return record_type;
    }

    public void setRecord_type(String recordType) {
        this.record_type = recordType;
    }

    /**
     * Lists every field, including those Gson may skip; trigger_type is quoted even though it is
     * an int, so a value of 2 prints as trigger_type='2'.
     */
    @Override
    public String toString() {
        return "VideoInfoEntity{" +
                "match_md5=" + match_md5 +
                ", kill_number=" + kill_number +
                ", total_number=" + total_number +
                ", duration=" + duration +
                ", start_timestamp=" + start_timestamp +
                ", end_timestamp=" + end_timestamp +
                ", shark_trigger='" + shark_trigger + '\'' +
                ", file_path='" + file_path + '\'' +
                ", file_name='" + file_name + '\'' +
                ", game_type='" + game_type + '\'' +
                ", trigger_type='" + trigger_type + '\'' +
                ", role = " + role +
                ", record_type = " + record_type + '}';
    }
}
