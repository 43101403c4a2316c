/*
 * Declares the Retrofit HTTP endpoints for forge-tool recommendation, rune filter info, rune
 * recommendation and operation guidance. Each method returns an unexecuted Call whose payload is
 * wrapped in NetResponse. The POST methods take a prebuilt RequestBody, so callers serialize the
 * JSON themselves.
 */
package com.xiaomi.venus.gameaitftlib;

import com.xiaomi.venus.gameaibaselib.bean.NetResponse;
import com.xiaomi.venus.gameaitftlib.bean.net.ForgesServerRecommendation;
import com.xiaomi.venus.gameaitftlib.bean.net.TftOperationGuidance;
import com.xiaomi.venus.gameaitftlib.bean.net.TftRecommendRune;
import com.xiaomi.venus.gameaitftlib.bean.net.TftRuneFilterInfo;

import java.util.List;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * The rune filter GET sends clientSeqId and gameMode as query parameters with no body, and
 * Retrofit omits a query parameter whose value is null.
 */
public interface TftServerModuleService {

    /**
     * A leading slash makes Retrofit resolve the path from the base URL's host root, dropping any
     * path of the base URL; every endpoint here starts this way.
     */
    @Headers({"Content-Type: application/json"})
    @POST("/gpt-agent/spatula/selectForgeTool")
    Call<NetResponse<List<ForgesServerRecommendation>>> getForgesRecommendation(@Body RequestBody requestBody);

    /**
     * 获取符文筛选信息
     */
    @GET("/gpt-agent/spatula/getFetters")
    @Headers({"Content-Type: application/json"})
    Call<NetResponse<TftRuneFilterInfo>> getRuneFilterInfo(@Query("clientSeqId") String clientSeqId, @Query("gameMode") String gameMode);

    /**
     * 符文推荐
     */
    @Headers({"Content-Type: application/json"})
    @POST("/gpt-agent/spatula/hexRecommend")
    Call<NetResponse<TftRecommendRune>> recommendRune(@Body RequestBody requestBody);

    /**
     * 金铲铲AI操作指引
     */
    @Headers({"Content-Type: application/json"})
    @POST("/gpt-agent/spatula/operationGuidances")
    Call<NetResponse<TftOperationGuidance>> operationGuidances(@Body RequestBody requestBody);

}
