package com.xiaomi.migameservice.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.xiaomi.entity.GameLogEntity;
import com.xiaomi.entity.MatchInfo;
import com.xiaomi.entity.VideoInfoEntity;
import com.xiaomi.migameservice.contentprovider.CRHelperMi;
import com.xiaomi.migameservice.contentprovider.GameTimeProvider;
import com.xiaomi.migameservice.ml.datas.FrameResult;

/**
 * Match and video records, kept in the app's own GameTimeProvider through CRHelperMi.
 */
public class DiscoveryHelper {
    private static final String TAG = "DiscoveryHelper";
    private static final Gson sGson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();

    /**
     * The match of this game type that started last, or null.
     */
    public static MatchInfo getLatestMatchInfo(Context context, String gameType) {
        MatchInfo latest = null;
        Cursor cursor = CRHelperMi.queryByGameType(context, GameTimeProvider.TABLE_GAME_INFO_CODE, gameType);
        if (cursor == null) {
            return null;
        }
        try {
            while (cursor.moveToNext()) {
                MatchInfo info = new MatchInfo(cursor);
                if (latest == null || info.startTimestamp > latest.startTimestamp) {
                    latest = info;
                }
            }
        } finally {
            cursor.close();
        }
        return latest;
    }

    public static Uri insertMatchInfo(Context context, MatchInfo matchInfo) {
        return CRHelperMi.insert(context, GameTimeProvider.TABLE_GAME_INFO_CODE, sGson.toJson(matchInfo));
    }

    public static void updateMatchInfo(Context context, MatchInfo matchInfo) {
        CRHelperMi.updateGameInfo(context, sGson.toJson(matchInfo));
    }

    public static void insertVideoInfo(Context context, VideoInfoEntity videoInfo) {
        CRHelperMi.insert(context, GameTimeProvider.TABLE_GAME_INFO_VIDEO_CODE, sGson.toJson(videoInfo));
    }

    public static void LogStateTransfer(Context context, MatchInfo matchInfo, String from, String to) {
        log(matchInfo, GameLogEntity.LogEventType.StateTransfer, from + "->" + to);
    }

    public static void LogFrameResult(Context context, MatchInfo matchInfo, FrameResult frameResult) {
        log(matchInfo, GameLogEntity.LogEventType.NumFrameRet, new Gson().toJson(frameResult));
    }

    private static void log(MatchInfo matchInfo, GameLogEntity.LogEventType type, String data) {
        if (I19tDebug.DEBUG_LOG_SQL) {
            String md5 = matchInfo == null ? null : matchInfo.md5;
            MLog.d(TAG, new Gson().toJson(new GameLogEntity(md5, type, data)));
        }
    }
}
