/*
 * Pairs a session id with the monotonic elapsedRealtime clock at construction, so a session's age
 * can be measured regardless of wall-clock changes.
 */
package com.xiaomi.venus.gameaitmgplib.bean.tempdata;

import android.os.SystemClock;

public class TmgpSessionDetail {

    private String id;
    private long createTime;

    public TmgpSessionDetail(String id) {
        this.id = id;
        this.createTime = SystemClock.elapsedRealtime();
    }

    public String getId() {
        return id;
    }

    public long getCreateTime() {
        return createTime;
    }
}
