/*
 * A Gson-bound server reply with a status Code, a string Data map and a Message.
 */
package com.xiaomi.migameservice.hotupgrade;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;

public class ResponseData {
    @SerializedName("Code")
    int code;
    @SerializedName("Data")
    HashMap<String, String> data;
    @SerializedName("Message")
    String message;
}
