/*
 * Sends the TMGP assistant's requests to the game AI server and hands each result back as a
 * LiveData that gets its value later from Retrofit's callback. Every call goes through one lazily
 * built Retrofit instance from getRetrofit(), so all requests share the base host, the OkHttp
 * client and Gson response conversion. The first six methods wrap their input in a JSON envelope
 * of gameId, a fixed serviceId, sessionId, optionally clientSeqId, and a data payload. The last
 * three pass a request bean straight to the service. Callers get the LiveData back at once and
 * must observe it, because nothing is posted until the request finishes or fails.
 */
package com.xiaomi.venus.gameaitmgplib.utils;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.xiaomi.venus.gameaibaselib.GameAiEnvConstants;
import com.xiaomi.venus.gameaibaselib.base.net.NetCallback;
import com.xiaomi.venus.gameaibaselib.bean.NetResponse;
import com.xiaomi.venus.gameaibaselib.utils.ServerModelUtils;
import com.xiaomi.venus.gameaitmgplib.TmgpServerModuleService;
import com.xiaomi.venus.gameaitmgplib.bean.model.TmgpLocalBpModelDetail;
import com.xiaomi.venus.gameaitmgplib.bean.model.TmgpLocalRouterDiscriminateDetail;
import com.xiaomi.venus.gameaitmgplib.bean.net.TmgpFinalSummaryKeywordsQuery;
import com.xiaomi.venus.gameaitmgplib.bean.net.TmgpFinalSummaryKeywordsResponse;
import com.xiaomi.venus.gameaitmgplib.bean.net.TmgpNetRouterDiscriminate;
import com.xiaomi.venus.gameaitmgplib.bean.net.TmgpReqFinalInfo;
import com.xiaomi.venus.gameaitmgplib.bean.net.TmgpServerBanHero;
import com.xiaomi.venus.gameaitmgplib.bean.net.TmgpServerHeroConfirm;
import com.xiaomi.venus.gameaitmgplib.bean.net.TmgpServerPickHero;
import com.xiaomi.venus.gameaitmgplib.bean.net.TmgpServerWinHero;
import com.xiaomi.venus.gameaitmgplib.bean.net.TmpgLevelQuery;

import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class TmgpServerModelUtils {

    /**
     * Built on first use by getRetrofit() and reused by every later request; it stays null until
     * then.
     */
    private static Retrofit retrofit;

    /**
     * Returns the shared Retrofit instance and creates it under the class lock on the first call.
     * The inner null check makes a thread that waited on the lock reuse the instance the first
     * thread built.
     */
    private static Retrofit getRetrofit() {
        if (retrofit == null) {
            synchronized (TmgpServerModelUtils.class) {
                if (retrofit == null) {
                    // The base URL comes from GameAiEnvConstants.NET_HOST and the HTTP client is
                    // the one ServerModelUtils provides. Gson turns response JSON into the
                    // NetResponse types the service declares.
                    retrofit = new Retrofit.Builder()
                            .baseUrl(GameAiEnvConstants.NET_HOST)
                            .client(ServerModelUtils.getOkHttpClient())
                            .addConverterFactory(GsonConverterFactory.create())
                            .build();
                }
            }
        }

        return retrofit;
    }

    /**
     * 英雄禁选余率信息
     */
    public static LiveData<NetResponse<TmgpServerBanHero>> asynBanHero(String session, String gid, TmgpLocalBpModelDetail param) {
        // The LiveData is returned empty and only gets a value when one of the callbacks below
        // posts the response.
        final MutableLiveData<NetResponse<TmgpServerBanHero>> liveData = new MutableLiveData<>();
        JsonObject json = new JsonObject();
        json.addProperty("gameId", gid);
        // This serviceId value is fixed here and in every envelope this class builds.
        json.addProperty("serviceId", "10008");
        json.addProperty("sessionId", session);
        // Gson turns the whole TmgpLocalBpModelDetail into a JSON tree nested under data, so the
        // bean's field names become the payload keys.
        json.add("data", new Gson().toJsonTree(param));
        // The envelope is sent as a ready-made JSON request body, so the service method gets the
        // bytes as built here.
        RequestBody body = RequestBody.create(json.toString(), MediaType.parse("application/json"));
        getRetrofit().create(TmgpServerModuleService.class)
                .banHero(body)
                .enqueue(new NetCallback<TmgpServerBanHero>() {
                    @Override
                    public void onSuccess(NetResponse<TmgpServerBanHero> data) {
                        // postValue hands the value to the main thread, so it may be called from
                        // the network callback thread. If two values are posted before the main
                        // thread runs, observers see only the later one.
                        liveData.postValue(data);
                    }

                    @Override
                    public void onFail(NetResponse data) {
                        // Failures are posted into the same LiveData as successes, so observers
                        // must tell them apart from the NetResponse itself, not from which
                        // callback fired.
                        liveData.postValue(data);
                    }
                });
        return liveData;
    }

    /**
     * 英雄定位胜率
     */
    public static LiveData<NetResponse<TmgpServerWinHero>> asynRoutesWinHero(String session, String gid, TmgpLocalBpModelDetail param) {
        // Builds the same envelope and payload as asynBanHero. Only the service call and the
        // response type differ.
        final MutableLiveData<NetResponse<TmgpServerWinHero>> liveData = new MutableLiveData<>();
        JsonObject json = new JsonObject();
        json.addProperty("gameId", gid);
        json.addProperty("serviceId", "10008");
        json.addProperty("sessionId", session);
        json.add("data", new Gson().toJsonTree(param));
        RequestBody body = RequestBody.create(json.toString(), MediaType.parse("application/json"));
        getRetrofit().create(TmgpServerModuleService.class)
                .routesWinHero(body)
                .enqueue(new NetCallback<TmgpServerWinHero>() {
                    @Override
                    public void onSuccess(NetResponse<TmgpServerWinHero> data) {
                        // Success and failure are both forwarded unchanged, as in asynBanHero.
                        liveData.postValue(data);
                    }

                    @Override
                    public void onFail(NetResponse data) {
                        liveData.postValue(data);
                    }
                });
        return liveData;
    }

    /**
     * 推荐英雄
     */
    public static LiveData<NetResponse<TmgpServerPickHero>> asynPickHero(String session, String gid, TmgpLocalBpModelDetail param) {
        // Same envelope and payload as asynBanHero, sent to pickHero. TmgpServerPickHero is the
        // type TmgpBpStepScene100003Style1001View renders.
        final MutableLiveData<NetResponse<TmgpServerPickHero>> liveData = new MutableLiveData<>();
        JsonObject json = new JsonObject();
        json.addProperty("gameId", gid);
        json.addProperty("serviceId", "10008");
        json.addProperty("sessionId", session);
        json.add("data", new Gson().toJsonTree(param));
        RequestBody body = RequestBody.create(json.toString(), MediaType.parse("application/json"));
        getRetrofit().create(TmgpServerModuleService.class)
                .pickHero(body)
                .enqueue(new NetCallback<TmgpServerPickHero>() {
                    @Override
                    public void onSuccess(NetResponse<TmgpServerPickHero> data) {
                        liveData.postValue(data);
                    }

                    @Override
                    public void onFail(NetResponse data) {
                        liveData.postValue(data);
                    }
                });
        return liveData;
    }

    /**
     * 英雄确认
     */
    public static LiveData<NetResponse<TmgpServerHeroConfirm>> asynHeroConfirm(String session, String gid, TmgpLocalBpModelDetail param, String clientSeqId) {
        // Unlike the three calls above, this envelope also carries clientSeqId.
        final MutableLiveData<NetResponse<TmgpServerHeroConfirm>> liveData = new MutableLiveData<>();
        JsonObject json = new JsonObject();
        json.addProperty("gameId", gid);
        json.addProperty("serviceId", "10008");
        json.addProperty("sessionId", session);
        // clientSeqId sits at the top level of the envelope beside sessionId, not inside data.
        json.addProperty("clientSeqId", clientSeqId);
        json.add("data", new Gson().toJsonTree(param));
        RequestBody body = RequestBody.create(json.toString(), MediaType.parse("application/json"));
        getRetrofit().create(TmgpServerModuleService.class)
                .heroConfirm(body)
                .enqueue(new NetCallback<TmgpServerHeroConfirm>() {
                    @Override
                    public void onSuccess(NetResponse<TmgpServerHeroConfirm> data) {
                        liveData.postValue(data);
                    }

                    @Override
                    public void onFail(NetResponse data) {
                        liveData.postValue(data);
                    }
                });
        return liveData;
    }

    /**
     * Sends a hero list plus, when given, the BP detail. It returns an untyped NetResponse because
     * the callback is a raw NetCallback.
     */
    public static LiveData<NetResponse> asynPlayerRouterDiscriminate(String session, String gid, String clientSeqId, List<TmgpLocalRouterDiscriminateDetail> param, TmgpLocalBpModelDetail bpDetail) {
        final MutableLiveData<NetResponse> liveData = new MutableLiveData<>();
        JsonObject json = new JsonObject();
        json.addProperty("gameId", gid);
        json.addProperty("serviceId", "10008");
        json.addProperty("sessionId", session);
        json.addProperty("clientSeqId", clientSeqId);
        // Here data is a nested object built field by field rather than one serialized bean. For
        // example, with bpDetail null and two heroes, data holds only hero, as a two-element
        // array.
        JsonObject data = new JsonObject();
        // The bp key is left out entirely when bpDetail is null, so the server sees no bp key at
        // all rather than a null value.
        if (bpDetail != null) {
            data.add("bp", new Gson().toJsonTree(bpDetail));
        }
        data.add("hero", new Gson().toJsonTree(param));
        json.add("data", data);
        RequestBody body = RequestBody.create(json.toString(), MediaType.parse("application/json"));
        getRetrofit().create(TmgpServerModuleService.class)
                .playerRouterDiscriminate(body)
                .enqueue(new NetCallback(true) {
                    @Override
                    public void onSuccess(NetResponse data) {
                        liveData.postValue(data);
                    }

                    @Override
                    public void onFail(NetResponse data) {
                        liveData.postValue(data);
                    }
                });
        return liveData;
    }

    /**
     * Asks for the result tied to a clientSeqId. This envelope has no data field, only the four
     * top-level keys.
     */
    public static LiveData<NetResponse<TmgpNetRouterDiscriminate>> playerRouterDiscriminateDetail(String session, String gid, String clientSeqId) {
        final MutableLiveData<NetResponse<TmgpNetRouterDiscriminate>> liveData = new MutableLiveData<>();
        JsonObject json = new JsonObject();
        json.addProperty("gameId", gid);
        json.addProperty("serviceId", "10008");
        json.addProperty("sessionId", session);
        json.addProperty("clientSeqId", clientSeqId);
        RequestBody body = RequestBody.create(json.toString(), MediaType.parse("application/json"));
        getRetrofit().create(TmgpServerModuleService.class)
                .playerRouterDiscriminateDetail(body)
                .enqueue(new NetCallback<TmgpNetRouterDiscriminate>() {
                    @Override
                    public void onSuccess(NetResponse<TmgpNetRouterDiscriminate> data) {
                        liveData.postValue(data);
                    }

                    @Override
                    public void onFail(NetResponse data) {
                        liveData.postValue(data);
                    }
                });
        return liveData;
    }

    /**
     * Uploads the summary bean directly and reduces the outcome to a Boolean.
     */
    public static LiveData<Boolean> asyncUploadFinalSummaryData(TmgpReqFinalInfo info) {
        MutableLiveData<Boolean> liveData = new MutableLiveData<>();
        getRetrofit().create(TmgpServerModuleService.class)
                .uploadFinalSummary(info).enqueue(new Callback<NetResponse<String>>() {
            @Override
            public void onResponse(Call<NetResponse<String>> call, Response<NetResponse<String>> response) {
                // isSuccessful reflects only an HTTP status in the 200 range, and the NetResponse
                // body is not read. So a 2xx reply whose body reports an error still posts true.
                liveData.postValue(response.isSuccessful());
            }

            @Override
            public void onFailure(Call<NetResponse<String>> call, Throwable t) {
                // Network errors and body conversion failures arrive here and post false, the same
                // value a non-2xx status gives.
                liveData.postValue(false);
            }
        });
        return liveData;
    }

    /**
     * Same Boolean pattern as asyncUploadFinalSummaryData, applied to a TmpgLevelQuery.
     */
    public static LiveData<Boolean> uploadLevel(TmpgLevelQuery info) {
        MutableLiveData<Boolean> liveData = new MutableLiveData<>();
        getRetrofit().create(TmgpServerModuleService.class)
                .uploadLevel(info).enqueue(new Callback<NetResponse<String>>() {
            @Override
            public void onResponse(Call<NetResponse<String>> call, Response<NetResponse<String>> response) {
                liveData.postValue(response.isSuccessful());
            }

            @Override
            public void onFailure(Call<NetResponse<String>> call, Throwable t) {
                liveData.postValue(false);
            }
        });
        return liveData;
    }

    /**
     * Unlike the other NetCallback users, this method checks the payload before posting it.
     */
    public static LiveData<NetResponse<TmgpFinalSummaryKeywordsResponse>> getFinalSummaryKeyWords(TmgpFinalSummaryKeywordsQuery info) {
        MutableLiveData<NetResponse<TmgpFinalSummaryKeywordsResponse>> liveData = new MutableLiveData<>();
        getRetrofit().create(TmgpServerModuleService.class)
                .getFinalSummaryKeywords(info).enqueue(new NetCallback<TmgpFinalSummaryKeywordsResponse>(true) {
            @Override
            public void onSuccess(NetResponse<TmgpFinalSummaryKeywordsResponse> data) {
                // A success with no body or a null data field becomes an error response with code
                // -998 and message "data is null". Observers therefore never see a success whose
                // getData() is null.
                if (data == null || data.getData() == null) {
                    liveData.postValue(NetResponse.createError(-998, "data is null"));
                } else {
                    liveData.postValue(data);
                }
            }

            @Override
            public void onFail(NetResponse data) {
                // Failures pass through unchanged.
                liveData.postValue(data);
            }
        });
        return liveData;
    }
}
