/*
 * Keeps one JSON-encoded usage-guide record per game id in a shared preferences file, through a
 * single lazily created instance. Reads decode the stored string with Gson and, when nothing
 * usable is stored, write and return a default record, so later reads see that same record. Writes
 * serialise the whole record and overwrite the entry. The preferences file name switches between a
 * debug name and a release name according to the environment flag.
 */
package com.xiaomi.venus.gameaibaselib.manager;

import android.content.Context;

import com.google.gson.Gson;
import com.xiaomi.venus.gameaibaselib.GameAiEnvConstants;
import com.xiaomi.venus.gameaibaselib.bean.GameUsageGuideData;
import com.xiaomi.venus.gameaibaselib.utils.SharedPreferenceUtils;

public class GameUsageGuideDataManager {
    /**
     * Appended to the game id to form the key, so id 42 maps to "42_usage_guide_text".
     */
    private static final String SUFFIX_USAGE_GUIDE_TEXT = "_usage_guide_text";

    private static final String GAMEAI_SP_FILE = GameAiEnvConstants.NET_DEBUG_ENV
            ? "venus_gameai_setting_config_debug" : "venus_gameai_setting_config";


/**
 * The holder class defers creating the instance until getInstance is first called, and JVM class
 * initialisation makes that creation happen once.
 */
private static final class InstanceHolder {
    static final GameUsageGuideDataManager instance = new GameUsageGuideDataManager();
}

    public static GameUsageGuideDataManager getInstance() {
        return InstanceHolder.instance;
    }

    private GameUsageGuideDataManager() {
    }


    /**
     * 获取游戏使用说明UI需要的信息
     */
    public GameUsageGuideData getGameUsageGuideDataSpByGameId(Context context, String gameId) {
        String key = gameId + SUFFIX_USAGE_GUIDE_TEXT;
        // A missing key yields an empty string, which Gson decodes as null, so the method falls
        // through to the default record.
        String gameUsageGuideDataStr = getSpString(context, key, null);
        GameUsageGuideData gameUsageGuideData = null;
        try {
            Gson gson = new Gson();
            gameUsageGuideData = gson.fromJson(gameUsageGuideDataStr, GameUsageGuideData.class);
        } catch (Exception e) {
        }
        // Reached for missing, empty or unparseable data; the default is stored so that its
        // timestamp stays fixed across reads.
        if (gameUsageGuideData == null) {
            gameUsageGuideData = new GameUsageGuideData(false, System.currentTimeMillis(), -1L, 0);
            updateGameUsageGuideDataSpByGameId(context, gameId, gameUsageGuideData);
        }
        return gameUsageGuideData;
    }

    /**
     * 本地插入一条已经确认了的游戏使用记录
     */
    public void insertOpenedGameUsageGuideDataSpByGameId(Context context, String gameId) {
        // Overwrites any existing record for the game rather than merging with it.
        GameUsageGuideData gameUsageGuideData = new GameUsageGuideData(true);
        updateGameUsageGuideDataSpByGameId(context, gameId, gameUsageGuideData);
    }

    /**
     * 更新数据
     */
    public void updateGameUsageGuideDataSpByGameId(Context context, String gameId, GameUsageGuideData gameUsageGuideData) {
        Gson gson = new Gson();
        String gameUsageGuideDataStr = gson.toJson(gameUsageGuideData);
        String key = gameId + SUFFIX_USAGE_GUIDE_TEXT;
        setSpString(context, key, gameUsageGuideDataStr);
    }

    /**
     * SP获取
     *
     * @param defaultValue 如果sp未找到key则默认返回的value
     */
    private String getSpString(Context context, String key, String defaultValue) {
        // A null default becomes an empty string so the preference helper always receives a
        // non-null value.
        if (defaultValue == null) {
            defaultValue = "";
        }
        return SharedPreferenceUtils.getSpString(context, GAMEAI_SP_FILE, key, defaultValue);
    }

    /**
     * SP设置
     */
    private void setSpString(Context context, String key, String value) {
        if (value == null) {
            value = "";
        }
        SharedPreferenceUtils.setSpString(context, GAMEAI_SP_FILE, key, value);
    }

}
