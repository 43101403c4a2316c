/*
 * Lazily builds one shared OkHttpClient and reuses it on every later call. The client stamps
 * device and version details from CommonDataManager onto each outgoing request as headers. It logs
 * full bodies only when the network debug flag is set, reports call events to an API monitor
 * listener, and limits each call to five seconds.
 */
package com.xiaomi.venus.gameaibaselib.utils;

import com.ellelor.apimonitor.okhttp.ApiMonitorEventListenerFactory;
import com.xiaomi.venus.gameaibaselib.CommonDataManager;
import com.xiaomi.venus.gameaibaselib.GameAiEnvConstants;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

public class ServerModelUtils {

    /**
     * Volatile, so a thread that sees a non-null reference in the unlocked check also sees the
     * fully built client.
     */
    private static volatile OkHttpClient okHttpClient;

    public static OkHttpClient getOkHttpClient() {
        // Double-checked locking: the outer check skips the lock once the client exists, and the
        // inner check keeps two threads that both saw null from building two clients.
        if (okHttpClient == null) {
            synchronized (ServerModelUtils.class) {
                if (okHttpClient == null) {
                    HttpLoggingInterceptor httpLoggingInterceptor =
                            new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
                                @Override
                                public void log(String message) {
                                    LogUtils.i("venus_http", message);
                                }
                            });
                    // BODY level logs headers and full bodies of both requests and responses.
                    httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);

                    OkHttpClient.Builder builder = new OkHttpClient.Builder();
                    // Runs for each request and reads the current values from CommonDataManager
                    // every time, so a change there shows up on the next request. A header is
                    // added only when its value is non-null.
                    builder.addInterceptor(new Interceptor() {
                        @Override
                        public Response intercept(Chain chain) throws IOException {
                            Request originalRequest = chain.request();

                            // 添加公参
                            Request.Builder builders = originalRequest.newBuilder();

                            String oaid = CommonDataManager.getInstance().getOaid();
                            if (oaid != null) {
                                builders.header("oaid", oaid);
                            }
                            String phoneBrand = CommonDataManager.getInstance().getPhoneBrand();
                            if (phoneBrand != null) {
                                builders.header("phoneBrand", phoneBrand);
                            }
                            String phoneHardware = CommonDataManager.getInstance().getPhoneHardware();
                            if (phoneHardware != null) {
                                builders.header("phoneHardware", phoneHardware);
                            }
                            String phoneBoard = CommonDataManager.getInstance().getPhoneBoard();
                            if (phoneBoard != null) {
                                builders.header("phoneBoard", phoneBoard);
                            }
                            String phoneProduct = CommonDataManager.getInstance().getPhoneProduct();
                            if (phoneProduct != null) {
                                builders.header("phoneProduct", phoneProduct);
                            }
                            String phoneModel = CommonDataManager.getInstance().getPhoneMode();
                            if (phoneModel != null) {
                                builders.header("phoneMode", phoneModel);
                            }
                            String deviceName = CommonDataManager.getInstance().getDeviceName();
                            if (deviceName != null) {
                                // OkHttp rejects non-ASCII header values, so the device name is
                                // percent-encoded as UTF-8; for example, a space becomes '+'.
                                builders.header("deviceName", URLEncoder.encode(deviceName, "UTF-8"));
                            }

                            String pkgVersionName = CommonDataManager.getInstance().getPackageVersionName();
                            int pkgVersionCode = CommonDataManager.getInstance().getPackageVersionCode();
                            // The version code header is sent only together with its name; when
                            // the name is null, neither header goes out, whatever the code is.
                            if (pkgVersionName != null) {
                                builders.header("packageVersionName", pkgVersionName);
                                builders.header("packageVersionCode", String.valueOf(pkgVersionCode));
                            }

                            String venusAiVersionName = CommonDataManager.getInstance().getVenusAiVersionName();
                            int venusAiVersionCode = CommonDataManager.getInstance().getVenusAiVersionCode();
                            if (venusAiVersionName != null) {
                                builders.header("venusAiVersionName", venusAiVersionName);
                                builders.header("venusAiVersionCode", String.valueOf(venusAiVersionCode));
                            }

                            // The rebuilt request is passed on, so interceptors added later,
                            // including the logger, see the added headers.
                            return chain.proceed(builders.build());
                        }
                    });

                    // debug模式下才添加报文log流程
                    if (GameAiEnvConstants.NET_DEBUG_ENV) {
                        builder.addInterceptor(httpLoggingInterceptor);
                    }
                    // 添加接口监控
                    builder.eventListenerFactory(new ApiMonitorEventListenerFactory(
                            null, null, false, false));
                    // The call timeout spans the whole call (connect, write, read and redirects),
                    // so a slow server ends in an InterruptedIOException after 5 seconds.
                    builder.callTimeout(5, TimeUnit.SECONDS);
                    okHttpClient = builder.build();
                }
            }
        }
        return okHttpClient;
    }

}
