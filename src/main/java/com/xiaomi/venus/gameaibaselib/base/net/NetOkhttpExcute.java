package com.xiaomi.venus.gameaibaselib.base.net;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.xiaomi.venus.gameaibaselib.bean.NetResponse;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Blocking OkHttp call whose body is a NetResponse envelope. Errors: -999 non-2xx, -998 no body,
 * -1000 I/O or parse failure.
 */
public class NetOkhttpExcute {

    public static <T> NetResponse<T> syncRequest(OkHttpClient client, Request request, TypeToken<NetResponse<T>> typeToken) {
        try (Response response = client.newCall(request).execute()) {
            if (!response.isSuccessful()) {
                return NetResponse.createError(-999, "netCode=" + response.code());
            }
            ResponseBody body = response.body();
            NetResponse<T> netResponse = body == null ? null
                    : new Gson().<NetResponse<T>>fromJson(body.string(), typeToken.getType());
            if (netResponse == null) {
                return NetResponse.createError(-998, "body is null");
            }
            return netResponse;
        } catch (Exception e) {
            return NetResponse.createError(-1000, e.toString());
        }
    }
}
