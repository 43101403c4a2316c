/*
 * Client-side helpers that reach GameTimeProvider through the ContentResolver. getUri maps a table
 * code to the provider's content URI. insert and updateGameInfo wrap a JSON string under the
 * "useless" key, which the provider parses. queryByGameType filters rows by game type.
 */
package com.xiaomi.migameservice.contentprovider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.io.File;

/**
 * Spec: think index before using criteria(where: XX=?)
 */
public class CRHelperMi {
    private static final String SCHEMA = "content://";
    private static final String TAG = "CRHelperMi";

    private static Uri getUri(int tableCode) {
        String name = "";
        switch (tableCode) {
            case GameTimeProvider.TABLE_GAME_INFO_CODE:
                name = GameTimeProvider.TABLE_GAME_INFO_NAME;
                break;
            case GameTimeProvider.TABLE_GAME_INFO_VIDEO_CODE:
                name = GameTimeProvider.TABLE_GAME_INFO_VIDEO_NAME;
                break;
            default:
                name = "";
        }
        // e.g. TABLE_GAME_INFO_VIDEO_CODE yields the scheme and provider authority followed by
        // /game_video, which the provider's UriMatcher maps back to the same code.
        return Uri.parse(SCHEMA + GameTimeProvider.AUTHORITY_CP + File.separator + name);
    }

    /**
     * write data into db
     *
     * @param gsonStr content as json format which you want to insert
     */
    public static Uri insert(Context context, int tableName, String gsonStr) {
        ContentValues values = new ContentValues();
        // The whole JSON travels as one value under this key; the provider reads it back from the
        // same key and turns it into columns.
        values.put("useless", gsonStr);
        return context.getContentResolver().insert(getUri(tableName), values);
    }

    public static int updateGameInfo(Context context, String gsonStr) {
        int affected;
        ContentValues values = new ContentValues();
        // No selection is passed; the provider finds the row by the match_md5 taken from the JSON
        // itself.
        values.put("useless", gsonStr);
        affected = context.getContentResolver().update(getUri(GameTimeProvider.TABLE_GAME_INFO_CODE), values, null, null);
        return affected;
    }

    /**
     * query the corresponding rows from db by field game_type
     */
    public static Cursor queryByGameType(Context context, int tableName, String gameType) {
        // gameType is bound as a parameter rather than spliced into the clause. The caller owns
        // the returned Cursor, which may be null, and must close it.
        Cursor cursor = context.getContentResolver().query(getUri(tableName),
                null, "game_type=?", new String[]{gameType}, null);
        return cursor;
    }
}
