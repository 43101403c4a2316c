/*
 * Content provider that stores match records and recorded-video records in two SQLite tables of
 * one database. Callers send a JSON string under the "useless" key. insert, and update for the
 * match table, parse that string with Gson into MatchInfo or VideoInfoEntity and copy its fields
 * into columns. query, delete and update for the video table pass the caller's selection straight
 * to SQLite. The UriMatcher built in the constructor gets its two routes in onCreate, and the
 * nested DBOpenHelper creates both tables when the database is first created.
 */
package com.xiaomi.migameservice.contentprovider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.xiaomi.entity.MatchInfo;
import com.xiaomi.entity.VideoInfoEntity;

/**
 * Spec: think index before using criteria(where: XX=?)
 */
public class GameTimeProvider extends ContentProvider {
    private static final String TAG = "GameTimeProvider";
    public static final String AUTHORITY_CP = "com.xiaomi.migameservice.provider";
    private static final String PKG_NAME = "com.xiaomi.migameservice";
    /**
     * These are the codes the UriMatcher returns for each table path; CRHelperMi uses the same
     * constants to build its URIs.
     */
    public static final int TABLE_GAME_INFO_CODE = 0X00;
    public static final int TABLE_GAME_INFO_VIDEO_CODE = 0X01;
    public static final int TABLE_OP_TRACE_CODE = 0X02;
    public static final String TABLE_GAME_INFO_NAME = "game_info";
    public static final String TABLE_GAME_INFO_VIDEO_NAME = "game_video";
    private UriMatcher mMatcher;

    private DBOpenHelper mDBOpenHelper;

    public GameTimeProvider() {
        mMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    }

    @Override
    public boolean onCreate() {
        Log.d(TAG,"onCreate");
        // Creating the helper does not open the file; MiTime.db is created or opened on the first
        // getReadableDatabase or getWritableDatabase call.
        mDBOpenHelper = new DBOpenHelper(getContext(), "MiTime.db", null, 1);
        // Routes are registered here rather than in the constructor; the system calls onCreate
        // before other provider methods, so matching is ready by then.
        mMatcher.addURI(AUTHORITY_CP, TABLE_GAME_INFO_NAME, TABLE_GAME_INFO_CODE);
        mMatcher.addURI(AUTHORITY_CP, TABLE_GAME_INFO_VIDEO_NAME, TABLE_GAME_INFO_VIDEO_CODE);

        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Log.d(TAG,"query");
        SQLiteDatabase db = mDBOpenHelper.getReadableDatabase();
        Cursor cursor = null;
        // Unmatched URIs are logged and answered with a null Cursor.
        switch (mMatcher.match(uri)) {
            case TABLE_GAME_INFO_CODE:
                cursor = db.query(TABLE_GAME_INFO_NAME, projection, selection, selectionArgs, null, null, sortOrder);
                break;
            case TABLE_GAME_INFO_VIDEO_CODE:
                cursor = db.query(TABLE_GAME_INFO_VIDEO_NAME, projection, selection, selectionArgs, null, null, sortOrder);
                break;
            default:
                Log.e(TAG, uri.getPath() + "is not supported");
        }
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Log.d(TAG,"insert");
        // Missing or empty values return null before the database is touched.
        if(values == null || values.size()==0){
            return null;
        }
        // The JSON payload arrives under this key, as CRHelperMi sends it.
        String gsText = values.getAsString("useless");

        // the data would be written into db
        SQLiteDatabase db = mDBOpenHelper.getWritableDatabase();
        Gson gson;
        GsonBuilder gsonBuilder = new GsonBuilder();
        // Only fields marked with Gson's @Expose are read from the JSON; other fields keep their
        // Java defaults.
        gsonBuilder.excludeFieldsWithoutExposeAnnotation(); // declared field using the expose would be serialized
        gson = gsonBuilder.create();
        switch (mMatcher.match(uri)) {
            case TABLE_GAME_INFO_CODE: // will be mi play info
                ContentValues values2 = new ContentValues();
                MatchInfo matchInfo = gson.fromJson(gsText, MatchInfo.class);
                // Some column names differ from field names: md5 goes to match_md5 and fingerprint
                // to match_md5_string.
                values2.put("match_md5", matchInfo.md5);
                values2.put("game_type", matchInfo.gameType);
                values2.put("match_md5_string", matchInfo.fingerprint);
                values2.put("package_name", matchInfo.packageName);
                values2.put("process_name", matchInfo.processName);
                values2.put("game_result", matchInfo.gameResult);
                values2.put("game_rank", matchInfo.gameRank);
                values2.put("kill", matchInfo.kill);
                values2.put("alive", matchInfo.alive);
                values2.put("death", matchInfo.death);
                values2.put("assist", matchInfo.assist);
                values2.put("game_score", matchInfo.gameScore);
                values2.put("player_role", matchInfo.playerRole);
                values2.put("start_timestamp", matchInfo.startTimestamp);
                values2.put("end_timestamp", matchInfo.endTimestamp);
                values2.put("suspend_timestamp", matchInfo.suspendTimestamp);
                db.insert(TABLE_GAME_INFO_NAME, null, values2);
                break;
            case TABLE_GAME_INFO_VIDEO_CODE: // will be video info
                ContentValues values3 = new ContentValues();
                VideoInfoEntity videoInfoEntity = gson.fromJson(gsText, VideoInfoEntity.class);
                // The numeric trigger type maps to the label stored in record_type: 1 is ai, 2
                // manual, 3 end, and anything else others; e.g. 2 stores "manual".
                int type = videoInfoEntity.getTrigger_type();
                String recordType;
                switch (type) {
                    case 3:
                        recordType = "end";
                        break;
                    case 2:
                        recordType = "manual";
                        break;
                    case 1:
                        recordType = "ai";
                        break;
                    default:
                        recordType = "others";
                }
                values3.put("match_md5", videoInfoEntity.getMatch_md5());
                values3.put("duration", videoInfoEntity.getDuration());
                values3.put("start_timestamp", videoInfoEntity.getStart_timestamp());
                values3.put("end_timestamp", videoInfoEntity.getEnd_timestamp());
                values3.put("file_path", videoInfoEntity.getFile_path());
                values3.put("file_name", videoInfoEntity.getFile_name());
                values3.put("game_type", videoInfoEntity.getGame_type());
                values3.put("record_type", recordType);
                // op_date records when the row was written, in milliseconds since the epoch, and
                // is not taken from the JSON.
                values3.put("op_date", System.currentTimeMillis());
                db.insert(TABLE_GAME_INFO_VIDEO_NAME, null, values3);

                break;
            default:
                Log.e(TAG, uri.getPath() + "is not supported");
        }
        // Returns null in every branch, so callers get no row URI even when a row was written.
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // The count stays 0 for unmatched URIs; with a null selection, SQLite deletes every row of
        // the matched table.
        int affectedline = 0;
        SQLiteDatabase db = mDBOpenHelper.getWritableDatabase();
        switch (mMatcher.match(uri)) {
            case TABLE_GAME_INFO_CODE:
                affectedline = db.delete(TABLE_GAME_INFO_NAME, selection, selectionArgs);
                break;
            case TABLE_GAME_INFO_VIDEO_CODE:
                affectedline = db.delete(TABLE_GAME_INFO_VIDEO_NAME, selection, selectionArgs);
                break;
            default:
                Log.e(TAG, uri.getPath() + "is not supported");
        }
        return affectedline;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        Log.d(TAG,"update");
        if(values == null || values.size() == 0){
            // Missing or empty values return -1, which differs from the 0 returned for an
            // unmatched URI or when no row is affected.
            return -1;
        }
        SQLiteDatabase db = mDBOpenHelper.getWritableDatabase();
        int affectedline = 0;
        switch (mMatcher.match(uri)) {
            case TABLE_GAME_INFO_CODE:
                String gsText = values.getAsString("useless");
                Gson gson;
                GsonBuilder gsonBuilder = new GsonBuilder();
                gsonBuilder.excludeFieldsWithoutExposeAnnotation(); // declared field using the expose would be serialized
                gson = gsonBuilder.create();
                ContentValues values2 = new ContentValues();
                // The row is rebuilt from the JSON and located by its own match_md5, so selection
                // and selectionArgs are ignored for this table and every mapped column is
                // overwritten.
                MatchInfo matchInfo = gson.fromJson(gsText, MatchInfo.class);
                values2.put("match_md5", matchInfo.md5);
                values2.put("game_type", matchInfo.gameType);
                values2.put("match_md5_string", matchInfo.fingerprint);
                values2.put("package_name", matchInfo.packageName);
                values2.put("process_name", matchInfo.processName);
                values2.put("game_result", matchInfo.gameResult);
                values2.put("game_rank", matchInfo.gameRank);
                values2.put("kill", matchInfo.kill);
                values2.put("alive", matchInfo.alive);
                values2.put("death", matchInfo.death);
                values2.put("assist", matchInfo.assist);
                values2.put("game_score", matchInfo.gameScore);
                values2.put("player_role", matchInfo.playerRole);
                values2.put("start_timestamp", matchInfo.startTimestamp);
                values2.put("end_timestamp", matchInfo.endTimestamp);
                values2.put("suspend_timestamp", matchInfo.suspendTimestamp);
                affectedline = db.update(TABLE_GAME_INFO_NAME, values2, "match_md5=?", new String[]{matchInfo.md5});
                break;
            case TABLE_GAME_INFO_VIDEO_CODE:
                // The video table takes the caller's values and selection as given, with no JSON
                // parsing.
                affectedline = db.update(TABLE_GAME_INFO_VIDEO_NAME, values, selection, selectionArgs);
                break;
            default:
                Log.e(TAG, uri.getPath() + "is not supported");
        }
        return affectedline;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    /**
     * db helper
     */
    class DBOpenHelper extends SQLiteOpenHelper {
        /**
         * Video table schema; the columns match the keys insert writes, plus store_path, which
         * insert leaves null.
         */
        private static final String CREATE_TABLE_GAME_VIDEO = "create table game_video (" +
                "id integer primary key autoincrement, " +
                "match_md5 text, " +
                "duration integer, " +
                "start_timestamp integer, " +
                "end_timestamp integer, " +
                "file_path text, " +
                "store_path text, " +
                "file_name text, " +
                "game_type text, " +
                "record_type text, " +
                "op_date integer)";
        /**
         * Match table schema; match_md5 has no unique constraint, so an update by match_md5
         * changes every row holding that value.
         */
        private static final String CREATE_TABLE_GAME_INFO_CODE = "create table game_info (" +
                "id integer primary key autoincrement, " +
                "match_md5 text, " +
                "game_type text, " +
                "match_md5_string text, " +
                "package_name text, " +
                "process_name text, " +
                "game_result integer, " +
                "game_rank integer, " +
                "kill integer, " +
                "alive integer, " +
                "death integer, " +
                "assist integer, " +
                "game_score text, " +
                "player_role text, " +
                "start_timestamp integer, " +
                "end_timestamp integer, " +
                "suspend_timestamp integer)";

        /**
         * onCreate of the provider uses this form, with a null CursorFactory and schema version 1.
         */
        public DBOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
            super(context, name, factory, version);
        }

        public DBOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version, DatabaseErrorHandler errorHandler) {
            super(context, name, factory, version, errorHandler);
        }

        public DBOpenHelper(Context context, String name, int version, SQLiteDatabase.OpenParams openParams) {
            super(context, name, version, openParams);
        }

        /**
         * This runs when the database file is first created and builds both tables.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(CREATE_TABLE_GAME_INFO_CODE);
            db.execSQL(CREATE_TABLE_GAME_VIDEO);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        }
    }
}
