/*
 * Sends named events through the OneTrack SDK under the general app id. init builds the SDK
 * instance, then attaches fixed properties and a supplier that returns the shared per-game map
 * from EventTrackCommonParams. The fixed properties are version codes read once, at init. track
 * forwards events to the instance, and service-quality calls are ignored.
 */
package com.xiaomi.venus.gameaibaselib.event_track;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.ellelor.apimonitor.bean.ApiMonitorDataBean;
import com.ellelor.apimonitor.bean.NetState;
import com.xiaomi.onetrack.Configuration;
import com.xiaomi.onetrack.OneTrack;
import com.xiaomi.venus.gameaibaselib.utils.PackageUtils;

import java.util.HashMap;
import java.util.Map;

public class OneTracker implements IEventTracker {
    private static final String APP_ID = "YOUR_ONETRACK_APP_ID";


    private Context mContext;
    private volatile OneTrack mOneTrack;

    @Override
    public void init(@NonNull Context context, String channelName) {
        mContext = context.getApplicationContext();
        // A null or empty channel becomes "default" before it goes into the configuration.
        if (TextUtils.isEmpty(channelName)) {
            channelName = "default";
        }
        mOneTrack = OneTrack.createInstance(context, new Configuration.Builder()
                .setAppId(APP_ID)
                .setMode(OneTrack.Mode.SDK)
                .setUseCustomPrivacyPolicy(true)
                .setChannel(channelName)
                .build());
        // Custom privacy handling is enabled in the configuration above, and acceptance is set
        // here before any properties or events.
        mOneTrack.setCustomPrivacyPolicyAccepted(true);
        mOneTrack.setCommonProperty(getCommonProperty());
        mOneTrack.setDynamicCommonProperty((environment) -> EventTrackCommonParams.getDyCommonParams());
    }

    /**
     * Builds the fixed properties from three version codes: this app's and those of two other
     * packages. It reads mContext, so it must run after init sets that field.
     */
    private Map<String, Object> getCommonProperty() {
        Map<String, Object> commonParams = new HashMap<>();
        commonParams.put("ai_ver", PackageUtils.getVersionCode(mContext, mContext.getPackageName()));
        commonParams.put("joyose_ver", PackageUtils.getVersionCode(mContext, "com.xiaomi.joyose"));
        commonParams.put("gc_ver", PackageUtils.getVersionCode(mContext, "com.xiaomi.gamecenter"));

        return commonParams;
    }

    @Override
    public void track(@NonNull String eventname, @NonNull Map<String, Object> params) {
        if (mOneTrack == null) {
            return;
        }
        mOneTrack.track(eventname, params);
    }

    @Override
    public String getAppId() {
        return APP_ID;
    }

    @Override
    public void trackServiceQualityEvent(@NonNull ApiMonitorDataBean event, @NonNull NetState state, boolean result) {
        //do nothing
    }
}
