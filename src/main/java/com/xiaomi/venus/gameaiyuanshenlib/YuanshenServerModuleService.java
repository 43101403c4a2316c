/*
 * Retrofit interface for posting a game-scene request to the server.
 */
package com.xiaomi.venus.gameaiyuanshenlib;

import com.xiaomi.venus.gameaibaselib.bean.NetResponse;
import com.xiaomi.venus.gameaiyuanshenlib.bean.YuanshenServerScene;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;

/**
 * 原神服务器模块的接口
 */
public interface YuanshenServerModuleService {
    /**
     * The caller builds the JSON body. The reply is parsed into a NetResponse that wraps the scene
     * data.
     */
    @POST("/gpt-agent/yuanshen/gameScene")
    @Headers({"Content-Type: application/json"})
    Call<NetResponse<YuanshenServerScene>> gameScene(@Body RequestBody body);
}
