/*
 * Retrofit service with one GET to /gpt-agent/aiConfig, sent with a JSON content-type header,
 * returning the cloud config object wrapped in NetResponse.
 */
package com.xiaomi.venus.gameaibaselib.config;

import com.google.gson.JsonObject;
import com.xiaomi.venus.gameaibaselib.bean.NetResponse;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Headers;

public interface AiConfigServerModuleService {

    @Headers({
            "Content-Type: application/json"
    }) //需要添加头
    @GET("/gpt-agent/aiConfig")
    Call<NetResponse<JsonObject>> updateAiCloudConfig();


}
