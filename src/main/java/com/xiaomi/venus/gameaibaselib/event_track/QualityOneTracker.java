/*
 * Reports network request metrics to the OneTrack SDK under a separate quality app id, and init
 * builds that SDK instance without common properties. trackServiceQualityEvent copies the fields
 * of an ApiMonitorDataBean into a ServiceQualityEvent, marks it as success or failure from the
 * caller's flag, converts the network state and sends it. Named events passed to track are
 * dropped.
 */
package com.xiaomi.venus.gameaibaselib.event_track;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.ellelor.apimonitor.bean.ApiMonitorDataBean;
import com.ellelor.apimonitor.bean.NetState;
import com.xiaomi.onetrack.Configuration;
import com.xiaomi.onetrack.OneTrack;
import com.xiaomi.onetrack.ServiceQualityEvent;

import java.util.Map;

public class QualityOneTracker implements IEventTracker {
    private static final String APP_ID = "YOUR_ONETRACK_QUALITY_APP_ID";


    private Context mContext;
    private volatile OneTrack mOneTrack;

    @Override
    public void init(@NonNull Context context, String channelName) {
        mContext = context.getApplicationContext();
        // A null or empty channel becomes "default", as in OneTracker.
        if (TextUtils.isEmpty(channelName)) {
            channelName = "default";
        }
        mOneTrack = OneTrack.createInstance(context, new Configuration.Builder()
                .setAppId(APP_ID)
                .setMode(OneTrack.Mode.SDK)
                .setUseCustomPrivacyPolicy(true)
                .setChannel(channelName)
                .build());
        mOneTrack.setCustomPrivacyPolicyAccepted(true);
    }

    @Override
    public void track(@NonNull String eventname, @NonNull Map<String, Object> params) {
        // do nothing
    }

    @Override
    public String getAppId() {
        return APP_ID;
    }

    @Override
    public void trackServiceQualityEvent(@NonNull ApiMonitorDataBean event, @NonNull NetState state, boolean result) {
        // Drops the event before init, or when either argument is null despite the @NonNull marks,
        // since the builder below reads both.
        if (mOneTrack == null || event == null || state == null) {
            return;
        }

        // The ip list is copied into an array sized to the list, and a null list stays null. The
        // result flag alone chooses SUCCESS or FAILED, independent of the response code. The
        // request net type comes from netStateChange and may be null.
        ServiceQualityEvent mEvent = new ServiceQualityEvent.Builder()
                .setScheme(event.getScheme())
                .setHost(event.getHost())
                .setPort(event.getPort())
                .setPath(event.getPath())
                .setIps(event.getIps() == null ? null : event.getIps().toArray(new String[event.getIps().size()]))
                .setResponseCode(event.getNetCode())
                .setResultType(result ? ServiceQualityEvent.ResultType.SUCCESS : ServiceQualityEvent.ResultType.FAILED)
                .setDnsLookupTime(event.getDns())
                .setTcpConnectTime(event.getConnect())
                .setExceptionTag(event.getErrorMsg())
                .setHandshakeTime(event.getHandShake())
                .setRequestDataSendTime(event.getRequestDataSend())
                .setReceiveFirstByteTime(event.getResponseFirstByte())
                .setReceiveAllByteTime(event.getResponseAllByte())
                .setDuration(event.getAllDuration())
                .setNetSdkVersion("3.12.1")
                .setRequestTimestamp(event.getDateTime())
                .setRequestNetType(netStateChange(state))
                .build();
        mOneTrack.trackServiceQualityEvent(mEvent);
    }

    /**
     * Maps each of the eight listed NetState values to the OneTrack NetType of the same name, for
     * example WIFI to WIFI. A null or any other value gives null, which the builder receives as
     * is.
     */
    private OneTrack.NetType netStateChange(NetState state) {
        if (state == null) {
            return null;
        }
        if (state == NetState.NOT_CONNECTED) {
            return OneTrack.NetType.NOT_CONNECTED;
        } else if (state == NetState.UNKNOWN) {
            return OneTrack.NetType.UNKNOWN;
        } else if (state == NetState.ETHERNET) {
            return OneTrack.NetType.ETHERNET;
        } else if (state == NetState.WIFI) {
            return OneTrack.NetType.WIFI;
        } else if (state == NetState.MOBILE_2G) {
            return OneTrack.NetType.MOBILE_2G;
        } else if (state == NetState.MOBILE_3G) {
            return OneTrack.NetType.MOBILE_3G;
        } else if (state == NetState.MOBILE_4G) {
            return OneTrack.NetType.MOBILE_4G;
        } else if (state == NetState.MOBILE_5G) {
            return OneTrack.NetType.MOBILE_5G;
        } else {
            return null;
        }
    }
}
