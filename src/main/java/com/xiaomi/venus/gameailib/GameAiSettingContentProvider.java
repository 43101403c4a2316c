/*
 * Serves AI settings to other apps through ContentProvider.call, and that is its only working
 * entry point, because the query, insert, update, delete and getType overrides return null or 0.
 * Each call first waits a bounded time for VenusAiCore to finish initialising. It then dispatches
 * on the method string to a handler, which reads its arguments from the extras Bundle, records a
 * tracking event, and asks AiSettingsManager or PermissionUtils for the result. Every reply is a
 * Bundle with an int "code", where 0 means success, plus either a "data" value or a "msg" string.
 */
package com.xiaomi.venus.gameailib;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.xiaomi.venus.gameaibaselib.VenusAiCore;
import com.xiaomi.venus.gameaibaselib.event_track.EventTrackManager;
import com.xiaomi.venus.gameaibaselib.settings.AiSettingsManager;
import com.xiaomi.venus.gameaibaselib.utils.LogUtils;
import com.xiaomi.venus.gameaibaselib.utils.PermissionUtils;

import java.util.HashMap;
import java.util.Map;

public class GameAiSettingContentProvider extends ContentProvider {
    private static final String TAG = "GameAiSettingContentProvider";

    private static final String METHOD_CHECK_ALERT_WINDOW_PERMISSION = "checkAlertWindowPermissionMethod";
    private static final String METHOD_GET_AI_CLOUD_SETTINGS = "getAiCloudSettingsMethod";
    private static final String METHOD_CHANGE_AI_SETTING = "changeAiSettingMethod";
    private static final String METHOD_GET_AI_SETTINGS = "getAiSettingsMethod";
    private static final String METHOD_GET_GAMEID_BY_PACKAGENAME = "getGameIdbyPackageName";

    private static final String METHOD_RESPONSE_PARAM_DATA = "data";
    private static final String METHOD_RESPONSE_PARAM_CODE = "code";
    private static final String METHOD_RESPONSE_PARAM_MSG = "msg";

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        return 0;
    }

    @Override
    public Bundle call(String authority, String method, String arg, Bundle extras) {
        // Start time for measuring how long the caller was blocked waiting for initialisation.
        long time = SystemClock.elapsedRealtime();
        waitForInit();
        // Checked again because waitForInit can give up after its retries without initialisation
        // having finished; the caller then gets code -1.
        if (!VenusAiCore.finishInit()) {
            LogUtils.e(TAG, "VenusGameAi init not finish duration=" + (SystemClock.elapsedRealtime() - time));
            return createFailResponse(-1, "VenusGameAi init not finish");
        }
        long duration = SystemClock.elapsedRealtime() - time;
        // Only waits longer than 10 ms are logged, so the usual already-initialised case stays
        // quiet.
        if (duration > 10) {
            LogUtils.d(TAG, "等待VenusGameAi初始化耗时=" + duration);
        }
        if (METHOD_CHECK_ALERT_WINDOW_PERMISSION.equals(method)) {
            return checkAlertWindowPermission(extras);
        } else if (METHOD_GET_AI_CLOUD_SETTINGS.equals(method)) {
            return getAiCloudSettings(extras);
        } else if (METHOD_GET_AI_SETTINGS.equals(method)) {
            return getAiSettings(extras);
        } else if (METHOD_CHANGE_AI_SETTING.equals(method)) {
            return changeAiSettingOperateConfig(extras);
        } else if (METHOD_GET_GAMEID_BY_PACKAGENAME.equals(method)) {
            return getGameIdbyPackageName(extras);
        } else {
            // Method names not listed above go to the base ContentProvider handling.
            return super.call(authority, method, arg, extras);
        }
    }

    /**
     * Polls VenusAiCore.finishInit up to 20 times with a 20 ms sleep between checks, so it blocks
     * for about 400 ms at most. If init is already done on the first check, it returns with no
     * sleep. If init became ready only after waiting, it sleeps one more 20 ms before returning;
     * for example, ready on the third check means 20 + 20 + 20 = 60 ms. Interrupts are swallowed
     * and polling continues.
     */
    private void waitForInit() {
        int count = 0;
        final int maxTry = 20;
        while (count < maxTry) {
            count++;
            if (VenusAiCore.finishInit()) {
                if (count > 1) {
                    try {
                        Thread.sleep(20);
                    } catch (InterruptedException e) {
                    }
                }
                break;
            } else {
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                }
            }
        }
    }

    /***
     * 获取AI设置列表
     */
    private Bundle getAiSettings(Bundle bundle) {
        if (bundle == null) {
            return createFailResponse(-1, "param bundle is null");
        }
        try {
            // A missing "id" gives null, which is passed unchanged to tracking and to getSettings.
            String id = bundle.getString("id");
            trackEventSetting(METHOD_GET_AI_SETTINGS, id, null, null, null);
            // The settings object is serialised to a JSON string with Gson and returned under
            // "data".
            return createSuccessResponse(new Gson().toJson(AiSettingsManager.getInstance().getSettings(id)));
        } catch (Exception e) {
            // Any exception from lookup or serialisation becomes code -2, with the exception text
            // as the message.
            return createFailResponse(-2, e.toString());
        }

    }

    /***
     * 同步云控的配置，并返回设置
     */
    private Bundle getAiCloudSettings(Bundle bundle) {
        if (bundle == null) {
            return createFailResponse(-1, "param bundle is null");
        }
        try {
            String id = bundle.getString("id");
            trackEventSetting(METHOD_GET_AI_CLOUD_SETTINGS, id, null, null, null);
            // The cloud sync runs before the settings are read, so the settings it produces are
            // the ones that get serialised and returned.
            AiSettingsManager.getInstance().syncCloudConfigUpdate(getContext());
            return createSuccessResponse(new Gson().toJson(AiSettingsManager.getInstance().getSettings(id)));
        } catch (Exception e) {
            return createFailResponse(-2, e.toString());
        }

    }

    /***
     * 修改配置
     */
    private Bundle changeAiSettingOperateConfig(Bundle bundle) {
        if (bundle == null) {
            return createFailResponse(-1, "param bundle is null");
        }
        try {
            String id = bundle.getString("id");
            String settingName = bundle.getString("settingName");
            // A missing "settingValue" defaults to Integer.MIN_VALUE, which is passed on as is and
            // tracked as the string "-2147483648".
            int settingValue = bundle.getInt("settingValue", Integer.MIN_VALUE);
            trackEventSetting(METHOD_CHANGE_AI_SETTING, id, null, settingName, String.valueOf(settingValue));
            // The manager's result is returned through its toString(); a null result throws here
            // and is reported as code -2.
            return createSuccessResponse(AiSettingsManager.getInstance()
                    .changeSettingOperateConfig(getContext(), id, settingName, settingValue).toString());
        } catch (Exception e) {
            return createFailResponse(-2, e.toString());
        }
    }

    /**
     * Ignores the extras entirely and replies with a boolean "data" value instead of a string.
     */
    private Bundle checkAlertWindowPermission(Bundle bundle) {
        trackEventSetting(METHOD_CHECK_ALERT_WINDOW_PERMISSION, null, null, null, null);
        boolean hasPermission = PermissionUtils.checkSystemAlertWindowPermission(getContext());
        return createSuccessResponse(hasPermission);
    }

    /***
     * 根据packageName找到游戏id
     */
    private Bundle getGameIdbyPackageName(Bundle bundle) {
        if(bundle == null){
            // A null bundle gives code -2 here, while the other handlers use -1 for the same case.
            return createFailResponse(-2,"param bundle is null");
        }
        try {
            String packageName = bundle.getString("packageName");
            if (TextUtils.isEmpty(packageName)){
                return createFailResponse(-2,"packageName is null");
            }
            trackEventSetting(METHOD_GET_GAMEID_BY_PACKAGENAME, null, packageName, null, null);
            String gameId = AiSettingsManager.getInstance().checkGameIdByPackageName(getContext(), packageName);
            if (TextUtils.isEmpty(gameId)) {
                // Code -1 separates a valid but unknown package from bad input, which uses -2.
                return createFailResponse(-1,"packageName is not support");
            } else {
                return createSuccessResponse(gameId);
            }
        } catch (Exception e) {
            return createFailResponse(-2, e.toString());
        }
    }

    /**
     * Boolean variant; callers must know from the method name whether "data" holds a boolean or a
     * string.
     */
    private Bundle createSuccessResponse(boolean data) {
        Bundle bundle = new Bundle();
        bundle.putInt(METHOD_RESPONSE_PARAM_CODE, 0);
        bundle.putBoolean(METHOD_RESPONSE_PARAM_DATA, data);
        return bundle;
    }

    private Bundle createSuccessResponse(String jsonData) {
        Bundle bundle = new Bundle();
        bundle.putInt(METHOD_RESPONSE_PARAM_CODE, 0);
        bundle.putString(METHOD_RESPONSE_PARAM_DATA, jsonData);
        return bundle;
    }

    /**
     * Failure replies carry no "data" key, only "code" and "msg".
     */
    private Bundle createFailResponse(int code, String msg) {
        Bundle bundle = new Bundle();
        bundle.putInt(METHOD_RESPONSE_PARAM_CODE, code);
        bundle.putString(METHOD_RESPONSE_PARAM_MSG, msg);
        return bundle;
    }

    /**
     * Builds the event map with "method" always present and adds each optional field only when it
     * is non-empty. A null gameId therefore leaves out "game_id" rather than recording an empty
     * value.
     */
    private void trackEventSetting(String method, String gameId, String packageName, String featureKey, String settingValue) {
        Map<String, Object> map = new HashMap<>();
        map.put("method", method);
        if (!TextUtils.isEmpty(gameId)) {
            map.put("game_id", gameId);
        }
        if (!TextUtils.isEmpty(packageName)) {
            map.put("pkg_name", packageName);
        }

        if (!TextUtils.isEmpty(featureKey)) {
            map.put("feature_key", featureKey);
        }
        if (!TextUtils.isEmpty(settingValue)) {
            map.put("settingValue", settingValue);
        }
        EventTrackManager.getInstance().trackEventSetting(map);
    }
}
