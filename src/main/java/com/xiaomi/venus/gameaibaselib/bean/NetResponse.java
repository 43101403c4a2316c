package com.xiaomi.venus.gameaibaselib.bean;

/**
 * Envelope of the game-AI server's replies: code 0 is success, data holds the result.
 * Local errors use negative codes (see createError's callers).
 */
public class NetResponse<T> {

    public static final int CODE_SUCCESS = 0;

    private int code;
    private String msg;
    private T data;

    public NetResponse() {
    }

    public NetResponse(int code, String msg, T data) {
        this.code = code;
        this.msg = msg;
        this.data = data;
    }

    public static <T> NetResponse<T> createError(int code, String msg) {
        return new NetResponse<>(code, msg, null);
    }

    public boolean isSuccess() {
        return code == CODE_SUCCESS;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }
}
