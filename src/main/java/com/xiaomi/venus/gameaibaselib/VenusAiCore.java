package com.xiaomi.venus.gameaibaselib;

import android.content.Context;

import com.ellelor.apimonitor.ApiMonitorManager;
import com.xiaomi.venus.gameaibaselib.config.AiConfigManager;
import com.xiaomi.venus.gameaibaselib.event_track.EventTrackManager;
import com.xiaomi.venus.gameaibaselib.settings.AiSettingsManager;
import com.xiaomi.venus.gameaibaselib.utils.LogUtils;

/**
 * Start-up of the game-AI part, called once from the application. The local settings and configs
 * are loaded at once, so every game control finds them; device data, event tracking and the HTTP
 * monitor are set up on a worker thread, after which finishInit() is true.
 */
public class VenusAiCore {
    private static final String TAG = "VenusAiCore";

    private static volatile boolean sInitStarted = false;
    private static volatile boolean sFinishInit = false;

    public static void init(Context context) {
        synchronized (VenusAiCore.class) {
            if (sInitStarted) {
                return;
            }
            sInitStarted = true;
        }
        final Context appContext = context.getApplicationContext();
        AiSettingsManager.getInstance().initSettingData(appContext);
        AiConfigManager.getInstance().initConfigData(appContext);
        new Thread("VenusAiCoreInit") {
            @Override
            public void run() {
                CommonDataManager.getInstance().init(appContext);
                EventTrackManager.getInstance().init(appContext, null);
                ApiMonitorManager.getInstance().init(appContext,
                        EventTrackManager.getInstance().getQualityTrackerAppId(),
                        CommonDataManager.getInstance().getPackageVersionCode(), null,
                        (data, netState, success) -> EventTrackManager.getInstance()
                                .trackServiceQualityEvent(data, netState, success));
                sFinishInit = true;
                LogUtils.d(TAG, "init finish");
            }
        }.start();
    }

    public static boolean finishInit() {
        return sFinishInit;
    }
}
