/*
 * Tracks one game's live state for recording: it resumes or creates the current match record,
 * keeps its kill and alive counts in step with the stored copy, and debounces recognized scene
 * names through a five-slot ring so that frequent scenes count only once they fill every slot.
 * Snapshots built from the record map are attached to intents that start RecorderService, with
 * command 1 for a kill clip and command 3 at match end. matchCompleted sends the end intent and
 * stamps the end time, and matchCompletedCallback then reports the match and drops it, so the next
 * lookup starts fresh. moveToState counts how many calls in a row confirm the same state.
 */
package com.xiaomi.migameservice.statusboard;

import android.app.Application;
import android.content.Intent;
import android.util.Log;

import com.xiaomi.entity.GameKeys;
import com.xiaomi.entity.MatchInfo;
import com.xiaomi.migameservice.MiTimeControl;
import com.xiaomi.migameservice.light.data.LightData;
import com.xiaomi.migameservice.light.data.PUBGLightData;
import com.xiaomi.migameservice.protocol.TriggerParams;
import com.xiaomi.migameservice.statusboard.snapshoot.StatusBoardSnapShoot;
import com.xiaomi.migameservice.utils.DiscoveryHelper;
import com.xiaomi.recorder.RecorderService;

public class PUBGStatusBoard extends StatusBoard {
    /**
     * Size of the scene ring; a frequent scene counts as stable only after this many frames in a
     * row report it.
     */
    public static final int COUNT_THRESHOLD = 5;

    /**
     * State codes passed to moveToState; the code shown compares them only for equality and logs
     * them as plain numbers.
     */
    public static final int STATE_UNKNOWN = -1;
    public static final int STATE_LOBBY = 0;
    public static final int STATE_WAITING = 1;
    public static final int STATE_PLAYING = 2;
    public static final int STATE_PENDING_FROM_PLAYING = 11;
    public static final int STATE_PENDING_FROM_WAITING = 12;
    public static final int STATE_PENDING_FROM_DEAD = 13;
    public static final int STATE_DEAD = 21;
    public static final int STATE_RANK_PAGE = 22;

    private int mState = STATE_UNKNOWN;
    private int mLastState = STATE_UNKNOWN;

    /**
     * Number of consecutive moveToState calls with the same target; it is reset to 1 whenever the
     * state changes.
     */
    public int mStateStableTimes = 0;
    public int mNumberOffset = -1;
    public int mLang = -1;
    public int mSpectatingStableTimes = 0;
    public int mWaitStableTimes = 0;

    /**
     * These counters are static, so every instance shares them.
     */
    public static int cntShooting = 0;
    public static int cntLeft = 0;
    public static int cntRight = 0;
    /**
     * Ring of the last COUNT_THRESHOLD scene names, indexed by frame index modulo its size;
     * "unknown" marks an empty slot.
     */
    protected String[] mSceneQuene = new String[COUNT_THRESHOLD];

    public PUBGStatusBoard(Application context, GameKeys keys) {
        super(context, keys);
        // Filling every slot with a placeholder keeps the equals calls off null, and a fresh ring
        // cannot look stable for a real scene.
        for (int i = 0; i < COUNT_THRESHOLD; ++i) {
            mSceneQuene[i] = "unknown";
        }
    }

    /**
     * Unlike the base version, this one also needs a nonzero kill count before it resumes a stored
     * match, and now_numAlive is only logged. A negative tolerance makes the time check fail for
     * any past suspend time, so a new match is created.
     */
    public MatchInfo getOrCreateMatchInfo(int now_numAlive, int now_numKill) {
        if (mMatchInfo != null)
            return mMatchInfo;
        Log.d(TAG, "Local MatchInfo not initialized, checking if create or reuse one.");

        MatchInfo matchInfo = DiscoveryHelper.getLatestMatchInfo(mContext, mGameName);
        if (matchInfo != null) {
            Log.d(TAG, "PUBG#getOrCreateMatchInfo, comparing last matchInfo " + matchInfo.toString());
            Log.d(TAG, "PUBG#getOrCreateMatchInfo, comparing now_numAlive=" + now_numAlive + ", now_numKill=" + now_numKill);
        }
        // Reuse an unfinished, recently suspended match only when kills were already counted
        if (matchInfo != null && matchInfo.endTimestamp == 0 &&
                ((System.currentTimeMillis() - matchInfo.suspendTimestamp) < mMatchMergeTol * 1000) &&
                now_numKill != 0) {
            // With a tolerance of 60, a match suspended 45 s ago with endTimestamp 0 and 3 kills
            // on screen is resumed; with 0 kills, or after 70 s, a new one is created instead.
            Log.d(TAG, "PUBG#getOrCreateMatchInfo, setting previous matchInfo " + matchInfo.md5);
            setMatchInfo(matchInfo);
        } else {
            Log.d(TAG, "PUBG#getOrCreateMatchInfo, creating new matchInfo ");
            createMatchInfo();
        }
        return mMatchInfo;
    }

    /**
     * Writes to storage only when a count changed. A negative argument keeps the old value for
     * that field, so the -1 that getIntRecord returns for a missing record never overwrites a
     * known count.
     */
    public void updateKillAndAlive(int kill, int alive) {
        if (mMatchInfo == null)
            return;
        if (mMatchInfo.kill == kill && mMatchInfo.alive == alive)
            return;

        mMatchInfo.kill = kill < 0 ? mMatchInfo.kill : kill;
        mMatchInfo.alive = alive < 0 ? mMatchInfo.alive : alive;
        DiscoveryHelper.updateMatchInfo(mContext, mMatchInfo);
    }

    @Override
    public void dump() {
        // Each value is -1 when the record holds no Integer under that key.
        int alive = getIntRecord("alive");
        int kill = getIntRecord("kill");
        int gunshot_flag = getIntRecord("gunshot_flag");
        Log.i(TAG, "==================================================");
        Log.i(TAG, "cur (A:K) = (" + alive + ":" + kill + ")");
        Log.i(TAG, "match started=" + mGameStarted + ", finished=" + mMatchCompleted);
        Log.i(TAG, "mNumberOffset = " + mNumberOffset);
        Log.i(TAG, "==================================================");
    }

    /**
     * A single callback instance, handed to every caller of getSharkOpCallback; it keeps no state
     * of its own.
     */
    private SharkCallback mSharkOpCallback = new SharkCallback() {
        @Override
        public void showLight(LightData light_data) {
            PUBGLightData data = (PUBGLightData) light_data;
        }

        // Starts RecorderService with command 1; the snapshot's total is raised by kill_number,
        // e.g. kill 4 plus 2 gives total_number 6.
        @Override
        public void recordSharkTime(int kill_number, int generate_time) {
            Intent recorderIntent = new Intent(mContext, RecorderService.class);
            recorderIntent.putExtra("command", 1);
            // Building the snapshot goes through getOrCreateMatchInfo, so this may create or
            // resume a match as a side effect.
            StatusBoardSnapShoot snapshoot = generateSnapShoot();
            snapshoot.total_number = snapshoot.total_number + kill_number;
            snapshoot.kill_number = kill_number;
            recorderIntent.putExtra("statusboard_snapshot", snapshoot);
            mContext.startService(recorderIntent);
        }
    };

    public SharkCallback getSharkOpCallback() {
        return mSharkOpCallback;
    }



    @Override
    public void matchCompleted() {
        // Without a match, no end intent is sent and nothing is settled.
        if (mMatchInfo == null) {
            Log.w(TAG, "PUBG#matchCompleted, but matchInfo doesn't exist.");
            return;
        }
        Intent intent = new Intent(mContext, RecorderService.class);
        intent.putExtra("command", 3);
        // An unset result (-1) sends command 3 with no snapshot or record params. Otherwise an end
        // snapshot is attached, and a result of 1 puts 12000 instead of 0 into the second
        // TriggerParams argument.
        if(mMatchInfo.gameResult != -1) {
            intent.putExtra("record_last_scene", false);
            StatusBoardSnapShoot snapshoot = generateSnapShoot();
            snapshoot.video_type = "end";
            intent.putExtra("statusboard_snapshot", snapshoot);

            if(mMatchInfo.gameResult == 1) {
                intent.putExtra("record_params", new TriggerParams(TriggerParams.TriggerType.END_TRIGGER, 12000, 3000, 0));
            } else {
                intent.putExtra("record_params", new TriggerParams(TriggerParams.TriggerType.END_TRIGGER, 0, 3000, 0));
            }
        }
        Log.i(TAG, "matchCompleted with intent = " + intent);
        mContext.startService(intent);
        // Settling comes after the snapshot, which reads the still-open match; settleMatchInfo
        // leaves mMatchInfo in place for matchCompletedCallback.
        settleMatchInfo();
    }

    public void settleMatchInfo() {
        if (mMatchInfo == null) {
            Log.w(TAG, "mMatchInfo not exists, settleMatchInfo");
            return;
        }
        // A nonzero endTimestamp stops getOrCreateMatchInfo from resuming this record, because its
        // check requires endTimestamp 0.
        mMatchInfo.endTimestamp = System.currentTimeMillis();

        DiscoveryHelper.updateMatchInfo(mContext, mMatchInfo);
        Log.d(TAG, "[TriggerEnd] Final mMatchInfo : " + mMatchInfo);
    }

    @Override
    public void matchCompletedCallback() {
        // Reports the match md5 with code 1 whatever the result is, then clears mMatchInfo so the
        // next lookup creates or resumes a match.
        if (mMatchInfo != null) {
            if (mMatchInfo.gameResult == -1) {
                MiTimeControl.gameCompleteCallback(1, mMatchInfo.md5);
            } else {
                MiTimeControl.gameCompleteCallback(1, mMatchInfo.md5);
            }
            mMatchInfo = null;
        }
    }

    @Override
    public void clearRecord() {
        // Besides dropping the records and the current match, this empties the scene ring so stale
        // frames cannot make a scene look stable.
        super.clearRecord();
        clearSceneQueue();
    }

    /**
     * Stores the scene in its slot first, then decides. Listed one-off scenes update at once, the
     * three frequent scenes update only when all five slots hold that scene, and any other scene
     * never updates. Frames 10 to 14 all reporting cjzc_playing fill slots 0 to 4, so frame 14
     * returns true. The frame index must not be negative, since % keeps the sign of a negative
     * dividend.
     */
    public boolean needToUpdateScene(String newScene, int mFrameIndex) {
        mSceneQuene[mFrameIndex % COUNT_THRESHOLD] = newScene;

        boolean needUpdate = false;

        if (newScene.equals("wzry_lvs") ||
                newScene.equals("cjzc_finished") ||
                newScene.equals("cjzc_map") ||
                newScene.equals("cjzc_setting") ||
                newScene.equals("cjzc_status_finished") ||
                newScene.equals("cjzc_status_chicken") ||
                newScene.equals("cjzc_status_defeat") ||
                newScene.equals("cjzc_status_victory") ||
                newScene.equals("cjzc_status_loading"))
            needUpdate = true;
        else if (newScene.equals("cjzc_playing") ||
                newScene.equals("cjzc_basic") ||
                newScene.equals("cjzc_others")) {
            needUpdate = isSceneStable(newScene);
            // Resetting after a stable hit means the same scene needs five more frames before it
            // triggers again.
            if (needUpdate)
                clearSceneQueue();
        }
        return needUpdate;

    }


    /**
     * A setting scene in the current record, or in any of the last five frames still in the ring,
     * counts as shown.
     */
    public final boolean isSettingShown() {
        if (getStringRecord("scene").equals("cjzc_setting")) {
            return true;
        }
        for (int i = 0; i < COUNT_THRESHOLD; i++) {
            if (mSceneQuene[i].equals("cjzc_setting")) {
                return true;
            }
        }
        return false;
    }

    public final void clearSceneQueue() {
        for (int i = 0; i < COUNT_THRESHOLD; ++i) {
            mSceneQuene[i] = "unknown";
        }
    }

    /**
     * Any slot that differs, including a leftover "unknown", makes the scene unstable.
     */
    protected final boolean isSceneStable(String newScene) {
        boolean isStable = true;
        for (int i = 0; i < COUNT_THRESHOLD; i++) {
            if (!newScene.equals(mSceneQuene[i])) {
                isStable = false;
                break;
            }
        }
        return isStable;
    }

    @Override
    protected StatusBoardSnapShoot generateSnapShoot() {
        StatusBoardSnapShoot snapshoot = new StatusBoardSnapShoot();
        snapshoot.match_md5 = getOrCreateMatchInfo().md5;
        snapshoot.game_type = getOrCreateMatchInfo().gameType;
        snapshoot.total_number = getIntRecord("kill");
        if(snapshoot.total_number < 0) {
            snapshoot.total_number = 0;
        }
        snapshoot.dead_number = getIntRecord("death_num");
        if(snapshoot.dead_number < 0) {
            snapshoot.dead_number = 0;
        }
        snapshoot.video_type = "normal";
        snapshoot.role = getStringRecord("heroName");
        return snapshoot;
    }

    public int getState() {
        return mState;
    }

    /**
     * A change is logged and stored with the stability count reset to 1, while a repeat only
     * increments it. The sequence LOBBY, WAITING, WAITING, WAITING leaves mStateStableTimes at 3
     * and mLastState at LOBBY.
     */
    public void moveToState(int moveToState) {
        if (mState != moveToState) {
            String from = String.valueOf(mState);
            mLastState = mState;
            mState = moveToState;
            String to = String.valueOf(mState);
            Log.d(TAG, "[State] State moved from " + mLastState + " to " + mState);
            DiscoveryHelper.LogStateTransfer(mContext, mMatchInfo, from, to);
            mStateStableTimes = 1;
        }
        else {
            mStateStableTimes++;
        }
    }
}
