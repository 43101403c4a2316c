package com.ellelor.apimonitor.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

/**
 * Api 数据
 */

public class ApiMonitorDataBean implements Parcelable {
    //应用id
    private String appId;
    //用户Id
    private String userId;
    //应用版本号
    private int appVersionCode;
    //sdk版本号
    private int sdkVersionCode;
    //包的渠道
    private String channel;
    //时间
    private long dateTime;
    //scheme
    private String scheme;
    //服务器地址
    private String host;
    //port
    private Integer port;
    //path
    private String path;
    //IP列表
    private List<String> ips;
    //Dns解析耗时
    private Long dns;
    //TLS 握手耗时
    private Long handShake;
    //IP连接耗时
    private Long connect;
    //请求数据发送耗时
    private Long requestDataSend;
    //响应首字节到达
    private Long responseFirstByte;
    //响应结束数据接收完毕的耗时
    private Long responseAllByte;
    //请求整个耗时
    private Long allDuration;
    //是否请求成功
    private boolean isSuccess;
    //错误信息
    private String errorMsg;
    //错误信息描述，具体信息
    private String errorMsgDesc;
    //网络类型,网络状态码
    private Integer netCode;
    //Request的头部长度
    private Long lastRequestHeadLength;
    //Request的body长度
    private Long lastRequestBodyLength;
    //Response的长度
    private Long lastResponseByteLength;
    /**
     * This is not written to the Parcel, so a bean recreated through CREATOR always has this as
     * null.
     */
    private Request okHttpRequest;

    /**
     * Required by Parcelable; each bean is rebuilt through the Parcel constructor.
     */
    public static final Creator<ApiMonitorDataBean> CREATOR = new Creator<ApiMonitorDataBean>() {
        @Override
        public ApiMonitorDataBean createFromParcel(Parcel in) {
            return new ApiMonitorDataBean(in);
        }

        @Override
        public ApiMonitorDataBean[] newArray(int size) {
            return new ApiMonitorDataBean[size];
        }
    };

    public Long getHandShake() {
        return handShake;
    }

    /**
     * Leaves every field null, 0 or false.
     */
    public ApiMonitorDataBean() {
    }

    /**
     * ips and request are stored as given, without copying.
     */
    public ApiMonitorDataBean(String appId, String userId, int appVersionCode, int sdkVersionCode, String channel, long dateTime, String scheme, String host, Integer port, String path, List<String> ips, Integer netCode, Long dns, Long handShake, Long connect, Long requestDataSend, Long responseFirstByte, Long responseAllByte, Long allDuration, boolean isSuccess, String errorMsg, String errorMsgDesc, Long lastRequestHeadLength, Long lastRequestBodyLength, Long lastResponseByteLength, Request request) {
        this.appId = appId;
        this.userId = userId;
        this.appVersionCode = appVersionCode;
        this.sdkVersionCode = sdkVersionCode;
        this.channel = channel;
        this.dateTime = dateTime;
        this.scheme = scheme;
        this.host = host;
        this.port = port;
        this.path = path;
        this.ips = ips;
        this.netCode = netCode;
        this.dns = dns;
        this.handShake = handShake;
        this.connect = connect;
        this.requestDataSend = requestDataSend;
        this.responseFirstByte = responseFirstByte;
        this.responseAllByte = responseAllByte;
        this.allDuration = allDuration;
        this.isSuccess = isSuccess;
        this.errorMsg = errorMsg;
        this.errorMsgDesc = errorMsgDesc;
        this.lastRequestHeadLength = lastRequestHeadLength;
        this.lastRequestBodyLength = lastRequestBodyLength;
        this.lastResponseByteLength = lastResponseByteLength;
        this.okHttpRequest = request;
    }

    /**
     * This mirrors writeToParcel. Every read must match the write at the same position and width,
     * e.g. readInt for port and netCode and readLong for the timings and lengths.
     */
    protected ApiMonitorDataBean(Parcel in) {
        appId = in.readString();
        userId = in.readString();
        appVersionCode = in.readInt();
        sdkVersionCode = in.readInt();
        channel = in.readString();
        dateTime = in.readLong();
        scheme = in.readString();
        host = in.readString();
        // A byte of 0 means the value was null and nothing follows; any other byte means an int
        // follows.
        if (in.readByte() == 0) {
            port = null;
        } else {
            port = in.readInt();
        }
        path = in.readString();
        // Parcel encodes a null list distinctly, so a null ips written by writeToParcel comes back
        // as null here rather than an empty list.
        ips = in.createStringArrayList();
        if (in.readByte() == 0) {
            netCode = null;
        } else {
            netCode = in.readInt();
        }
        if (in.readByte() == 0) {
            dns = null;
        } else {
            dns = in.readLong();
        }
        if (in.readByte() == 0) {
            handShake = null;
        } else {
            handShake = in.readLong();
        }
        if (in.readByte() == 0) {
            connect = null;
        } else {
            connect = in.readLong();
        }
        if (in.readByte() == 0) {
            requestDataSend = null;
        } else {
            requestDataSend = in.readLong();
        }
        if (in.readByte() == 0) {
            responseFirstByte = null;
        } else {
            responseFirstByte = in.readLong();
        }
        if (in.readByte() == 0) {
            responseAllByte = null;
        } else {
            responseAllByte = in.readLong();
        }
        if (in.readByte() == 0) {
            allDuration = null;
        } else {
            allDuration = in.readLong();
        }
        // Any nonzero byte reads as true; writeToParcel only writes 1 or 0.
        isSuccess = in.readByte() != 0;
        errorMsg = in.readString();
        errorMsgDesc = in.readString();
        if (in.readByte() == 0) {
            lastRequestHeadLength = null;
        } else {
            lastRequestHeadLength = in.readLong();
        }
        if (in.readByte() == 0) {
            lastRequestBodyLength = null;
        } else {
            lastRequestBodyLength = in.readLong();
        }
        if (in.readByte() == 0) {
            lastResponseByteLength = null;
        } else {
            lastResponseByteLength = in.readLong();
        }
    }

    public String getAppId() {
        return appId;
    }

    public String getUserId() {
        return userId;
    }

    public int getAppVersionCode() {
        return appVersionCode;
    }

    public int getSdkVersionCode() {
        return sdkVersionCode;
    }

    public String getChannel() {
        return channel;
    }

    public long getDateTime() {
        return dateTime;
    }

    public String getScheme() {
        return scheme;
    }

    public String getHost() {
        return host;
    }

    public Integer getPort() {
        return port;
    }

    public String getPath() {
        return path;
    }

    public List<String> getIps() {
        return ips;
    }


    public Integer getNetCode() {
        return netCode;
    }

    public Long getDns() {
        return dns;
    }

    public Long getConnect() {
        return connect;
    }

    public Long getRequestDataSend() {
        return requestDataSend;
    }

    public Long getResponseFirstByte() {
        return responseFirstByte;
    }

    public Long getResponseAllByte() {
        return responseAllByte;
    }

    public Long getAllDuration() {
        return allDuration;
    }

    public boolean isSuccess() {
        return isSuccess;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public String getErrorMsgDesc() {
        return errorMsgDesc;
    }


    public Long getLastRequestHeadLength() {
        return lastRequestHeadLength;
    }

    public Long getLastRequestBodyLength() {
        return lastRequestBodyLength;
    }

    public Long getLastResponseByteLength() {
        return lastResponseByteLength;
    }

    public Request getOkHttpRequest() {
        return okHttpRequest;
    }

    /**
     * Collects values step by step; the getters below expose the partial values before build.
     */
    public static class Builder {
        private String appId;
        private String userId;
        private int appVersionCode;
        private int sdkVersionCode;
        private String channel;
        private long dateTime;
        private String scheme;
        private String host;
        /**
         * This is a primitive int, so the built bean's port is never null and is 0 when setPort
         * was not called.
         */
        private int port;
        private String path;
        private List<String> ips;
        private Long dns;
        private Long handShake;
        private Long connect;
        private Long requestDataSend;
        private Long responseFirstByte;
        private Long responseAllByte;
        private Long allDuration;
        private boolean isSuccess;
        private String errorMsg;
        private String errorMsgDesc;
        private Integer netCode;
        private Long lastRequestHeadLength;
        private Long lastRequestBodyLength;
        private Long lastResponseByteLength;
        private Request okHttpRequest;

        public Builder setAppId(String appId) {
            this.appId = appId;
            return this;
        }

        public Builder setUserId(String userId) {
            this.userId = userId;
            return this;
        }

        public Builder setAppVersionCode(int appVersionCode) {
            this.appVersionCode = appVersionCode;
            return this;
        }

        public Builder setSdkVersionCode(int sdkVersionCode) {
            this.sdkVersionCode = sdkVersionCode;
            return this;
        }

        public Builder setChannel(String channel) {
            this.channel = channel;
            return this;
        }

        public Builder setDateTime(long dateTime) {
            this.dateTime = dateTime;
            return this;
        }

        public Builder setScheme(String scheme) {
            this.scheme = scheme;
            return this;
        }

        public Builder setHost(String host) {
            this.host = host;
            return this;
        }

        public Builder setPort(int port) {
            this.port = port;
            return this;
        }

        public Builder setPath(String path) {
            this.path = path;
            return this;
        }

        /**
         * Null or empty ips are dropped. The list is only created for the first kept ip, so with
         * none kept ips stays null.
         */
        public Builder addIp(String ip) {
            if (!TextUtils.isEmpty(ip)) {
                if (ips == null) {
                    ips = new ArrayList<>();
                }
                ips.add(ip);
            }
            return this;
        }

        /**
         * The first call sets the value and later calls add to it, e.g. addDns(30) then addDns(20)
         * gives 50. A null result means no call was made, which differs from a measured 0.
         */
        public Builder addDns(long dns) {
            if (this.dns == null) {
                this.dns = dns;
            } else {
                this.dns += dns;
            }
            return this;
        }


        /**
         * Accumulates the same way as addDns: set on the first call, summed afterwards.
         */
        public Builder addHandShake(long handShake) {
            if (this.handShake == null) {
                this.handShake = handShake;
            } else {
                this.handShake += handShake;
            }
            return this;
        }


        /**
         * Accumulates the same way as addDns.
         */
        public Builder addConnect(long connect) {
            if (this.connect == null) {
                this.connect = connect;
            } else {
                this.connect += connect;
            }
            return this;
        }


        /**
         * Accumulates the same way as addDns.
         */
        public Builder addRequestDataSend(long requestDataSend) {
            if (this.requestDataSend == null) {
                this.requestDataSend = requestDataSend;
            } else {
                this.requestDataSend += requestDataSend;
            }
            return this;
        }


        /**
         * Accumulates the same way as addDns.
         */
        public Builder addResponseFirstByte(long responseFirstByte) {
            if (this.responseFirstByte == null) {
                this.responseFirstByte = responseFirstByte;
            } else {
                this.responseFirstByte += responseFirstByte;
            }
            return this;
        }


        /**
         * Accumulates the same way as addDns.
         */
        public Builder addResponseAllByte(long responseAllByte) {
            if (this.responseAllByte == null) {
                this.responseAllByte = responseAllByte;
            } else {
                this.responseAllByte += responseAllByte;
            }
            return this;
        }


        /**
         * Overwrites rather than sums, unlike the add methods; the last call wins.
         */
        public Builder setAllDuration(long allDuration) {
            this.allDuration = allDuration;
            return this;
        }

        public Builder setSuccess(boolean success) {
            isSuccess = success;
            return this;
        }

        public Builder setErrorMsg(String errorMsg) {
            this.errorMsg = errorMsg;
            return this;
        }

        public Builder setErrorMsgDesc(String errorMsgDesc) {
            this.errorMsgDesc = errorMsgDesc;
            return this;
        }



        public Builder setNetCode(Integer netCode) {
            this.netCode = netCode;
            return this;
        }

        public Builder setLastRequestHeadLength(Long lastRequestHeadLength) {
            this.lastRequestHeadLength = lastRequestHeadLength;
            return this;
        }

        public Builder setLastRequestBodyLength(Long lastRequestBodyLength) {
            this.lastRequestBodyLength = lastRequestBodyLength;
            return this;
        }

        public Builder setLastResponseByteLength(Long lastResponseByteLength) {
            this.lastResponseByteLength = lastResponseByteLength;
            return this;
        }

        public Builder setOkHttpRequest(Request okHttpRequest) {
            this.okHttpRequest = okHttpRequest;
            return this;
        }


        public String getAppId() {
            return appId;
        }

        public String getUserId() {
            return userId;
        }

        public int getAppVersionCode() {
            return appVersionCode;
        }

        public int getSdkVersionCode() {
            return sdkVersionCode;
        }

        public String getChannel() {
            return channel;
        }

        public long getDateTime() {
            return dateTime;
        }

        public String getScheme() {
            return scheme;
        }

        public String getHost() {
            return host;
        }

        public int getPort() {
            return port;
        }

        public String getPath() {
            return path;
        }

        public List<String> getIps() {
            return ips;
        }

        public Long getDns() {
            return dns;
        }

        public Long getHandShake() {
            return handShake;
        }

        public Long getConnect() {
            return connect;
        }

        public Long getRequestDataSend() {
            return requestDataSend;
        }

        public Long getResponseFirstByte() {
            return responseFirstByte;
        }

        public Long getResponseAllByte() {
            return responseAllByte;
        }

        public Long getAllDuration() {
            return allDuration;
        }

        public boolean isSuccess() {
            return isSuccess;
        }

        public String getErrorMsg() {
            return errorMsg;
        }

        public String getErrorMsgDesc() {
            return errorMsgDesc;
        }

        public Integer getNetCode() {
            return netCode;
        }

        public Long getLastRequestHeadLength() {
            return lastRequestHeadLength;
        }

        public Long getLastRequestBodyLength() {
            return lastRequestBodyLength;
        }

        public Long getLastResponseByteLength() {
            return lastResponseByteLength;
        }

        /**
         * The ips list is handed over by reference, so addIp after build also changes the built
         * bean's list, and a second build shares the same list.
         */
        public ApiMonitorDataBean build() {
            return new ApiMonitorDataBean(
                    appId,
                    userId,
                    appVersionCode,
                    sdkVersionCode,
                    channel,
                    dateTime,
                    scheme, host,
                    port,
                    path,
                    ips,
                    netCode, dns, handShake, connect, requestDataSend, responseFirstByte, responseAllByte, allDuration,
                    isSuccess, errorMsg, errorMsgDesc,
                    lastRequestHeadLength, lastRequestBodyLength, lastResponseByteLength, okHttpRequest
            );
        }
    }

    /**
     * Returns 0 because no field here holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Fields are written in exactly the order the Parcel constructor reads them. That order
     * follows the long constructor's parameter order, with netCode right after ips, not the field
     * declaration order. Adding, removing or reordering a field here without the same change there
     * shifts every later read.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(appId);
        parcel.writeString(userId);
        parcel.writeInt(appVersionCode);
        parcel.writeInt(sdkVersionCode);
        parcel.writeString(channel);
        parcel.writeLong(dateTime);
        parcel.writeString(scheme);
        parcel.writeString(host);
        // Boxed fields get a 0/1 presence byte first, so a null survives the round trip. Without
        // it, writeInt(port) would throw on unboxing a null.
        if (port == null) {
            parcel.writeByte((byte) 0);
        } else {
            parcel.writeByte((byte) 1);
            parcel.writeInt(port);
        }
        parcel.writeString(path);
        parcel.writeStringList(ips);
        if (netCode == null) {
            parcel.writeByte((byte) 0);
        } else {
            parcel.writeByte((byte) 1);
            parcel.writeInt(netCode);
        }
        if (dns == null) {
            parcel.writeByte((byte) 0);
        } else {
            parcel.writeByte((byte) 1);
            parcel.writeLong(dns);
        }
        if (handShake == null) {
            parcel.writeByte((byte) 0);
        } else {
            parcel.writeByte((byte) 1);
            parcel.writeLong(handShake);
        }
        if (connect == null) {
            parcel.writeByte((byte) 0);
        } else {
            parcel.writeByte((byte) 1);
            parcel.writeLong(connect);
        }
        if (requestDataSend == null) {
            parcel.writeByte((byte) 0);
        } else {
            parcel.writeByte((byte) 1);
            parcel.writeLong(requestDataSend);
        }
        if (responseFirstByte == null) {
            parcel.writeByte((byte) 0);
        } else {
            parcel.writeByte((byte) 1);
            parcel.writeLong(responseFirstByte);
        }
        if (responseAllByte == null) {
            parcel.writeByte((byte) 0);
        } else {
            parcel.writeByte((byte) 1);
            parcel.writeLong(responseAllByte);
        }
        if (allDuration == null) {
            parcel.writeByte((byte) 0);
        } else {
            parcel.writeByte((byte) 1);
            parcel.writeLong(allDuration);
        }
        parcel.writeByte((byte) (isSuccess ? 1 : 0));
        parcel.writeString(errorMsg);
        parcel.writeString(errorMsgDesc);
        if (lastRequestHeadLength == null) {
            parcel.writeByte((byte) 0);
        } else {
            parcel.writeByte((byte) 1);
            parcel.writeLong(lastRequestHeadLength);
        }
        if (lastRequestBodyLength == null) {
            parcel.writeByte((byte) 0);
        } else {
            parcel.writeByte((byte) 1);
            parcel.writeLong(lastRequestBodyLength);
        }
        if (lastResponseByteLength == null) {
            parcel.writeByte((byte) 0);
        } else {
            parcel.writeByte((byte) 1);
            parcel.writeLong(lastResponseByteLength);
        }
    }
}
