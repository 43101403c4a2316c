package com.xiaomi.venus.gameaibaselib.bean.net;

/**
 * Result of an on-device model, parsed (Gson) from the model's JSON reply: code 0 is success.
 */
public class LocalModelResponse<T> {

    private int code;
    private String msg;
    private T data;

    public LocalModelResponse(int code, String msg, T data) {
        this.code = code;
        this.msg = msg;
        this.data = data;
    }

    public boolean isSuccess() {
        return code == 0;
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
