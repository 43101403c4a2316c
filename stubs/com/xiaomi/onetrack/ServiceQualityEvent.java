/*
 * Stand-in for the OneTrack analytics SDK's network quality event (see OneTrack.java): a plain
 * value holder.
 */
package com.xiaomi.onetrack;

public class ServiceQualityEvent {

    public enum ResultType {
        SUCCESS,
        FAILED
    }

    public String scheme;
    public String host;
    public Integer port;
    public String path;
    public String[] ips;
    public Integer responseCode;
    public ResultType resultType;
    public Long dnsLookupTime;
    public Long tcpConnectTime;
    public String exceptionTag;
    public Long handshakeTime;
    public Long requestDataSendTime;
    public Long receiveFirstByteTime;
    public Long receiveAllByteTime;
    public Long duration;
    public String netSdkVersion;
    public long requestTimestamp;
    public OneTrack.NetType requestNetType;

    public static class Builder {
        private final ServiceQualityEvent e = new ServiceQualityEvent();

        public Builder setScheme(String v) { e.scheme = v; return this; }
        public Builder setHost(String v) { e.host = v; return this; }
        public Builder setPort(Integer v) { e.port = v; return this; }
        public Builder setPath(String v) { e.path = v; return this; }
        public Builder setIps(String[] v) { e.ips = v; return this; }
        public Builder setResponseCode(Integer v) { e.responseCode = v; return this; }
        public Builder setResultType(ResultType v) { e.resultType = v; return this; }
        public Builder setDnsLookupTime(Long v) { e.dnsLookupTime = v; return this; }
        public Builder setTcpConnectTime(Long v) { e.tcpConnectTime = v; return this; }
        public Builder setExceptionTag(String v) { e.exceptionTag = v; return this; }
        public Builder setHandshakeTime(Long v) { e.handshakeTime = v; return this; }
        public Builder setRequestDataSendTime(Long v) { e.requestDataSendTime = v; return this; }
        public Builder setReceiveFirstByteTime(Long v) { e.receiveFirstByteTime = v; return this; }
        public Builder setReceiveAllByteTime(Long v) { e.receiveAllByteTime = v; return this; }
        public Builder setDuration(Long v) { e.duration = v; return this; }
        public Builder setNetSdkVersion(String v) { e.netSdkVersion = v; return this; }
        public Builder setRequestTimestamp(long v) { e.requestTimestamp = v; return this; }
        public Builder setRequestNetType(OneTrack.NetType v) { e.requestNetType = v; return this; }

        public ServiceQualityEvent build() {
            return e;
        }
    }
}
