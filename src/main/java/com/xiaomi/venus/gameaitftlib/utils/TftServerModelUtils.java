package com.xiaomi.venus.gameaitftlib.utils;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.xiaomi.venus.gameaibaselib.GameAiEnvConstants;
import com.xiaomi.venus.gameaibaselib.base.net.NetCallback;
import com.xiaomi.venus.gameaibaselib.bean.NetResponse;
import com.xiaomi.venus.gameaibaselib.utils.ServerModelUtils;
import com.xiaomi.venus.gameaitftlib.TftServerModuleService;
import com.xiaomi.venus.gameaitftlib.bean.net.ForgesServerRecommendation;
import com.xiaomi.venus.gameaitftlib.bean.net.TftOperationGuidance;
import com.xiaomi.venus.gameaitftlib.bean.net.TftRecommendRune;
import com.xiaomi.venus.gameaitftlib.bean.net.TftRuneFilterInfo;

import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * TFT server requests. Each call returns at once; its LiveData gets the response (success or
 * failure) when the request ends.
 */
public class TftServerModelUtils {

    private static Retrofit retrofit;

    private static Retrofit getRetrofit() {
        if (retrofit == null) {
            synchronized (TftServerModelUtils.class) {
                if (retrofit == null) {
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

    private static TftServerModuleService getService() {
        return getRetrofit().create(TftServerModuleService.class);
    }

    /**
     * Envelope of the POST requests: package, request id and the request's own fields under data.
     */
    private static RequestBody createBody(String packageName, String clientSeqId, JsonObject data) {
        JsonObject json = new JsonObject();
        json.addProperty("packageName", packageName);
        json.addProperty("clientSeqId", clientSeqId);
        json.add("data", data);
        return RequestBody.create(json.toString(), MediaType.parse("application/json"));
    }

    private static <T> LiveData<NetResponse<T>> enqueue(Call<NetResponse<T>> call) {
        final MutableLiveData<NetResponse<T>> liveData = new MutableLiveData<>();
        call.enqueue(new NetCallback<T>() {
            @Override
            public void onSuccess(NetResponse<T> data) {
                liveData.postValue(data);
            }

            @Override
            public void onFail(NetResponse<T> data) {
                liveData.postValue(data);
            }
        });
        return liveData;
    }

    /**
     * 金铲铲AI操作指引
     */
    public static LiveData<NetResponse<TftOperationGuidance>> ayncOperationGuidance(String packageName, String clientSeqId,
                                                                                  String lineupId, String modelId, int stage) {
        JsonObject data = new JsonObject();
        data.addProperty("lineupId", lineupId);
        data.addProperty("gameMode", modelId);
        data.addProperty("stage", stage);
        return enqueue(getService().operationGuidances(createBody(packageName, clientSeqId, data)));
    }

    /**
     * 符文推荐
     */
    public static LiveData<NetResponse<TftRecommendRune>> asyncRecommendRune(String packageName, String clientSeqId,
                                                                           String lineupId, List<String> runes, String modelId) {
        JsonObject data = new JsonObject();
        data.addProperty("lineupId", lineupId);
        data.addProperty("gameMode", modelId);
        data.add("hexes", new Gson().toJsonTree(runes));
        return enqueue(getService().recommendRune(createBody(packageName, clientSeqId, data)));
    }

    /**
     * 符文筛选信息
     */
    public static LiveData<NetResponse<TftRuneFilterInfo>> asyncRuneFilterInfo(String clientSeqId, String modelId) {
        return enqueue(getService().getRuneFilterInfo(clientSeqId, modelId));
    }

    /**
     * 锻造器推荐
     */
    public static LiveData<NetResponse<List<ForgesServerRecommendation>>> asyncForgesRecommendation(String packageName, String clientSeqId,
                                                                                                String lineupId, String modelId) {
        JsonObject data = new JsonObject();
        data.addProperty("lineupId", lineupId);
        data.addProperty("gameMode", modelId);
        return enqueue(getService().getForgesRecommendation(createBody(packageName, clientSeqId, data)));
    }
}
