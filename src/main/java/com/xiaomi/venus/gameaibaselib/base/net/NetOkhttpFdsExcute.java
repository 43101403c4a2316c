package com.xiaomi.venus.gameaibaselib.base.net;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.xiaomi.venus.gameaibaselib.bean.NetResponse;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Blocking OkHttp call to the file store, whose body is the result itself (no envelope): it is
 * wrapped in a successful NetResponse. Errors as in NetOkhttpExcute.
 */
public class NetOkhttpFdsExcute {

    public static <T> NetResponse<T> syncRequest(OkHttpClient client, Request request, TypeToken<T> typeToken) {
        try (Response response = client.newCall(request).execute()) {
            if (!response.isSuccessful()) {
                return NetResponse.createError(-999, "netCode=" + response.code());
            }
            ResponseBody body = response.body();
            T data = body == null ? null : new Gson().<T>fromJson(body.string(), typeToken.getType());
            if (data == null) {
                return NetResponse.createError(-998, "body is null");
            }
            return new NetResponse<>(NetResponse.CODE_SUCCESS, "", data);
        } catch (Exception e) {
            return NetResponse.createError(-1000, e.toString());
        }
    }
}
