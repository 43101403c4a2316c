/*
 * Sends a base64 frame to the scene server for classification and hands the reply back through
 * LiveData. Both public methods build the same JSON body, which differs only in its gameScene
 * value. asynScene then enqueues the request on a shared Retrofit instance that is created on
 * first use. Success and failure responses are both posted to the same LiveData, which the call
 * returns at once.
 */
package com.xiaomi.venus.gameaimingchaolib.utils;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.google.gson.JsonObject;
import com.xiaomi.venus.gameaibaselib.GameAiEnvConstants;
import com.xiaomi.venus.gameaibaselib.base.net.NetCallback;
import com.xiaomi.venus.gameaibaselib.bean.NetResponse;
import com.xiaomi.venus.gameaibaselib.utils.ServerModelUtils;
import com.xiaomi.venus.gameaimingchaolib.MingchaoServerModuleService;
import com.xiaomi.venus.gameaimingchaolib.bean.MingchaoServerScene;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class MingchaoServerModelUtils {

    /**
     * Built once on first use and then shared by every request; its base URL is the environment
     * host.
     */
    private static Retrofit retrofit;

    private static Retrofit getRetrofit() {
        if (retrofit == null) {
            // The second null check inside the class lock keeps threads that waited for the lock
            // from building another instance.
            synchronized (MingchaoServerModelUtils.class) {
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
     * Builds the body {"gameId":gameId,"data":{"gameScene":"boss","sceneValue":base64Data}}.
     */
    public static LiveData<NetResponse<MingchaoServerScene>> asynBossScene(String gameId, String base64Data) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("gameId", gameId);
        JsonObject data = new JsonObject();
        data.addProperty("gameScene", "boss");
        data.addProperty("sceneValue", base64Data);
        jsonObject.add("data", data);
        RequestBody requestBody = RequestBody.create(jsonObject.toString(), MediaType.parse("application/json"));
        return asynScene(requestBody);
    }

    public static LiveData<NetResponse<MingchaoServerScene>> asynGameinstanceScene(String gameId, String base64Data) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("gameId", gameId);
        JsonObject data = new JsonObject();
        // Only this scene value differs from the boss request.
        data.addProperty("gameScene", "gameInstance");
        data.addProperty("sceneValue", base64Data);
        jsonObject.add("data", data);
        RequestBody requestBody = RequestBody.create(jsonObject.toString(), MediaType.parse("application/json"));
        return asynScene(requestBody);
    }

    /**
     * The returned LiveData stays empty until the callback fires. postValue is used so the update
     * can come from the network callback thread. Failures are posted to the same LiveData, so
     * observers must check the response itself.
     */
    private static LiveData<NetResponse<MingchaoServerScene>> asynScene(RequestBody requestBody) {
        MutableLiveData<NetResponse<MingchaoServerScene>> data = new MutableLiveData<>();
        getRetrofit().create(MingchaoServerModuleService.class)
                .gameScene(requestBody)
                .enqueue(new NetCallback<MingchaoServerScene>() {
                    @Override
                    public void onSuccess(NetResponse<MingchaoServerScene> netResponse) {
                        data.postValue(netResponse);
                    }

                    @Override
                    public void onFail(NetResponse netResponse) {
                        data.postValue(netResponse);
                    }
                });
        return data;
    }

}
