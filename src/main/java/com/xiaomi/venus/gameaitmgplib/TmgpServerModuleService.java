/*
 * Retrofit interface declaring the JSON POST endpoints of the game AI server. It covers uploading
 * level data and match summaries, lane discrimination, ban, pick and confirm hero advice, winning
 * heroes per lane, and summary keywords. Each method returns a Call that the caller must execute
 * or enqueue. Methods taking typed beans rely on the configured converter to serialize them, while
 * RequestBody methods send a body the caller has already built.
 */
package com.xiaomi.venus.gameaitmgplib;

import com.xiaomi.venus.gameaibaselib.bean.NetResponse;
import com.xiaomi.venus.gameaitmgplib.bean.net.TmgpFinalSummaryKeywordsQuery;
import com.xiaomi.venus.gameaitmgplib.bean.net.TmgpFinalSummaryKeywordsResponse;
import com.xiaomi.venus.gameaitmgplib.bean.net.TmgpNetRouterDiscriminate;
import com.xiaomi.venus.gameaitmgplib.bean.net.TmgpReqFinalInfo;
import com.xiaomi.venus.gameaitmgplib.bean.net.TmgpServerBanHero;
import com.xiaomi.venus.gameaitmgplib.bean.net.TmgpServerHeroConfirm;
import com.xiaomi.venus.gameaitmgplib.bean.net.TmgpServerPickHero;
import com.xiaomi.venus.gameaitmgplib.bean.net.TmgpServerWinHero;
import com.xiaomi.venus.gameaitmgplib.bean.net.TmpgLevelQuery;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;

public interface TmgpServerModuleService {

    /**
     * The response payload here is a plain string, unlike the typed results of the hero endpoints.
     */
    @Headers({"Content-Type: application/json"})
    @POST("/gpt-agent/wangzherongyao/gameData")
    Call<NetResponse<String>> uploadLevel(@Body TmpgLevelQuery levelQuery);

    /**
     * 贴脸接口
     */
    @Headers({"Content-Type: application/json"})
    @POST("/gpt-agent/wangzherongyao/playerRouterDiscriminate")
    Call<NetResponse> playerRouterDiscriminate(@Body RequestBody body);


    /**
     * Same request shape as playerRouterDiscriminate, but the reply is parsed into
     * TmgpNetRouterDiscriminate rather than left as a raw NetResponse.
     */
    @Headers({"Content-Type: application/json"})
    @POST("/gpt-agent/wangzherongyao/playerRouterDiscriminateDetail")
    Call<NetResponse<TmgpNetRouterDiscriminate>> playerRouterDiscriminateDetail(@Body RequestBody body);


    @Headers({"Content-Type: application/json"})
    @POST("/gpt-agent/wangzherongyao/matchResultV2")
    Call<NetResponse<String>> uploadFinalSummary(@Body TmgpReqFinalInfo finalInfo) ;

    /**
     * The four gameTurbo endpoints take a prebuilt RequestBody, so its content must match the JSON
     * content type declared here.
     */
    @Headers({"Content-Type: application/json"})
    @POST("/gpt-agent/gameTurbo/wangzherongyao/banHero")
    Call<NetResponse<TmgpServerBanHero>> banHero(@Body RequestBody body);

    @Headers({"Content-Type: application/json"})
    @POST("/gpt-agent/gameTurbo/wangzherongyao/pickHero")
    Call<NetResponse<TmgpServerPickHero>> pickHero(@Body RequestBody body);

    @Headers({"Content-Type: application/json"})
    @POST("/gpt-agent/gameTurbo/wangzherongyao/heroConfirm")
    Call<NetResponse<TmgpServerHeroConfirm>> heroConfirm(@Body RequestBody body);

    @Headers({"Content-Type: application/json"})
    @POST("/gpt-agent/gameTurbo/wangzherongyao/routesWinHero")
    Call<NetResponse<TmgpServerWinHero>> routesWinHero(@Body RequestBody body);

    /**
     * Unlike the RequestBody endpoints, the keyword query is a bean that the converter serializes.
     */
    @Headers({"Content-Type: application/json"})
    @POST("/gpt-agent/wangzherongyao/matchResultKeywordV2")
    Call<NetResponse<TmgpFinalSummaryKeywordsResponse>> getFinalSummaryKeywords(@Body TmgpFinalSummaryKeywordsQuery finalSummaryKeywordsQuery) ;


}
