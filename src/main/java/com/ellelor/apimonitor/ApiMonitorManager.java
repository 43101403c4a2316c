package com.ellelor.apimonitor;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.ellelor.apimonitor.bean.ApiMonitorDataBean;
import com.ellelor.apimonitor.bean.NetState;

/**
 * Receives the data of every monitored HTTP call and hands it, with the current network, to the
 * listener given at init. Before init the calls are still measured; their data is only logged.
 */
public class ApiMonitorManager {
    private static final String TAG = "ApiMonitorManager";
    private static final int SDK_VERSION_CODE = 1;

    public static boolean showLog = false;

    private volatile Context mContext;
    private volatile String mAppId;
    private volatile String mChannel;
    private volatile int mAppVersionCode;
    private volatile OnMonitorDataListener mListener;

    public interface OnMonitorDataListener {
        void onMonitorData(ApiMonitorDataBean data, NetState netState, boolean success);
    }

    private static final class InstanceHolder {
        static final ApiMonitorManager instance = new ApiMonitorManager();
    }

    public static ApiMonitorManager getInstance() {
        return InstanceHolder.instance;
    }

    private ApiMonitorManager() {
    }

    public void init(Context context, String appId, int appVersionCode, String channel, OnMonitorDataListener listener) {
        mContext = context.getApplicationContext();
        mAppId = appId;
        mAppVersionCode = appVersionCode;
        mChannel = channel;
        mListener = listener;
    }

    public String getAppId() {
        return mAppId;
    }

    public String getUserId() {
        return null;
    }

    public int getAppVersionCode() {
        return mAppVersionCode;
    }

    public int getSdkVersionCode() {
        return SDK_VERSION_CODE;
    }

    public String getChannel() {
        return mChannel;
    }

    public void printLogD(String tag, String msg) {
        Log.d(tag, msg);
    }

    public void printLogW(String tag, String msg) {
        Log.w(tag, msg);
    }

    public void sendMonitorSuccessData(ApiMonitorDataBean data) {
        send(data, true);
    }

    public void sendMonitorFailData(ApiMonitorDataBean data) {
        send(data, false);
    }

    private void send(ApiMonitorDataBean data, boolean success) {
        OnMonitorDataListener listener = mListener;
        if (showLog) {
            printLogD(TAG, (success ? "success " : "fail ") + data.getHost() + data.getPath()
                    + " code=" + data.getNetCode() + " duration=" + data.getAllDuration());
        }
        if (listener != null) {
            listener.onMonitorData(data, getNetState(), success);
        }
    }

    private NetState getNetState() {
        Context context = mContext;
        if (context == null) {
            return NetState.UNKNOWN;
        }
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            if (info == null || !info.isConnected()) {
                return NetState.NOT_CONNECTED;
            }
            switch (info.getType()) {
                case ConnectivityManager.TYPE_WIFI:
                    return NetState.WIFI;
                case ConnectivityManager.TYPE_ETHERNET:
                    return NetState.ETHERNET;
                case ConnectivityManager.TYPE_MOBILE:
                    return getMobileState(info.getSubtype());
                default:
                    return NetState.UNKNOWN;
            }
        } catch (Exception e) {
            return NetState.UNKNOWN;
        }
    }

    private NetState getMobileState(int subtype) {
        switch (subtype) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_GSM:
                return NetState.MOBILE_2G;
            case TelephonyManager.NETWORK_TYPE_LTE:
                return NetState.MOBILE_4G;
            case TelephonyManager.NETWORK_TYPE_NR:
                return NetState.MOBILE_5G;
            case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                return NetState.UNKNOWN;
            default:
                return NetState.MOBILE_3G;
        }
    }
}
