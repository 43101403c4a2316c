/*
 * Gson-mapped entry naming one model, its crop rectangle, its hash and its size.
 */
package com.xiaomi.migameservice.protocol;

import android.graphics.Rect;

import com.google.gson.annotations.SerializedName;

public class ModelBrief {

    @SerializedName("model_key")
    public String modelKey;

    @SerializedName("model_name")
    public String modelName;

    @SerializedName("crop_rect")
    public Rect cropRect;

    @SerializedName("md5")
    public String modelMD5;

    /**
     * Width and height have no annotation, so Gson matches them by the field names "width" and
     * "height".
     */
    public int width;

    public int height;

}
