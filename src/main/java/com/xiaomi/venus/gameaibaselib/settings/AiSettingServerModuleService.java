/*
 * Declares a Retrofit GET request, sent with a JSON content-type header, that fetches the cloud
 * status of every game's AI-assist settings as a game-center response wrapping a list of per-game
 * data.
 */
package com.xiaomi.venus.gameaibaselib.settings;

import com.xiaomi.venus.gameaibaselib.bean.net.NetGameCenterResponse;
import com.xiaomi.venus.gameaibaselib.bean.net.SettingCloudPackageData;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Headers;

public interface AiSettingServerModuleService {
    /***
     * 获取所有游戏Ai辅助云端配置的状态
     * @return
     */
    @GET("/migamegpt/game-ai/all-setting-status")
    @Headers("Content-Type: application/json")
    Call<NetGameCenterResponse<List<SettingCloudPackageData>>> updateAiSettingCloudConfig();
}
