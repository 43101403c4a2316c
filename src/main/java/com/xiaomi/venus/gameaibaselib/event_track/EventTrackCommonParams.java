/*
 * Keeps one static map of per-game properties that updateDyCommonParams fills and that OneTracker
 * reads through its dynamic common property supplier. The getter returns the map object itself, so
 * later updates reach the tracker without registering again.
 */
package com.xiaomi.venus.gameaibaselib.event_track;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.xiaomi.venus.gameaibaselib.settings.AiSettingsManager;
import com.xiaomi.venus.gameaibaselib.utils.LogUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class EventTrackCommonParams {
    private static final String TAG = "EventTrackCommonParams";

    private static final Map<String, Object> dyCommonParams = new HashMap<>();

    /**
     * you should call updateDyCommonParams before to fill game_id, pkg_name and ai_sessionid
     *
     * @return dynamic common params
     */
    @NonNull
    public static Map<String, Object> getDyCommonParams() {
        return dyCommonParams;
    }

    /**
     * An exception or an empty game id returns early and keeps the previous values. Otherwise all
     * three keys are overwritten, and every call makes a new session id, even for the same
     * package.
     */
    public static void updateDyCommonParams(
            @NonNull Context context, @NonNull String packageName) {
        String game_id = null;
        try {
            game_id = AiSettingsManager.getInstance().checkGameIdByPackageName(context, packageName);
        } catch (Exception e) {
            LogUtils.e(TAG, "checkGameIdByPackageName failed" + e.getMessage());
        }
        if (TextUtils.isEmpty(game_id)) {
            LogUtils.e(TAG, "updateDyCommonParams: gameId is empty");
            return;
        }
        dyCommonParams.put("game_id", game_id);
        dyCommonParams.put("pkg_name", packageName);
        dyCommonParams.put("ai_sessionid", UUID.randomUUID().toString());
    }
}
