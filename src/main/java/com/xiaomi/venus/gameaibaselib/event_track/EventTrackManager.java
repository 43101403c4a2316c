/*
 * Routes analytics events from the app to two trackers: a general one that sends named events with
 * a parameter map, and a quality one that only takes network service-quality data. A lazily built
 * singleton holds both trackers, and init must run first, because every tracking method returns
 * silently while its tracker field is still null. Most methods pass the caller's map straight
 * through under a fixed event name. A few build the map from their arguments and add optional
 * string fields only when those are non-empty.
 */
package com.xiaomi.venus.gameaibaselib.event_track;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.ellelor.apimonitor.bean.ApiMonitorDataBean;
import com.ellelor.apimonitor.bean.NetState;
import com.xiaomi.venus.gameaibaselib.settings.AiSettingsManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EventTrackManager {
    private static final String EVENT_NAME_GAI_ACT = "GAI_ACT";
    private static final String EVENT_NAME_EVENT_CLICK = "EVENT_CLICK";
    private static final String EVENT_NAME_EVENT_EXPOSE = "EVENT_EXPOSE";
    private static final String EVENT_NAME_EVENT_NOTIFY = "EVENT_NOTIFY";
    private static final String EVENT_NAME_EVENT_SCREENSHOT = "EVENT_SCREENSHOT";
    private static final String EVENT_NAME_EVENT_ERROR = "EVENT_ERROR";
    private static final String EVENT_NAME_EVENT_CVA = "EVENT_CVA";
    private static final String EVENT_NAME_TMGP_EVENT_MATCH = "EVENT_MATCH";
    private static final String EVENT_NAME_EVENT_ERROR_REPORT = "EVENT_ERROR_REPORT";
    private static final String EVNET_NAME_GAI_SER_ACT = "GAI_SER_ACT";
    private static final String EVENT_NAME_EVENT_ACT = "EVENT_ACT";
    private static final String EVENT_NAME_EVENT_SETTING = "EVENT_SETTING";
    private static final String EVENT_NAME_EVENT_ADAPTER_CONTROL = "EVENT_ADAPTER_CONTROL";
    private static final String EVENT_NAME_NOTIFY_CLICK = "NOTIFY_CLICK";
    private static final String EVENT_NAME_NOTIFY_EXPOSE = "NOTIFY_EXPOSE";

    private Context mContext;
    private volatile IEventTracker mEventTracker;
    private volatile IEventTracker mQualityEventTracker;
    private static volatile EventTrackManager mInstance;

    /**
     * Uses double-checked locking: the volatile field keeps another thread from seeing a
     * half-built instance, and the lock lets only one thread construct it.
     */
    public static EventTrackManager getInstance() {
        if (mInstance == null) {
            synchronized (EventTrackManager.class) {
                if (mInstance == null) {
                    mInstance = new EventTrackManager();
                }
            }
        }

        return mInstance;
    }

    private EventTrackManager() {
    }

    /**
     * Stores the application context for later settings lookups and creates fresh trackers on
     * every call, so a second init replaces both trackers. A null channelName is allowed, because
     * each tracker falls back to "default".
     */
    public void init(@NonNull Context context, String channelName) {
        mContext = context.getApplicationContext();
        // create event tracker
        mEventTracker = new OneTracker();
        mEventTracker.init(context, channelName);
        // create quality event tracker
        mQualityEventTracker = new QualityOneTracker();
        mQualityEventTracker.init(context, channelName);
    }

    /**
     * Returns an empty string instead of null before init, as the quality getter below does, so
     * callers need no null check.
     */
    public String getEventTrackerAppId() {
        if (mEventTracker == null) {
            return "";
        } else {
            return mEventTracker.getAppId();
        }
    }

    public String getQualityTrackerAppId() {
        if (mQualityEventTracker == null) {
            return "";
        } else {
            return mQualityEventTracker.getAppId();
        }
    }

    // 游安服务启动事件
    public void trackGaiSerAct() {
        // Every tracking method starts with this guard, so events sent before init are dropped.
        // The service start event itself carries an empty map.
        if (mEventTracker == null) {
            return;
        }
        Map<String, Object> map = new HashMap<>();
        mEventTracker.track(EVNET_NAME_GAI_SER_ACT, map);
    }

    /**
     * 上报已打开的AI功能列表
     */
    public void trackGAIACT(String gameId) {
        if (mEventTracker == null) {
            return;
        }
        // Joins the opened feature keys with commas. For example, ["a", "b"] builds "a,b," and the
        // deleteCharAt below trims it to "a,b". A null or empty list skips the loop, so
        // feature_key is sent as an empty string.
        StringBuilder featureKeysValues = new StringBuilder();
        List<String> activeFeatureKeys = AiSettingsManager.getInstance().getOpenedAiFunctions(mContext, gameId);

        if (activeFeatureKeys != null && !activeFeatureKeys.isEmpty()) {
            for (String featureKey : activeFeatureKeys) {
                featureKeysValues.append(featureKey).append(",");
            }
            featureKeysValues.deleteCharAt(featureKeysValues.length() - 1);
        }
        Map<String, Object> param = new HashMap<>();
        param.put("feature_key", featureKeysValues.toString());
        mEventTracker.track(EVENT_NAME_GAI_ACT, param);
    }

    // 点击功能入口
    public void trackClick(Map<String, Object> param) {
        if (mEventTracker == null) {
            return;
        }
        // The caller's map is passed on as is, with no null check. The tracker interface marks
        // params @NonNull, so callers must not pass null, and the same holds for the other
        // map-taking methods below.
        mEventTracker.track(EVENT_NAME_EVENT_CLICK, param);
    }

    // 展示功能入口
    public void trackExpose(Map<String, Object> param) {
        if (mEventTracker == null) {
            return;
        }
        mEventTracker.track(EVENT_NAME_EVENT_EXPOSE, param);
    }

    // 点击通知栏入口
    public void trackNotify(Map<String, Object> param) {
        if (mEventTracker == null) {
            return;
        }
        mEventTracker.track(EVENT_NAME_EVENT_NOTIFY, param);
    }

    // 点击通知拉起
    public void trackNotifyClick(Map<String, Object> param) {
        if (mEventTracker == null) {
            return;
        }
        mEventTracker.track(EVENT_NAME_NOTIFY_CLICK, param);
    }

    // 展示通知
    public void trackNotifyExpose(Map<String, Object> param) {
        if (mEventTracker == null) {
            return;
        }
        mEventTracker.track(EVENT_NAME_NOTIFY_EXPOSE, param);
    }

    // 点击功能事件
    public void trackEventACT(Map<String, Object> param) {
        if (mEventTracker == null) {
            return;
        }
        mEventTracker.track(EVENT_NAME_EVENT_ACT, param);
    }

    // 应用设置页开关
    public void trackEventSetting(Map<String, Object> param) {
        if (mEventTracker == null) {
            return;
        }
        mEventTracker.track(EVENT_NAME_EVENT_SETTING, param);
    }

    // 自适应游戏上报
    public void trackEventAdapterControl(Map<String, Object> param) {
        if (mEventTracker == null) {
            return;
        }
        mEventTracker.track(EVENT_NAME_EVENT_ADAPTER_CONTROL, param);
    }

    public void trackScreenShot(int type, String resolution) {
        if (mEventTracker == null) {
            return;
        }
        Map<String, Object> map = new HashMap<>();
        // type is always sent, while resolution is sent only when it is non-null and non-empty, so
        // receivers must treat it as optional.
        map.put("type", type);
        if (!TextUtils.isEmpty(resolution)) {
            map.put("resolution", resolution);
        }
        mEventTracker.track(EVENT_NAME_EVENT_SCREENSHOT, map);
    }

    public void trackCva(String scene, int result, String sessionId, String content) {
        if (mEventTracker == null) {
            return;
        }
        Map<String, Object> map = new HashMap<>();
        // result is always present, while scene, sessionId and content are each added only when
        // non-empty. For example, trackCva(null, 1, "s", "") sends just result and sessionId.
        map.put("result", result);
        if (!TextUtils.isEmpty(scene)) {
            map.put("scene", scene);
        }
        if (!TextUtils.isEmpty(sessionId)) {
            map.put("sessionId", sessionId);
        }
        if (!TextUtils.isEmpty(content)) {
            map.put("content", content);
        }
        mEventTracker.track(EVENT_NAME_EVENT_CVA, map);
    }

    public void trackError(String gameId) {
        if (mEventTracker == null) {
            return;
        }
        Map<String, Object> map = new HashMap<>();
        // With an empty gameId the error event is still sent, just with an empty map.
        if (!TextUtils.isEmpty(gameId)) {
            map.put("game_id", gameId);
        }
        mEventTracker.track(EVENT_NAME_EVENT_ERROR, map);
    }

    // match to ai
    public void trackTmgpMatch(Map<String, Object> param) {
        if (mEventTracker == null) {
            return;
        }
        mEventTracker.track(EVENT_NAME_TMGP_EVENT_MATCH, param);
    }

    public void trackErrorImg(String gameId, String excReport, String cvOutPut,
                              String imgUrl) {
        if (mEventTracker == null) {
            return;
        }
        Map<String, Object> map = new HashMap<>();
        if (!TextUtils.isEmpty(gameId)) {
            map.put("game_id", gameId);
        }
        if (!TextUtils.isEmpty(excReport)) {
            map.put("excReport", excReport);
        }
        if (!TextUtils.isEmpty(cvOutPut)) {
            // The argument cvOutPut is stored under the key cvOutput, and that key spelling is
            // what reaches the tracker.
            map.put("cvOutput", cvOutPut);
        }
        if (!TextUtils.isEmpty(imgUrl)) {
            map.put("imgUrl", imgUrl);
        }
        mEventTracker.track(EVENT_NAME_EVENT_ERROR_REPORT, map);
    }

    public void trackServiceQualityEvent(ApiMonitorDataBean event, NetState state, boolean result) {
        // Goes only to the quality tracker, since the general tracker's version of this method
        // does nothing and the quality tracker ignores plain track calls.
        if (mQualityEventTracker == null) {
            return;
        }
        mQualityEventTracker.trackServiceQualityEvent(event, state, result);
    }
}
