/*
 * Gson-mapped event within a state. It pairs an event type, a model, a message and a pattern with
 * the actions the event leads to.
 */
package com.xiaomi.migameservice.protocol;

import com.google.gson.annotations.SerializedName;

public class Event {

    @SerializedName("type")
    public EventType type = EventType.MODEL_RESULT;

    public enum EventType {
        @SerializedName("model_result")
        MODEL_RESULT, @SerializedName("result_delta")
        RESULT_DELTA, @SerializedName("result_track")
        RESULT_TRACK
    }

    @SerializedName("model")
    public String model = "";

    @SerializedName("msg")
    public String msg = "";

    @SerializedName("pattern")
    public String pattern = "";

    /**
     * The actions array has no default and is null when the JSON has no "actions" key.
     */
    @SerializedName("actions")
    public Action[] actions;

    @Override
    public String toString(){
        // The text omits the pattern and the actions.
        return "Event(" + type + ", Model_" + model + ", Msg_" + msg + ")";
    }
}
