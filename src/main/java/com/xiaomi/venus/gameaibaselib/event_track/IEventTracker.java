/*
 * Contract shared by both trackers: init sets a tracker up and getAppId reports its id. Of the two
 * implementations here, one handles named events and the other handles service-quality events, and
 * each does nothing for the other kind.
 */
package com.xiaomi.venus.gameaibaselib.event_track;

import android.content.Context;

import androidx.annotation.NonNull;

import com.ellelor.apimonitor.bean.ApiMonitorDataBean;
import com.ellelor.apimonitor.bean.NetState;

import java.util.Map;

interface IEventTracker {
    void init(@NonNull Context context, String channelName);
    String getAppId();
    void track(@NonNull String eventname, @NonNull Map<String, Object> params);
    void trackServiceQualityEvent(@NonNull ApiMonitorDataBean event, @NonNull NetState state, boolean result);
}
