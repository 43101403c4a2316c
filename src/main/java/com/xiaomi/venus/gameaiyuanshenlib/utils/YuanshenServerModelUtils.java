/*
 * Sends scene requests to the server model endpoint and hands back their responses as LiveData.
 * The abyss, boss and task methods each build a JSON body holding the game id, fixed service and
 * scene ids, and a data object that names the game scene plus, for boss and task, a name.
 * asynScene sends the body through a lazily built, shared Retrofit client. It posts the outcome,
 * success or failure alike, to a new MutableLiveData that is returned at once and filled later.
 */
package com.xiaomi.venus.gameaiyuanshenlib.utils;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.google.gson.JsonObject;
import com.xiaomi.venus.gameaibaselib.GameAiEnvConstants;
import com.xiaomi.venus.gameaibaselib.base.net.NetCallback;
import com.xiaomi.venus.gameaibaselib.bean.NetResponse;
import com.xiaomi.venus.gameaibaselib.utils.ServerModelUtils;
import com.xiaomi.venus.gameaiyuanshenlib.YuanshenServerModuleService;
import com.xiaomi.venus.gameaiyuanshenlib.bean.YuanshenServerScene;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class YuanshenServerModelUtils {
    /**
     * Created on first use by getRetrofit and reused for every request after that.
     */
    private static Retrofit retrofit;

    private static Retrofit getRetrofit() {
        // The outer test skips locking once the client exists; the inner one stops a thread that
        // waited on the lock from building a second client.
        if (retrofit == null) {
            synchronized (YuanshenServerModelUtils.class) {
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

    /**
     * 深渊扫图
     */
    public static LiveData<NetResponse<YuanshenServerScene>> asynAbyssScene(String gameId) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("gameId", gameId);
        jsonObject.addProperty("serviceId", "10007");
        jsonObject.addProperty("sceneId", "1000701");

        JsonObject dataObject = new JsonObject();
        dataObject.addProperty("gameScene", "yuanshen10001");

        jsonObject.add("data", dataObject);

        // Example body:
        // {"gameId":"g","serviceId":"10007","sceneId":"1000701","data":{"gameScene":"yuanshen10001"}},
        // sent as application/json.
        return asynScene(RequestBody.create(jsonObject.toString(), MediaType.parse("application/json")));
    }

    /**
     * boss扫图
     */
    public static LiveData<NetResponse<YuanshenServerScene>> asynBossScene(String gameId, String taskName) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("gameId", gameId);
        jsonObject.addProperty("serviceId", "10007");
        jsonObject.addProperty("sceneId", "1000701");

        JsonObject dataObject = new JsonObject();
        dataObject.addProperty("gameScene", "yuanshen10003");
        // The taskName parameter is sent under the bossName key.
        dataObject.addProperty("bossName", taskName);

        jsonObject.add("data", dataObject);

        return asynScene(RequestBody.create(jsonObject.toString(), MediaType.parse("application/json")));
    }

    /**
     * 任务图
     */
    public static LiveData<NetResponse<YuanshenServerScene>> asynTaskScene(String gameId, String taskName) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("gameId", gameId);
        jsonObject.addProperty("serviceId", "10007");
        jsonObject.addProperty("sceneId", "1000701");

        JsonObject dataObject = new JsonObject();
        dataObject.addProperty("gameScene", "yuanshen10004");
        dataObject.addProperty("taskName", taskName);

        jsonObject.add("data", dataObject);

        return asynScene(RequestBody.create(jsonObject.toString(), MediaType.parse("application/json")));
    }

    private static LiveData<NetResponse<YuanshenServerScene>> asynScene(RequestBody requestBody) {
        MutableLiveData<NetResponse<YuanshenServerScene>> result = new MutableLiveData<>();
        // A new service proxy is created on each call; only the Retrofit instance is shared.
        YuanshenServerModuleService gameAiServerModuleService = getRetrofit().create(YuanshenServerModuleService.class);
        Call<NetResponse<YuanshenServerScene>> call = gameAiServerModuleService.gameScene(requestBody);
        // enqueue runs the call asynchronously, so the returned LiveData holds no value until one
        // of these callbacks fires.
        call.enqueue(new NetCallback<YuanshenServerScene>() {
            @Override
            public void onSuccess(NetResponse<YuanshenServerScene> response) {
                // postValue can be called from any thread, and observers receive the value on the
                // main thread.
                result.postValue(response);
            }

            @Override
            public void onFail(NetResponse<YuanshenServerScene> response) {
                // Failures are delivered the same way as successes, so observers must inspect the
                // NetResponse itself to tell them apart.
                result.postValue(response);
            }
        });
        return result;
    }

}
