/*
 * Holds one game's recognition results and its current match record. Recognized values are stored
 * by name in mRecord and read back as an int, a string or a list, with -1, an empty string or an
 * empty list when absent. getOrCreateMatchInfo resumes the latest stored match if it never ended
 * and was suspended within mMatchMergeTol seconds, and otherwise inserts a new one. onFadeOut
 * stamps the suspend time that this check reads, then clears the records and the in-memory match.
 * Subclasses supply the snapshot and the match-completion hooks.
 */
package com.xiaomi.migameservice.statusboard;

import android.app.Application;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.xiaomi.entity.GameKeys;
import com.xiaomi.entity.MatchInfo;
import com.xiaomi.entity.ScenarioMessageEntity;
import com.xiaomi.migameservice.light.data.LightData;
import com.xiaomi.migameservice.ml.MLState;
import com.xiaomi.migameservice.statusboard.snapshoot.StatusBoardSnapShoot;
import com.xiaomi.migameservice.utils.DiscoveryHelper;
import com.xiaomi.migameservice.utils.I19tDebug;
import com.xiaomi.migameservice.utils.NameHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public abstract class StatusBoard {

    /**
     * The tolerance is in seconds and static, so setMatchMergeTol on any board changes it for
     * every board; a negative value turns off reuse of stored matches.
     */
    protected static int mMatchMergeTol = 60;
    public static final String TAG = StatusBoard.class.getSimpleName();

    protected Application mContext;
    public final String mGameName;
    public final String mPkgName;
    public final String mProcName;
    public MatchInfo mMatchInfo = null;
    public int mFrameIndex = -1;

    HashMap<String, MLState> mRecord = new HashMap<>();
    public boolean mGameStarted;
    public boolean mMatchCompleted;
    private boolean DEBUG = I19tDebug.DEBUG_LOG;
    public long mStartedTimeTick;

    protected abstract StatusBoardSnapShoot generateSnapShoot();

    public StatusBoard(Application context, GameKeys keys) {
        mContext = context;
        mGameName = keys.getTag();
        mPkgName = keys.getPackageName();
        mProcName = keys.getProcessName();
    }

    public MatchInfo getOrCreateMatchInfo() {
        if (mMatchInfo != null) {
            return mMatchInfo;
        }
        Log.d(TAG, "Local MatchInfo not initialized, checking if create or reuse one.");
        // A negative tolerance skips the stored lookup entirely.
        if (mMatchMergeTol < 0) {
            return createMatchInfo();
        }

        MatchInfo matchInfo = DiscoveryHelper.getLatestMatchInfo(mContext, mGameName);
        // Reuse the latest match if it never ended and was suspended within the merge tolerance
        if (matchInfo != null && matchInfo.endTimestamp == 0 &&
                ((System.currentTimeMillis() - matchInfo.suspendTimestamp) < mMatchMergeTol * 1000)) {
            // With a tolerance of 60, an unended match suspended 30000 ms ago is resumed; one
            // suspended 61000 ms ago, or one with endTimestamp set, is replaced.
            setMatchInfo(matchInfo);
        } else {
            createMatchInfo();
        }
        return mMatchInfo;
    }

    /**
     * The md5 is the hex form of a long computed from a fingerprint of the game name and start
     * time. The record is inserted before it becomes current, so uri is already set.
     */
    public MatchInfo createMatchInfo() {
        MatchInfo matchInfo;
        long startTimestamp = System.currentTimeMillis();
        String matchFingerprint = NameHelper.genMatchFingerprint(mGameName, startTimestamp);
        String matchMd5 = Long.toHexString(NameHelper.genMatchMd5Str(matchFingerprint));
        matchInfo = new MatchInfo(matchMd5, matchFingerprint, mGameName, mPkgName, mProcName);
        matchInfo.startTimestamp = startTimestamp;

        matchInfo.uri = DiscoveryHelper.insertMatchInfo(mContext, matchInfo);
        mMatchInfo = matchInfo;

        return matchInfo;
    }

    /**
     * Only warns when a different match is replaced; the previous one is not written to storage
     * here.
     */
    public void setMatchInfo(MatchInfo matchInfo) {
        if (mMatchInfo != null && !mMatchInfo.equals(matchInfo)) {
            Log.w(TAG, "Overwriting a previous matchInfo: " + mMatchInfo.toString());
        }
        mMatchInfo = matchInfo;
    }

    /**
     * Changes only the in-memory record; it reaches storage on a later updateMatchInfo call, such
     * as the one in settleMatchInfo.
     */
    public void updateGameResult(int gameResult) {
        if (mMatchInfo == null) {
            Log.w(TAG, "mMatchInfo not exists, cannot update gameResult : " + gameResult);
            return;
        }
        mMatchInfo.gameResult = gameResult;
    }

    /**
     * The suspend time is saved before clearRecord nulls mMatchInfo, so a later
     * getOrCreateMatchInfo can resume this match within the tolerance.
     */
    public void onFadeOut() {
        if (mMatchInfo != null) {
            mMatchInfo.suspendTimestamp = System.currentTimeMillis();
            DiscoveryHelper.updateMatchInfo(mContext, mMatchInfo);
        }
        clearRecord();
    }

    public void setMatchMergeTol(int matchMergeTol) {
        mMatchMergeTol = matchMergeTol;
    }

    public void deliverEvent(int eventType, String videoType) {
        ScenarioMessageEntity entity = new ScenarioMessageEntity(mPkgName, eventType);
        // A null or empty videoType leaves the entity's data unset.
        if (!TextUtils.isEmpty(videoType)) {
            entity.setData(videoType);
        }
        new Gson().toJson(entity);
    }

    protected void dump(){

    }

    /**
     * Adds the state for name, or replaces any earlier one in full; nothing is merged.
     */
    public void updateRecordValule(String name, MLState ml) {
        if (mRecord.containsKey(name)) {
            MLState oldML = mRecord.get(name);
            mRecord.replace(name, ml);
        } else {
            mRecord.put(name, ml);
        }
    }

    /**
     * Returns -1 when the name is absent or its value is not an Integer, so a missing record
     * cannot be told apart from a stored -1.
     */
    public int getIntRecord(String name) {
        if (mRecord.containsKey(name)) {
            MLState ml = mRecord.get(name);
            if (ml.getMlValue() instanceof Integer) {
                int value = (int) ml.getMlValue();
                return value;
            }
        }
        return -1;
    }

    public String getStringRecord(String name) {
        if (mRecord.containsKey(name)) {
            MLState ml = mRecord.get(name);
            if (ml.getMlValue() instanceof String) {
                String value = (String) ml.getMlValue();
                return value;
            }
        }
        return "";
    }

    /**
     * Returns a new list without empty strings, or an empty list when the name is absent.
     */
    public List<String> getStringArrayRecord(String name) {
        List<String> reslist = new ArrayList<>();
        if (mRecord.containsKey(name)) {
            MLState ml = mRecord.get(name);
            List<String> valueList = (List<String>) ml.getMlValue();
            for (String item : valueList) {
                if (item.length() > 0) {
                    reslist.add(item);
                }
            }
            return reslist;
        }
        return reslist;
    }

    /**
     * Also forgets the current match, so the next getOrCreateMatchInfo goes back to storage; with
     * DEBUG on, every entry is logged first.
     */
    public void clearRecord() {
        if (DEBUG) {
            Log.d(TAG, "======= dump mRecord =======");
            Set<String> keys = mRecord.keySet();
            for (String key : keys) {
                Log.d(TAG, "key : " + key + " , value = " + mRecord.get(key).toString());
            }
            Log.d(TAG, "======= dump mRecord =======");
        }
        mRecord.clear();
        mMatchInfo = null;
    }

    protected void matchCompleted() {

    }

    protected void matchCompletedCallback() {
    }

    public interface SharkCallback {
        void showLight(LightData light_data);

        void recordSharkTime(int kill_number, int generate_time);
    }
}
