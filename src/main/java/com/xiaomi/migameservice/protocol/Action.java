/*
 * Gson-mapped description of one action in a pipeline state. It holds the light effect, the models
 * to run, the post-processing, the match operation, the target state and its triggers.
 */
package com.xiaomi.migameservice.protocol;

import com.google.gson.annotations.SerializedName;

/**
 * Action item of a pipeline state: trigger condition, next state and action detail
 * (light, models to run, post process and match operation).
 */
public class Action {

    public enum PostProcessType {
        /**
         * Both "" and "no_process" map to NO_PROCESS, so an empty value and the spelled-out name
         * mean the same.
         */
        @SerializedName(value = "", alternate = "no_process")
        NO_PROCESS, @SerializedName("cal_delta")
        CAL_DELTA, @SerializedName("track_times")
        TRACK_TIMES
    }

    @SerializedName("light")
    public LightType light = LightType.NO_LIGHT;

    @SerializedName("do_models")
    public String[] doModels = null;

    @SerializedName("post_process")
    public PostProcessType postProcess = PostProcessType.NO_PROCESS;

    public enum MatchOpsType {
        @SerializedName(value = "", alternate = "no_operation")
        NO_OPS, @SerializedName("start_match")
        START_MATCH, @SerializedName("reset_match")
        RESET_MATCH,
        /**
         * "show_with_lastscene" also maps to SHOW_WIN, and "show" maps to SHOW_DEFEAT.
         */
        @SerializedName(value = "show_win", alternate = "show_with_lastscene")
        SHOW_WIN,
        @SerializedName(value = "show_defeat", alternate = "show")
        SHOW_DEFEAT
    }

    public enum LightType {
        @SerializedName(value = "", alternate = "no_light")
        NO_LIGHT, @SerializedName("win")
        WIN_LIGHT, @SerializedName("kill")
        KILL_LIGHT
    }

    @SerializedName("match_operation")
    public MatchOpsType matchOps = MatchOpsType.NO_OPS;

    /**
     * The default equals KEEP_STATE, so an action with no "go_to_state" key compares equal to
     * KEEP_STATE.
     */
    @SerializedName("go_to_state")
    public String nextState = "";
    public static final String KEEP_STATE = "";

    /**
     * Both triggers have no default and stay null when the JSON leaves them out.
     */
    @SerializedName("end_trigger")
    public TriggerParams endTrigger;
    @SerializedName("trigger")
    public TriggerParams trigger;
}
