/*
 * Times each phase of one OkHttp call and reports the result through ApiMonitorManager. The
 * constructor decides once, from the host and the black and white host sets, whether the call is
 * monitored; otherwise every callback does nothing beyond the superclass call. Phase durations use
 * lastTimeStamp as a rolling marker: start callbacks set it, and end callbacks record the
 * difference and move it forward, while TLS time has its own start stamp. The builder gathers
 * timings, sizes, IPs, codes and errors across retries and redirects. callEnd or callFailed then
 * turns it into one success or failure report, with a business code looked up through the
 * business_code_key header.
 */
package com.ellelor.apimonitor.okhttp;

import android.os.SystemClock;
import android.text.TextUtils;

import com.ellelor.apimonitor.ApiMonitorBusinessCodeManager;
import com.ellelor.apimonitor.ApiMonitorManager;
import com.ellelor.apimonitor.bean.ApiMonitorDataBean;
import com.ellelor.apimonitor.bean.ApiMonitorTag;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.List;
import java.util.Set;

import okhttp3.Call;
import okhttp3.Connection;
import okhttp3.EventListener;
import okhttp3.Handshake;
import okhttp3.HttpUrl;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;

/**
 * <p>Description  : 监听器.</p>
 */

public class ApiMonitorEventListener extends EventListener {

    /** 标示 */
    private static final String TAG = "QA_EVENT_LISTENER";

    // ---------------------
    //       业务数据
    // ---------------------
    /** 请求对象 */
    protected Call call;
    /** 白名单 */
    protected Set<String> whiteBaseUrls;
    /** 黑名单 */
    protected Set<String> blackBaseUrls;
    /** 是否监控 */
    private boolean shouldMonitor = false;
    /** 是否收集ip */
    private boolean collectIps;
    /** 是否收集请求 */
    private boolean collectRequest;
    /** 重定向 */
    private boolean isRedirect=false;
    /** 失败上报,只上报一次 */
    private boolean hasReportError=false;
    /** 主动避免上报 */
    private boolean isStopReport = false;
    /** 业务code key */
    private String businessCodeKey = null;

    /** 数据统计（用于上报） */
    private ApiMonitorDataBean.Builder builder = new ApiMonitorDataBean.Builder();

    // ---------------------
    //       时间统计
    // ---------------------
    /** 请求开始时间 */
    private long requestStartStamp = 0L;
    /** 上一次时间节点 */
    private long lastTimeStamp = 0L;

    /** 临时保存ip */
    private String tempIp = null;

    /** dns -> handShake开始时间 */
    private long handShakeStartTimeStamp = 0L;

    /**
     * 初始化
     *
     * @param call 请求
     * @param whiteBaseUrls 白名单
     * @param blackBaseUrls 黑名单
     * @param adapter 获取url路径适配
     * @param collectIps 是否收集ip
     * @param collectRequest 是否收集请求
     * */
    public ApiMonitorEventListener(final Call call, final Set<String> whiteBaseUrls, final Set<String> blackBaseUrls,
                                   final UrlPathAdapter adapter, boolean collectIps, boolean collectRequest){
        this.call = call;
        this.whiteBaseUrls = whiteBaseUrls;
        this.blackBaseUrls = blackBaseUrls;
        this.collectIps = collectIps;
        this.collectRequest = collectRequest;
        // Without a call, request or URL, shouldMonitor stays false and no data is ever gathered
        // for this call.
        if (call != null && call.request() != null && call.request().url() != null) {
            final HttpUrl url = call.request().url();
            // The host check runs only here; its result gates every later callback.
            shouldMonitor = checkMonitor(url.host());
            // 数据初始化
            if (shouldMonitor) {
                // Common fields and a wall-clock timestamp are set once, while phase timings use
                // SystemClock.elapsedRealtime.
                builder
                        // 公共
                        .setAppId(ApiMonitorManager.getInstance().getAppId())
                        .setUserId(ApiMonitorManager.getInstance().getUserId())
                        .setAppVersionCode(ApiMonitorManager.getInstance().getAppVersionCode())
                        .setSdkVersionCode(ApiMonitorManager.getInstance().getSdkVersionCode())
                        .setChannel(ApiMonitorManager.getInstance().getChannel())
                        .setDateTime(System.currentTimeMillis());
                if (this.collectRequest) {
                    try {
                        // Stores a rebuilt copy of the request; if building it throws, the request
                        // is simply not recorded.
                        builder.setOkHttpRequest(call.request().newBuilder().build());
                    } catch (Exception e){}
                }
                builder.setScheme(url.scheme());
                builder.setHost(url.host());
                if(url.port()>0){
                    builder.setPort(url.port());
                }
                String path = null;

                if (adapter != null) {
                    path = adapter.getUrlPath(url);
                }
                // An adapter path wins; with no adapter, or a null result from it, the encoded
                // path such as /v1/user/42 is used.
                builder.setPath((path == null) ? url.encodedPath() : path);
                if (ApiMonitorManager.showLog) {
                    ApiMonitorManager.getInstance().printLogD(TAG, "初始化:数据塞入：scheme=" + url.scheme() +
                                "  host=" + url.host() +
                                "  port=" + url.port() +
                                "  path=" +  url.encodedPath());
                }
            } else {
                if (ApiMonitorManager.showLog) {
                    ApiMonitorManager.getInstance().printLogD(TAG, "初始化:根据黑/白名单，不需要被监控的请求");
                }
            }

        } else {
            if (ApiMonitorManager.showLog) {
                ApiMonitorManager.getInstance().printLogW(TAG, "初始化:call为null,或请求url为null");
            }
        }

    }

    @Override
    public void callStart(Call call) {
        // 初始化
        if (shouldMonitor) {
            // requestStartStamp anchors the total duration set in callEnd, callFailed and
            // connectFailed; lastTimeStamp is the rolling phase marker.
            lastTimeStamp = requestStartStamp = SystemClock.elapsedRealtime();
            tempIp = null;
            if (ApiMonitorManager.showLog) {
                ApiMonitorManager.getInstance().printLogD(TAG, "callStart:请求开始");
            }
        }
        super.callStart(call);
    }

    @Override
    public void dnsStart(Call call, String domainName) {
        super.dnsStart(call, domainName);
        if (shouldMonitor) {
            tempIp = null;
            // Byte lengths from an earlier attempt are cleared, so a retry reports only its own
            // sizes.
            builder.setLastRequestHeadLength(null);
            builder.setLastRequestBodyLength(null);
            builder.setLastResponseByteLength(null);
            lastTimeStamp = SystemClock.elapsedRealtime();
            if (ApiMonitorManager.showLog) {
                ApiMonitorManager.getInstance().printLogD(TAG, "dnsStart:DNS解析开始");
            }
        }
    }

    @Override
    public void dnsEnd(Call call, String domainName, List<InetAddress> inetAddressList) {
        super.dnsEnd(call, domainName, inetAddressList);
        if (shouldMonitor) {
            tempIp = null;
            long currentTimeStamp = SystemClock.elapsedRealtime();
            // E.g. dnsStart at 1000 ms and dnsEnd at 1040 ms record a DNS time of 40 ms.
            long dns = currentTimeStamp - lastTimeStamp;
            builder.addDns(dns);
            lastTimeStamp = currentTimeStamp;
            if (ApiMonitorManager.showLog) {
                ApiMonitorManager.getInstance().printLogD(TAG, "dnsEnd:DNS解析结束 耗时= " + dns);
            }
        }
    }

    @Override
    public void connectStart(Call call, InetSocketAddress inetSocketAddress, Proxy proxy) {
        super.connectStart(call, inetSocketAddress, proxy);
        if (shouldMonitor) {
            tempIp = null;
            // A zero DNS entry is added on each connect attempt, in addition to any real value
            // already added by dnsEnd.
            builder.addDns(0L);
            lastTimeStamp = SystemClock.elapsedRealtime();
            if (ApiMonitorManager.showLog) {
                ApiMonitorManager.getInstance().printLogD(TAG, "connectStart:连接开始");
            }
        }
    }

    @Override
    public void secureConnectStart(Call call) {
        super.secureConnectStart(call);
        if (shouldMonitor) {
            // TLS uses its own start stamp and leaves lastTimeStamp at connectStart, so the
            // connect duration includes the handshake.
            handShakeStartTimeStamp = SystemClock.elapsedRealtime();
        }
    }

    @Override
    public void secureConnectEnd(Call call, Handshake handshake) {
        if (shouldMonitor) {
            long currentTimeStamp = SystemClock.elapsedRealtime();
            // E.g. connectStart 100, secureConnectStart 130, secureConnectEnd 190 and connectEnd
            // 195 give a handshake of 60 and a connect of 95.
            builder.addHandShake(currentTimeStamp - handShakeStartTimeStamp);
            handShakeStartTimeStamp = currentTimeStamp;
        }
        super.secureConnectEnd(call, handshake);
    }

    @Override
    public void connectEnd(Call call, InetSocketAddress inetSocketAddress, Proxy proxy, Protocol protocol) {
        super.connectEnd(call, inetSocketAddress, proxy, protocol);
        if (shouldMonitor) {
            // A zero handshake entry is recorded at every successful connect, including TLS
            // connects that already recorded a real value.
            builder.addHandShake(0L);
            long currentTimeStamp = SystemClock.elapsedRealtime();
            long connect = currentTimeStamp - lastTimeStamp;
            builder.addConnect(connect);
            lastTimeStamp = currentTimeStamp;
            if (ApiMonitorManager.showLog) {
                ApiMonitorManager.getInstance().printLogD(TAG, "connectEnd:连接成功 耗时= " + connect);
            }

            if (collectIps && inetSocketAddress != null) {
                // 成功
                tempIp = inetSocketAddress.getHostName() +
                        ((inetSocketAddress.getAddress() == null) ? "" : "|" + inetSocketAddress.getAddress().getHostAddress() + ":" + inetSocketAddress.getPort());
                builder.addIp(tempIp);
                if (ApiMonitorManager.showLog) {
                    ApiMonitorManager.getInstance().printLogD(TAG, "connectEnd:连接成功 具体地址= " + tempIp);
                }
            }
        }
    }

    @Override
    public void connectFailed(Call call, InetSocketAddress inetSocketAddress, Proxy proxy, Protocol protocol, IOException e) {
        super.connectFailed(call, inetSocketAddress, proxy, protocol, e);
        if (shouldMonitor) {
            // A failed route records the total time so far and marks failure; if a later attempt
            // ends with a 2xx, callEnd clears the error fields and sets success again.
            lastTimeStamp = SystemClock.elapsedRealtime();
            builder.setAllDuration(lastTimeStamp - requestStartStamp);
            builder.setSuccess(false);
            // 失败：最后一次ip
            if (collectIps && inetSocketAddress != null) {
                String ip = inetSocketAddress.getHostName() +
                        ((inetSocketAddress.getAddress() == null) ? "" : "|" + inetSocketAddress.getAddress().getHostAddress() + ":" + inetSocketAddress.getPort());
                builder.addIp(ip);
                if (ApiMonitorManager.showLog) {
                    ApiMonitorManager.getInstance().printLogW(TAG, "connectFailed:连接失败 具体地址= " + ip);
                }
            }
            // 失败原因
            String token = e != null ? e.getClass().getName() : "";
            builder.setErrorMsg(token);
            String token_msg = e != null ? e.getMessage() : "";
            builder.setErrorMsgDesc(token_msg);
            if (ApiMonitorManager.showLog) {
                ApiMonitorManager.getInstance().printLogW(TAG, "connectFailed:连接失败 失败原因= " + token);
            }
        }
    }

    @Override
    public void connectionAcquired(Call call, Connection connection) {
        if (shouldMonitor) {
            // Zeros for DNS, handshake and connect are recorded on every acquisition, whether the
            // connection is new or pooled.
            builder.addDns(0L);
            builder.addHandShake(0L);
            builder.addConnect(0L);
            // For a pooled connection connectEnd does not run, so the route address is only kept
            // in tempIp and added at the end if the IP list is still empty.
            if (collectIps && connection != null && connection.route() != null && connection.route().socketAddress() != null) {
                InetSocketAddress inetSocketAddress = connection.route().socketAddress();
                tempIp = inetSocketAddress.getHostName() +
                        ((inetSocketAddress.getAddress() == null) ? "" : "|" + inetSocketAddress.getAddress().getHostAddress() + ":" + inetSocketAddress.getPort());
            }
        }
        super.connectionAcquired(call, connection);
    }

    @Override
    public void connectionReleased(Call call, Connection connection) {
        super.connectionReleased(call, connection);
    }

    @Override
    public void requestHeadersStart(Call call) {
        if (shouldMonitor) {
            // Both lengths default to 0, so a body of unknown (-1) or zero length is reported as
            // 0.
            builder.setLastRequestHeadLength(0L);
            builder.setLastRequestBodyLength(0L);
            if (call != null && call.request() != null) {
                if (call.request().headers() != null) {
                    builder.setLastRequestHeadLength(call.request().headers().byteCount());
                }
                if (call.request().body() != null) {
                    try {
                        long byteCount = call.request().body().contentLength();
                        if (byteCount > 0) {
                            builder.setLastRequestBodyLength(byteCount);
                        }
                    } catch (IOException e) {
                        // Integer.MIN_VALUE, as a long, marks that contentLength threw.
                        builder.setLastRequestBodyLength(-2147483648L);
                        e.printStackTrace();
                    }
                }
            }
            // Header send time runs from here to requestHeadersEnd.
            lastTimeStamp = SystemClock.elapsedRealtime();
            if (ApiMonitorManager.showLog) {
                ApiMonitorManager.getInstance().printLogD(TAG, "requestHeadersStart:开始发送请求头");
            }
        }
        super.requestHeadersStart(call);
    }

    @Override
    public void requestHeadersEnd(Call call, Request request) {
        if (shouldMonitor) {
            // 判断停止上报
            isStopReport = checkStopReport(request);
            // 获取唯一的code
            if (businessCodeKey == null && request != null) {
                businessCodeKey = request.header("business_code_key");
            }


            long currentTimeStamp = SystemClock.elapsedRealtime();
            long requestDataSend = currentTimeStamp - lastTimeStamp;
            builder.addRequestDataSend(requestDataSend);
            lastTimeStamp = currentTimeStamp;
            if (ApiMonitorManager.showLog) {
                ApiMonitorManager.getInstance().printLogD(TAG, "requestHeadersEnd:请求头发送成功");
            }
        }
        super.requestHeadersEnd(call, request);
    }

    @Override
    public void requestBodyStart(Call call) {
        if (shouldMonitor) {
            // Resetting here leaves out the gap between the end of the headers and the start of
            // the body; the body time becomes a second requestDataSend entry.
            lastTimeStamp = SystemClock.elapsedRealtime();
            if (ApiMonitorManager.showLog) {
                ApiMonitorManager.getInstance().printLogD(TAG, "requestBodyStart:开始发送请求体");
            }
        }
        super.requestBodyStart(call);
    }

    @Override
    public void requestBodyEnd(Call call, long byteCount) {
        if (shouldMonitor) {
            long currentTimeStamp = SystemClock.elapsedRealtime();
            long bodyDataSend = currentTimeStamp - lastTimeStamp;
            builder.addRequestDataSend(bodyDataSend);
            lastTimeStamp = currentTimeStamp;
            if (ApiMonitorManager.showLog) {
                ApiMonitorManager.getInstance().printLogD(TAG, "requestBodyEnd:请求体发送成功");
            }
        }
        super.requestBodyEnd(call, byteCount);
    }


    @Override
    public void responseHeadersStart(Call call) {
        super.responseHeadersStart(call);
    }

    @Override
    public void responseHeadersEnd(Call call, Response response) {
        if (shouldMonitor) {
            if (response != null) {
                // 判断停止上报
                isStopReport = checkStopReport(response.request());
                // 获取唯一的code
                if (businessCodeKey == null && response.request() != null) {
                    businessCodeKey = response.request().header("business_code_key");
                }
            }

            // isRedirect is assigned inside the condition. A redirect leaves the net code unset,
            // the follow-up response resets the flag, and a null response leaves it unchanged.
            if (response != null && !(isRedirect = response.isRedirect())) {
                builder.setNetCode(response.code());
            }
            long currentTimeStamp = SystemClock.elapsedRealtime();
            // lastTimeStamp last moved at requestHeadersEnd or requestBodyEnd, so this is the wait
            // from the end of sending to the arrival of the response headers.
            long responseFirstByte = currentTimeStamp - lastTimeStamp;
            builder.addResponseFirstByte(responseFirstByte);
            lastTimeStamp = currentTimeStamp;
            if (ApiMonitorManager.showLog) {
                ApiMonitorManager.getInstance().printLogD(TAG, "开始接收数据");
            }
        }
        super.responseHeadersEnd(call, response);
    }

    @Override
    public void responseBodyStart(Call call) {
        if (shouldMonitor) {
            lastTimeStamp = SystemClock.elapsedRealtime();
            if (ApiMonitorManager.showLog) {
                ApiMonitorManager.getInstance().printLogD(TAG, "responseBodyStart:开始接收请求体数据");
            }
        }
        super.responseBodyStart(call);
    }

    @Override
    public void responseBodyEnd(Call call, long byteCount) {
        if (shouldMonitor) {
            long currentTimeStamp = SystemClock.elapsedRealtime();
            long responseBodyByte = currentTimeStamp - lastTimeStamp;
            // addResponseAllByte receives the body transfer time, while setLastResponseByteLength
            // receives the byte count.
            builder.addResponseAllByte(responseBodyByte);
            builder.setLastResponseByteLength(byteCount);
            lastTimeStamp = currentTimeStamp;
            if (ApiMonitorManager.showLog) {
                ApiMonitorManager.getInstance().printLogD(TAG, "responseBodyEnd:请求体数据接收完成 耗时= " + responseBodyByte);
            }
        }
        super.responseBodyEnd(call, byteCount);
    }

    @Override
    public void callEnd(Call call) {
        if (shouldMonitor) {
            lastTimeStamp = SystemClock.elapsedRealtime();
            // If the final response seen was a redirect, callEnd neither sets the duration nor
            // sends a report.
            if (!isRedirect) {
                builder.setAllDuration(lastTimeStamp - requestStartStamp);
                builder.setSuccess(true);
                // tempIp 如果为成功塞入，del 则为null， 此时还不为null则需要塞入
                if (!TextUtils.isEmpty(tempIp) && (builder.getIps() == null || builder.getIps().isEmpty())) {
                    builder.addIp(tempIp);
                }
                tempIp = null;
                if (ApiMonitorManager.showLog) {
                    ApiMonitorManager.getInstance().printLogD(TAG, "callEnd:请求完成");
                }

                // 再次判断是否成功
                // 200 ~ 300
                if (builder.getNetCode() != null && builder.getNetCode() >= 200 && builder.getNetCode() < 300) {
                    // Errors left by an earlier failed route are cleared once the final response
                    // is 2xx.
                    builder.setErrorMsg(null);
                    builder.setErrorMsgDesc(null);
                    // 获取唯一的key, 来校验业务code
                    if (businessCodeKey == null && call != null && call.request() != null) {
                        // Falls back to the header on the call's own request when neither headers
                        // callback found the key.
                        businessCodeKey = call.request().header("business_code_key");
                    }
                    if (!TextUtils.isEmpty(businessCodeKey)) {
                        // 校验code
                        Integer businessCode = ApiMonitorBusinessCodeManager.getInstance().getAndRemove(businessCodeKey);
                        if (businessCode != null) {
                            builder.setNetCode(businessCode);
                        }
                    }
                    // 成功上报
                    successReport();
                } else {
                    // 失败上报
                    failReport();
                }
            }
        }
        super.callEnd(call);
    }

    @Override
    public void callFailed(Call call, IOException ioe) {
        if (shouldMonitor) {
            lastTimeStamp = SystemClock.elapsedRealtime();
            // callFailed always ends in a failure report; its tempIp handling is the same as in
            // callEnd.
            builder.setAllDuration(lastTimeStamp - requestStartStamp);
            builder.setSuccess(false);
            // tempIp 如果为成功塞入，del 则为null， 此时还不为null则需要塞入
            if (!TextUtils.isEmpty(tempIp) && (builder.getIps() == null || builder.getIps().isEmpty())) {
                builder.addIp(tempIp);
            }
            tempIp = null;
            // 失败原因
            String token = ioe != null ? ioe.getClass().getName() : "";
            builder.setErrorMsg(token);
            String token_msg = ioe != null ? ioe.getMessage() : "";
            builder.setErrorMsgDesc(token_msg);
            if (ApiMonitorManager.showLog) {
                ApiMonitorManager.getInstance().printLogW(TAG, "callFailed:请求失败 失败原因= " + token);
            }

            failReport();

        }
        super.callFailed(call, ioe);
    }

    private void successReport() {
        // Requests tagged STOP_REPORT and records with a negative total duration are not sent.
        if (isStopReport) {
            return;
        }
        if (builder.getAllDuration() < 0) {
            return;
        }
        if (ApiMonitorManager.showLog) {
            ApiMonitorManager.getInstance().printLogD(TAG, "successReport:请求链路完全成功上报");
        }
        ApiMonitorManager.getInstance().sendMonitorSuccessData(builder.build());
    }

    private void failReport() {
        if (hasReportError) {
            return;
        }
        // The flag is set before the stop checks, so this listener attempts at most one failure
        // report, even when the first attempt is suppressed.
        hasReportError = true;

        if (isStopReport) {
            return;
        }
        if (builder.getAllDuration() < 0) {
            return;
        }
        if (ApiMonitorManager.showLog) {
            ApiMonitorManager.getInstance().printLogW(TAG, "failReport:请求链路失败上报");
        }
        ApiMonitorManager.getInstance().sendMonitorFailData(builder.build());
    }

    /** 白名单无值 */
    public boolean whiteListIsEmpty(){
        // A null set and an empty set both count as no list.
        return whiteBaseUrls == null || whiteBaseUrls.size() == 0;
    }

    /** 黑名单无值 */
    public boolean blackListIsEmpty(){
        return blackBaseUrls == null || blackBaseUrls.size() == 0;
    }

    /**
     * 校验是否是需要监控的event
     */
    private boolean checkMonitor(final String host) {
        // An empty host is never monitored.
        if (TextUtils.isEmpty(host)) {
            return false;
        }
        // The blacklist wins over the whitelist, and an empty whitelist admits every host that is
        // not blacklisted. E.g. black {a.com}, white {}: a.com is false, b.com is true; with white
        // {b.com}, c.com is false.
        return !(!blackListIsEmpty() && blackBaseUrls.contains(host))
                && (whiteListIsEmpty() || whiteBaseUrls.contains(host));
    }

    /** 判断停止上报 */
    private boolean checkStopReport(final Request request) {
        try {
            if (request != null) {
                // Only the tag stored under the ApiMonitorTag class counts, compared by reference
                // to STOP_REPORT; any exception yields false.
                ApiMonitorTag tag = request.tag(ApiMonitorTag.class);
                return (tag != null) && (tag == ApiMonitorTag.STOP_REPORT);
            }
        } catch (Exception e) {}
        return false;
    }

}
