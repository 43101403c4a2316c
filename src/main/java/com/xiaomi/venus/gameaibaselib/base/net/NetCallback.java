package com.xiaomi.venus.gameaibaselib.base.net;

import com.xiaomi.venus.gameaibaselib.bean.NetResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Retrofit callback that turns every outcome into onSuccess or onFail with a NetResponse:
 * -999 for a non-2xx status, -998 for no body (or no data unless acceptNullData), -1000 for a
 * failed call; a body that reports failure is handed on as it is.
 */
public abstract class NetCallback<T> implements Callback<NetResponse<T>> {

    private final boolean acceptNullData;

    public NetCallback() {
        this(false);
    }

    public NetCallback(boolean acceptNullData) {
        this.acceptNullData = acceptNullData;
    }

    public abstract void onSuccess(NetResponse<T> response);

    public abstract void onFail(NetResponse<T> response);

    @Override
    public void onResponse(Call<NetResponse<T>> call, Response<NetResponse<T>> response) {
        if (!response.isSuccessful()) {
            onFail(NetResponse.<T>createError(-999, "netCode=" + response.code()));
            return;
        }
        NetResponse<T> body = response.body();
        if (body == null) {
            onFail(NetResponse.<T>createError(-998, "body is null"));
            return;
        }
        if (!body.isSuccess()) {
            onFail(body);
            return;
        }
        if (body.getData() == null && !acceptNullData) {
            onFail(NetResponse.<T>createError(-998, "data is null"));
            return;
        }
        onSuccess(body);
    }

    @Override
    public void onFailure(Call<NetResponse<T>> call, Throwable t) {
        onFail(NetResponse.<T>createError(-1000, t.toString()));
    }
}
