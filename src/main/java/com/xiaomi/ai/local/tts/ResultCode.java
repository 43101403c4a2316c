package com.xiaomi.ai.local.tts;

/**
 * Final code of a synthesis request, handed to ResultListener.onError. OK is 0, which the
 * listeners treat as success; every other code is a distinct non-zero value.
 */
public enum ResultCode {
  OK(0, "ok"),
  NON(1, "no result"),
  CANCEL(2, "canceled"),
  FAILURE(3, "synthesis failed"),
  EXCEPTION(4, "synthesis exception"),
  RELEASE(5, "engine released"),
  INIT(6, "engine not inited"),
  OVER_LIMIT(7, "too many requests");

  private final int code;
  private final String msg;

  ResultCode(int code, String msg) {
    this.code = code;
    this.msg = msg;
  }

  public int getCode() {
    return code;
  }

  public String getMsg() {
    return msg;
  }
}
