/*
 * Caches one BP model detail for ten minutes after construction or the last set. The getter
 * returns null and drops the cached value once that window passes.
 */
package com.xiaomi.venus.gameaitmgplib.bean.tempdata.bp;

import android.os.SystemClock;

import com.xiaomi.venus.gameaitmgplib.bean.model.TmgpLocalBpModelDetail;

public class BpTempData {

    /**
     * 1000 * 60 * 10 = 600000 ms.
     */
    private static final long MAX_VALID = 1000 * 60 * 10;

    private TmgpLocalBpModelDetail tmgpLocalBpModelDetail;
    private long lastUpdateTimestamp;


    public BpTempData() {
        this.lastUpdateTimestamp = SystemClock.elapsedRealtime();
    }

    public synchronized TmgpLocalBpModelDetail getTmgpLocalBpModelDetail() {
        if (isValid()) {
            return tmgpLocalBpModelDetail;
        }
        // Expiry clears the value without refreshing the timestamp, so only a later set makes the
        // cache usable again.
        this.tmgpLocalBpModelDetail = null;
        return null;
    }

    public synchronized void setTmgpLocalBpModelDetail(TmgpLocalBpModelDetail tmgpLocalBpModelDetail) {
        this.tmgpLocalBpModelDetail = tmgpLocalBpModelDetail;
        this.lastUpdateTimestamp = SystemClock.elapsedRealtime();
    }

    public boolean isValid() {
        synchronized (this) {
            // Strictly greater, so data exactly 600000 ms old is still valid. elapsedRealtime is
            // monotonic, so clock changes do not expire data.
            if (SystemClock.elapsedRealtime() - lastUpdateTimestamp > MAX_VALID) {
                return false;
            }
        }
        return true;
    }

}
