package com.xiaomi.venus.gameaibaselib.bean.net;

/**
 * Envelope of the game center server's replies: retCode 0 is success, data holds the result.
 */
public class NetGameCenterResponse<T> {

    public static final int CODE_SUCCESS = 0;

    private int retCode;
    private String errMsg;
    private T data;

    public NetGameCenterResponse() {
    }

    public NetGameCenterResponse(int retCode, String errMsg, T data) {
        this.retCode = retCode;
        this.errMsg = errMsg;
        this.data = data;
    }

    public static <T> NetGameCenterResponse<T> createError(int retCode, String errMsg) {
        return new NetGameCenterResponse<>(retCode, errMsg, null);
    }

    public boolean isSuccess() {
        return retCode == CODE_SUCCESS;
    }

    public int getRetCode() {
        return retCode;
    }

    public String getErrMsg() {
        return errMsg;
    }

    public T getData() {
        return data;
    }
}
