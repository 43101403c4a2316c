/*
 * Gson-mapped root of a game pipeline. It gives the game it applies to, the recording limits, the
 * merge tolerance, the record type and the model and state lists.
 */
package com.xiaomi.migameservice.protocol;

import com.google.gson.annotations.SerializedName;

public class Pipeline {

    /**
     * Record type of this game software.
     */
    public static enum RecordType {
        @SerializedName("no_record") NO_RECORD, @SerializedName("kpl") RECORD_TYPE_KPL, @SerializedName("pubg") RECORD_TYPE_PUBG
    }

    /**
     * This field has no annotation, so Gson fills it only from a "pipelineCode" key.
     */
    public String pipelineCode = "";

    @SerializedName("package_name")
    public String packageName = "";

    @SerializedName("game_tag")
    public String gameTag = "";

    /**
     * The defaults of 7*1000 and 3*1000 stay in place when these keys are missing, because the
     * implicit no-arg constructor runs the initializers.
     */
    @SerializedName("record_max_former")
    public long recordMaxFormer = 7*1000;

    @SerializedName("record_max_interval")
    public long recordMaxInterval = 3*1000;

    @SerializedName("match_merge_tolerance")
    public int matchMergeTolerance = 0;

    @SerializedName("record_type")
    public RecordType recordType = RecordType.NO_RECORD;

    @SerializedName("models")
    public ModelBrief[] models;

    @SerializedName("states")
    public State[] states;
}
