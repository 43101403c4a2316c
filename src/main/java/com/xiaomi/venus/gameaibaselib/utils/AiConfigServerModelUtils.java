/*
 * Fetches the AI cloud config with a blocking Retrofit call and folds every outcome into a
 * NetResponse, so callers check one object instead of catching IOException. The Retrofit instance
 * is built lazily once against GameAiEnvConstants.NET_HOST and reuses ServerModelUtils' OkHttp
 * client with a Gson converter. Because execute() blocks on the network, callers must run it off
 * the Android main thread.
 */
package com.xiaomi.venus.gameaibaselib.utils;

import com.google.gson.JsonObject;
import com.xiaomi.venus.gameaibaselib.GameAiEnvConstants;
import com.xiaomi.venus.gameaibaselib.bean.NetResponse;
import com.xiaomi.venus.gameaibaselib.config.AiConfigServerModuleService;

import java.io.IOException;

import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class AiConfigServerModelUtils {

    private static Retrofit retrofit;

    private static Retrofit getRetrofit() {
        // The null test is repeated under the class lock so that concurrent first calls build only
        // one instance.
        if (retrofit == null) {
            synchronized (AiConfigServerModelUtils.class) {
                if (retrofit == null) {
                    retrofit = new Retrofit
                            .Builder()
                            .baseUrl(GameAiEnvConstants.NET_HOST)
                            .client(ServerModelUtils.getOkHttpClient())
                            .addConverterFactory(GsonConverterFactory.create())
                            .build();
                }
            }
        }
        return retrofit;
    }

    public static NetResponse<JsonObject> synUpdateAiCloudConfig() {
        try {
            Response<NetResponse<JsonObject>> response = getRetrofit()
                    .create(AiConfigServerModuleService.class)
                    .updateAiCloudConfig()
                    .execute();

            // Outcomes: a 2xx reply with a body is returned unchanged whatever its own code. An
            // empty body gives -998, a non-2xx status gives -999 with the HTTP code in the
            // message, and an IOException gives -1000 with the exception text.
            if (response.isSuccessful()) {
                NetResponse<JsonObject> netResponse = response.body();
                if (netResponse != null) {
                    return netResponse;
                }
                return NetResponse.createError(-998, "body is null");
            }
            return NetResponse.createError(-999, "netCode=" + response.code());
        } catch (IOException e) {
            return NetResponse.createError(-1000, e.toString());
        }
    }
}
