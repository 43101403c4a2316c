/*
 * Retrofit service that posts a JSON request body and receives a scene result.
 */
package com.xiaomi.venus.gameaimingchaolib;

import com.xiaomi.venus.gameaibaselib.bean.NetResponse;
import com.xiaomi.venus.gameaimingchaolib.bean.MingchaoServerScene;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;

public interface MingchaoServerModuleService {

  /**
   * The reply is parsed into NetResponse wrapping a MingchaoServerScene.
   */
  @Headers("Content-Type: application/json")
  @POST("/gpt-agent/yuanshen/gameScene")
  Call<NetResponse<MingchaoServerScene>> gameScene(@Body RequestBody body);
}
