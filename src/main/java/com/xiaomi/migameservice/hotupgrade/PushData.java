/*
 * A Gson-bound push payload holding a command number and a model app id.
 */
package com.xiaomi.migameservice.hotupgrade;

import com.google.gson.annotations.SerializedName;

public class PushData {
    @SerializedName("command")
    int command = 0;
    @SerializedName("model_appid")
    String modelAppid = "";
}
