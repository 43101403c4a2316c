/*
 * Gson-mapped state of a pipeline. It names the state and lists its models, events, actions and
 * entry and exit actions, and each array is null when the JSON omits it.
 */
package com.xiaomi.migameservice.protocol;

import com.google.gson.annotations.SerializedName;

public class State {
    @SerializedName("state")
    public String state = "";

    @SerializedName("models")
    public String[] models = null;

    @SerializedName("events")
    public Event[] events = null;

    @SerializedName("actions")
    public Action[] actions = null;

    @SerializedName("entry_actions")
    public Action[] entryActions = null;

    @SerializedName("exit_actions")
    public Action[] exitActions = null;
}
