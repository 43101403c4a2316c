/*
 * Tags each outgoing request with a unique business_code_key header and passes it down the chain.
 * After a successful HTTP response, the subclass parses a business code and judges it. Codes
 * judged as failures are stored in ApiMonitorBusinessCodeManager under that key, where the event
 * listener looks them up at callEnd.
 */
package com.ellelor.apimonitor.okhttp;

import com.ellelor.apimonitor.ApiMonitorBusinessCodeManager;

import java.io.IOException;
import java.util.UUID;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * <p>Description  : 请求自定义拦截器.</p>
 * <p>登记业务code.</p>
 */
public abstract class ApiMonitorBusinessInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {

        // The key is the millisecond clock followed by a random UUID, e.g. 5000 and "ab12-..."
        // give "5000ab12-...".
        String businessCodeKey = System.currentTimeMillis() + UUID.randomUUID().toString();
        Request request = chain.request()
                .newBuilder()
                .addHeader("business_code_key", businessCodeKey)
                .build();
        Response response = chain.proceed(request);
        // Null or non-2xx responses are returned without any business-code parsing.
        if (response == null || !response.isSuccessful()) {
            return response;
        }
        try {
            Integer businessCode = analyBusinessCodeFormResponse(request, response);
            // Only failures are stored, so on success the listener finds no entry and keeps the
            // HTTP code.
            if (!checkBusinessIsSuccess(request, businessCode)) {
                ApiMonitorBusinessCodeManager.getInstance().put(businessCodeKey, businessCode);
            }
        } catch (Exception e) {

        }
        return response;
    }

    /** 解析业务code */
    public abstract Integer analyBusinessCodeFormResponse(Request request, Response response) throws Exception;

    /** 业务结果是否成功 */
    public abstract boolean checkBusinessIsSuccess(Request request, Integer businessCode);

}
