package com.xiaomi.venus.gameaibaselib.bean.net;

/**
 * Reply of the file store to an upload; no field of it is read.
 */
public class FdsResultResponse {
}
