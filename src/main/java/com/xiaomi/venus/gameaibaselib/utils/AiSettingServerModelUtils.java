/*
 * Fetches the per-package AI settings list from GameAiEnvConstants.NET_GAMECENTER_HOST. It uses a
 * lazily built single Retrofit instance that shares ServerModelUtils' OkHttp client. The blocking
 * execute result is mapped into a NetGameCenterResponse, so every outcome, including HTTP failures
 * and IOException, comes back as a value and not as a thrown exception. The call blocks, so it
 * belongs on a background thread.
 */
package com.xiaomi.venus.gameaibaselib.utils;

import com.xiaomi.venus.gameaibaselib.GameAiEnvConstants;
import com.xiaomi.venus.gameaibaselib.bean.net.NetGameCenterResponse;
import com.xiaomi.venus.gameaibaselib.bean.net.SettingCloudPackageData;
import com.xiaomi.venus.gameaibaselib.settings.AiSettingServerModuleService;

import java.io.IOException;
import java.util.List;

import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class AiSettingServerModelUtils {

    private static Retrofit retrofit;

    private static Retrofit getRetrofit() {
        // The null test is repeated under the class lock so that concurrent first calls build only
        // one instance.
        if (retrofit == null) {
            synchronized (AiSettingServerModelUtils.class) {
                if (retrofit == null) {
                    retrofit = new Retrofit.Builder()
                            .baseUrl(GameAiEnvConstants.NET_GAMECENTER_HOST)
                            .client(ServerModelUtils.getOkHttpClient())
                            .addConverterFactory(GsonConverterFactory.create())
                            .build();
                }
            }
        }
        return retrofit;
    }

    public static NetGameCenterResponse<List<SettingCloudPackageData>> synUpdateAiSettingCloudConfig() {
        try {
            Response<NetGameCenterResponse<List<SettingCloudPackageData>>> response = getRetrofit()
                    .create(AiSettingServerModuleService.class)
                    .updateAiSettingCloudConfig()
                    .execute();

            if (response.isSuccessful()) {
                NetGameCenterResponse<List<SettingCloudPackageData>> netResponse = response.body();
                if (netResponse != null) {
                    // A reply that reports success but has null data is replaced by error -998
                    // with "data is null". A reply that reports failure is passed through
                    // unchanged, with or without data.
                    if (netResponse.isSuccess() && netResponse.getData() == null) {
                        return NetGameCenterResponse.createError(-998, "data is null");
                    }
                    return netResponse;
                }
                return NetGameCenterResponse.createError(-998, "body is null");
            }
            // A non-2xx status becomes -999 with the HTTP code in the message. An IOException
            // becomes -1000 with the exception text.
            return NetGameCenterResponse.createError(-999, "netCode=" + response.code());
        } catch (IOException e) {
            return NetGameCenterResponse.createError(-1000, e.toString());
        }
    }

}
