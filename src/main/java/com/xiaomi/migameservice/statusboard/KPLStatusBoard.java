/*
 * Turns per-frame scene labels and numeric records into match bookkeeping for the recorder.
 * needToUpdateScene and isHeroStable smooth noisy labels through small circular queues, and
 * clearRecord resets those queues. getOrCreateMatchInfo either resumes a stored, unfinished match
 * or starts a new one. checkAndUpdateNumbers and settleMatchInfo copy kills, deaths and scores
 * into that MatchInfo and persist it through DiscoveryHelper. On completion, matchCompleted tells
 * RecorderService (command 3) and settles the match, and matchCompletedCallback then drops
 * mMatchInfo so the next lookup starts fresh.
 */
package com.xiaomi.migameservice.statusboard;

import android.app.Application;
import android.content.Intent;
import android.util.Log;

import com.xiaomi.entity.GameKeys;
import com.xiaomi.entity.MatchInfo;
import com.xiaomi.migameservice.MiTimeControl;
import com.xiaomi.migameservice.light.data.LightData;
import com.xiaomi.migameservice.light.data.MobaLightData;
import com.xiaomi.migameservice.ml.NumberRetProcessor;
import com.xiaomi.migameservice.statusboard.snapshoot.StatusBoardSnapShoot;
import com.xiaomi.migameservice.utils.DiscoveryHelper;
import com.xiaomi.migameservice.utils.I19tDebug;
import com.xiaomi.migameservice.utils.ResultLogger;
import com.xiaomi.recorder.RecorderService;

import java.util.List;

public class KPLStatusBoard extends StatusBoard {
    private static final String TAG = "KPLStatusBoard";
    private boolean DEBUG = I19tDebug.DEBUG_LOG;
    public static final int COUNT_THRESHOLD = 5;
    public static final int KEY_COUNT_THRESHOLD = 2;
    public int mKDARegionStatue = -1;
    private boolean bVictory = false;
    /**
     * Forwards shark events to the recorder, but ignores them until the game has started and for
     * ten seconds afterwards.
     */
    private SharkCallback mSharkOpCallback = new SharkCallback() {
        final static int BLOCK_SECONDS = 10;

        private boolean isInBlockTime() {
            // True before mGameStarted is set, or while fewer than BLOCK_SECONDS * 1000 ms have
            // passed since mStartedTimeTick. For example, 9,500 ms after the start it still
            // blocks.
            if (!mGameStarted || ((System.currentTimeMillis() - mStartedTimeTick) < (BLOCK_SECONDS * 1000))) {
                return true;
            } else {
                return false;
            }
        }

        @Override
        public void showLight(LightData light) {
            if (!isInBlockTime()) {
                MobaLightData mobaLightData = (MobaLightData) light;
            } else {
                Log.d(TAG, "showLight: mGameStarted = " + mGameStarted + " but within " + (System.currentTimeMillis() - mStartedTimeTick) / 1000 + "ms");
            }
        }

        @Override
        public void recordSharkTime(int killNumber, int offset) {
            if (!isInBlockTime()) {
                Intent intent = new Intent(mContext, RecorderService.class);
                intent.putExtra("command", 1);
                // The snapshot's total comes from the k_num record, and killNumber is added on
                // top. For example, a record of 3 with killNumber 2 sends total_number 5 and
                // kill_number 2 with command 1.
                StatusBoardSnapShoot sn = generateSnapShoot();
                sn.total_number += killNumber;
                sn.kill_number = killNumber;
                intent.putExtra("statusboard_snapshot", sn);
                mContext.startService(intent);
            } else {
                Log.d(TAG, "skip recordSharkTime : mGameStarted = " + mGameStarted + " but within " + (System.currentTimeMillis() - mStartedTimeTick) / 1000 + "ms");
            }
        }
    };
    /**
     * Circular buffers of recent labels, indexed by frame number modulo their length. A label
     * counts as stable only once it fills every slot.
     */
    protected String mSceneQueue[];
    protected String mKeySceneQueue[];
    private String mHeroNameQueue[];
    private int mHeroNameIdx;
    /**
     * The last RecordBean logged by dump, kept so unchanged frames are not logged again.
     */
    private RecordBean mPreRecordBean;
    public boolean bOnSettings = false;

    @Override
    public void clearRecord() {
        super.clearRecord();
        bVictory = false;
        NumberRetProcessor.getInstance().reset();
        ResultLogger.getInstance().reset();
        // Refilling the queues with "unknown" means a scene must be seen again for a full window
        // before it is reported after a reset.
        clearSceneQueue(mKeySceneQueue);
        clearSceneQueue(mSceneQueue);
        clearSceneQueue(mHeroNameQueue);
    }

    public enum LayoutStyle {
        UNKNOWN,
        LEFT,
        RIGHT
    }

    public LayoutStyle mLayoutStyle = LayoutStyle.UNKNOWN;

    /**
     * Every queue starts filled with "unknown", a label no real scene matches, so nothing is
     * stable until real frames have filled a whole window.
     */
    public KPLStatusBoard(Application app, GameKeys gk) {
        super(app, gk);
        // scene queue
        mSceneQueue = new String[COUNT_THRESHOLD];
        for (int i = 0; i < COUNT_THRESHOLD; i++) {
            mSceneQueue[i] = "unknown";
        }
        mKeySceneQueue = new String[KEY_COUNT_THRESHOLD];
        for (int i = 0; i < KEY_COUNT_THRESHOLD; i++) {
            mKeySceneQueue[i] = "unknown";
        }
        // hero name queue
        mHeroNameQueue = new String[COUNT_THRESHOLD];
        for (int i = 0; i < 2; i++) {
            mHeroNameQueue[i] = "unknown";
        }
    }

    /**
     * Get or create a MatchInfo (trigger begin)
     */
    public MatchInfo getOrCreateMatchInfo(int ourScore, int enemyScore) {
        // A cached MatchInfo wins, and the score arguments are then ignored. They matter only when
        // resuming a stored match.
        if (mMatchInfo != null) {
            return mMatchInfo;
        } else {
            Log.d(TAG, "Local MatchInfo not initialized, checking if create or reuse one.");
            MatchInfo storedMatchInfo = DiscoveryHelper.getLatestMatchInfo(mContext, mGameName);
            // A stored match is resumed only if it has no end timestamp and was suspended less
            // than mMatchMergeTol seconds ago.
            if (storedMatchInfo != null && storedMatchInfo.endTimestamp == 0 && (System.currentTimeMillis() - storedMatchInfo.suspendTimestamp) < mMatchMergeTol * 1000) {
                int lastOurScore = -1;
                int lastEnemyScore = -1;
                // gameScore uses the form "ours:enemy". An empty string leaves both values at -1,
                // so any current score allows a resume.
                if (!storedMatchInfo.gameScore.equals("")) {
                    lastOurScore = Integer.valueOf(storedMatchInfo.gameScore.split(":")[0]);
                    lastEnemyScore = Integer.valueOf(storedMatchInfo.gameScore.split(":")[1]);
                }
                Log.d(TAG, "KPL#getOrCreateMatchInfo, comparing lastOurScore=" + lastOurScore + ", lastEnemyScore=" + lastEnemyScore);
                Log.d(TAG, "KPL#getOrCreateMatchInfo, comparing nowOurScore=" + ourScore + ", nowEnemyScore=" + enemyScore);
                // Scores can only grow within one match. With a stored "3:5", a current 4:5
                // resumes it, but 0:0 starts a new match.
                if (ourScore >= lastOurScore && enemyScore >= lastEnemyScore) {
                    setMatchInfo(storedMatchInfo);
                } else {
                    // Scores went down, so this is another match: create a new one.
                    createMatchInfo();
                }
            } else {
                // No reusable MatchInfo, thus create a new one.
                createMatchInfo();
            }
        }
        // Returns whatever mMatchInfo holds after setMatchInfo or createMatchInfo.
        return mMatchInfo;
    }

    public void checkAndUpdateGameRole() {
        if (mMatchInfo == null) {
            Log.w(TAG, "mMatchInfo not exists, cannot update GameRole");
            return;
        }
        // The role is written only once, while it is still empty, so later hero readings do not
        // overwrite it.
        if (mMatchInfo.playerRole.equals("")) {
            mMatchInfo.playerRole = getStringRecord("heroName");
            DiscoveryHelper.updateMatchInfo(mContext, mMatchInfo);
        }
    }

    public void checkAndUpdateNumbers() {
        if (mMatchInfo == null) {
            return;
        }
        int kill = getIntRecord("k_num");
        int death = getIntRecord("d_num");
        int ourScore = getIntRecord("blue_num");
        int enemyScore = getIntRecord("red_num");
        int lastOurScore = -1;
        int lastEnemyScore = -1;
        if (!mMatchInfo.gameScore.equals("")) {
            lastOurScore = Integer.valueOf(mMatchInfo.gameScore.split(":")[0]);
            lastEnemyScore = Integer.valueOf(mMatchInfo.gameScore.split(":")[1]);
        }
        // Because && binds tighter than ||, this persists when either side's score is known (not
        // -1) and differs from the stored one. Kills and deaths alone do not trigger a write.
        if (ourScore != -1 && ourScore != lastOurScore || enemyScore != -1 && enemyScore != lastEnemyScore) {
            mMatchInfo.kill = kill;
            mMatchInfo.death = death;
            mMatchInfo.gameScore = String.valueOf(ourScore) + ":" + String.valueOf(enemyScore);
            DiscoveryHelper.updateMatchInfo(mContext, mMatchInfo);
        }
    }

    public SharkCallback getSharkOpCallback() {
        return mSharkOpCallback;
    }

    /**
     * 判断蓝方还是红方
     */
    public int getTeamSide() {
        // heroMe is the player's slot among ten heroes. Slots 0 to 4 return 0, which dump logs as
        // Team Blue, and any other known slot, such as 7, returns 1. A value of -1 means the slot
        // is unknown.
        int heroMe = this.getIntRecord("heroMe");
        if (heroMe == -1) {
            return -1;
        } else if (heroMe >= 0 && heroMe <= 4) {
            return 0;
        } else {
            return 1;
        }
    }

    @Override
    public void matchCompleted() {
        Intent intent = new Intent(mContext, RecorderService.class);
        intent.putExtra("command", 3);
        Log.i(TAG, "matchCompleted with intent = " +intent);
        mContext.startService(intent);
        // Settling after the recorder command stamps endTimestamp, so getOrCreateMatchInfo will
        // not resume this match later.
        settleMatchInfo();
    }

    public void settleMatchInfo() {
        if (mMatchInfo == null) {
            Log.w(TAG, "mMatchInfo not exists, settleMatchInfo");
            return;
        }
        int kill = getIntRecord("k_num");
        int death = getIntRecord("d_num");
        int ourScore = getIntRecord("blue_num");
        int enemyScore = getIntRecord("red_num");
        mMatchInfo.kill = kill;
        mMatchInfo.death = death;
        // The final score is stored as "ours:enemy", the same form getOrCreateMatchInfo and
        // checkAndUpdateNumbers parse.
        mMatchInfo.gameScore = String.valueOf(ourScore) + ":" + String.valueOf(enemyScore);
        mMatchInfo.endTimestamp = System.currentTimeMillis();
        DiscoveryHelper.updateMatchInfo(mContext, mMatchInfo);
        Log.d(TAG, "[TriggerEnd] Final mMatchInfo : " + mMatchInfo);
    }


    @Override
    public void matchCompletedCallback() {
        if (mMatchInfo != null) {
            if(mMatchInfo.gameResult == -1) {
                MiTimeControl.gameCompleteCallback(1, mMatchInfo.md5);
            } else {
                MiTimeControl.gameCompleteCallback(1, mMatchInfo.md5);
            }
            // Clearing the cache makes the next getOrCreateMatchInfo consult stored matches again.
            mMatchInfo = null;
        }
    }

    @Override
    public void dump() {
        int curKCount = getIntRecord("k_num");
        int curDCount = getIntRecord("d_num");
        int ourScore = getIntRecord("blue_num");
        int enemyScore = getIntRecord("red_num");
        int heroMe = getIntRecord("heroMe");
        String heroName = getStringRecord("heroName");
        List<String> heroList = getStringArrayRecord("hero");
        int victory = getIntRecord("wzry_victory");
        int defeat = getIntRecord("wzry_defeat");
        int isLoading = getIntRecord("wzry_lvs");
        // Collects the current records into one value so they can be compared with the previous
        // frame's as a whole.
        RecordBean curRecordBean = new RecordBean(curKCount, curDCount, ourScore, enemyScore, heroMe, heroList, victory, defeat, isLoading, heroName);
        // Logging happens only on the first call or when the readings change. RecordBean.equals
        // ignores heroName, so a change of name alone is not logged.
        if (null == mPreRecordBean || !mPreRecordBean.equals(curRecordBean)) {
            curRecordBean.dump(mPreRecordBean);
            mPreRecordBean = curRecordBean;
        }
    }

    public boolean needToUpdateScene(String scene, int frameNo) {
        // Every label is written into both queues, even labels that return false, so unrelated
        // scenes break the streak of a pending scene.
        mSceneQueue[frameNo % COUNT_THRESHOLD] = scene;
        mKeySceneQueue[frameNo % KEY_COUNT_THRESHOLD] = scene;

        // Loading and the status scenes are reported at once without smoothing.
        if (scene.equals("wzry_lvs")) {
            return true;
        }
        if (scene.equals("wzry_defeat") || scene.equals("wzry_victory")) {
            // Victory and defeat need two matching slots of the key-scene queue. Clearing it after
            // a hit means another two frames are needed before the next report.
            boolean bStable = isSceneStable(scene, mKeySceneQueue);
            if (bStable) {
                clearSceneQueue(mKeySceneQueue);
            }
            return bStable;
        }
        if (scene.equals("wzry_playing") || scene.equals("wzry_basic")) {
            // Playing and basic need all five slots of mSceneQueue to match, which with
            // consecutive frame numbers means five frames in a row.
            boolean bStable = isSceneStable(scene, mSceneQueue);
            if (bStable) {
                clearSceneQueue(mSceneQueue);
            }
            return bStable;
        }
        if (scene.equals("wzry_status_victory") || scene.equals("wzry_status_defeat") || scene.equals("wzry_status_death") || scene.equals("wzry_status_loading")) {
            return true;
        }

        return false;
    }

    /**
     * Uses its own running index instead of a frame number, so each call overwrites the oldest of
     * five slots. The hero is stable only when all five slots hold it.
     */
    public final boolean isHeroStable(String hero) {
        mHeroNameQueue[mHeroNameIdx % COUNT_THRESHOLD] = hero;
        mHeroNameIdx++;
        boolean bStable = true;
        for (int i = 0; i < mHeroNameQueue.length; i++) {
            if (!hero.equals(mHeroNameQueue[i])) {
                bStable = false;
                break;
            }
        }
        return bStable;
    }

    public final void clearSceneQueue(String[] sceneQueue) {
        for (int i = 0; i < sceneQueue.length; i++) {
            sceneQueue[i] = "unknown";
        }
    }

    /**
     * Returns false at the first slot that differs and true only if every slot equals scene. An
     * empty array returns true.
     */
    protected final boolean isSceneStable(String scene, String sceneQueue[]) {
        boolean bStable = true;
        for (int i = 0; i < sceneQueue.length; i++) {
            if (scene.equals(sceneQueue[i])) {
                bStable = true;
            } else {
                bStable = false;
                break;
            }
        }
        return bStable;
    }

    public final void setVictory(boolean bVictory) {
        this.bVictory = bVictory;
    }

    @Override
    protected StatusBoardSnapShoot generateSnapShoot() {
        StatusBoardSnapShoot sn = new StatusBoardSnapShoot();
        // getOrCreateMatchInfo() with no arguments is called twice, and the same cached MatchInfo
        // is expected both times.
        sn.match_md5 = getOrCreateMatchInfo().md5;
        sn.game_type = getOrCreateMatchInfo().gameType;
        sn.total_number = getIntRecord("k_num");
        // A negative record such as -1 is clamped to 0, so the recorder never receives negative
        // counts.
        if (sn.total_number < 0) {
            sn.total_number = 0;
        }
        sn.dead_number = getIntRecord("death_num");
        if (sn.dead_number < 0) {
            sn.dead_number = 0;
        }
        sn.video_type = "normal";
        sn.role = getStringRecord("heroName");
        return sn;
    }

    /**
     * Immutable record of one frame's readings. dump uses it to detect and log changes.
     */
    public class RecordBean {
        private int kCount;
        private int dCount;
        private int ourScore;
        private int enemyScore;
        private int mine;
        private List<String> listHeroName;
        private int isVictor;
        private int isDefeat;
        private int isLoading;
        private String heroName;

        public RecordBean(int kCount, int dCount, int ourScore, int enemyScore, int mine, List<String> listHeroName,
                          int isVictor, int isDefeat, int isLoading, String heroName) {
            this.kCount = kCount;
            this.dCount = dCount;
            this.ourScore = ourScore;
            this.enemyScore = enemyScore;
            this.mine = mine;
            this.listHeroName = listHeroName;
            this.isVictor = isVictor;
            this.isDefeat = isDefeat;
            this.isLoading = isLoading;
            this.heroName = heroName;
        }

        @Override
        public boolean equals(Object obj) {
            // Compares every int field and the hero list element by element. Two null lists are
            // equal, and a null list never equals a non-null one.
            if (!(obj instanceof RecordBean)) {
                return false;
            }
            RecordBean o = (RecordBean) obj;
            if (o.kCount != this.kCount
                    || o.dCount != this.dCount
                    || o.ourScore != this.ourScore
                    || o.enemyScore != this.enemyScore
                    || o.mine != this.mine
                    || o.isVictor != this.isVictor
                    || o.isDefeat != this.isDefeat
                    || o.isLoading != this.isLoading) {
                return false;
            }
            if (this.listHeroName != null && o.listHeroName != null) {
                if (this.listHeroName.size() != o.listHeroName.size()) {
                    return false;
                }
                for (int i = 0; i < this.listHeroName.size(); i++) {
                    if (!this.listHeroName.get(i).equals(o.listHeroName.get(i))) {
                        return false;
                    }
                }
            } else if (this.listHeroName != null || o.listHeroName != null) {
                return false;
            }

            return true;
        }

        public void dump(RecordBean preInfo) {
            Log.i(TAG, "==================================================");
            Log.i(TAG, "cur (K:D)=(" + this.kCount + ":" + this.dCount + "),"
                    + "Score:" + "(" + this.ourScore + "/" + this.enemyScore + "),"
                    + "(L,V,D)=(" + this.isLoading + "/" + this.isVictor + "/" + this.isDefeat + ") heror:" + this.heroName);
            if (preInfo != null) {
                Log.i(TAG, "pre (K:D)=(" + preInfo.kCount + ":" + preInfo.dCount + "),"
                        + "Score:" + "(" + preInfo.ourScore + "/" + preInfo.enemyScore + "),"
                        + "(L,V,D)=(" + preInfo.isLoading + "/" + preInfo.isVictor + "/" + preInfo.isDefeat + ")");
            }
            // The team split assumes a list of at least ten names. Slots 0 to 4 are the blue
            // side's teammates and 5 to 9 are its enemies, swapped when mine is outside 0 to 4.
            if (this.mine != -1 && listHeroName != null && listHeroName.size() > 0) {
                if (this.mine >= 0 && this.mine <= 4) {
                    Log.i(TAG, "Team Blue: " + this.mine + " , " + this.listHeroName.get(this.mine));
                    Log.i(TAG, "TeamMate:" + this.listHeroName.subList(0, 5).toString());
                    Log.i(TAG, "Enemy:" + this.listHeroName.subList(5, 10).toString());
                } else {
                    Log.i(TAG, "Team Red: " + this.mine + " , " + this.listHeroName.get(this.mine));
                    Log.i(TAG, "TeamMate:" + this.listHeroName.subList(5, 10).toString());
                    Log.i(TAG, "Enemy:" + this.listHeroName.subList(0, 5).toString());
                }
            }
            Log.i(TAG, "==================================================");
        }

    }  //  RecordBean END

}
